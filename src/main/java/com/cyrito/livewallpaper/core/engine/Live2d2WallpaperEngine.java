/*
 * Runs a Live2D wallpaper by hosting a GLSurfaceView that draws onto the wallpaper's own
 * SurfaceHolder. onCreate picks the content: in preview the content must already be set, otherwise
 * it is loaded from storage. It then installs either the Java Live2d2GLRenderer or the
 * Live2d3GLRenderer, based on the wallpaper type. Whether renderer is non-null decides the later
 * paths: touches become drag calls on it or go to the native JniBridgeJava calls, and teardown
 * releases it or calls the native destroy.
 */
package com.cyrito.livewallpaper.core.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.telvifen.core.version3.JniBridgeJava;
import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;

public class Live2d2WallpaperEngine extends WallpaperEngine {
    private SurfaceHolder surfaceHolder;
    private Live2d2GLRenderer renderer;
    private Live2d3GLRenderer renderer3;
    private WallpaperGLSurfaceView wallpaperGLSurfaceView;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(SurfaceHolder surfaceHolder, Context context) {
        // In preview with no content, the method returns before any view is built, so
        // wallpaperGLSurfaceView stays null and onDestroy skips it.
        if (isPreview()) {
            if (wallpaperContent == null) {
                Toast.makeText(MyApplication.getContext(), "请从应用打开", Toast.LENGTH_LONG).show();
                return;
            }
        } else {//如果不是预览模式就读取壁纸
            wallpaperContent = WallpaperContentHandler.getWallpaperContent();
        }

        // A null holder is only logged and is still stored, so getHolder will later return null.
        if (surfaceHolder == null) {
            Logger.e("Live2d2WallpaperEngine", "surfaceHolder为空");
        }
        // Must be stored before the view is created, because WallpaperGLSurfaceView.getHolder
        // returns this field.
        this.surfaceHolder = surfaceHolder;

        Logger.i("Live2d2WallpaperEngine", "正在加载壁纸");
        wallpaperGLSurfaceView = new WallpaperGLSurfaceView(context);
        // A type that matches neither constant leaves the view with no renderer, and both renderer
        // fields stay null.
        if (wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPE_LIVE2d2) {
            renderer = new Live2d2GLRenderer(context);
            wallpaperGLSurfaceView.setRenderer(renderer);
        } else if (wallpaperContent.wallpaperType == WallpaperContent.WALLPAPERTYPR_LIVE2d3) {
            renderer3 = new Live2d3GLRenderer();
            wallpaperGLSurfaceView.setRenderer(renderer3);
        }
    }

    @Override
    public void onDestroy() {
        if (wallpaperGLSurfaceView != null) {
            wallpaperGLSurfaceView.onWallpaperDestroy();
        }
        // A non-null renderer means the Live2D 2 path. Otherwise the native side is told to shut
        // down, which also happens when the 3 renderer or no renderer was set up.
        if (renderer != null) {
            renderer.release();
        } else {
            JniBridgeJava.nativeOnDestroy();
        }
        // Only renderer is cleared; renderer3 and the view are left as they are.
        renderer = null;
    }

    /**
     * Visibility changes are ignored, and the GL view is not paused or resumed.
     */
    @Override public void onVisibilityChanged(boolean visible) {}

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // With the Live2D 2 renderer, a finger-down is ignored: moves drag the model and a lift
        // resets it. Otherwise down, move and up are sent to native code with the same
        // coordinates.
        if (renderer != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP: {
                    Logger.d("Live2d2WallpaperEngine", "抬起手指");
                    renderer.resetDrag();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    renderer.drag(motionEvent.getX(), motionEvent.getY());
                    break;
                default:
                    break;
            }
        } else {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    JniBridgeJava.nativeOnTouchesBegan(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    JniBridgeJava.nativeOnTouchesEnded(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    JniBridgeJava.nativeOnTouchesMoved(x, y);
                    break;
                default:
                    break;
            }
        }
    }

    class WallpaperGLSurfaceView extends GLSurfaceView {
        public WallpaperGLSurfaceView(Context context) {
            super(context);
        }

        // Draw onto the wallpaper's surface instead of a view's own
        @Override
        public SurfaceHolder getHolder() {
            return surfaceHolder;
        }

        /**
         * Calling the detach hook ends the GL rendering thread, because this view is never
         * attached to a window that would trigger it.
         */
        public void onWallpaperDestroy() {
            super.onDetachedFromWindow();
        }
    }
}
