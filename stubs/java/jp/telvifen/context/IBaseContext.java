/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): the state of one base data in a model:
 * whether it can be drawn, its own and its total opacity, and its total scale.
 */
package jp.telvifen.context;

import jp.telvifen.base.IBaseData;

public class IBaseContext {
    private boolean available = true;
    /** True when the parameter lay outside the pivots at the last update. */
    private boolean paramOutside;
    private float opacity = 1;
    private float totalOpacity = 1;
    private float totalScale = 1;

    /** owner is the base data this context belongs to; the data keeps the context, not the reverse. */
    public IBaseContext(IBaseData owner) {
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setParamOutside(boolean paramOutside) {
        this.paramOutside = paramOutside;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getTotalOpacity() {
        return totalOpacity;
    }

    public void setTotalOpacity(float totalOpacity) {
        this.totalOpacity = totalOpacity;
    }

    public float getTotalScale() {
        return totalScale;
    }

    public void setTotalScale(float totalScale) {
        this.totalScale = totalScale;
    }
}
