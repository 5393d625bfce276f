/*
 * Stand-in for the Live2D 3 native library (a renderer that can't be had here). It keeps the
 * surface size, the touch in progress and the frame count, and draws nothing.
 */
#include <jni.h>

static int surface_width, surface_height;
static int touching;
static float touch_x, touch_y;
static long frames;

#define BRIDGE(name) JNIEXPORT void JNICALL Java_com_telvifen_core_version3_JniBridgeJava_##name

BRIDGE(nativeOnSurfaceCreated)(JNIEnv *env, jclass cls) {
    frames = 0;
}

BRIDGE(nativeOnSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height) {
    surface_width = width;
    surface_height = height;
}

BRIDGE(nativeOnDrawFrame)(JNIEnv *env, jclass cls) {
    frames++;
}

BRIDGE(nativeOnTouchesBegan)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    touching = 1;
    touch_x = x;
    touch_y = y;
}

BRIDGE(nativeOnTouchesMoved)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    if (touching) {
        touch_x = x;
        touch_y = y;
    }
}

BRIDGE(nativeOnTouchesEnded)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    touching = 0;
}

BRIDGE(nativeOnDestroy)(JNIEnv *env, jclass cls) {
    touching = 0;
    frames = 0;
}
