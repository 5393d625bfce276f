/*
 * A live wallpaper service whose engine passes drawing, touches and visibility on to a pluggable
 * engine chosen from the stored wallpaper content. The constructor picks that engine from the
 * content's type, using a video engine when nothing is stored, and the surface callback then
 * creates it. Each time the wallpaper is shown, the stored content is read again. A changed type,
 * or content that appears or disappears, destroys the running engine and creates a new one on the
 * existing surface. The last content seen is kept for comparison at the next showing.
 */
package com.cyrito.livewallpaper.service;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.core.engine.Live2d2WallpaperEngine;
import com.cyrito.livewallpaper.core.engine.VideoWallpaperEngine;
import com.cyrito.livewallpaper.core.engine.WallpaperEngine;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;

public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MyEngine();
    }

    public class MyEngine extends Engine {
        /**
         * Engine doing the work; replaced only in onVisibilityChanged, and each time onDestroy is
         * called on the old one first.
         */
        private WallpaperEngine wallpaperEngine;
        /**
         * Content the current engine was chosen for; null means nothing was stored at the last
         * check.
         */
        private WallpaperContent wallpaperContent;
        public MyEngine(){
            // The system sends touches to a wallpaper only once it asks for them.
            setTouchEventsEnabled(true);

           wallpaperContent = WallpaperContentHandler.getWallpaperContent();
            // With nothing stored, a video engine is used as the default.
            if (wallpaperContent == null) {
                wallpaperEngine = new VideoWallpaperEngine();
            } else if (wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_VIDEO) {
                wallpaperEngine = new VideoWallpaperEngine();
            } else if (wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_LIVE2d2) {
                wallpaperEngine = new Live2d2WallpaperEngine();
            } else if (wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPR_LIVE2d3) {
            }

        }
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            wallpaperEngine.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if(visible){
                WallpaperContent newWallpaperContent = WallpaperContentHandler.getWallpaperContent();
                if (newWallpaperContent == null) {
                    // Only content that has gone replaces the engine; without content before, the
                    // engine is already the default one with nothing to play.
                    if (wallpaperContent != null) {
                        wallpaperEngine.onDestroy();
                        wallpaperEngine = new VideoWallpaperEngine();
                        reload();
                        wallpaperContent = null;
                    }
                    // Returning here skips the visibility call below, so the default engine is not
                    // told it is shown when nothing is stored.
                    return;
                }
                if (wallpaperContent != null) {
                    Logger.i("MyWallpaperService","原始壁纸类型为："+ wallpaperContent.wallpaperType+"--壁纸路劲为"+wallpaperContent.path);
                }
                Logger.i("MyWallpaperService","当前壁纸类型为："+ newWallpaperContent.wallpaperType+"--壁纸路劲为"+newWallpaperContent.path);
                // The engine is replaced when the type differs, or when there was no content before.
                // A changed path with the same type keeps the running engine.
                if(wallpaperContent == null || newWallpaperContent.wallpaperType != wallpaperContent.wallpaperType){
                    //重启
                    wallpaperEngine.onDestroy();
                    // Example: the stored type goes from 4 to 5 while the wallpaper is hidden;
                    // when it is shown, the video engine is destroyed, a Live2d2 engine is built
                    // here and created by reload, then told it is visible.
                    if (newWallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_VIDEO) {
                        wallpaperEngine = new VideoWallpaperEngine();
                        Logger.i("MyWallpaperService", "正在切换壁纸类型为video");
                    } else if (newWallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_LIVE2d2) {
                        Logger.i("MyWallpaperService", "正在切换壁纸类型为live2d2");
                        wallpaperEngine = new Live2d2WallpaperEngine();
                    } else if (newWallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPR_LIVE2d3) {
                    }
                    reload();
                }
                // Stored even when the type is unchanged, so a new path becomes the baseline for
                // the next comparison.
                wallpaperContent = newWallpaperContent;
            }
            // Runs for hidden as well as shown, so the engine can stop or resume its work.
            wallpaperEngine.onVisibilityChanged(visible);
        }

        // Creates the engine just chosen on the wallpaper's surface, which already exists.
        private void reload(){
            wallpaperEngine.onCreate(getSurfaceHolder(), getApplicationContext());
        }
        @Override
        public void onDestroy() {
            // Lets the current engine release what it holds when the system discards this
            // wallpaper engine.
            this.wallpaperEngine.onDestroy();
        }
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            // Creates the engine on a fresh surface; engine swaps later use reload, since the
            // surface then already exists.
            wallpaperEngine.onCreate(holder,getApplicationContext());

        }
    }



}
