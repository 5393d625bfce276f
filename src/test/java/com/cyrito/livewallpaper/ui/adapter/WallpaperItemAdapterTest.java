package com.cyrito.livewallpaper.ui.adapter;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.ui.activity.MainActivity;
import com.cyrito.livewallpaper.ui.activity.WallpaperPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperItemAdapterTest {
    private View card;

    @Before
    public void setUp() throws Exception {
        Robo.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.idle();
        RecyclerView list = activity.findViewById(R.id.video_frame_package_assets_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        card = list.getChildAt(0);
    }

    private static void runService(String name) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(info));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappingTheCardOpensItsPanelAndTappingThePanelClosesIt() {
        View panel = card.findViewById(R.id.wallpaper_item_option);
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
        assertEquals("miku.mp4", ((WallpaperContent) intent.getSerializableExtra("wallpaperContent")).path);
    }

    @Test
    public void applySetsTheContentOnTheRunningService() {
        runService(Value.wallpaperServiceName);
        card.findViewById(R.id.wallpaper_item_apply).performClick();
        Robo.idle();
        assertEquals("miku.mp4", WallpaperContentHandler.getWallpaperContent().path);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void applyWithoutTheMatchingServiceOpensThePreview() {
        runService(Value.live2dWallpaperServiceName);
        card.findViewById(R.id.wallpaper_item_apply).performClick();
        Robo.idle();
        assertEquals(WallpaperPreview.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(WallpaperContentHandler.getWallpaperContent());
    }
}
