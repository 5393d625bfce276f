/*
 * Checks the wallpaper cards that MainActivity's lists show, reaching them through a real activity
 * built under Robolectric. setUp grants external-storage write permission and lays the package
 * list out at 1080 by 800 so its RecyclerView binds children, then keeps the first card. The tests
 * cover cover-image loading, the card's option panel and the preview button. They also check how
 * the apply button chooses between setting the content on a running service and opening the
 * preview screen.
 */
package com.cyrito.livewallpaper.ui.adapter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.handler.WallpaperDatabaseHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.cyrito.livewallpaper.ui.activity.MainActivity;
import com.cyrito.livewallpaper.ui.activity.WallpaperPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperItemAdapterTest {
    private MainActivity activity;
    private View card;

    @Before
    public void setUp() throws Exception {
        Robo.newProcess();
        // Permission is granted before the activity is built, so it is already in place when the
        // activity first starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idle();
        RecyclerView list = activity.findViewById(R.id.video_frame_package_assets_list);
        // A RecyclerView creates no child views until it has been measured and laid out; without
        // these two calls getChildAt(0) would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        card = list.getChildAt(0);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The colour at the middle of the card's cover, once Glide has set it. */
    private static int coverColour(View card) throws InterruptedException {
        ImageView cover = card.findViewById(R.id.wallpaper_cover_image);
        // The image may not be set yet, so this polls up to 200 times, 10 ms apart (about two
        // seconds), idling the looper each time so a posted result can reach the view.
        for (int i = 0; i < 200 && cover.getDrawable() == null; i++) {
            Thread.sleep(10);
            Robo.idle();
        }
        Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // The centre pixel is read as ARGB, the same form as the expected colours such as
        // 0xff3366cc.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coversLoadFromTheirResourceIdTheirFileOrTheFallback() throws Exception {
        // The first card of the package list is expected to show 0xff00897b at its centre.
        assertEquals(0xff00897b, coverColour(card));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.png");
        // An 8 by 8 PNG filled with one colour keeps the centre colour exact however the image is
        // scaled.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        // Two outside-video rows are inserted, one whose cover is this file and one with a null
        // cover, which must show the fallback colour checked below.
        for (String cover : new String[]{file.getPath(), null}) {
            WallpaperModel model = new WallpaperModel();
            model.wallpaperType = WallpaperModel.WALLPAPERTYPE_VIDEO;
            model.path_type = WallpaperModel.PATH_TYPE_OUTSIDE;
            model.path = "clip.mp4";
            model.cover_image = cover;
            WallpaperDatabaseHandler.insert(model);
        }
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_video, 0);
        Robo.idle();
        // The drawer's video item shows the outside list, which also needs measuring and layout
        // before it has children; child 0 is the row inserted first.
        RecyclerView list = activity.findViewById(R.id.video_frame_outside_assets_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        assertEquals(0xff3366cc, coverColour(list.getChildAt(0)));
        assertEquals(0xff9e9e9e, coverColour(list.getChildAt(1)));
    }

    @Test
    public void tappingTheCardOpensItsPanelAndTappingThePanelClosesIt() {
        View panel = card.findViewById(R.id.wallpaper_item_option);
        // The click goes to the card panel; clicking the option panel itself hides it again as
        // GONE, not INVISIBLE.
        card.findViewById(R.id.wallpaper_item_card_panel).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void previewOpensThePreviewScreenWithTheCardsContent() {
        card.findViewById(R.id.wallpaper_item_preview).performClick();
        Robo.idle();
        Intent intent = nextStarted();
        assertEquals(WallpaperPreview.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The first package card's content has the path miku.mp4.
        assertEquals("miku.mp4", ((WallpaperContent) intent.getSerializableExtra("wallpaperContent")).path);
    }

    @Test
    public void applySetsTheContentOnTheRunningService() {
        // With the video service reported running, apply sets the content directly, so no activity
        // is started and nextStarted() gives null.
        Robo.runService(Value.wallpaperServiceName);
        card.findViewById(R.id.wallpaper_item_apply).performClick();
        Robo.idle();
        assertEquals("miku.mp4", WallpaperContentHandler.getWallpaperContent().path);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void applyWithoutTheMatchingServiceOpensThePreview() {
        // A running service of the other kind is not a match: apply opens the preview instead and
        // leaves the handler's content unset.
        Robo.runService(Value.live2dWallpaperServiceName);
        card.findViewById(R.id.wallpaper_item_apply).performClick();
        Robo.idle();
        Intent intent = nextStarted();
        assertEquals(WallpaperPreview.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(WallpaperContentHandler.getWallpaperContent());
    }
}
