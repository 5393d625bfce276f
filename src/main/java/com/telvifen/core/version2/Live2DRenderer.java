package com.telvifen.core.version2;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cyrito.livewallpaper.core.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.Live2DModel;

/**
 * Draws the built-in Live2D 2 model. A drag turns the model's head and body toward the finger;
 * the look eases toward the drag target a little each frame.
 */
public class Live2DRenderer implements GLSurfaceView.Renderer {
    /**
     * Read from the app's assets, whatever content was chosen.
     */
    static final String MODEL_PATH = "live2d/model.txt";
    //每帧向目标靠近的比例
    static final float EASING = 0.2f;

    private Context context;
    Live2DModel model;
    int width;
    int height;
    //拖拽目标与当前朝向，范围-1到1
    float targetX;
    float targetY;
    float lookX;
    float lookY;

    public Live2DRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            InputStream in = context.getAssets().open(MODEL_PATH);
            // If opening or loading fails, model stays null and onDrawFrame draws nothing.
            model = Live2DModel.loadModel(in);
            in.close();
        } catch (IOException e) {
            Logger.e("Live2DRenderer", "模型加载失败:" + e.getMessage());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Easing runs before the null check, so the look keeps settling while no model is loaded.
        // With EASING 0.2 the look closes a fifth of the gap each frame: a target of 1 gives 0.2,
        // 0.36 and 0.488 after three frames.
        lookX += (targetX - lookX) * EASING;
        lookY += (targetY - lookY) * EASING;
        // The local copy keeps the check and the calls on the same model, even if the field is
        // cleared in the meantime.
        Live2DModel model = this.model;
        if (model == null) {
            return;
        }
        // A full look of 1 sets PARAM_ANGLE_X to 30 and PARAM_BODY_ANGLE_X to 10. The y value is
        // negated because the target runs downward.
        model.setParamFloat("PARAM_ANGLE_X", lookX * 30);
        model.setParamFloat("PARAM_ANGLE_Y", -lookY * 30);
        model.setParamFloat("PARAM_BODY_ANGLE_X", lookX * 10);
        model.update();
        model.draw(gl);
    }

    /**
     * x and y are in view pixels; the target is -1 to 1 across the surface, y downward.
     */
    public void drag(float x, float y) {
        // For example, on a surface 200 wide, x 200 gives 1, x 100 gives 0 and x 0 gives -1.
        targetX = x / width * 2 - 1;
        targetY = y / height * 2 - 1;
    }

    public void resetDrag() {
        targetX = 0;
        targetY = 0;
    }

    public void release() {
        // After release the field is null, so later frames only ease the look and draw nothing.
        if (model != null) {
            model.release();
        }
        model = null;
    }
}
