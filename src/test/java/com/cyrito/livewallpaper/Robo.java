package com.cyrito.livewallpaper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvifen.core.version2.Live2DRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.ModelContext;

import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: runs AsyncTasks inline, drains the main looper, and raises surfaces. */
public class Robo {
    /**
     * Runs AsyncTasks inline and forgets the database helper that the last test's app opened, as
     * a new process would.
     */
    public static void newProcess() throws Exception {
        // AsyncTasks then finish inside execute, so tests need no waiting.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The static helper is cleared so that the next query opens the database again for this
        // test's application.
        Field database = WallpaperDatabaseHandler.class.getDeclaredField("wallpaperDatabase");
        database.setAccessible(true);
        database.set(null, null);
    }

    public static void idle() {
        // Runs every task already queued on the main looper, including posted UI work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the activity manager report the service of that class name as running. */
    public static void runService(String name) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole list, so only this one service is reported as running.
        shadowOf(manager).setServices(Collections.singletonList(info));
    }

    /** Reads a private field, such as the engine that a service or fragment made. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Walks up the superclasses so that fields declared by a parent, such as the framework
        // engine's, are found. The NoSuchFieldException is thrown once Object has been passed.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /** A GL that takes every call and counts the shapes drawn, as the GL thread's would draw them. */
    public static GL10 gl(final int[] drawn) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only glDrawArrays is counted, and every call returns null.
                if (method.getName().equals("glDrawArrays")) {
                    drawn[0]++;
                }
                return null;
            }
        });
    }

    public static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Runs the renderer as its GL thread would, drags the engine's surface at its right edge and
     * lifts: the model turns toward the finger, then back, and every part is drawn each frame.
     */
    public static void assertModelFollowsTheFinger(WallpaperService.Engine engine, Live2DRenderer renderer) throws Exception {
        int[] drawn = new int[1];
        GL10 gl = gl(drawn);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 200, 400);
        // Through drag, x 200 of width 200 gives targetX 1, and y 200 of height 400 gives targetY
        // 0.
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));
        // After 20 frames lookX is 1 - 0.8^20, about 0.988, so PARAM_ANGLE_X is about 29.65,
        // within 1 of 30.
        for (int frame = 0; frame < 20; frame++) {
            renderer.onDrawFrame(gl);
        }
        // The model's parameters are read back through its private modelContext field.
        ModelContext model = field(field(renderer, "model"), "modelContext");
        assertEquals(30, model.getParamFloat("PARAM_ANGLE_X"), 1);
        assertEquals(0, model.getParamFloat("PARAM_ANGLE_Y"), 0.01);
        // 60 over 20 frames means three glDrawArrays calls per frame.
        assertEquals(60, drawn[0]);
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 200));
        // After lifting, the target is 0 and 40 more frames shrink 0.988 by 0.8^40, leaving an
        // angle of about 0.004.
        for (int frame = 0; frame < 40; frame++) {
            renderer.onDrawFrame(gl);
        }
        assertEquals(0, model.getParamFloat("PARAM_ANGLE_X"), 0.01);
    }

    /** The first view under root whose text is the given text. */
    public static View withText(View root, String text) {
        // contentEquals compares characters, so styled text also matches. The search goes depth
        // first in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the snackbar showing in the activity, or null. */
    public static String snackbar(Activity activity) {
        // Idles first so that pending main-thread work, such as showing the snackbar, has run.
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Tells the view's listeners that its surface now exists, as the window would. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes a callback does not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }
}
