/*
 * Runs MainActivity under Robolectric and checks its pages through the navigation drawer. It
 * covers first-run seeding of the built-in wallpapers, the drawer button, the storage permission
 * request and its snackbars, the video and Live2D lists, settings that save at once, the about and
 * feedback pages, and importing a video through the file picker into the preview. Each test starts
 * as a fresh process, and the helpers drain the main looper so posted work has run before views
 * are read.
 */
package com.cyrito.livewallpaper.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.handler.PreferencesHandler;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Robo.newProcess();
    }

    /**
     * setup takes the activity through create, start, resume and visible; idling then runs the
     * work it posted to the main looper.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idle();
        return activity;
    }

    /**
     * Selects a drawer entry as a tap would, through the menu's identifier action, then lets the
     * page switch finish.
     */
    private void open(MainActivity activity, int menuId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(menuId, 0);
        Robo.idle();
    }

    /**
     * Lays the list out at 1080 by 800 so its cards exist as child views, then joins each card's
     * name with a trailing semicolon, e.g. "初音;" for one card; an empty list gives an empty
     * string.
     */
    private static String names(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.wallpaper_name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void firstRunSeedsTheBuiltInWallpapersOnce() {
        start();
        assertFalse(PreferencesHandler.getPreferences().fistRun);
        // The first start clears fistRun, and the second start must see it and add nothing,
        // leaving exactly two rows.
        start();
        List<WallpaperModel> rows = WallpaperDatabaseHandler.query();
        assertEquals(2, rows.size());
        assertEquals("初音", rows.get(0).name);
        assertEquals(WallpaperModel.WALLPAPERTYPE_VIDEO, rows.get(0).wallpaperType);
        assertEquals("2131165323", rows.get(0).cover_image);
        assertEquals("雷姆", rows.get(1).name);
        assertEquals(WallpaperModel.WALLPAPERTYPE_LIVE2d2, rows.get(1).wallpaperType);
    }

    @Test
    public void homeButtonOpensTheDrawer() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer slides in as frames are drawn.
        for (int frame = 0; frame < 3; frame++) {
            // Each pass moves the looper clock on by one second and draws the window, so the
            // drawer's animation runs to its end.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.main_activity_draw_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void storagePermissionIsAskedAndAnswered() {
        MainActivity activity = start();
        // The activity asks for storage permission on start; that request is answered below, first
        // granted and then denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("权限获取成功！", Robo.snackbar(activity));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有读写权限不能加载外部资源呦！", Robo.snackbar(activity));
        // The denial snackbar's action asks again, so a new permission request must be recorded.
        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void videoPageListsPackagedAndImportedVideos() {
        MainActivity activity = start();
        // Only the packaged video is in the package list, and the tips show while nothing has been
        // imported.
        assertEquals("初音;", names((RecyclerView) activity.findViewById(R.id.video_frame_package_assets_list)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_frame_tips).getVisibility());

        WallpaperModel imported = new WallpaperModel();
        imported.name = "clip";
        imported.wallpaperType = WallpaperModel.WALLPAPERTYPE_VIDEO;
        imported.path_type = WallpaperModel.PATH_TYPE_OUTSIDE;
        imported.path = "/sdcard/clip.mp4";
        WallpaperDatabaseHandler.insert(imported);
        // Reopening the video page reloads from the database, so the imported row is listed and
        // the tips hide.
        open(activity, R.id.menu_video);
        assertEquals("clip;", names((RecyclerView) activity.findViewById(R.id.video_frame_outside_assets_list)));
        assertEquals(View.GONE, activity.findViewById(R.id.video_frame_tips).getVisibility());
    }

    @Test
    public void live2dPageListsLive2dAndItsButtonSaysItCannotLoadCustom() {
        MainActivity activity = start();
        open(activity, R.id.menu_live2d);
        // The Live2D page reuses the same package list view id, now holding the Live2D entry.
        assertEquals("雷姆;", names((RecyclerView) activity.findViewById(R.id.video_frame_package_assets_list)));
        activity.findViewById(R.id.fab).performClick();
        assertEquals("目前还不能加载自定义live2d动画", Robo.snackbar(activity));
    }

    @Test
    public void settingsAreSavedAtOnce() {
        MainActivity activity = start();
        open(activity, R.id.menu_setting);
        // The floating button is hidden on the settings page.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        ((Switch) activity.findViewById(R.id.frame_setting_video_voice)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.frame_setting_video_voiceSize)).setProgress(35);
        // Each control writes preferences as soon as it changes; progress 35 becomes a voice size
        // of 0.35.
        assertTrue(PreferencesHandler.getPreferences().setting_voice);
        assertEquals(0.35f, PreferencesHandler.getPreferences().setting_voice_size, 0.001f);
        activity.findViewById(R.id.frame_setting_live2d_other).performClick();
        assertEquals("目前还没有这个功能", Robo.snackbar(activity));
    }

    @Test
    public void aboutAndFeedbackShowTheirPagesWithoutTheButton() {
        MainActivity activity = start();
        // Each pair is a drawer entry and the string its page must show as the panel's first
        // child.
        int[][] pages = {{R.id.menu_about, R.string.about_text}, {R.id.menu_feedback, R.string.feedback_text}};
        for (int[] page : pages) {
            open(activity, page[0]);
            TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.frame_main_panel)).getChildAt(0);
            assertEquals(activity.getString(page[1]), text.getText().toString());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        }
    }

    @Test
    public void importedVideoOpensInThePreview() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        clip.createNewFile();
        // One video and one other file are placed in Movies; the picker must list only the video.
        new File(movies, "notes.txt").createNewFile();

        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LFilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());

        LFilePickerActivity picker = Robolectric.buildActivity(LFilePickerActivity.class, pick.intent).setup().get();
        assertNotNull(Robo.withText(picker.getWindow().getDecorView(), "选择一个视频文件"));
        // The picker's file list is found by position: the second child of the content view's
        // root.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed back to the main activity as if the picker had finished.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent preview = null;
        // The preview starts asynchronously, so the test polls for up to about two seconds (100
        // tries, 20 ms apart).
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(20);
            preview = shadowOf(activity).getNextStartedActivity();
        }
        WallpaperContent content = (WallpaperContent) preview.getSerializableExtra("wallpaperContent");
        assertEquals(WallpaperPreview.class.getName(), preview.getComponent().getClassName());
        // The content sent to the preview is the picked file, as an outside path.
        assertEquals(clip.getPath(), content.path);
        assertEquals(WallpaperContent.PATH_TYPE_OUTSIDE, content.path_type);
    }
}
