package com.cyrito.livewallpaper;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: runs AsyncTasks inline, drains the main looper, and raises surfaces. */
public class Robo {
    /**
     * Runs AsyncTasks inline and forgets the database helper that the last test's app opened, as
     * a new process would.
     */
    public static void newProcess() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Field database = WallpaperDatabaseHandler.class.getDeclaredField("wallpaperDatabase");
        database.setAccessible(true);
        database.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar showing in the activity, or null. */
    public static String snackbar(Activity activity) {
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Tells the view's listeners that its surface now exists, as the window would. */
    public static SurfaceHolder createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    public static void destroySurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceDestroyed(holder);
        }
    }
}
