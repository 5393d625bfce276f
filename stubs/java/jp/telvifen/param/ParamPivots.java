/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): the parameter a base data follows and
 * the parameter values, in rising order, at which its shapes are given.
 */
package jp.telvifen.param;

import jp.telvifen.ModelContext;

public class ParamPivots {
    private String paramId;
    private float[] pivotValues;
    /** NaN until the first check, so that check always counts as a change. */
    private float lastValue = Float.NaN;

    public ParamPivots() {
    }

    public ParamPivots(String paramId, float[] pivotValues) {
        this.paramId = paramId;
        this.pivotValues = pivotValues;
    }

    /** Forgets the last value seen, so the next check counts as a change. */
    public void init() {
        lastValue = Float.NaN;
    }

    public String getParamId() {
        return paramId;
    }

    public float[] getPivotValues() {
        return pivotValues;
    }

    /** True when the parameter's value differs from the one seen at the last check. */
    public boolean checkParamUpdated(ModelContext context) {
        float value = context.getParamFloat(paramId);
        boolean updated = Float.compare(value, lastValue) != 0;
        lastValue = value;
        return updated;
    }
}
