package com.telvifen.core.version3;

/**
 * Java side of the Live2D 3 native library, which owns the model and draws it.
 */
public class JniBridgeJava {
    static {
        // Loads when the class is first used. If the library is missing, that use throws
        // UnsatisfiedLinkError and later uses throw NoClassDefFoundError.
        System.loadLibrary("live2d3");
    }

    public static native void nativeOnSurfaceCreated();

    public static native void nativeOnSurfaceChanged(int width, int height);

    public static native void nativeOnDrawFrame();

    public static native void nativeOnTouchesBegan(float pointX, float pointY);

    public static native void nativeOnTouchesEnded(float pointX, float pointY);

    public static native void nativeOnTouchesMoved(float pointX, float pointY);

    public static native void nativeOnDestroy();
}
