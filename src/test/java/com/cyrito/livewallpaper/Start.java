/*
 * Launches the app's launcher activity under Robolectric and prints what its first screen shows:
 * the toolbar title, the checked drawer item, the two wallpaper lists with their cards, and
 * whether the tips view is visible. It asserts nothing; its output is meant to be read.
 */
package com.cyrito.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a launcher does, and prints its first screen.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // AsyncTasks run inline on the calling thread, so any background loading has finished
        // before the views are read.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Context context = RuntimeEnvironment.getApplication();
        // The activity comes from the package manager's launch intent rather than a named class,
        // so the test starts whatever a launcher would start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Drains work posted to the main looper during setup, such as list updates, before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("started: " + activity.getClass().getName());
        Toolbar toolbar = activity.findViewById(R.id.main_activity_toobar);
        System.out.println("toolbar title: " + toolbar.getTitle());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        System.out.println("drawer item checked: " + nav.getMenu().findItem(R.id.menu_video).isChecked() + " (" + nav.getMenu().findItem(R.id.menu_video).getTitle() + ")");
        for (int list : new int[]{R.id.video_frame_package_assets_list, R.id.video_frame_outside_assets_list}) {
            RecyclerView recyclerView = activity.findViewById(list);
            // A RecyclerView makes no child views until it is measured and laid out; without this,
            // getChildCount would be 0 and no cards would print.
            recyclerView.measure(0, 0);
            recyclerView.layout(0, 0, 1080, 600);
            // getItemCount counts every item, but the loop below prints only the cards that fit in
            // the 1080 by 600 area.
            System.out.println(activity.getResources().getResourceEntryName(list) + ": " + recyclerView.getAdapter().getItemCount() + " wallpaper(s)");
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View card = recyclerView.getChildAt(i);
                System.out.println("  " + ((TextView) card.findViewById(R.id.wallpaper_name)).getText()
                        + " - " + ((TextView) card.findViewById(R.id.wallpaper_content)).getText());
            }
        }
        System.out.println("tips shown: " + (activity.findViewById(R.id.video_frame_tips).getVisibility() == View.VISIBLE));
    }
}
