/*
 * Drives the engines of both wallpaper services under Robolectric, writing content and preferences
 * through the same handlers the services read from. Media players are recorded as Robolectric
 * creates them, so a test can check each player's state, data source and volume in creation order.
 * The tests cover video playback and pausing, the Live2D 2 and Live2D 3 paths, switching content
 * type while running, starting with no content, and players that fail to open or are destroyed
 * before being shown.
 */
package com.cyrito.livewallpaper.service;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.cyrito.livewallpaper.Robo;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.handler.PreferencesHandler;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.model.Preferences;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.telvifen.core.version2.Live2DRenderer;
import com.telvifen.core.version3.JniBridgeJava;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
    /**
     * Filled by the create listener in creation order; index 0 is the first player any engine made
     * during the test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Robo.newProcess();
        // The listener must be set before any engine starts, or the first players would be missed.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /**
     * Writes the content that engines read when they become visible; a test changes the wallpaper
     * by storing again and sending visibility again.
     */
    private static void store(int type, int pathType, String path) {
        WallpaperContent content = new WallpaperContent();
        content.wallpaperType = type;
        content.path_type = pathType;
        content.path = path;
        WallpaperContentHandler.setWallpaperContent(content);
    }

    /**
     * Builds the service, asks it for an engine and gives that engine a new SurfaceView's holder,
     * as the system does before showing a wallpaper; visibility is left to the caller.
     */
    private static WallpaperService.Engine startOnASurface(Class<? extends WallpaperService> service) {
        WallpaperService.Engine engine = Robolectric.setupService(service).onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        return engine;
    }

    @Test
    public void videoWallpaperPlaysLoopedPausesWhenHiddenAndFollowsANewVideo() {
        for (String video : new String[]{"/sdcard/a.mp4", "/sdcard/b.mp4"}) {
            // Robolectric's player only prepares sources it has media info for; a 1000 ms duration
            // with no preparation delay lets both of these videos play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Preferences preferences = new Preferences();
        preferences.setting_voice = true;
        preferences.setting_voice_size = 0.5f;
        // Voice is on at 0.5, so the player volume must come out as 0.5.
        PreferencesHandler.setPreferences(preferences);
        store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_OUTSIDE, "/sdcard/a.mp4");

        WallpaperService.Engine engine = startOnASurface(MyWallpaperService.class);
        engine.onVisibilityChanged(true);
        ShadowMediaPlayer first = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(0.5f, first.getLeftVolume(), 0.001f);
        engine.onVisibilityChanged(false);
        // Hiding pauses the player rather than releasing it.
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());

        store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_OUTSIDE, "/sdcard/b.mp4");
        engine.onVisibilityChanged(true);
        // Storing b and showing again must end the first player and start a new one on b, rather
        // than pointing the old player at b.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        ShadowMediaPlayer second = shadowOf(players.get(1));
        assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), second.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());

        engine.onDestroy();
        // Destroying the engine ends whichever player is current.
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
    }

    /**
     * Gives every data source the same media info, so any path, including asset videos, can be
     * prepared.
     */
    private static void everyVideoPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    @Test
    public void builtInVideoPlaysFromTheAssetsMutedByDefault() {
        everyVideoPlays();
        // A package path is played from the app's assets, and the Live2D service plays video too;
        // with no preferences stored, the volume is 0.
        store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_PACKAGE, "miku.mp4");
        startOnASurface(MyLive2dWallpaperService.class).onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0.001f);
    }

    @Test
    public void live2dWallpaperTurnsTheModelTowardTheFingerAndReleasesItOnDestroy() throws Exception {
        store(WallpaperContent.WALLPAPERTYPE_LIVE2d2, WallpaperContent.PATH_TYPE_PACKAGE, "null");
        WallpaperService.Engine engine = startOnASurface(MyLive2dWallpaperService.class);
        // The renderer is reached through private fields: the service engine's wallpaperEngine,
        // then its renderer.
        Live2DRenderer renderer = Robo.field(Robo.field(engine, "wallpaperEngine"), "renderer");
        Robo.assertModelFollowsTheFinger(engine, renderer);
        engine.onDestroy();
        // Destroying the engine releases the model and clears the renderer's reference to it.
        assertNull(Robo.field(renderer, "model"));
    }

    @Test
    public void live2d3WallpaperRendersAndTakesTouchesThroughTheNativeBridge() throws Exception {
        store(WallpaperContent.WALLPAPERTYPR_LIVE2d3, WallpaperContent.PATH_TYPE_PACKAGE, "null");
        WallpaperService.Engine engine = startOnASurface(MyLive2dWallpaperService.class);
        // The Live2D 3 renderer sits in its own field, renderer3, separate from the Live2D 2 one.
        android.opengl.GLSurfaceView.Renderer renderer = Robo.field(Robo.field(engine, "wallpaperEngine"), "renderer3");
        GL10 gl = Robo.gl(new int[1]);
        // The renderer is called directly on the test thread with a proxy GL, as its GL thread
        // would call it.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 200, 400);
        renderer.onDrawFrame(gl);
        // A full down, move and up sequence must reach the native bridge without throwing; nothing
        // more is asserted.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            engine.onTouchEvent(Robo.touch(action, 10, 20));
        }
        engine.onDestroy();
    }

    @Test
    public void servicesTakeTouchesStartWithoutContentAndFollowEachChangeOfType() throws Exception {
        everyVideoPlays();
        // Both services must behave alike through the same sequence of content changes.
        for (Class<? extends WallpaperService> service : Arrays.asList(MyWallpaperService.class, MyLive2dWallpaperService.class)) {
            // With the content file gone, the engine starts with no content.
            RuntimeEnvironment.getApplication().deleteFile(Value.wallpaperContentPath);
            WallpaperService.Engine engine = startOnASurface(service);
            // The wallpaper window must accept touches, so FLAG_NOT_TOUCHABLE must be clear in its
            // window flags.
            assertEquals(0, (int) Robo.field(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            engine.onVisibilityChanged(true);

            store(WallpaperContent.WALLPAPERTYPE_LIVE2d2, WallpaperContent.PATH_TYPE_PACKAGE, "null");
            engine.onVisibilityChanged(true);
            Object live2d = Robo.field(engine, "wallpaperEngine");
            assertNotNull(Robo.field(live2d, "renderer"));
            // The GL thread is kept so the test can check that it has stopped after switching
            // away.
            Thread glThread = Robo.field(Robo.field(live2d, "wallpaperGLSurfaceView"), "mGLThread");

            store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_PACKAGE, "miku.mp4");
            engine.onVisibilityChanged(true);
            // Switching to video clears the renderer and stops the GL thread before the call
            // returns, then starts a new player.
            assertNull(Robo.field(live2d, "renderer"));
            assertFalse(glThread.isAlive());
            MediaPlayer player = players.get(players.size() - 1);
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

            RuntimeEnvironment.getApplication().deleteFile(Value.wallpaperContentPath);
            engine.onVisibilityChanged(true);
            // Removing the content while running ends the current player.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_PACKAGE, "miku.mp4");
            engine.onVisibilityChanged(true);
            // Storing video again starts a new player, which is always the last one recorded.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        }
    }

    @Test
    public void videoThatCannotBeOpenedOrIsNeverShownIsReleasedWithoutACrash() {
        // Opening this path throws the given IOException instead of preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new IOException("unreadable"));
        store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_OUTSIDE, "/sdcard/broken.mp4");
        startOnASurface(MyWallpaperService.class).onVisibilityChanged(true);
        // The engine must catch the failure and release the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        everyVideoPlays();
        store(WallpaperContent.WALLPAPERTYPE_VIDEO, WallpaperContent.PATH_TYPE_PACKAGE, "miku.mp4");
        // A second engine gets a surface but is never made visible.
        WallpaperService.Engine engine = startOnASurface(MyWallpaperService.class);
        // A real player throws where a call is not valid in its state.
        shadowOf(players.get(1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        engine.onDestroy();
        // Its player must still reach END, and the ASSERT behavior set above turns any call that
        // is invalid in the player's state into a failure.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
