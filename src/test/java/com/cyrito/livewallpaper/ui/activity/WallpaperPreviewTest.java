/*
 * Exercises the wallpaper preview screen under Robolectric. Each test builds the screen from an
 * intent that carries a WallpaperContent and presses its buttons by their label text. The tests
 * cover touch handling in the embedded renderer and the case with no content. They also cover what
 * the apply button does: which row it records in the wallpaper database, which live wallpaper
 * component it asks the system chooser for, and which toast it shows. Every test starts from
 * Robo.newProcess() in setUp. Every click is followed by Robo.idle(), so queued main-thread work
 * has run before anything is checked.
 */
package com.cyrito.livewallpaper.ui.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.telvifen.core.version2.Live2DRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewTest {

    @Before
    public void setUp() throws Exception {
        Robo.newProcess();
    }

    /**
     * Builds the smallest content the preview reads (wallpaper type, path type and path) and
     * leaves every other field at its default.
     */
    private static WallpaperContent content(int type, int pathType, String path) {
        WallpaperContent content = new WallpaperContent();
        content.wallpaperType = type;
        content.path_type = pathType;
        content.path = path;
        return content;
    }

    /**
     * A null content leaves the extra out entirely, which is the case
     * previewWithoutContentAsksToOpenFromTheApp relies on. The activity is taken through setup()
     * and the looper is idled before it is returned.
     */
    private static WallpaperPreview open(WallpaperContent content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperPreview.class);
        if (content != null) {
            intent.putExtra("wallpaperContent", content);
        }
        WallpaperPreview preview = Robolectric.buildActivity(WallpaperPreview.class, intent).setup().get();
        Robo.idle();
        return preview;
    }

    private static void click(WallpaperPreview preview, int text) {
        Robo.withText(preview.getWindow().getDecorView(), preview.getString(text)).performClick();
        Robo.idle();
    }

    @Test
    public void previewRunsTheWallpaperAndTakesTouches() throws Exception {
        WallpaperPreview preview = open(content(WallpaperContent.WALLPAPERTYPE_LIVE2d2, WallpaperContent.PATH_TYPE_PACKAGE, "null"));
        Fragment fragment = preview.getSupportFragmentManager().findFragmentById(R.id.wallpaper_preview_fragment);
        // The surface is created by hand so the fragment's wallpaper engine has somewhere to draw
        // before its renderer is reached by reflection.
        Robo.createSurface((SurfaceView) preview.findViewById(R.id.wallpaper_preview_surface));
        Live2DRenderer renderer = Robo.field(Robo.field(fragment, "wallpaperEngine"), "renderer");
        // A 200 by 400 surface sets the scale for the touch below. A move to x=200, y=0 is the
        // right edge at the top, which the assertions expect to become targetX 1 and targetY -1.
        renderer.onSurfaceChanged(Robo.gl(new int[1]), 200, 400);

        preview.onTouchEvent(Robo.touch(MotionEvent.ACTION_MOVE, 200, 0));
        assertEquals(1f, (float) Robo.field(renderer, "targetX"), 0.001f);
        assertEquals(-1f, (float) Robo.field(renderer, "targetY"), 0.001f);

        click(preview, R.string.back);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewWithoutContentAsksToOpenFromTheApp() {
        WallpaperPreview preview = open(null);
        Robo.createSurface((SurfaceView) preview.findViewById(R.id.wallpaper_preview_surface));
        assertEquals("请从应用打开", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(preview, R.string.apply);
        assertEquals("请从应用打开", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void applyRecordsAnImportedVideoOnceWithACoverAndOpensTheChooser() {
        // The expected row name "clip" is the file name with its .mp4 extension dropped. The
        // shadow retriever is given a frame for this exact path so a cover can be cut from it.
        String path = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        WallpaperContent content = content(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_OUTSIDE, path);

        WallpaperPreview preview = open(content);
        click(preview, R.string.apply);
        assertEquals(path, WallpaperContentHandler.getWallpaperContent().path);
        List<WallpaperModel> rows = WallpaperDatabaseHandler.query();
        assertEquals(1, rows.size());
        assertEquals("clip", rows.get(0).name);
        assertTrue(new File(rows.get(0).cover_image).isFile());
        // The cover is expected at wallpaper_cover/<name>.png under the internal files folder,
        // here wallpaper_cover/clip.png.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper_cover/clip.png").getPath(), rows.get(0).cover_image);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName("com.cyrito.livewallpaper", Value.wallpaperServiceName),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(preview.isFinishing());

        // After Robo.runService with the video service name, a second apply of the same content
        // must keep the table at one row and show the success toast.
        Robo.runService(Value.wallpaperServiceName);
        click(open(content), R.string.apply);
        assertEquals(1, WallpaperDatabaseHandler.query().size());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyTellsWhenNothingCouldBeRecorded() {
        // An inside-path Live2D model still opens the chooser for the Live2D service component,
        // yet the apply ends with the save-failure toast.
        WallpaperPreview preview = open(content(WallpaperContent.WALLPAPERTYPE_LIVE2d2, WallpaperContent.PATH_TYPE_INSIDE, "model"));
        click(preview, R.string.apply);
        assertEquals(Value.live2dWallpaperServiceName, ((ComponentName) shadowOf(preview).getNextStartedActivity()
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        assertEquals("壁纸数据保存失败，不过你还可以正常使用其他功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyNamesAVideoWithoutExtensionAndTellsWhenNoFrameCanBeTaken() {
        // The dot sits in a folder name, not the file name, so the stored name must be the whole
        // last path part "clip" rather than text cut at that dot.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/my.videos/clip", 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        click(open(content(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_OUTSIDE, "/sdcard/my.videos/clip")), R.string.apply);
        assertEquals("clip", WallpaperDatabaseHandler.query().get(0).name);

        // No frame was added for this path, so no cover can be taken; the row count stays at one
        // and the save-failure toast is shown.
        click(open(content(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_OUTSIDE, "/sdcard/noframe.mp4")), R.string.apply);
        assertEquals(1, WallpaperDatabaseHandler.query().size());
        assertEquals("壁纸数据保存失败，不过你还可以正常使用其他功能", ShadowToast.getTextOfLatestToast());
    }
}
