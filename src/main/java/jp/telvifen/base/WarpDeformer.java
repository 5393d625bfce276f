/*
 * Deforms points through a warp grid of (divX+1) by (divX+1)... no: of (divX+1) by (divY+1)
 * control points, stored as interleaved x,y floats row by row. On update, the grid for the current
 * parameter values is blended into a per-model context; updateParentContext then either leaves it
 * in place or pushes it through the parent deformer into extendedPoints, also taking total scale,
 * opacity and availability from the parent. transformPoints then maps points given as fractions of
 * the grid's unit square onto the deformed grid, splitting each cell into two triangles. With the
 * extend flag set, the static warpPoints also maps points outside the unit square, blending from
 * the grid border towards an affine frame fitted to the grid corners. readV2 supplies the grid
 * sizes, pivots and pivot grids, so it must run before contexts are created or updated.
 */
package jp.telvifen.base;

import java.io.IOException;
import java.util.ArrayList;

import jp.telvifen.Live2D;
import jp.telvifen.ModelContext;
import jp.telvifen.context.IBaseContext;
import jp.telvifen.id.BaseDataID;
import jp.telvifen.io.BReader;
import jp.telvifen.param.ParamPivots;
import jp.telvifen.util.UtDebug;
import jp.telvifen.util.UtParamInterpolate;

public class WarpDeformer extends IBaseData {
   @Override
   public int getType() {
      return 2;
   }

   @Override
   public IBaseContext createContext(ModelContext context) {
      WarpDeformerContext warpContext = new WarpDeformerContext(this);
      int pointCount = (this.divX + 1) * (this.divY + 1);
      if(warpContext.points != null) {
         warpContext.points = null;
      }

      // Two floats per grid point; e.g. divX=2, divY=3 gives 3*4=12 points and a 24-float array.
      warpContext.points = new float[pointCount * 2];
      if(warpContext.extendedPoints != null) {
         warpContext.extendedPoints = null;
      }

      if(this.needTransform()) {
         // The second buffer exists only when there is a parent to transform through; later code
         // treats a null extendedPoints as "use points directly".
         warpContext.extendedPoints = new float[pointCount * 2];
         return warpContext;
      } else {
         warpContext.extendedPoints = null;
         return warpContext;
      }
   }

   public void initPivots() {
      this.pivots = new ParamPivots();
      this.pivots.init();
   }

   @Override
   public void update(ModelContext context, IBaseContext baseContext) {
      WarpDeformerContext warpContext = (WarpDeformerContext)baseContext;
      // Blending is skipped when the pivots report no parameter change, so points keep the grid
      // from the previous update.
      if(this.pivots.checkParamUpdated(context)) {
         int pointCount = this.getPointCount();
         // Shared one-element out-parameter; it is cleared before the call so a value left by an
         // earlier deformer cannot carry into this one's outside-range state.
         boolean[] flags = paramOutside;
         flags[0] = false;
         // Blends the per-pivot grids in pivotList into points as packed x,y pairs (offset 0,
         // stride 2); whatever the call leaves in flags[0] is then copied to the context.
         UtParamInterpolate.interpolatePoints(context, this.pivots, flags, pointCount, this.pivotList, warpContext.points, 0, 2);
         baseContext.setParamOutside(flags[0]);
         this.interpolateCommon(context, this.pivots, baseContext, flags);
      }
   }

   @Override
   public void updateParentContext(ModelContext context, IBaseContext baseContext) {
      WarpDeformerContext warpContext = (WarpDeformerContext)baseContext;
      // Marked available up front so the parentless path ends available; the branches below reset
      // it when the parent cannot be used.
      warpContext.setAvailable(true);
      if(!this.needTransform()) {
         // Without a parent transform, total opacity is just this deformer's own opacity and the
         // grid stays in local space.
         warpContext.setTotalOpacity(warpContext.getOpacity());
      } else {
         BaseDataID targetId = this.getTargetBaseDataID();
         // -2 marks an index not yet looked up; the lookup result is cached in the context, and a
         // negative result stays cached, so the target is resolved only once.
         if(warpContext.baseDataIndex == -2) {
            warpContext.baseDataIndex = context.getBaseDataIndex(targetId);
         }

         // A negative index means the target was not found, so the grid cannot be placed and this
         // deformer is marked unavailable.
         if(warpContext.baseDataIndex < 0) {
            if(Live2D.L2D_VERBOSE) {
               UtDebug.error("Not supported base :: %s", targetId);
            }

            warpContext.setAvailable(false);
         } else {
            IBaseData parentData = context.getBaseData(warpContext.baseDataIndex);
            IBaseContext parentContext = context.getBaseContext(warpContext.baseDataIndex);
            // Reads the parent's totals and uses it to transform, so the parent context needs to
            // be updated earlier in the same pass; a null parent or an unavailable parent context
            // makes this one unavailable too.
            if(parentData != null && parentContext.isAvailable()) {
               warpContext.setTotalScale(parentContext.getTotalScale());
               // Opacity multiplies down the chain, e.g. a parent total of 0.8 and own opacity of
               // 0.5 give 0.4, while scale is inherited unchanged.
               warpContext.setTotalOpacity(parentContext.getTotalOpacity() * warpContext.getOpacity());
               // Maps this deformer's own grid through the parent into extendedPoints, which then
               // serves as the grid for points this deformer transforms.
               parentData.transformPoints(context, parentContext, warpContext.points, warpContext.extendedPoints, this.getPointCount(), 0, 2);
               warpContext.setAvailable(true);
               return;
            }

            warpContext.setAvailable(false);
         }

      }
   }

   @Override
   public void transformPoints(ModelContext context, IBaseContext baseContext, float[] src, float[] dst, int pointCount, int offset, int stride) {
      // The extend flag selects warpPoints, which also handles points outside the unit square;
      // otherwise interpolatePoints is used.
      if(Live2D.L2D_DEFORMER_EXTEND) {
         WarpDeformerContext warpContext = (WarpDeformerContext)baseContext;
         int cols = this.divX;
         int rows = this.divY;
         float[] grid;
         // The grid already transformed through the parent is preferred; without a parent the
         // local grid is used directly.
         if(warpContext.extendedPoints != null) {
            grid = warpContext.extendedPoints;
         } else {
            grid = warpContext.points;
         }

         warpPoints(src, dst, pointCount, offset, stride, grid, cols, rows);
      } else {
         this.interpolatePoints(context, baseContext, src, dst, pointCount, offset, stride);
      }
   }

   /**
    * Maps each source point, given as fractions of the grid's width and height, onto the deformed
    * grid by interpolating within the triangle of the cell that holds it. x is read at src[i] and
    * y at src[i+1]; i starts at offset and stops before pointCount*stride, and results go to the
    * same slots of dst.
    */
   public void interpolatePoints(ModelContext context, IBaseContext baseContext, float[] src, float[] dst, int pointCount, int offset, int stride) {
      WarpDeformerContext warpContext = (WarpDeformerContext)baseContext;
      int cols = this.divX;
      int rows = this.divY;
      int end = pointCount * stride;
      float[] grid;
      if(warpContext.extendedPoints != null) {
         grid = warpContext.extendedPoints;
      } else {
         grid = warpContext.points;
      }

      for(int i = offset; i < end; i += stride) {
         float gridY;
         int col;
         int row;
         float x;
         // With range checking, coordinates are clamped to [0,1] and cell indices capped so the
         // last column and row still find a cell; e.g. px=1 with cols=4 gives gridX=4, col capped
         // to 3 and x=1, landing on the right edge. Without it, nothing is clamped and inputs must
         // already fall inside the grid.
         if(Live2D.L2D_RANGE_CHECK_POINT) {
            float px = src[i];
            float py = src[i + 1];
            if(px < 0.0F) {
               px = 0.0F;
            } else if(px > 1.0F) {
               px = 1.0F;
            }

            if(py < 0.0F) {
               py = 0.0F;
            } else if(py > 1.0F) {
               py = 1.0F;
            }

            float gridX = px * cols;
            gridY = py * rows;
            col = (int)gridX;
            row = (int)gridY;
            if(col > cols - 1) {
               col = cols - 1;
            }

            if(row > rows - 1) {
               row = rows - 1;
            }

            x = gridX - col;
         } else {
            float gridX = src[i] * cols;
            gridY = src[i + 1] * rows;
            col = (int)gridX;
            x = gridX - col;
            row = (int)gridY;
         }

         float y = gridY - row;
         // Offset of the cell's top-left point: two floats per point and cols+1 points per row;
         // below is the point one row lower. E.g. cols=rows=2, px=0.25, py=0.5 gives col=0, row=1,
         // x=0.5, y=0, index=6, below=12.
         int index = (col + row * (cols + 1)) * 2;
         int below = 2 * (cols + 1) + index;
         // each grid cell is split into two triangles along its diagonal
         if(x + y < 1.0F) {
            // Upper-left triangle: top-left gets 1-x-y, top-right x, bottom-left y, summing to
            // one; the example above yields 0.5*grid[6] + 0.5*grid[8].
            float weight = 1.0F - x - y;
            dst[i] = grid[index] * weight + grid[index + 2] * x + grid[below] * y;
            dst[i + 1] = grid[index + 1] * weight + grid[index + 3] * x + grid[below + 1] * y;
         } else {
            // Lower-right triangle: bottom-right gets x+y-1, bottom-left 1-x, top-right 1-y, again
            // summing to one, so both triangles agree along the shared diagonal.
            float weight = x - 1.0F + y;
            float restX = 1.0F - x;
            float restY = 1.0F - y;
            dst[i] = grid[below + 2] * weight + grid[below] * restX + grid[index + 2] * restY;
            dst[i + 1] = grid[below + 3] * weight + grid[below + 1] * restX + grid[index + 3] * restY;
         }
      }

   }

   /**
    * Number of grid control points, the same count createContext uses to size its arrays.
    */
   public int getPointCount() {
      return (this.divX + 1) * (this.divY + 1);
   }

   @Override
   public void readV2(BReader reader) throws IOException {
      super.readV2(reader);
      // Fields are read in a fixed stream order, rows before columns, between the base part and
      // the common part; changing the order breaks reading existing data.
      this.divY = reader.readInt();
      this.divX = reader.readInt();
      this.pivots = (ParamPivots)reader.readObject();
      // Per-pivot grids, handed to UtParamInterpolate in update together with pivots.
      this.pivotList = (ArrayList)reader.readObject();
      super.readCommon(reader);
   }

   /**
    * Static grid mapping that also extends the warp beyond the unit square. Points with 0<=px<1
    * and 0<=py<1 use the same two-triangle interpolation as interpolatePoints; others blend
    * between the nearest grid border and an affine frame fitted to the four grid corners, out to
    * two units on each side, and beyond that follow the affine frame alone.
    */
   public static void warpPoints(float[] src, float[] dst, int pointCount, int offset, int stride, float[] grid, int cols, int rows) {
      int end = pointCount * stride;
      // The affine frame is built lazily, at most once per call, when the first point falls
      // outside; these locals keep it across iterations.
      boolean outsideInitialized = false;
      float originX = 0.0F;
      float originY = 0.0F;
      float xAxisX = 0.0F;
      float xAxisY = 0.0F;
      float yAxisX = 0.0F;
      float yAxisY = 0.0F;

      for(int i = offset; i < end; i += stride) {
         float px = src[i];
         int iy = i + 1;
         float py = src[iy];
         float colsF = cols;
         float gridX = px * colsF;
         float rowsF = rows;
         float gridY = py * rowsF;
         // Strict upper bounds keep col below cols and row below rows, so the neighbours at col+1
         // and row+1 stay inside the grid without clamping.
         if(!(gridX < 0.0F) && !(gridY < 0.0F) && !(colsF <= gridX) && !(rowsF <= gridY)) {
            int col = (int)gridX;
            float x = gridX - col;
            int row = (int)gridY;
            float y = gridY - row;
            int rowLen = cols + 1;
            // Same indexing and triangle weights as interpolatePoints.
            int index = (col + row * rowLen) * 2;
            if(x + y < 1.0F) {
               float weight = 1.0F - x - y;
               int below = 2 * rowLen + index;
               dst[i] = grid[index] * weight + grid[index + 2] * x + grid[below] * y;
               dst[iy] = grid[index + 1] * weight + grid[index + 3] * x + grid[below + 1] * y;
            } else {
               int below = 2 * rowLen + index;
               float weight = x - 1.0F + y;
               float restX = 1.0F - x;
               float restY = 1.0F - y;
               dst[i] = grid[below + 2] * weight + grid[below] * restX + grid[index + 2] * restY;
               dst[iy] = grid[below + 3] * weight + grid[below + 1] * restX + grid[index + 3] * restY;
            }
         } else {
            int rowLen = cols + 1;
            // points outside the grid use an affine frame fitted to the four grid corners
            if(!outsideInitialized) {
               // Offsets of the top-left, top-right, bottom-left and bottom-right points; e.g.
               // cols=rows=2 gives 0, 4, 12 and 16.
               int topLeft = 0;
               int topRight = cols * 2;
               int bottomLeft = rows * rowLen * 2;
               int bottomRight = (rows * rowLen + cols) * 2;
               float centerX = (grid[topLeft] + grid[topRight] + grid[bottomLeft] + grid[bottomRight]) * 0.25F;
               float centerY = 0.25F * (grid[topLeft + 1] + grid[topRight + 1] + grid[bottomLeft + 1] + grid[bottomRight + 1]);
               float diagX = grid[bottomRight] - grid[topLeft];
               float diagY = grid[bottomRight + 1] - grid[topLeft + 1];
               float antiDiagX = grid[topRight] - grid[bottomLeft];
               float antiDiagY = grid[topRight + 1] - grid[bottomLeft + 1];
               // xAxis is half of (right corners minus left corners) and yAxis half of (bottom
               // corners minus top corners); origin is the center moved back by half of each. For
               // corners forming a parallelogram O, O+a, O+b, O+a+b this gives origin=O, xAxis=a,
               // yAxis=b, so origin+px*xAxis+py*yAxis reproduces them exactly.
               xAxisX = (diagX + antiDiagX) * 0.5F;
               xAxisY = (diagY + antiDiagY) * 0.5F;
               yAxisX = (diagX - antiDiagX) * 0.5F;
               yAxisY = (diagY - antiDiagY) * 0.5F;
               originX = centerX - (xAxisX + yAxisX) * 0.5F;
               originY = centerY - (xAxisY + yAxisY) * 0.5F;
               outsideInitialized = true;
            }

            // Within two units of the grid on every side, the outside splits into four corner
            // zones and four edge zones; each is a quad between grid border points and
            // affine-frame points at px or py of -2 or 3, split into two triangles, so results
            // meet the grid at its border and the pure affine map at the band's outer limit.
            if(-2.0F < px && px < 3.0F && -2.0F < py && py < 3.0F) {
               if(px <= 0.0F) {
                  if(py <= 0.0F) {
                     // Top-left zone: tx and ty map -2..0 to 0..1, with quad corners
                     // affine(-2,-2), affine(0,-2), affine(-2,0) and the real top-left point. E.g.
                     // px=py=-1 gives tx=ty=0.5, on the diagonal, so the result is the midpoint of
                     // affine(0,-2) and affine(-2,0).
                     int corner = 0;
                     float cornerX = grid[corner];
                     float cornerY = grid[corner + 1];
                     float leftX = originX - 2.0F * xAxisX;
                     float leftY = originY - 2.0F * xAxisY;
                     float upOffsetX = 2.0F * yAxisX;
                     float upX = originX - upOffsetX;
                     float upOffsetY = 2.0F * yAxisY;
                     float upY = originY - upOffsetY;
                     float farX = leftX - upOffsetX;
                     float farY = leftY - upOffsetY;
                     float tx = (px + 2.0F) * 0.5F;
                     float ty = 0.5F * (py + 2.0F);
                     if(tx + ty <= 1.0F) {
                        dst[i] = farX + (upX - farX) * tx + (leftX - farX) * ty;
                        dst[iy] = farY + (upY - farY) * tx + (leftY - farY) * ty;
                     } else {
                        float restX = 1.0F - tx;
                        float restY = 1.0F - ty;
                        dst[i] = (leftX - cornerX) * restX + cornerX + (upX - cornerX) * restY;
                        dst[iy] = (leftY - cornerY) * restX + cornerY + (upY - cornerY) * restY;
                     }
                  } else if(py >= 1.0F) {
                     // Bottom-left zone: ty maps 1..3 to 0..1, with corners at the real
                     // bottom-left point, affine(-2,1), affine(-2,3) and affine(0,3).
                     int corner = rows * rowLen * 2;
                     float cornerX = grid[corner];
                     float cornerY = grid[corner + 1];
                     float leftX = originX - 2.0F * xAxisX;
                     float nearX = yAxisX + leftX;
                     float leftY = originY - 2.0F * xAxisY;
                     float nearY = leftY + yAxisY;
                     float downOffsetX = 3.0F * yAxisX;
                     float downX = originX + downOffsetX;
                     float downOffsetY = 3.0F * yAxisY;
                     float downY = originY + downOffsetY;
                     float farX = leftX + downOffsetX;
                     float farY = leftY + downOffsetY;
                     float tx = (px + 2.0F) * 0.5F;
                     float ty = 0.5F * (py - 1.0F);
                     if(tx + ty <= 1.0F) {
                        dst[i] = (cornerX - nearX) * tx + nearX + (farX - nearX) * ty;
                        dst[iy] = nearY + (cornerY - nearY) * tx + (farY - nearY) * ty;
                     } else {
                        float restX = 1.0F - tx;
                        float restY = 1.0F - ty;
                        dst[i] = downX + (farX - downX) * restX + (cornerX - downX) * restY;
                        dst[iy] = downY + (farY - downY) * restX + (cornerY - downY) * restY;
                     }
                  } else {
                     // Left edge zone: the row comes from py and is capped at rows-1 so row+1
                     // stays in the grid; the quad joins that row's two left-column points to
                     // affine(-2,v0) and affine(-2,v1), v0 and v1 being the row's top and bottom
                     // as fractions of the height.
                     int row = (int)gridY;
                     if(row == rows) {
                        row = rows - 1;
                     }

                     float tx = 0.5F * (px + 2.0F);
                     float rowF = row;
                     float ty = gridY - rowF;
                     float v0 = rowF / rowsF;
                     int nextRow = row + 1;
                     float v1 = nextRow / rowsF;
                     int first = row * rowLen * 2;
                     float firstX = grid[first];
                     float firstY = grid[first + 1];
                     int second = nextRow * rowLen * 2;
                     float secondX = grid[second];
                     float secondY = grid[second + 1];
                     float leftX = originX - 2.0F * xAxisX;
                     float outerX0 = leftX + v0 * yAxisX;
                     float leftY = originY - 2.0F * xAxisY;
                     float outerY0 = leftY + v0 * yAxisY;
                     float outerX1 = leftX + v1 * yAxisX;
                     float outerY1 = leftY + v1 * yAxisY;
                     if(tx + ty <= 1.0F) {
                        dst[i] = outerX0 + (firstX - outerX0) * tx + (outerX1 - outerX0) * ty;
                        dst[iy] = (firstY - outerY0) * tx + outerY0 + (outerY1 - outerY0) * ty;
                     } else {
                        float restX = 1.0F - tx;
                        float restY = 1.0F - ty;
                        dst[i] = (outerX1 - secondX) * restX + secondX + (firstX - secondX) * restY;
                        dst[iy] = secondY + (outerY1 - secondY) * restX + (firstY - secondY) * restY;
                     }
                  }
               } else if(1.0F <= px) {
                  if(py <= 0.0F) {
                     // Top-right zone: tx maps 1..3 to 0..1, with corners affine(1,-2),
                     // affine(3,-2), affine(3,0) and the real top-right point.
                     int corner = cols * 2;
                     float cornerX = grid[corner];
                     float cornerY = grid[corner + 1];
                     float rightX = originX + 3.0F * xAxisX;
                     float rightY = originY + 3.0F * xAxisY;
                     float upOffsetX = 2.0F * yAxisX;
                     float upX = originX + xAxisX - upOffsetX;
                     float upOffsetY = 2.0F * yAxisY;
                     float upY = originY + xAxisY - upOffsetY;
                     float farX = rightX - upOffsetX;
                     float farY = rightY - upOffsetY;
                     float tx = (px - 1.0F) * 0.5F;
                     float ty = 0.5F * (py + 2.0F);
                     if(tx + ty <= 1.0F) {
                        dst[i] = (farX - upX) * tx + upX + (cornerX - upX) * ty;
                        dst[iy] = upY + (farY - upY) * tx + (cornerY - upY) * ty;
                     } else {
                        float restX = 1.0F - tx;
                        float restY = 1.0F - ty;
                        dst[i] = (cornerX - rightX) * restX + rightX + (farX - rightX) * restY;
                        dst[iy] = rightY + (cornerY - rightY) * restX + (farY - rightY) * restY;
                     }
                  } else if(py >= 1.0F) {
                     // Bottom-right zone, built from the real bottom-right point, affine(3,1),
                     // affine(1,3) and affine(3,3).
                     int corner = (rows * rowLen + cols) * 2;
                     float cornerX = grid[corner];
                     float cornerY = grid[corner + 1];
                     float rightX = originX + 3.0F * xAxisX;
                     float nearX = yAxisX + rightX;
                     float rightY = originY + 3.0F * xAxisY;
                     float nearY = yAxisY + rightY;
                     float downOffsetX = 3.0F * yAxisX;
                     float downX = originX + xAxisX + downOffsetX;
                     float downOffsetY = 3.0F * yAxisY;
                     float downY = originY + xAxisY + downOffsetY;
                     float farX = rightX + downOffsetX;
                     float farY = rightY + downOffsetY;
                     float tx = (px - 1.0F) * 0.5F;
                     float ty = 0.5F * (py - 1.0F);
                     if(tx + ty <= 1.0F) {
                        dst[i] = (nearX - cornerX) * tx + cornerX + (downX - cornerX) * ty;
                        dst[iy] = (nearY - cornerY) * tx + cornerY + (downY - cornerY) * ty;
                     } else {
                        float restX = 1.0F - tx;
                        float restY = 1.0F - ty;
                        dst[i] = farX + (downX - farX) * restX + (nearX - farX) * restY;
                        dst[iy] = farY + (downY - farY) * restX + (nearY - farY) * restY;
                     }
                  } else {
                     // Right edge zone mirrors the left one, using the last grid column and the
                     // affine line at px=3.
                     int row = (int)gridY;
                     if(row == rows) {
                        row = rows - 1;
                     }

                     float tx = 0.5F * (px - 1.0F);
                     float rowF = row;
                     float ty = gridY - rowF;
                     float v0 = rowF / rowsF;
                     int nextRow = row + 1;
                     float v1 = nextRow / rowsF;
                     int first = (row * rowLen + cols) * 2;
                     float firstX = grid[first];
                     float firstY = grid[first + 1];
                     int second = (nextRow * rowLen + cols) * 2;
                     float secondX = grid[second];
                     float secondY = grid[second + 1];
                     float rightX = originX + 3.0F * xAxisX;
                     float outerX0 = rightX + v0 * yAxisX;
                     float rightY = originY + 3.0F * xAxisY;
                     float outerY0 = rightY + v0 * yAxisY;
                     float outerX1 = rightX + v1 * yAxisX;
                     float outerY1 = rightY + v1 * yAxisY;
                     if(tx + ty <= 1.0F) {
                        dst[i] = firstX + (outerX0 - firstX) * tx + (secondX - firstX) * ty;
                        dst[iy] = (outerY0 - firstY) * tx + firstY + (secondY - firstY) * ty;
                     } else {
                        float restX = 1.0F - tx;
                        float restY = 1.0F - ty;
                        dst[i] = (secondX - outerX1) * restX + outerX1 + (outerX0 - outerX1) * restY;
                        dst[iy] = outerY1 + (secondY - outerY1) * restX + (outerY0 - outerY1) * restY;
                     }
                  }
               } else if(py <= 0.0F) {
                  // Top edge zone: the column comes from px and is capped at cols-1; the quad
                  // joins that column's two top-row points to the affine line at py=-2, at u0 and
                  // u1, the column's left and right as fractions of the width.
                  int col = (int)gridX;
                  if(col == cols) {
                     col = cols - 1;
                  }

                  float colF = col;
                  float tx = gridX - colF;
                  float ty = 0.5F * (py + 2.0F);
                  float u0 = colF / colsF;
                  int nextCol = col + 1;
                  float u1 = nextCol / colsF;
                  int rowStart = 0;
                  int first = (col + rowStart) * 2;
                  float firstX = grid[first];
                  float firstY = grid[first + 1];
                  int second = (nextCol + rowStart) * 2;
                  float secondX = grid[second];
                  float secondY = grid[second + 1];
                  float upOffsetX = 2.0F * yAxisX;
                  float outerX0 = originX + u0 * xAxisX - upOffsetX;
                  float upOffsetY = 2.0F * yAxisY;
                  float outerY0 = originY + u0 * xAxisY - upOffsetY;
                  float outerX1 = originX + u1 * xAxisX - upOffsetX;
                  float outerY1 = originY + u1 * xAxisY - upOffsetY;
                  if(tx + ty <= 1.0F) {
                     dst[i] = outerX0 + (outerX1 - outerX0) * tx + (firstX - outerX0) * ty;
                     dst[iy] = (outerY1 - outerY0) * tx + outerY0 + (firstY - outerY0) * ty;
                  } else {
                     float restX = 1.0F - tx;
                     float restY = 1.0F - ty;
                     dst[i] = (firstX - secondX) * restX + secondX + (outerX1 - secondX) * restY;
                     dst[iy] = (firstY - secondY) * restX + secondY + (outerY1 - secondY) * restY;
                  }
               } else if(py >= 1.0F) {
                  // Bottom edge zone mirrors the top one, using the last grid row and the affine
                  // line at py=3.
                  int col = (int)gridX;
                  if(col == cols) {
                     col = cols - 1;
                  }

                  float colF = col;
                  float tx = gridX - colF;
                  float ty = 0.5F * (py - 1.0F);
                  float u0 = colF / colsF;
                  int nextCol = col + 1;
                  float u1 = nextCol / colsF;
                  int rowStart = rows * rowLen;
                  int first = (col + rowStart) * 2;
                  float firstX = grid[first];
                  float firstY = grid[first + 1];
                  int second = (nextCol + rowStart) * 2;
                  float secondX = grid[second];
                  float secondY = grid[second + 1];
                  float downOffsetX = 3.0F * yAxisX;
                  float outerX0 = originX + u0 * xAxisX + downOffsetX;
                  float downOffsetY = 3.0F * yAxisY;
                  float outerY0 = originY + u0 * xAxisY + downOffsetY;
                  float outerX1 = originX + u1 * xAxisX + downOffsetX;
                  float outerY1 = originY + u1 * xAxisY + downOffsetY;
                  if(tx + ty <= 1.0F) {
                     dst[i] = firstX + (secondX - firstX) * tx + (outerX0 - firstX) * ty;
                     dst[iy] = (secondY - firstY) * tx + firstY + (outerY0 - firstY) * ty;
                  } else {
                     float restX = 1.0F - tx;
                     float restY = 1.0F - ty;
                     dst[i] = outerX1 + (outerX0 - outerX1) * restX + (secondX - outerX1) * restY;
                     dst[iy] = (outerY0 - outerY1) * restX + outerY1 + (secondY - outerY1) * restY;
                  }
               } else {
                  // Reached only when px and py both lie strictly between 0 and 1 yet the point
                  // failed the inside test above; such a point gets no value written to dst and is
                  // only reported on standard error.
                  System.err.printf("error calc : %.4f , %.4f\t\t\t\t\t@@BDBoxGrid\n", px, py);
               }
            } else {
               // Beyond the band the point follows the affine frame alone, e.g. px=5, py=0.5 gives
               // origin + 5*xAxis + 0.5*yAxis.
               dst[i] = originX + px * xAxisX + py * yAxisX;
               dst[iy] = originY + px * xAxisY + py * yAxisY;
            }
         }
      }

   }

   /**
    * One-element flag array shared by every instance and reused as the out-parameter of update.
    */
   static boolean[] paramOutside = new boolean[1];
   /**
    * Grid cells along x and y; each axis has one more control point than cells. Both stay 0 until
    * readV2 sets them.
    */
   int divX = 0;
   int divY = 0;
   /**
    * Parameter pivots read by readV2; update checks them for changes and blends pivotList with
    * them.
    */
   ParamPivots pivots = null;
   ArrayList pivotList = null;

   /**
    * Per-model state of one warp deformer, made by createContext; as an inner class each instance
    * is tied to an enclosing WarpDeformer.
    */
   class WarpDeformerContext extends IBaseContext {
      /**
       * -2 means the parent index has not been looked up yet; other negative values mean the
       * lookup failed.
       */
      int baseDataIndex = -2;
      /**
       * Grid blended from the pivots in this deformer's own space; extendedPoints holds the same
       * grid after the parent's transform, or is null when there is no parent transform.
       */
      float[] points = null;
      float[] extendedPoints = null;

      public WarpDeformerContext(WarpDeformer owner) {
         super(owner);
      }
   }
}
