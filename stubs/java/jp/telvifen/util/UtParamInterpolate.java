/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): linear interpolation between the two
 * pivots around the parameter's current value. A value outside the pivots takes the nearest one
 * and sets flags[0].
 */
package jp.telvifen.util;

import java.util.ArrayList;

import jp.telvifen.ModelContext;
import jp.telvifen.param.ParamPivots;

public class UtParamInterpolate {

    /** Writes pointCount x,y points, interpolated from pivotList's point arrays, into dst. */
    public static void interpolatePoints(ModelContext context, ParamPivots pivots, boolean[] flags, int pointCount, ArrayList pivotList, float[] dst, int offset, int stride) {
        float[] weight = new float[1];
        int first = findPivot(context, pivots, flags, weight);
        float[] from = (float[]) pivotList.get(first);
        float[] to = (float[]) pivotList.get(Math.min(first + 1, pivotList.size() - 1));
        for (int i = 0; i < pointCount; i++) {
            int at = offset + i * stride;
            dst[at] = from[2 * i] + (to[2 * i] - from[2 * i]) * weight[0];
            dst[at + 1] = from[2 * i + 1] + (to[2 * i + 1] - from[2 * i + 1]) * weight[0];
        }
    }

    /** The value interpolated from one value per pivot. */
    public static float interpolateFloat(ModelContext context, ParamPivots pivots, boolean[] flags, float[] values) {
        float[] weight = new float[1];
        int first = findPivot(context, pivots, flags, weight);
        float to = values[Math.min(first + 1, values.length - 1)];
        return values[first] + (to - values[first]) * weight[0];
    }

    /** The pivot at or below the value, with the weight of the next one in weight[0]. */
    private static int findPivot(ModelContext context, ParamPivots pivots, boolean[] flags, float[] weight) {
        float value = context.getParamFloat(pivots.getParamId());
        float[] pivotValues = pivots.getPivotValues();
        int last = pivotValues.length - 1;
        if (value < pivotValues[0] || value > pivotValues[last]) {
            flags[0] = true;
        }
        if (value <= pivotValues[0] || last == 0) {
            return 0;
        }
        if (value >= pivotValues[last]) {
            weight[0] = 1;
            return last - 1;
        }
        int i = 0;
        while (value > pivotValues[i + 1]) {
            i++;
        }
        weight[0] = (value - pivotValues[i]) / (pivotValues[i + 1] - pivotValues[i]);
        return i;
    }
}
