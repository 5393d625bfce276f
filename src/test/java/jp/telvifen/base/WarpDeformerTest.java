/*
 * Tests WarpDeformer both inside a model and on its own. The model tests load a two-deformer model
 * from text, set parameter P and call update. They then read each deformer's context from the
 * model context by reflection: its interpolated grid, opacity, transformed grid and availability.
 * The direct tests call warpPoints on a 2 by 2 unit grid. They check that an unchanged grid leaves
 * points in place inside, on the edges and outside, and that moving one corner moves only nearby
 * points.
 */
package jp.telvifen.base;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.cyrito.livewallpaper.Robo;

import jp.telvifen.Live2DModel;
import jp.telvifen.ModelContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WarpDeformerTest {
    /** A root grid that doubles in size as P goes 0 to 1, and a child placed on all of it. */
    private static final String MODEL = "list 2\n"
            + "jp.telvifen.base.WarpDeformer id ROOT null 1 1 pivots P 2 0 1\n"
            + "  list 2 floats 8 0 0 1 0 0 1 1 1  floats 8 0 0 2 0 0 2 2 2\n"
            + "  floats 2 1 0.5\n"
            + "jp.telvifen.base.WarpDeformer id CHILD id %s 1 1 pivots Q 1 0\n"
            + "  list 1 floats 8 0 0 1 0 0 1 1 1\n"
            + "  floats 1 0.8\n";

    private static Live2DModel load(String parent) throws Exception {
        // The %s in MODEL is the child's parent id: ROOT gives a valid chain, and any other id
        // leaves the parent missing.
        return Live2DModel.loadModel(new ByteArrayInputStream(String.format(MODEL, parent).getBytes(StandardCharsets.UTF_8)));
    }

    private static ModelContext modelContext(Live2DModel model) throws Exception {
        return Robo.field(model, "modelContext");
    }

    private static WarpDeformer.WarpDeformerContext context(Live2DModel model, int index) throws Exception {
        return (WarpDeformer.WarpDeformerContext) modelContext(model).getBaseContext(index);
    }

    private static void update(Live2DModel model, float p) {
        model.setParamFloat("P", p);
        model.update();
    }

    /** An undeformed unit grid of cols x rows cells. */
    private static float[] unitGrid(int cols, int rows) {
        // Points are stored row by row as x,y pairs, so cols x rows cells need (cols+1)*(rows+1)
        // points; 2 by 2 cells give 9 points, 18 floats.
        float[] grid = new float[(cols + 1) * (rows + 1) * 2];
        for (int row = 0; row <= rows; row++) {
            for (int col = 0; col <= cols; col++) {
                grid[(row * (cols + 1) + col) * 2] = col / (float) cols;
                grid[(row * (cols + 1) + col) * 2 + 1] = row / (float) rows;
            }
        }
        return grid;
    }

    private static float[] warp(float[] grid, float... points) {
        float[] out = new float[points.length];
        // The trailing 2, 2 match the 2 by 2 grids these tests build with unitGrid(2, 2).
        WarpDeformer.warpPoints(points, out, points.length / 2, 0, 2, grid, 2, 2);
        return out;
    }

    @Test
    public void readFromAModelStreamAndUpdatedUnderItsParent() throws Exception {
        Live2DModel model = load("ROOT");
        WarpDeformer child = (WarpDeformer) modelContext(model).getBaseData(1);
        // The child's single 1 by 1 grid has 2 x 2 = 4 points.
        assertEquals(4, child.getPointCount());
        assertTrue(child.needTransform());
        // The root has no parent, so it gets no transformed grid.
        assertNull(context(model, 0).extendedPoints);

        update(model, 0.5f);
        // At P = 0.5 the root is halfway between its two stored grids, the unit square and the
        // same square doubled, so each nonzero coordinate is 1.5.
        assertArrayEquals(new float[]{0, 0, 1.5f, 0, 0, 1.5f, 1.5f, 1.5f}, context(model, 0).points, 1e-5f);
        // Opacity is interpolated the same way: halfway from 1 to 0.5 gives 0.75.
        assertEquals(0.75f, context(model, 0).getTotalOpacity(), 1e-5f);
        // The child's grid lies on the whole parent, so the parent's transform gives the parent's grid.
        assertArrayEquals(context(model, 0).points, context(model, 1).extendedPoints, 1e-5f);
        // The child's own opacity of 0.8 is multiplied by the parent's total: 0.75 x 0.8 = 0.6.
        assertEquals(0.75f * 0.8f, context(model, 1).getTotalOpacity(), 1e-5f);
        assertTrue(context(model, 1).isAvailable());
    }

    @Test
    public void gridIsInterpolatedAgainOnlyWhenItsParameterChanges() throws Exception {
        Live2DModel model = load("ROOT");
        update(model, 0.5f);
        // The grid is overwritten and the same P is set again; the 99 surviving shows the second
        // update did not interpolate.
        context(model, 0).points[2] = 99;
        update(model, 0.5f);
        assertEquals(99, context(model, 0).points[2], 0);
        assertFalse((boolean) Robo.field(context(model, 0), "paramOutside"));
        // P = 3 lies past the last pivot, 1, so the grid is taken at that pivot (x = 2 here), and
        // paramOutside is set.
        update(model, 3f);
        assertEquals(2, context(model, 0).points[2], 1e-5f);
        assertTrue((boolean) Robo.field(context(model, 0), "paramOutside"));
    }

    @Test
    public void withAMissingParentTheContextIsDisabled() throws Exception {
        Live2DModel model = load("NOPE");
        // Only the child, whose parent id is not found, is disabled; the root stays available.
        update(model, 0.5f);
        assertFalse(context(model, 1).isAvailable());
        assertTrue(context(model, 0).isAvailable());
    }

    @Test
    public void undeformedGridLeavesPointsInPlaceInsideOnTheEdgesAndOutside() {
        // The pairs cover interior points, edge points such as (1, 0.5) and (0, 0.25), and points
        // well outside such as (-1, -1) and (5, 5).
        float[] points = {0.3f, 0.7f, 0.9f, 0.1f, 1f, 0.5f, 0.5f, 1f, -1f, -1f, 2.5f, 0.5f,
                0.5f, -1.5f, -1f, 2f, 2f, 2.5f, 2.5f, -0.5f, 0f, 0.25f, 5f, 5f};
        assertArrayEquals(points, warp(unitGrid(2, 2), points), 1e-5f);
    }

    @Test
    public void movingAGridCornerMovesOnlyThePointsNearIt() {
        float[] grid = unitGrid(2, 2);
        // Indices 16 and 17 hold the last point, the (1, 1) corner of the 2 by 2 grid, which moves
        // to (1.5, 1.5).
        grid[16] = 1.5f;
        grid[17] = 1.5f;
        // (0.9, 0.9) lies in the cell touching that corner and is pushed outward; (0.1, 0.1) lies
        // in the far cell and stays put; (1.2, 1.2) is outside the grid yet still moves beyond
        // 1.2.
        float[] out = warp(grid, 0.9f, 0.9f, 0.1f, 0.1f, 1.2f, 1.2f);
        assertTrue(out[0] > 0.9f && out[1] > 0.9f);
        assertArrayEquals(new float[]{0.1f, 0.1f}, new float[]{out[2], out[3]}, 1e-5f);
        assertTrue(out[4] > 1.2f && out[5] > 1.2f);
    }
}
