/*
 * Forwards each GL surface callback to the native Live2D 3 bridge, which owns the model and does
 * all of the drawing; the GL10 handle and EGL config are never passed on, and width and height go
 * across unchanged.
 */
package com.cyrito.livewallpaper.core.engine;

import android.opengl.GLSurfaceView;

import com.telvifen.core.version3.JniBridgeJava;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Live2D 3 渲染器，绘制交给原生库完成
 */
public class Live2d3GLRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        JniBridgeJava.nativeOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        JniBridgeJava.nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        JniBridgeJava.nativeOnDrawFrame();
    }
}
