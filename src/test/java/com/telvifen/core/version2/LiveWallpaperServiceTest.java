/*
 * Creates an engine from LiveWallpaperService under Robolectric and reads its private fields by
 * reflection. It checks that the engine renders continuously, stays touchable and moves the Live2D
 * model toward the finger. It then checks that onDestroy drops both the model and the renderer.
 */
package com.telvifen.core.version2;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import com.cyrito.livewallpaper.Robo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    @Test
    public void glWallpaperRendersContinuouslyFollowsTheFingerAndReleasesOnDestroy() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        Live2DRenderer renderer = Robo.field(engine, "renderer");
        GLSurfaceView view = Robo.field(engine, "view");
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        // Masking mWindowFlags with FLAG_NOT_TOUCHABLE must give 0, so touches still reach the
        // engine.
        assertEquals(0, (int) Robo.field(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Robo.assertModelFollowsTheFinger(engine, renderer);
        engine.onDestroy();
        assertNull(Robo.field(renderer, "model"));
        assertNull(Robo.field(engine, "renderer"));
    }
}
