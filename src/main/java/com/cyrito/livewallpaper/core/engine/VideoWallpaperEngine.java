/*
 * Plays the stored video content as a looping wallpaper with a MediaPlayer drawn onto the engine's
 * surface. onCreate keeps the surface holder and builds the player. onVisibilityChanged starts or
 * pauses the player and, outside preview, rebuilds it when the stored path has changed; onDestroy
 * releases it. The player field is null whenever no playable video is set up, and
 * onVisibilityChanged and destroyPlay return early in that case. Volume comes from the saved
 * preferences and is applied again on each visibility change.
 */
package com.cyrito.livewallpaper.core.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.PreferencesHandler;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.model.Preferences;
import com.cyrito.livewallpaper.model.WallpaperContent;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("all")
public class VideoWallpaperEngine extends WallpaperEngine {

    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;

    public VideoWallpaperEngine() {
        super();
        wallpaperContent = WallpaperContentHandler.getWallpaperContent();
    }

    /**
     * Builds a player for the current content: it releases any old player, sets the data source by
     * path type, prepares synchronously, applies volume and turns on looping. It does not start
     * playback; onVisibilityChanged does that.
     */
    @SuppressLint("NewApi")
    private void initPlayer() {
        destroyPlay();
        // With no stored content there is nothing to play: a hint shows and no player is created,
        // so player stays null and later callbacks return early.
        if (wallpaperContent == null) {
            Toast.makeText(MyApplication.getContext(), "请从应用打开", Toast.LENGTH_LONG).show();
        } else {
            player = new MediaPlayer();
            try {
                //构建视频的文件对象
                File f = new File(wallpaperContent.path);
                //使用对象的路径设置播放路径
                if (wallpaperContent.path_type == WallpaperContent.PATH_TYPE_OUTSIDE) {
                    // Outside content is opened by file path. A path type matching neither branch
                    // sets no source, so prepare throws IllegalStateException on the idle player
                    // and the catch below releases it.
                    player.setDataSource(f.getPath());
                } else if (wallpaperContent.path_type == WallpaperContent.PATH_TYPE_PACKAGE) {
                    // Package content is read from the app's assets, and the descriptor is closed
                    // when this block ends, after setDataSource has returned.
                    try (AssetFileDescriptor assetFile = MyApplication.getContext().getAssets().openFd(wallpaperContent.path)) {
                        player.setDataSource(assetFile);
                    }
                }
                Logger.i("VideoWallpaperEngine", "视频路径为-->" + f.getPath());
            } catch (IOException e) {
                Logger.e("VideoWallpaperEngine", e.getMessage());
                Logger.e("VideoWallpaperEngine", "播放器设置路径失败");
                e.printStackTrace();
                // A player without a source cannot be prepared or started, so it is released.
                destroyPlay();
                return;
            }
            // Once the player is ready, the surface is attached from the holder kept in onCreate.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //设置播放器的surface为系统提供的surface
                    player.setSurface(surfaceHolder.getSurface());
                }
            });
            try {
                //播放器开始准备
                player.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
                destroyPlay();
                return;
            }
            initVoice();
            //设置循环播放
            player.setLooping(true);
        }
    }

    private void initVoice() {
        Preferences preferences = PreferencesHandler.getPreferences();
        // The same stored size is used for both left and right channels; when sound is off, both
        // are set to zero.
        if (preferences.setting_voice) {
            //打开声音
            player.setVolume(preferences.setting_voice_size, preferences.setting_voice_size);
        } else {
            player.setVolume(0, 0);
        }
    }

    private void destroyPlay() {
        if (player == null) {
            return;
        }
        // Pausing is valid only while playing; reset works from any state.
        if (player.isPlaying()) {
            player.pause();
        }
        player.reset();
        player.setSurface(null);
        player.release();
        player = null;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;//获取系统提供的surface
        //初始化播放
        initPlayer();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // No player exists without content or when its video could not be opened, so there is
        // nothing to start or pause.
        if (player == null) {
            return;
        }
        //此方法将在壁纸应用到手机或壁纸应用取消时调用
        //参数作用是当前应用是否处在可视状态
        if (visible) {
            // Only the applied wallpaper follows the stored content, while a preview keeps what it
            // was given. If the stored content cannot be read, the method returns before starting
            // playback or reapplying volume.
            if (!isPreview) {
                WallpaperContent newWallpaperContent = WallpaperContentHandler.getWallpaperContent();
                if (newWallpaperContent == null) {
                    return;
                }
                // Only the path is compared, so content with the same path but another path type
                // is not reloaded.
                if (!newWallpaperContent.path.equals(wallpaperContent.path)) {
                    Logger.i("VideoWallpaperEngine", "资源文件改变，正在切换资源");
                    wallpaperContent = newWallpaperContent;
                    initPlayer();
                }
            }

            // Starting only when not playing leaves playback running on repeated visible calls,
            // and a player rebuilt above is first started here.
            if (!player.isPlaying()) {
                player.start();
            }
        } else {
            if (player.isPlaying()) {
                player.pause();
            }
        }
        // Reapplying volume on each change picks up preference edits made since the last call.
        initVoice();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    //结束地方需要销毁动态壁纸所拥有的一切资源
    @Override
    public void onDestroy() {
        Logger.i("VideoWallpaperEngine", "正在销毁壁纸");
        destroyPlay();
    }

}
