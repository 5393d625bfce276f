/*
 * Stand-in for GLWallpaperService (net.rbgrn.android.glwallpaperservice), which no registry here
 * serves: a wallpaper service whose engine renders its renderer into the wallpaper's own surface
 * through a GLSurfaceView, and stops that rendering on destroy.
 */
package net.rbgrn.android.glwallpaperservice;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {

    public class GLEngine extends Engine {
        private EngineGLSurfaceView view;

        /** Starts the GL thread; it draws once the wallpaper's surface exists. */
        public void setRenderer(GLSurfaceView.Renderer renderer) {
            view = new EngineGLSurfaceView(getApplicationContext());
            view.setRenderer(renderer);
        }

        public void setRenderMode(int renderMode) {
            view.setRenderMode(renderMode);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                view.onResume();
            } else {
                view.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            view.stop();
        }

        /** A GLSurfaceView that draws on the engine's surface, since it is never in a window. */
        class EngineGLSurfaceView extends GLSurfaceView {
            EngineGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void stop() {
                super.onDetachedFromWindow();
            }
        }
    }
}
