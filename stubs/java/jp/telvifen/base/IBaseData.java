/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): a part of a model that deforms the
 * points under it. It carries its id, its parent's id and its opacity at each pivot.
 */
package jp.telvifen.base;

import java.io.IOException;

import jp.telvifen.ModelContext;
import jp.telvifen.context.IBaseContext;
import jp.telvifen.id.BaseDataID;
import jp.telvifen.io.BReader;
import jp.telvifen.param.ParamPivots;
import jp.telvifen.util.UtParamInterpolate;

public abstract class IBaseData {
    private BaseDataID baseDataID;
    private BaseDataID targetBaseDataID;
    private float[] pivotOpacities;

    public abstract int getType();

    public abstract IBaseContext createContext(ModelContext context);

    public abstract void update(ModelContext context, IBaseContext baseContext);

    public abstract void updateParentContext(ModelContext context, IBaseContext baseContext);

    public abstract void transformPoints(ModelContext context, IBaseContext baseContext, float[] src, float[] dst, int pointCount, int offset, int stride);

    public BaseDataID getBaseDataID() {
        return baseDataID;
    }

    /** The parent's id; null for a part placed straight on the model. */
    public BaseDataID getTargetBaseDataID() {
        return targetBaseDataID;
    }

    /** True when the points must still go through a parent. */
    public boolean needTransform() {
        return targetBaseDataID != null;
    }

    /** Sets the context's opacity from the pivots at the parameter's current value. */
    protected void interpolateCommon(ModelContext context, ParamPivots pivots, IBaseContext baseContext, boolean[] flags) {
        baseContext.setOpacity(UtParamInterpolate.interpolateFloat(context, pivots, flags, pivotOpacities));
    }

    /** Reads the id and the parent's id. */
    public void readV2(BReader reader) throws IOException {
        baseDataID = (BaseDataID) reader.readObject();
        targetBaseDataID = (BaseDataID) reader.readObject();
    }

    /** Reads the opacity at each pivot. */
    protected void readCommon(BReader reader) throws IOException {
        pivotOpacities = (float[]) reader.readObject();
    }
}
