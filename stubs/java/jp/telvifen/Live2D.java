/*
 * Stand-in for the Live2D 2 model runtime, which can't be had here (this file and the rest of
 * stubs/java/jp/telvifen). Only what WarpDeformer and the renderer call is here.
 */
package jp.telvifen;

/** Runtime switches. */
public class Live2D {
    /** Report unsupported data on the error stream. */
    public static final boolean L2D_VERBOSE = false;
    /** Deformers map points through the grid with its outer ring rather than clamped. */
    public static final boolean L2D_DEFORMER_EXTEND = true;
    /** Clamp points into the grid when they are mapped without the outer ring. */
    public static final boolean L2D_RANGE_CHECK_POINT = true;
}
