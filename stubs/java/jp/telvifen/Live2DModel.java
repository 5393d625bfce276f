/*
 * Stand-in Live2D 2 runtime (see Live2D.java): a model read from a stream. It keeps the
 * parameters it is given, updates each base data and its place under its parent, and draws each
 * one plainly as its unit square mapped through it.
 */
package jp.telvifen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.telvifen.base.IBaseData;
import jp.telvifen.context.IBaseContext;
import jp.telvifen.io.BReader;

/**
 * Loads base data from a stream, updates each in list order against the stored parameters, and
 * draws every available one as a unit square mapped through its own transform, shaded by its index
 * and its total opacity, instead of drawing textured model parts.
 */
public class Live2DModel {
    private static final float[] UNIT_SQUARE = {0, 0, 1, 0, 1, 1, 0, 1};

    private ModelContext modelContext = new ModelContext();
    private final float[] square = new float[UNIT_SQUARE.length];
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(UNIT_SQUARE.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /** Reads a list of base data, each parent before its children. */
    public static Live2DModel loadModel(InputStream in) throws IOException {
        Live2DModel model = new Live2DModel();
        for (Object data : (List<?>) new BReader(in).readObject()) {
            model.modelContext.addBaseData((IBaseData) data);
        }
        return model;
    }

    public void setParamFloat(String paramId, float value) {
        modelContext.setParamFloat(paramId, value);
    }

    public void update() {
        for (int i = 0; i < modelContext.getBaseDataCount(); i++) {
            IBaseData data = modelContext.getBaseData(i);
            IBaseContext context = modelContext.getBaseContext(i);
            data.update(modelContext, context);
            data.updateParentContext(modelContext, context);
        }
    }

    public void draw(GL10 gl) {
        gl.glClearColor(0.1f, 0.1f, 0.15f, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        int count = modelContext.getBaseDataCount();
        for (int i = 0; i < count; i++) {
            IBaseContext context = modelContext.getBaseContext(i);
            if (!context.isAvailable()) {
                continue;
            }
            modelContext.getBaseData(i).transformPoints(modelContext, context, UNIT_SQUARE, square, 4, 0, 2);
            vertices.clear();
            vertices.put(square).position(0);
            float shade = (i + 1f) / count;
            gl.glColor4f(shade, 0.6f, 1 - shade, context.getTotalOpacity());
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    public void release() {
        modelContext = new ModelContext();
    }
}
