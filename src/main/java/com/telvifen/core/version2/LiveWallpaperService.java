/*
 * Hosts a Live2D renderer in a GL live wallpaper service that renders continuously. Each engine
 * creates its own Live2DRenderer. Finger moves drag the model, a lift resets it, and the renderer
 * is released when the engine is destroyed.
 */
package com.telvifen.core.version2;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class LiveWallpaperService extends GLWallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MyEngine();
    }

    class MyEngine extends GLEngine {

        /**
         * This is one renderer per engine, built in the constructor from the application context.
         */
        Live2DRenderer renderer;

        public MyEngine() {
            super();
            // The system sends touches to a wallpaper only once it asks for them.
            setTouchEventsEnabled(true);
            renderer = new Live2DRenderer(getApplicationContext());
            setRenderer(renderer);
            // Render continuously
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // ACTION_DOWN and other actions are ignored, so dragging starts with the first move
            // event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    renderer.resetDrag();
                    break;
                case MotionEvent.ACTION_MOVE:
                    renderer.drag(event.getX(), event.getY());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDestroy() {
            // The GL engine is torn down first, and then the renderer's resources are released.
            // Clearing the field lets a second call skip the release.
            super.onDestroy();
            if(renderer != null){
                renderer.release();
            }
            renderer = null;
        }
    }

}
