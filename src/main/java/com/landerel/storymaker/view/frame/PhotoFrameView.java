/*
 * Draws one photo cell of a collage layout and lets the user pan, pinch, rotate and flip the photo
 * inside that cell. The cell's shape is built in view pixels from the layout element's normalized
 * vertices, points or paths, scaled by the base size. That shape is kept in clipPath, outlinePath
 * and itemPath, and hit testing uses touchPolygon or touchRegion. A host canvas renders the cell
 * by calling drawContent, drawHandles and drawStrokeOutline with an offset, because onDraw only
 * defers to ImageView. imageMatrix and scaleMatrix are computed in updateMatrices, then replaced
 * during touch moves by the MultiTouchHandler's matrices. Call order matters: set the base size
 * first, then rebuild the shapes with setRotationTransform, then updateMatrices, since each step
 * reads what the previous one wrote. Filters are applied through background and posted tasks, and
 * a committed and a pending filter/intensity pair is kept so edits can be applied or rolled back.
 */
package com.landerel.storymaker.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.filter.adjust.ColorAdjuster;
import com.landerel.storymaker.gpuimage.FilterParser;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.model.PathUtils;
import com.landerel.storymaker.model.PhotoMaterial;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.util.AngleUtils;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.GeometryUtils;
import com.landerel.storymaker.util.MatrixUtil;
import com.landerel.storymaker.view.touch.MultiTouchHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class PhotoFrameView extends AppCompatImageView {

    private static final String TAG = PhotoFrameView.class.getSimpleName();
    /**
     * Gets only the events of gestures whose ACTION_DOWN landed inside the cell shape; it turns
     * them into tap and long-press callbacks.
     */
    private final GestureDetector gestureDetector;
    private final int frameStrokeWidth;
    private final int dashWidth;
    /**
     * Upper limits for the snap-handle size; updateHandleSizes lowers handleWidth and handleHeight
     * below these for small cells.
     */
    private final int maxHandleWidth;
    private final int maxHandleHeight;
    private TapListener tapListener;
    private TouchCallback touchCallback;
    private MultiTouchHandler touchHandler;
    /**
     * May be null or recycled; drawing code checks both before use and shows the placeholder
     * instead.
     */
    private Bitmap bitmap;
    /**
     * Pixelated copy of bitmap, rebuilt in updateBlurredBitmap; the previous copy is recycled when
     * it is replaced.
     */
    private Bitmap blurredBitmap;
    private LayoutElement model;
    /**
     * Maps bitmap pixels into this view's coordinates. drawContent draws with it, getImageMatrix
     * returns it, and touch moves overwrite it with the handler's matrix.
     */
    private Matrix imageMatrix;
    /**
     * Same fit or fill as imageMatrix, but for the base size multiplied by scale; it is given to
     * the touch handler along with imageMatrix.
     */
    private Matrix scaleMatrix;
    /**
     * Set by setContent so the next drawContent replays the items list onto the freshly computed
     * imageMatrix, once.
     */
    private boolean needsMatrixUpdate;
    private ColorAdjuster transform = new ColorAdjuster();
    /**
     * Ordered flip and rotation records. drawContent replays them after a content change, and
     * swapContentWith moves the list object itself between views.
     */
    private List<BaseItem> items = new ArrayList<>();
    private int currentIndex;
    private float scale = 1.0f;
    /**
     * Committed filter intensity; pendingIntensity holds the value that applyPendingFilter will
     * commit.
     */
    private float intensity;
    private boolean enabled = true;
    private float imageWidth, imageHeight;
    /**
     * Decided once at ACTION_DOWN and reused for every later event of the same gesture, so a drag
     * that leaves the shape keeps working.
     */
    private boolean touchInside;
    /**
     * Stored by setRotationTransform, which passes translateX as the inset margin and translateY
     * as the corner rounding size to updateItemRegions.
     */
    private float translateY = 0f, translateX = 0f;
    /**
     * Base size of the cell in pixels, used as the x and y factors that turn the element's 0..1
     * coordinates into pixels.
     */
    private float viewWidth, viewHeight;
    private Paint bitmapPaint;
    private Paint dashPaint;
    private Paint outlinePaint;
    private Paint handlePaint;
    protected final Paint clipPaint = new Paint();
    private ColorMatrixColorFilter colorFilter;
    /**
     * Cell shape in view coordinates. The image is masked to it, the dashed borders are drawn from
     * it, and its bounds can size the fit area in updateMatrices.
     */
    private Path clipPath = new Path();
    private Path transformedPath = new Path();
    private Matrix tmpMatrix = new Matrix();
    private Path tmpPath = new Path();
    private Drawable placeholderDrawable;
    /**
     * Uninset polygon, filled only for highlighted elements; drawPhotoLayers paints
     * backgroundColor behind the image inside it.
     */
    private Path itemPath = new Path();
    /**
     * Inset polygon used for hit testing. It is cleared when the shape comes from
     * element.clipPath, and touchRegion is the fallback while it is empty.
     */
    private List<PointF> touchPolygon = new ArrayList<>();
    /**
     * Reset to empty whenever the regions are rebuilt; drawPhotoLayers then refills it from the
     * clip bounds of clipPath on the next draw.
     */
    private Rect clipRect = new Rect(0, 0, 0, 0);
    /**
     * Scaled copy of element.vertices, built only when empty; fitToView clears it (and
     * transformedPoints) so a size change rebuilds them.
     */
    private List<PointF> itemPoints = new ArrayList<>();
    /**
     * -1 is the ARGB int 0xFFFFFFFF, opaque white, until setBackgroundColor replaces it.
     */
    private int backgroundColor = -1;
    /**
     * Built from element.points or element.outlinePath; drawPhotoLayers erases the image inside
     * it.
     */
    private Path outlinePath = new Path();
    private List<PointF> transformedPoints = new ArrayList<>();
    /**
     * Chooses MatrixUtil.fitMatrix over fillMatrix in updateMatrices; set from the constructor's
     * boolean argument.
     */
    boolean fitInside;
    private Paint crossPaint = new Paint();
    /**
     * True while a pinch is snapped near a right angle; drawPhotoLayers then draws the crosshair,
     * and pointer-up hands the snapped matrix back to the touch handler.
     */
    private boolean rotating = false;
    private RectF boundsRect = new RectF();
    /**
     * Public so callers can hit-test the snap handles; each rect holds the position from the last
     * drawHandles call that drew it.
     */
    public RectF handleLeftRect = new RectF();
    public RectF handleTopRect = new RectF();
    public RectF handleRightRect = new RectF();
    public RectF handleBottomRect = new RectF();
    private int handleWidth;
    private int handleHeight;
    private int handleCornerRadius;
    private float layoutWidth;
    private float layoutHeight;
    /**
     * Scale reached so far and the scale set by updateMatrices; fitToView only zooms in when its
     * target exceeds both.
     */
    private float currentScale;
    private float baseScale = 1f;
    /**
     * Scratch arrays for mapping a single point through imageMatrix without allocating.
     */
    private float[] pivotPoints = {0f, 0f};
    private float[] mapPoints = {0f, 0f};
    private float pendingIntensity;
    private RectF pathBounds = new RectF();
    private boolean showPlaceholder = true;
    private RectF tmpRect = new RectF();
    /**
     * Bitmap rectangle mapped through the draw matrix at the last draw; the rotation crosshair is
     * centred on it.
     */
    private RectF imageBounds = new RectF();
    private Paint placeholderPaint = new Paint();
    private float[] cornerPoints = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    /**
     * Hit-test area built from clipPath bounded by its own rectangle; used only while touchPolygon
     * is empty.
     */
    private Region touchRegion = new Region();
    private Region tmpRegion = new Region();
    private Paint overlayPaint;
    /**
     * Re-armed at every ACTION_DOWN so onZoomStart and onDragStart fire at most once per gesture.
     */
    private boolean zoomStarted = false;
    private boolean dragStarted = false;
    private boolean rotateEnabled = false;
    private PathUtils pathUtils;
    private FilterInfo filterInfo, pendingFilterInfo;
    /**
     * Gates the touch handler, the selection border and handles, and the request that the parent
     * stop intercepting touches.
     */
    public boolean interactive;

    public PhotoFrameView(Context context, LayoutElement element, boolean z) {
        super(context);

        // The model must be set before loadDefaultBitmap below, which reads model.border.
        this.model = element;
        frameStrokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.d_);
        dashWidth = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        maxHandleWidth = context.getResources().getDimensionPixelOffset(R.dimen.d6);
        maxHandleHeight = context.getResources().getDimensionPixelOffset(R.dimen.dh);
        handleCornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.dl);
        handleWidth = maxHandleWidth;
        handleHeight = maxHandleHeight;
        bitmap = loadDefaultBitmap();
        updateBlurredBitmap();
        fitInside = z;
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        // MATRIX scale type lets an arbitrary image matrix be used instead of ImageView's built-in
        // fitting.
        setScaleType(ImageView.ScaleType.MATRIX);
        setLayerType(View.LAYER_TYPE_SOFTWARE, bitmapPaint);
        imageMatrix = new Matrix();
        scaleMatrix = new Matrix();
        // A single tap-up notifies tapListener and reports the event as handled; a long press goes
        // to touchCallback.onLongPress2.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (tapListener != null) {
                    tapListener.onTap(PhotoFrameView.this);
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {


                if (touchCallback != null) {
                    touchCallback.onLongPress2(PhotoFrameView.this);
                }

            }
        });
        // Selection border drawn by drawHandles: strokes dashWidth wide, with dashes and gaps each
        // twice dashWidth and round joins and caps.
        dashPaint = new Paint();
        dashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        dashPaint.setFilterBitmap(true);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setStrokeWidth(dashWidth);
        dashPaint.setColor(ContextCompat.getColor(context, R.color.a1));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth * 2, dashWidth * 2}, 2.0f));
        // Border for an empty cell, drawn by drawStrokeOutline; same dash pattern as dashPaint but
        // frameStrokeWidth wide.
        outlinePaint = new Paint();
        outlinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        outlinePaint.setFilterBitmap(true);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStrokeWidth(frameStrokeWidth);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.d6));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{dashWidth * 2, dashWidth * 2}, 2.0f));
        handlePaint = new Paint();
        handlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        handlePaint.setFilterBitmap(true);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(ContextCompat.getColor(context, R.color.a1));
        handlePaint.setStyle(Paint.Style.FILL);
        // All three reads take the same dimension, so the crosshair line width, dash length and
        // gap length are equal.
        int color2 = ContextCompat.getColor(context, R.color.fj);
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        int dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        int dimensionPixelOffset3 = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setAntiAlias(true);
        crossPaint.setStrokeWidth(dimensionPixelOffset);
        crossPaint.setColor(color2);
        crossPaint.setPathEffect(new DashPathEffect(new float[]{dimensionPixelOffset2, dimensionPixelOffset3}, 0.0f));
        clipPaint.setAntiAlias(true);
        clipPaint.setDither(true);
        clipPaint.setFilterBitmap(true);
        clipPaint.setStyle(Paint.Style.STROKE);
        clipPaint.setStrokeJoin(Paint.Join.ROUND);
        clipPaint.setStrokeCap(Paint.Cap.ROUND);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Light grey fill of the whole shape when there is no bitmap; placeholderDrawable is then
        // centred on top of it.
        placeholderPaint.setAntiAlias(true);
        placeholderPaint.setColor(Color.parseColor("#EDEDED"));
        placeholderPaint.setStyle(Paint.Style.FILL);
        placeholderDrawable = context.getDrawable(R.drawable.j9);
    }

    /**
     * Scales element.outlinePath to the cell's share of a view that is f wide and f2 tall,
     * reshapes it, and moves it into place; the given path is overwritten and returned. The target
     * area is originalBounds times the view size times alpha; editable elements lose 4×f3 per
     * side. Example: width 0.5, f 1000, alpha 1, f3 5 gives 500−20 = 480. A 100×50 outline with a
     * 480×480 area scales uniformly by min(4.8, 9.6) = 4.8. With flippedV it stretches
     * independently on each axis. Returns null and leaves path untouched when there is no outline.
     */
    private static Path buildPhotoPath(float f, float f2, LayoutElement element, Path path, float f3, float f4) {
        if (element.outlinePath != null) {
            RectF rectF = new RectF();
            element.outlinePath.computeBounds(rectF, true);
            float width = rectF.width();
            float height = rectF.height();
            float f6 = f3 * 2.0f;
            path.set(element.outlinePath);
            Matrix matrix2 = new Matrix();
            float f7, f8;
            if (element.editable) {
                f7 = element.alpha * ((element.originalBounds.width() * f) - (f6 * 2.0f));
                f8 = element.alpha * ((element.originalBounds.height() * f2) - (f6 * 2.0f));
            } else {
                f7 = element.alpha * (element.originalBounds.width() * f);
                f8 = element.alpha * (element.originalBounds.height() * f2);
            }
            float min, min2;
            if (element.flippedV) {
                min = f7 / width;
                min2 = f8 / height;
            } else {
                min = Math.min(f7 / width, f8 / height);
                min2 = min;
            }
            matrix2.postScale(min, min2);
            path.transform(matrix2);
            RectF rectF2 = new RectF();
            // Padding 1 reshapes using the shorter side and the value 6; padding 2 reshapes to the
            // full width and height. Bounds are recomputed afterwards because reshaping can change
            // them.
            if (element.padding == 1) {
                path.computeBounds(rectF2, true);
                GeometryUtils.reshapePath(path, Math.min(rectF2.width(), rectF2.height()), 6, f4);
                path.computeBounds(rectF2, true);
            } else if (element.padding == 2) {
                path.computeBounds(rectF2, true);
                GeometryUtils.reshapePathToSize(path, rectF2.width(), rectF2.height(), f4);
                path.computeBounds(rectF2, true);
            } else {
                path.computeBounds(rectF2, true);
            }
            float f9, f10;
            // zIndex 3 centres the shape vertically and puts its horizontal centre on the view's
            // right edge (x = f) when originalBounds.left is positive, otherwise on x = 0.
            if (element.zIndex == 3) {
                if (element.originalBounds.left > 0.0f) {
                    f9 = f - (rectF2.width() / 2.0f);
                } else {
                    f9 = (-rectF2.width()) / 2.0f;
                }
                f10 = (f2 / 2.0f) - (rectF2.height() / 2.0f);
            } else {
                RectF originalBounds = element.originalBounds;
                f9 = originalBounds.left * f;
                f10 = originalBounds.top * f2;
                // snapEnabled centres the scaled shape in both axes inside the area. Without it,
                // animating centres only horizontally and hidden only vertically. Editable
                // elements shift by f6 as well.
                if (element.snapEnabled) {
                    f9 += (f7 - rectF2.width()) / 2.0f;
                    f10 += (f8 - rectF2.height()) / 2.0f;
                    if (element.editable) {
                        f9 += f6;
                        f10 += f6;
                    }
                } else {
                    if (element.animating) {
                        f9 += (f7 - rectF2.width()) / 2.0f;
                        if (element.editable) {
                            f9 += f6;
                        }
                    }
                    if (element.hidden) {
                        f10 += (f8 - rectF2.height()) / 2.0f;
                        if (element.editable) {
                            f10 += f6;
                        }
                    }
                }
            }
            matrix2.reset();
            // The offset is added to the scaled path's own coordinates, so any offset of the
            // outline from the origin is kept.
            matrix2.postTranslate(f9, f10);
            path.transform(matrix2);
            return path;
        }
        return null;
    }

    /**
     * Rebuilds every shape and hit-test structure from the element for a base size of scale ×
     * scale2. f is the inset margin and cornerPathSize the corner rounding. The points and
     * pointFS2 lists work as caches: they are filled only when empty, so callers clear them to
     * force a rescale. Afterwards touchPolygon and touchRegion match clipPath, and clipRect is
     * emptied so the next draw recalculates it.
     */
    private static void updateItemRegions(float scale, float scale2, LayoutElement element, List<PointF> points, List<PointF> pointFS2, Path clipPath, Path outlinePath, Path itemPath, List<PointF> touchPolygon, Rect clipRect, float f, float cornerPathSize, Region region, Region region2) {
        if (element.vertices != null && points.isEmpty()) {
            for (PointF vertice : element.vertices) {
                PointF pointF = new PointF(vertice.x * scale, vertice.y * scale2);
                points.add(pointF);
                if (element.pointMap != null) {
                    // Adds the scaled point as a new key with the value of the original vertex, so
                    // insetMappedPoints can find map entries for the scaled points.
                    element.pointMap.put(pointF, element.pointMap.get(vertice));
                }
            }
        }

        if (element.points != null && element.points.size() > 0) {
            outlinePath.reset();
            if (pointFS2.isEmpty()) {
                for (PointF point : element.points) {
                    pointFS2.add(new PointF(point.x * scale, point.y * scale2));
                }
            }
            GeometryUtils.createPolygonPath(outlinePath, pointFS2, cornerPathSize);
        } else if (element.outlinePath != null) {
            outlinePath.reset();
            buildPhotoPath(scale, scale2, element, outlinePath, f, cornerPathSize);
        }

        // A clip path from the element gives a curved shape. Hit testing then uses a Region, and
        // touchPolygon is cleared so onTouchEvent falls back to touchRegion.
        if (element.clipPath != null) {
            buildPhotoItemPath(scale, scale2, element, clipPath, f, cornerPathSize);
            RectF rectF = new RectF();
            clipPath.computeBounds(rectF, true);
            region2.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            region.setPath(clipPath, region2);
            touchPolygon.clear();
        } else {
            List arrayList2;
            // zIndex picks the inset method: 1 insets relative to the edge vertex found by
            // findEdgePointIndex, 2 and 5 use the element's point map, bordered elements get zero
            // inset, and all others are inset by f.
            if (element.zIndex == 1) {
                arrayList2 = GeometryUtils.insetPointsFromIndex(points, findEdgePointIndex(element), f, element.bounds);
            } else if (element.zIndex == 2 && element.pointMap != null) {
                arrayList2 = GeometryUtils.insetMappedPoints(points, f, element.pointMap);
            } else if (element.zIndex == 5 && element.pointMap != null) {
                arrayList2 = GeometryUtils.insetMappedPoints(points, f, (Map) element.pointMap);
            } else if (element.bordered) {
                arrayList2 = GeometryUtils.insetPoints(points, 0.0f, element.bounds);
            } else {
                arrayList2 = GeometryUtils.insetPoints(points, f, element.bounds);
            }
            touchPolygon.clear();
            touchPolygon.addAll(arrayList2);
            GeometryUtils.createPolygonPath(clipPath, arrayList2, cornerPathSize);
            // itemPath uses the uninset points, so it covers the band between the inset clip and
            // the full cell.
            if (element.highlighted) {
                itemPath.reset();
                GeometryUtils.createPolygonPath(itemPath, points, cornerPathSize);
            }
        }

        clipRect.set(0, 0, 0, 0);
    }

    private void drawCustomOverlay(Canvas canvas, int i, int i2, Matrix matrix) {
        PathUtils pathUtils = this.pathUtils;
        if (pathUtils != null) {
            pathUtils.getPaths();
            throw null;
        }
    }

    /**
     * Draws one full frame of the cell onto the host canvas in this order: optional solid fill,
     * the bitmap or placeholder, an optional coloured border, then masking and background passes.
     * paint is bitmapPaint, and its color filter, alpha, colour, style and transfer mode are all
     * changed here. The transfer mode is reset to null after each pass, so the next frame's bitmap
     * draws normally. The method also fills clipRect and, if empty, the hit-test list.
     */
    private void drawPhotoLayers(Canvas canvas, Path path, Paint paint, Rect rect, Bitmap bitmap, Matrix matrix, float f, float f2, int i, Path path2, Path path3, List<PointF> list) {
        if (this.model != null) {
            // model.scaleX sets both the view's alpha and the bitmap paint alpha; 0.5 gives paint
            // alpha (int)127.5 = 127.
            setAlpha(this.model.scaleX);
            if (this.model.imageId != null) {
                canvas.drawColor(this.model.imageId);
            }
        }

        paint.setColorFilter(this.colorFilter);
        // A recycled bitmap counts as missing, so the placeholder is drawn instead.
        boolean z = bitmap != null && !bitmap.isRecycled();
        if (z) {
            if (this.model != null) {
                paint.setAlpha((int) (this.model.scaleX * 255.0f));
            }

            canvas.drawBitmap(bitmap, matrix, paint);
            this.tmpRect.set(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
            // Records where the bitmap ends up on screen; the rotation crosshair is centred on
            // this rectangle.
            matrix.mapRect(this.imageBounds, this.tmpRect);
            drawCustomOverlay(canvas, bitmap.getWidth(), bitmap.getHeight(), matrix);
        }

        // An empty clipRect (left == right) means the regions were just rebuilt; clipping to the
        // path and reading the clip bounds gives the shape's pixel rectangle in the translated
        // coordinates.
        if (rect.left == rect.right) {
            canvas.save();
            canvas.clipPath(path);
            rect.set(canvas.getClipBounds());
            canvas.restore();
        }

        if (!z && this.showPlaceholder) {
            canvas.save();
            canvas.drawPath(path, placeholderPaint);
            path.computeBounds(this.pathBounds, true);
            int centerX = (int) (this.pathBounds.left + (this.pathBounds.width() / 2.0f));
            int centerY = (int) (this.pathBounds.top + (this.pathBounds.height() / 2.0f));
            // The drawable keeps its intrinsic size and is centred on the path's bounds; for a
            // 48×48 icon in bounds (0,0)-(200,100) it occupies (76,26)-(124,74).
            float halfWidth = this.placeholderDrawable.getIntrinsicWidth() / 2.0f;
            float halfHeight = this.placeholderDrawable.getIntrinsicHeight() / 2.0f;
            this.placeholderDrawable.setBounds((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
            this.placeholderDrawable.draw(canvas);
            canvas.restore();
        }

        // The border width scales with the base width: weight 0.01 on a 1000 px cell gives a 20 px
        // stroke. The stroke is centred on clipPath, so half of it lies outside the shape.
        if (this.model.weight > 0.0f && this.model.tag != null) {
            if (this.overlayPaint == null) {
                this.overlayPaint = new Paint();
                this.overlayPaint.setStyle(Paint.Style.STROKE);
            }

            canvas.save();
            this.overlayPaint.setStrokeWidth((this.model.weight * 2.0f) * this.viewWidth);
            this.overlayPaint.setColor(this.model.tag);
            this.clipPath.close();
            canvas.drawPath(this.clipPath, this.overlayPaint);
            canvas.restore();
        }

        canvas.save();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-16777216);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(null);
        canvas.restore();
        canvas.save();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-16777216);
        paint.setStyle(Paint.Style.FILL);
        // Filling the inverse of the path with CLEAR erases everything outside the shape, which
        // leaves the image visible only inside the cell. The original fill type is restored
        // afterwards because clipPath is also used for hit regions and borders.
        Path.FillType fillType = path.getFillType();
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
        paint.setXfermode(null);
        canvas.restore();
        path.setFillType(fillType);
        // path3 is outlinePath; its inside is erased as well, cutting that shape out of the image.
        if (path3 != null) {
            canvas.save();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-16777216);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path3, paint);
            paint.setXfermode(null);
            canvas.restore();
        }

        if (path2 != null) {
            canvas.save();
            // DST_OVER paints the background colour only where the pixels underneath are still
            // transparent, so it shows behind the image inside itemPath.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(i);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path2, paint);
            paint.setXfermode(null);
            canvas.restore();
        }

        // For clip-path cells updateItemRegions leaves touchPolygon empty; the first draw then
        // fills it with the four corners of clipRect, and from then on onTouchEvent uses this
        // rectangle instead of the region.
        if (list != null && list.isEmpty()) {
            list.add(new PointF((float) rect.left, (float) rect.top));
            list.add(new PointF((float) rect.right, (float) rect.top));
            list.add(new PointF((float) rect.right, (float) rect.bottom));
            list.add(new PointF((float) rect.left, (float) rect.bottom));
        }

        if (this.rotateEnabled && this.rotating) {
            // Crosshair arms span three quarters of the shorter image side. For 400×300 image
            // bounds each line is 225 long, reaching 112.5 either side of the centre.
            float min = Math.min(this.imageBounds.width(), this.imageBounds.height()) * 3.0f / 4.0f;
            float width2 = this.imageBounds.left + (this.imageBounds.width() / 2.0f);
            float height2 = (this.imageBounds.height() / 2.0f) + this.imageBounds.top;
            canvas.drawLine(width2, height2 - (min / 2.0f), width2, (min / 2.0f) + height2, this.crossPaint);
            canvas.drawLine(width2 - (min / 2.0f), height2, (min / 2.0f) + width2, height2, this.crossPaint);
        }

    }

    /**
     * Searches only vertices strictly inside the unit square (0 < x < 1 and 0 < y < 1). When
     * bounds start at the origin it returns the one with the smallest x, otherwise the one with
     * the largest x. Ties keep the earlier index, and 0 is returned when no vertex is interior.
     * Example: (0,0), (0.4,0.5), (0.3,0.6) with bounds at the origin gives 2. element.vertices
     * must be non-null.
     */
    private static int findEdgePointIndex(LayoutElement element) {
        int i2 = 0;
        int index;
        if (element.bounds.left == 0.0f && element.bounds.top == 0.0f) {
            index = 0;
            float minX = 1.0f;
            for (; i2 < element.vertices.size(); i2++) {
                PointF pointF = element.vertices.get(i2);
                float x = pointF.x;
                if (x > 0.0f && x < 1.0f) {
                    float y = pointF.y;
                    if (y > 0.0f && y < 1.0f && x < minX) {
                        index = i2;
                        minX = x;
                    }
                }
            }
        } else {
            index = 0;
            float maxX = 0.0f;
            for (; i2 < element.vertices.size(); i2++) {
                PointF pointF2 = element.vertices.get(i2);
                float x = pointF2.x;
                if (x > 0.0f && x < 1.0f) {
                    float y = pointF2.y;
                    if (y > 0.0f && y < 1.0f && x > maxX) {
                        index = i2;
                        maxX = x;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Like buildPhotoPath, but scales element.clipPath into cropRect times the view size times
     * element.scale, always with a 4×f3 margin per dimension. flippedH stretches each axis
     * separately; otherwise the path keeps its aspect ratio. The result is written into path;
     * nothing happens when the element has no clip path.
     */
    private static void buildPhotoItemPath(float f, float f2, LayoutElement photoItem, Path path, float f3, float f4) {
        if (photoItem.clipPath != null) {
            RectF rectF = new RectF();
            photoItem.clipPath.computeBounds(rectF, true);
            float width = rectF.width();
            float height = rectF.height();
            new StringBuilder().append("photoItem.path rect = ").append(rectF);
            float f6 = f3 * 2.0f;
            path.set(photoItem.clipPath);
            Matrix matrix2 = new Matrix();
            float width2 = photoItem.scale * (photoItem.cropRect.width() * f);
            float height2 = photoItem.scale * (photoItem.cropRect.height() * f2);
            float width3 = photoItem.scale * ((photoItem.cropRect.width() * f) - (f6 * 2.0f));
            float height3 = photoItem.scale * ((photoItem.cropRect.height() * f2) - (f6 * 2.0f));
            new StringBuilder().append("photoItem.path areaWidth = ").append(width2).append(" ; areaHeight = ").append(height2);
            new StringBuilder().append("photoItem.path showWidth = ").append(width3).append(" ; showHeight = ").append(height3);
            float min, min2;
            if (photoItem.flippedH) {
                min = width3 / width;
                min2 = height3 / height;
            } else {
                min = Math.min(width3 / width, height3 / height);
                min2 = min;
            }
            matrix2.postScale(min, min2);
            path.transform(matrix2);
            RectF rectF2 = new RectF();
            if (photoItem.padding == 1) {
                path.computeBounds(rectF2, true);
                GeometryUtils.reshapePath(path, Math.min(rectF2.width(), rectF2.height()), 6, f4);
                path.computeBounds(rectF2, true);
            } else if (photoItem.padding == 2) {
                path.computeBounds(rectF2, true);
                GeometryUtils.reshapePathToSize(path, rectF2.width(), rectF2.height(), f4);
                path.computeBounds(rectF2, true);
            } else {
                path.computeBounds(rectF2, true);
            }
            // zIndex 3 and 4 centre the shape in the whole view and skip the cropRect placement.
            if (photoItem.zIndex == 3 || photoItem.zIndex == 4) {
                float width4 = (f / 2.0f) - (rectF2.width() / 2.0f);
                float height4 = (f2 / 2.0f) - (rectF2.height() / 2.0f);
                matrix2.reset();
                matrix2.postTranslate(width4, height4);
                path.transform(matrix2);
                return;
            }
            float f7 = photoItem.cropRect.left * f;
            float f8 = photoItem.cropRect.top * f2;
            new StringBuilder().append("photoItem.path start = ").append(f7).append(" ; top = ").append(f8);
            new StringBuilder().append("photoItem.path bound = ").append(rectF2);
            float width5;
            float top;
            // Horizontal placement starts at left plus f6. resizing right-aligns instead,
            // subtracting f6 divided by the scale factor. selected centres, and dragging
            // right-aligns inside the area. Later flags override earlier ones. Example: left 0.5,
            // width 0.5, f 1000, scale 1, scaled shape 240 wide: selected gives (500−240)/2 + 500
            // = 630.
            if (photoItem.resizing) {
                width5 = photoItem.cropRect.right * f - rectF2.width() - f6 / min;
                top = f6 / min2 + f8;
            } else {
                width5 = f7 + f6;
                top = f8 + f6;
            }
            // Vertical placement follows the same pattern: locked centres, and visible
            // bottom-aligns minus f6, overriding any earlier choice.
            if (photoItem.selected) {
                width5 = (width2 - rectF2.width()) / 2.0f + f7;
            }
            if (photoItem.locked) {
                top = f8 + (height2 - rectF2.height()) / 2.0f;
            }
            if (photoItem.dragging) {
                width5 = f7 + width2 - rectF2.width() - f6;
            }
            if (photoItem.visible) {
                top = f8 + height2 - rectF2.height() - f6;
            }
            // A negative bounds origin is cancelled so the shape's edge lands exactly on the
            // computed position; left −3 moves the path 3 px further right.
            float left = rectF2.left;
            float f9 = left < 0.0f ? width5 - left : width5;
            float f10 = rectF2.top < 0.0f ? top - rectF2.top : top;
            matrix2.reset();
            matrix2.postTranslate(f9, f10);
            path.transform(matrix2);
        }
    }

    /**
     * Returns the offset from the nearest of 0, 90, 180 or 270 when the angle lies within the
     * tolerance of it, otherwise NaN. With tolerance 5: 3 → 3, 92 → 2, -88 → 2, 183 → 3, 45 → NaN.
     * Angles past 275 in either direction always give NaN.
     */
    private float normalizeRotation(float f, float f2) {
        float abs = Math.abs(f);
        if (abs < f2) {
            return f;
        }
        if (Math.abs(abs - 90.0f) < f2) {
            if (f > 0.0f) {
                return f - 90.0f;
            }
            return f + 90.0f;
        } else if (Math.abs(abs - 180.0f) < f2) {
            if (f > 0.0f) {
                return f - 180.0f;
            }
            return f + 180.0f;
        } else if (Math.abs(abs - 270.0f) < f2) {
            if (f > 0.0f) {
                return f - 270.0f;
            }
            return f + 270.0f;
        } else {
            return Float.NaN;
        }
    }

    /**
     * Each handle dimension is 10% of the cell size minus a margin (dashWidth across, twice
     * dashWidth along), capped at the maximum. The full 10% is used when the margin would leave
     * less than the margin itself. Example with dashWidth 4 and max 40: width 300 gives 30−4 = 26;
     * width 60 gives 6−4 = 2 < 4, so 6.
     */
    private void updateHandleSizes() {
        float width = layoutWidth * 0.1f;
        if (width - ((float) dashWidth) < ((float) maxHandleWidth)) {
            if (width - ((float) dashWidth) < ((float) dashWidth)) {
                handleWidth = (int) width;
            } else {
                handleWidth = (int) (width - ((float) dashWidth));
            }
        } else {
            handleWidth = maxHandleWidth;
        }
        float height = layoutHeight * 0.1f;
        if (height - ((float) (dashWidth * 2)) < ((float) maxHandleHeight)) {
            if (height - ((float) (dashWidth * 2)) < ((float) (dashWidth * 2))) {
                handleHeight = (int) height;
            } else {
                handleHeight = (int) (height - ((float) (dashWidth * 2)));
            }
        } else {
            handleHeight = maxHandleHeight;
        }
    }

    // Builds a pixelated copy of the bitmap by scaling it down and back up.
    private void updateBlurredBitmap() {
        if (this.bitmap != null && this.pathUtils != null) {
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // Each side shrinks 16 times with rounding: 1080×1920 becomes 68×120 (67.5 rounds up),
            // then is stretched back without filtering into blocks about 16 px across.
            int round = Math.round(((float) width) / 16.0f);
            int round2 = Math.round(((float) height) / 16.0f);
            Bitmap bitmap2 = this.blurredBitmap;
            Bitmap smallBitmap = Bitmap.createScaledBitmap(this.bitmap, round, round2, false);
            this.blurredBitmap = Bitmap.createScaledBitmap(smallBitmap, width, height, false);
            // The old copy is recycled only after its replacement exists, and the small
            // intermediate bitmap is released as well.
            BitmapUtils.recycleQuietly(bitmap2);
            BitmapUtils.recycleQuietly(smallBitmap);
        }
    }

    /**
     * Converts the FilterInfo into a GpuFilter through the current ColorAdjuster, then applies it
     * to a fresh load from border.currentUri rather than to this.bitmap, so filters are not
     * applied on top of each other. Returns null when the image cannot be loaded.
     */
    public Bitmap applyFilterToBitmap(FilterInfo filterInfo) {
        GpuFilter applyFilterInfo = this.transform.applyFilterInfo(filterInfo);
        Bitmap bitmap = this.loadDefaultBitmap();
        if (bitmap == null) {
            return bitmap;
        }

        return FilterParser.applyFilter(bitmap, applyFilterInfo);
    }

    public ColorAdjuster getTransform() {
        return this.transform;
    }

    /**
     * Type 1 appends a ScaleItem and type 2 a RotateItem; any other value returns null and leaves
     * the list unchanged.
     */
    public BaseItem addItem(int i) {
        BaseItem scaleItem = null;
        if (i == 1) {
            scaleItem = new ScaleItem();
        } else if (i == 2) {
            scaleItem = new RotateItem();
        }

        if (scaleItem != null) {
            this.items.add(scaleItem);
        }
        return scaleItem;
    }

    /**
     * The base size must be set before the shapes, and the shapes before updateMatrices, because
     * updateMatrices reads clipPath's bounds for clip-path cells. updateMatrices also creates the
     * touch handler that is configured next.
     */
    public void setViewState(float baseWidth, float baseHeight, float viewScale, float translateX, float translateY) {
        setBaseSize(baseWidth, baseHeight);
        this.scale = viewScale;
        this.translateX = translateX;
        this.translateY = translateY;
        setRotationTransform(translateX, translateY);
        updateMatrices();
        this.touchHandler.setScale(viewScale);
        this.touchHandler.setEnableRotation(true);
        invalidate();
    }

    /**
     * Only the second argument is stored; getCurrentIndex returns it.
     */
    public void setCurrentIndex(int index, int i2) {
        this.currentIndex = i2;
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapAndRefresh(bitmap, true);
    }

    /**
     * Uses postInvalidate so it can be called off the UI thread. Matrices are not recomputed here,
     * so imageMatrix still fits the previous bitmap's size; setContent or loadImage also refresh
     * the matrices.
     */
    public void setBitmapAndRefresh(Bitmap bitmap, boolean z) {
        this.bitmap = bitmap;
        updateBlurredBitmap();
        if (z) {
            postInvalidate();
        }
    }

    /**
     * Draws the dashed frame only for an empty cell with the placeholder enabled. The path is
     * scaled by (w − 2s)/w about the origin and shifted by s, where s is half the stroke width, at
     * least 1. Example: width 200 and stroke 6 give s = 3, scale 194/200 = 0.97 and shift 3.
     */
    public void drawStrokeOutline(Canvas canvas, int i, int i2) {
        if ((this.bitmap == null || this.bitmap.isRecycled()) && this.showPlaceholder) {
            canvas.save();
            canvas.translate((float) i, (float) i2);
            clipPath.close();
            clipPath.computeBounds(boundsRect, true);
            this.tmpMatrix.reset();
            float width = outlinePaint.getStrokeWidth() / 2.0f;
            if (width < 1.0f) {
                width = 1.0f;
            }
            this.tmpMatrix.setScale((boundsRect.width() - (width * 2.0f)) / boundsRect.width(), (boundsRect.height() - (width * 2.0f)) / boundsRect.height());
            this.tmpMatrix.postTranslate(width, width);
            clipPath.transform(this.tmpMatrix, this.transformedPath);
            canvas.drawPath(this.transformedPath, outlinePaint);
            canvas.restore();
        }
    }

    /**
     * Stored rather than passed to ImageView; drawPhotoLayers sets it on bitmapPaint for each
     * draw.
     */
    public void setColorFilter(ColorMatrixColorFilter colorMatrixColorFilter) {
        this.colorFilter = colorMatrixColorFilter;
        invalidate();
    }

    /**
     * The uri and rotation are written to model.border before loading, so they are kept even if
     * loading throws. In that case the old bitmap and matrices stay, and the error is only
     * printed.
     */
    public void loadImage(Uri uri, int i) {
        this.model.border.currentUri = uri;
        this.model.border.rotation = i;
        try {
            this.bitmap = ImageLoader.getInstance().loadUriScaled(uri, this.model.border.scale, true);
            updateBlurredBitmap();
            updateMatrices();
            invalidate();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * reloadTransform turns the new adjuster into a colour filter and redraws.
     */
    public void setTransform(ColorAdjuster colorAdjuster) {
        this.transform = colorAdjuster;
        reloadTransform();
    }

    /**
     * Synchronizing on the class lets only one thread at a time, across all instances, render a
     * filter here. Nothing happens if the view is detached. The filtered bitmap is made on the
     * calling thread and handed to FilterApplyTask on the UI thread through post.
     */
    public void applyFilterAsync(final FilterInfo filterInfo, final boolean z) {
        synchronized (PhotoFrameView.class) {
            if (isAttachedToWindow()) {
                Bitmap bitmap = applyFilterToBitmap(filterInfo);
                post(new FilterApplyTask(this, filterInfo, z, bitmap));
            }
        }
    }

    /**
     * After setFilterInfo the committed filter's intensity is used; a null filter resets both the
     * committed and pending intensity to 1. setBitmap then posts a redraw.
     */
    public void applyFilterWithBitmap(FilterInfo filterInfo, boolean z, Bitmap bitmap) {
        setFilterInfo(filterInfo, z);
        if (this.filterInfo != null) {
            this.intensity = this.filterInfo.getIntensity();
        } else {
            this.intensity = 1.0f;
            this.pendingIntensity = 1.0f;
        }

        setBitmap(bitmap);
    }

    public void setModel(LayoutElement LayoutElement) {
        this.model = LayoutElement;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Does nothing unless both views have a bitmap. It swaps bitmaps, item lists, border materials
     * and colour adjusters, but each view keeps its own filterInfo and intensities. setContent
     * recomputes each matrix for the receiving view's own size.
     */
    public void swapContentWith(PhotoFrameView photoFrameView) {
        if (this.bitmap != null && photoFrameView.getBitmap() != null) {
            Bitmap bitmap = this.bitmap;
            Bitmap bitmap2 = photoFrameView.getBitmap();
            List<BaseItem> list = this.items;
            List<BaseItem> items = photoFrameView.getItems();
            PhotoMaterial photoMaterial = photoFrameView.getModel().border;
            photoFrameView.getModel().border = this.model.border;
            this.model.border = photoMaterial;
            ColorAdjuster transform = photoFrameView.getTransform();
            photoFrameView.setTransform(getTransform());
            setTransform(transform);
            setContent(items, bitmap2);
            photoFrameView.setContent(list, bitmap);
        }
    }

    /**
     * The flag makes the next drawContent replay the moved items on top of the matrix that
     * updateMatrices just computed.
     */
    public void setContent(List<BaseItem> list, Bitmap bitmap) {
        this.items = list;
        this.needsMatrixUpdate = true;
        this.bitmap = bitmap;
        updateBlurredBitmap();
        updateMatrices();
        postInvalidate();
    }

    /**
     * Brings the parent, not this view, to the front of its own parent, and only when asked and
     * the model has autoSnap.
     */
    public void bringToFrontIfNeeded(boolean z) {
        if (z && this.model.autoSnap) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).bringToFront();
            }
        }
        invalidate();
    }

    /**
     * Recentres the image for a new size by shifting it half the size difference; a 1000 px base
     * with width 800 moves it 100 px right. If MatrixUtil.fillScale for the base and image is
     * above both baseScale and currentScale, the image is zoomed about the base centre by their
     * ratio. For example, 1.25 over 1.0 scales by 1.25. The cleared point caches are then rebuilt
     * by setRotationTransform.
     */
    public void fitToView(boolean z, float width, float height) {
        itemPoints.clear();
        transformedPoints.clear();
        float f = (this.viewWidth - width) / 2.0f;
        float f2 = (this.viewHeight - height) / 2.0f;
        this.imageMatrix.postTranslate(f, f2);
        float targetScale = MatrixUtil.fillScale(this.viewWidth, this.viewHeight, this.imageWidth, this.imageHeight);
        if (targetScale > this.baseScale && targetScale > this.currentScale) {
            this.mapPoints[0] = this.viewWidth / 2.0f;
            this.mapPoints[1] = this.viewHeight / 2.0f;
            this.imageMatrix.mapPoints(this.mapPoints);
            this.imageMatrix.postScale(targetScale / this.currentScale, targetScale / this.currentScale, this.viewWidth / 2.0f, this.viewHeight / 2.0f);
            this.currentScale = targetScale;
        }

        this.touchHandler.setMatrix(this.imageMatrix);
        setRotationTransform(this.translateX, this.translateY);
    }

    /**
     * Tests only touchPolygon, unlike onTouchEvent, which falls back to touchRegion while the
     * polygon is empty.
     */
    public boolean containsPoint(float x, float y) {
        return GeometryUtils.isPointInPolygon(this.touchPolygon, new PointF(x, y));
    }

    public FilterInfo getFilterInfo() {
        return this.filterInfo;
    }

    /**
     * Merges into the last item when it is a ScaleItem, so repeated flips multiply into one
     * record; two horizontal flips leave scaleX at −1 × −1 = 1. Otherwise a new ScaleItem is
     * appended.
     */
    public void scaleItem(float x, float y) {
        BaseItem baseItem = this.items.size() <= 0 ? addItem(1) : this.items.get(this.items.size() - 1);
        BaseItem scaleItem = baseItem instanceof ScaleItem ? baseItem : addItem(1);

        ScaleItem scaleItem2 = (ScaleItem) scaleItem;
        scaleItem2.scaleX *= x;
        scaleItem2.scaleY *= y;
    }

    /**
     * Type 1 mirrors vertically and type 2 horizontally, about the view centre. The flip is both
     * recorded in items for later replay and applied at once, and the touch handler gets the new
     * matrix so the next gesture starts from the flipped state.
     */
    public void flip(int flipType) {
        if (flipType == 1) {
            scaleItem(1.0f, -1.0f);
            this.imageMatrix.postScale(1.0f, -1.0f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if (flipType == 2) {
            scaleItem(-1.0f, 1.0f);
            this.imageMatrix.postScale(-1.0f, 1.0f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        }

        this.touchHandler.setMatrix(this.imageMatrix);
        invalidate();
    }

    /**
     * Draws only for an interactive cell that has a chosen image. The dashed border is inset like
     * drawStrokeOutline's. With autoSnap, a handle is drawn centred on the midpoint of each
     * flagged edge. Top and bottom handles swap handleWidth and handleHeight, so they are the side
     * handles turned 90°. Example: bounds left 100, top 0, height 400, handle 20×60 give a left
     * handle (90,170)-(110,230).
     */
    public void drawHandles(Canvas canvas, int x, int y) {
        if (this.interactive && getModel().border.currentUri != null) {
            canvas.save();
            canvas.translate((float) x, (float) y);
            clipPath.close();
            clipPath.computeBounds(boundsRect, true);
            this.tmpMatrix.reset();
            float width = dashPaint.getStrokeWidth() / 2.0f;
            if (width < 1.0f) {
                width = 1.0f;
            }
            this.tmpMatrix.setScale((boundsRect.width() - (width * 2.0f)) / boundsRect.width(), (boundsRect.height() - (width * 2.0f)) / boundsRect.height());
            this.tmpMatrix.postTranslate(width, width);
            clipPath.transform(this.tmpMatrix, this.transformedPath);
            canvas.drawPath(this.transformedPath, dashPaint);
            if (this.model.autoSnap) {
                clipPath.computeBounds(boundsRect, true);
                float width2 = boundsRect.width() / 2.0f;
                float height = boundsRect.height() / 2.0f;
                if (this.model.snapLeft) {
                    this.handleLeftRect.set(boundsRect.left - (((float) this.handleWidth) / 2.0f), (boundsRect.top + height) - (((float) this.handleHeight) / 2.0f), boundsRect.left + (((float) this.handleWidth) / 2.0f), boundsRect.top + height + (((float) this.handleHeight) / 2.0f));
                    canvas.drawRoundRect(this.handleLeftRect, (float) this.handleCornerRadius, (float) this.handleCornerRadius, this.handlePaint);
                }
                if (this.model.snapTop) {
                    this.handleTopRect.set(boundsRect.left + width2 - (((float) this.handleHeight) / 2.0f), boundsRect.top - (((float) this.handleWidth) / 2.0f), boundsRect.left + width2 + (((float) this.handleHeight) / 2.0f), boundsRect.top + (((float) this.handleWidth) / 2.0f));
                    canvas.drawRoundRect(this.handleTopRect, (float) this.handleCornerRadius, (float) this.handleCornerRadius, this.handlePaint);
                }
                if (this.model.snapRight) {
                    this.handleRightRect.set(boundsRect.right - (((float) this.handleWidth) / 2.0f), (boundsRect.top + height) - (((float) this.handleHeight) / 2.0f), boundsRect.right + (((float) this.handleWidth) / 2.0f), boundsRect.top + height + (((float) this.handleHeight) / 2.0f));
                    canvas.drawRoundRect(this.handleRightRect, (float) this.handleCornerRadius, (float) this.handleCornerRadius, this.handlePaint);
                }
                if (this.model.snapBottom) {
                    this.handleBottomRect.set(boundsRect.left + width2 - (((float) this.handleHeight) / 2.0f), boundsRect.bottom - (((float) this.handleWidth) / 2.0f), boundsRect.left + width2 + (((float) this.handleHeight) / 2.0f), boundsRect.bottom + (((float) this.handleWidth) / 2.0f));
                    canvas.drawRoundRect(this.handleBottomRect, (float) this.handleCornerRadius, (float) this.handleCornerRadius, this.handlePaint);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Passes false, so only the committed filter changes and the pending one is left as it was.
     */
    public void setFilter(FilterInfo filterInfo) {
        applyFilterInBackground(filterInfo, false);
    }

    /**
     * The current committed intensity is read before the task is queued; FilterLoadTask receives
     * this view, the filter and the flag on the executor from getSerialExecutor.
     */
    public void applyFilterInBackground(FilterInfo filterInfo, boolean z) {
        if (this.filterInfo != null) {
            this.intensity = this.filterInfo.getIntensity();
        }

        ExecutorProvider.getSerialExecutor().execute(new FilterLoadTask(this, filterInfo, z));
    }

    public void setPlaceholderVisible(boolean z) {
        this.showPlaceholder = z;
        invalidate();
    }

    public float getIntensity() {
        return this.intensity;
    }

    /**
     * Handle sizes depend on the cell size, so they are recalculated at once.
     */
    public void setItemSize(float width, float height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
        updateHandleSizes();
    }

    /**
     * Translates to the cell's offset so shapes built in the view's own coordinates land correctly
     * on the host canvas. After a content change, items are replayed once, in list order, about
     * the view centre; order matters because scales and rotations do not commute. The touch
     * handler is then given the result.
     */
    public void drawContent(Canvas canvas, int x, int y) {
        canvas.save();
        canvas.translate((float) x, (float) y);
        if (this.needsMatrixUpdate) {
            this.needsMatrixUpdate = false;
            if (this.items != null) {
                for (BaseItem baseItem : this.items) {
                    if (baseItem instanceof ScaleItem) {
                        this.imageMatrix.postScale(((ScaleItem) baseItem).scaleX, ((ScaleItem) baseItem).scaleY, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
                    } else if (baseItem instanceof RotateItem) {
                        this.imageMatrix.postRotate(((RotateItem) baseItem).rotation, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
                    }
                }

                this.touchHandler.setMatrix(this.imageMatrix);
            }
        }

        drawPhotoLayers(canvas, clipPath, bitmapPaint, clipRect, bitmap, imageMatrix, (float) getWidth(), (float) getHeight(), backgroundColor, itemPath, outlinePath, touchPolygon);

    }

    /**
     * With z set, the filter also becomes the pending one and both intensities take its value;
     * with z clear only the committed filter changes, and intensities stay as they were.
     */
    public void setFilterInfo(FilterInfo filterInfo, boolean z) {
        this.filterInfo = filterInfo;
        if (z) {
            this.pendingFilterInfo = filterInfo;
            if (filterInfo != null) {
                this.intensity = filterInfo.getIntensity();
                this.pendingIntensity = this.intensity;
            }
        }
    }

    public void setRotateEnabled(boolean z) {
        this.rotateEnabled = z;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * The two values are not applied as translation: updateItemRegions gets them as the inset
     * margin and the corner size. A non-zero model rotation is set on the parent view; zero leaves
     * the parent's rotation unchanged.
     */
    public void setRotationTransform(float transformX, float transformY) {
        this.translateX = transformX;
        this.translateY = transformY;
        updateItemRegions(viewWidth, viewHeight, model, itemPoints, transformedPoints, clipPath, outlinePath, itemPath, touchPolygon, clipRect, transformX, transformY, touchRegion, tmpRegion);
        if (this.model.rotation != 0.0f) {
            ((View) getParent()).setRotation(this.model.rotation);
            ((View) getParent()).invalidate();
        }

        invalidate();
    }

    /**
     * Loads border.currentUri at border.scale; the constructor calls this, so the model must
     * already have a border.
     */
    public Bitmap loadDefaultBitmap() {
        return ImageLoader.getInstance().loadUriScaled(this.model.border.currentUri, this.model.border.scale, true);
    }

    public void setBaseSize(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public LayoutElement getModel() {
        return this.model;
    }

    public List<BaseItem> getItems() {
        return this.items;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public float getBaseHeight() {
        return this.viewHeight;
    }

    public float getBaseWidth() {
        return this.viewWidth;
    }

    /**
     * The fit area is the clip path's bounds when the model has both a clip path and a cropRect
     * and those bounds are non-empty; otherwise it is the whole base size. scaleMatrix uses the
     * base size times scale, so scale 2 on 500×500 targets 1000×1000. The touch handler is created
     * even without a bitmap, but the matrices and scales change only when one exists.
     */
    public void updateMatrices() {
        float width = viewWidth;
        float height = viewHeight;

        if (model.clipPath != null && model.cropRect != null) {
            RectF bounds = new RectF();
            clipPath.computeBounds(bounds, true);
            if (bounds.width() > 0 && bounds.height() > 0) {
                width = bounds.width();
                height = bounds.height();
            }
        }

        if (touchHandler == null) {
            touchHandler = new MultiTouchHandler();
        }

        if (bitmap != null) {
            if (fitInside) {
                imageMatrix.set(MatrixUtil.fitMatrix(viewWidth, viewHeight, width, height, bitmap.getWidth(), bitmap.getHeight()));
                scaleMatrix.set(MatrixUtil.fitMatrix(viewWidth * scale, viewHeight * scale, width, height, bitmap.getWidth(), bitmap.getHeight()));
            } else {
                imageMatrix.set(MatrixUtil.fillMatrix(viewWidth, viewHeight, width, height, bitmap.getWidth(), bitmap.getHeight()));
                scaleMatrix.set(MatrixUtil.fillMatrix(viewWidth * scale, viewHeight * scale, width, height, bitmap.getWidth(), bitmap.getHeight()));
            }

            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            currentScale = MatrixUtil.fillScale(width, height, imageWidth, imageHeight);
            baseScale = currentScale;
            touchHandler.setMatrices(imageMatrix, scaleMatrix);
        }
    }

    /**
     * Commits the pending filter and intensity and reports whether either differed; the filter is
     * compared by reference. The intensity is written into the shared FilterInfo object, and a
     * null filter resets both intensities to 1.
     */
    public boolean applyPendingFilter() {
        boolean z = pendingFilterInfo != filterInfo || pendingIntensity != intensity;
        this.filterInfo = this.pendingFilterInfo;
        this.intensity = this.pendingIntensity;
        if (this.filterInfo != null) {
            filterInfo.setIntensity(intensity);
        } else {
            intensity = 1.0f;
            pendingIntensity = 1.0f;
        }
        return z;
    }

    /**
     * Copies the committed filter into pending, the reverse of applyPendingFilter; intensities
     * follow the committed filter, or become 1 when there is none.
     */
    public void syncFilterFromPending() {
        pendingFilterInfo = filterInfo;
        if (this.filterInfo != null) {
            intensity = filterInfo.getIntensity();
            pendingIntensity = this.intensity;
        } else {
            intensity = 1.0f;
            pendingIntensity = 1.0f;
        }
    }

    public void reloadTransform() {
        setColorFilter(this.transform.createColorFilter());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!enabled) {
            return super.onTouchEvent(event);
        }

        boolean z = false;
        switch (event.getActionMasked()) {
            case 0:
                // onTouchDown fires for every down, including those outside the shape, because it
                // runs before the hit test.
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }

                // Uses touchRegion while touchPolygon is empty, which is the case for clip-path
                // cells until the first draw fills the polygon.
                touchInside = touchPolygon.isEmpty() ? touchRegion.contains((int) event.getX(), (int) event.getY()) : GeometryUtils.isPointInPolygon(touchPolygon, new PointF(event.getX(), event.getY()));
                if (touchInside) {
                    gestureDetector.onTouchEvent(event);
                    if(interactive){
                        touchHandler.touch(event);
                    }
                }

                zoomStarted = true;
                dragStarted = true;
                break;
            case 1:
                // Any lift of the last finger ends the snapped state, so the crosshair disappears.
                rotating = false;
                if (touchInside) {
                    gestureDetector.onTouchEvent(event);
                    if (interactive) {
                        touchHandler.touch(event);
                    }

                }
                break;
            case 2:
                // The handler owns the gesture maths; its matrices are copied into the view's own
                // after each move, so the next draw shows the update.
                if (touchInside) {
                    gestureDetector.onTouchEvent(event);
                    if (interactive) {
                        touchHandler.touch(event);
                        if (touchHandler.isZooming() && zoomStarted) {
                            if (touchCallback != null) {
                                touchCallback.onZoomStart();
                            }
                            zoomStarted = false;
                        }

                        if (touchHandler.isDrag(event.getX(),event.getY()) && dragStarted) {
                            if (touchCallback != null) {
                                touchCallback.onDragStart();
                            }
                            dragStarted = false;
                        }

                        if (rotateEnabled && touchHandler.isZooming()) {
                            Matrix matrix = touchHandler.getMatrix();
                            // Snapping applies only while rotation is enabled and a pinch is in
                            // progress. NaN means the angle is not near a right angle, so the
                            // handler's matrix is used unchanged.
                            float snapAngle = normalizeRotation(AngleUtils.getRotation(matrix), 5.0f);
                            if (!Float.isNaN(snapAngle)) {
                                // Starts from the handler's matrix, maps the base centre through
                                // it (e.g. (500,400) for a 1000×800 base), and rotates by the
                                // returned offset about that point.
                                imageMatrix.set(matrix);
                                pivotPoints[0] = getBaseWidth() / 2.0f;
                                pivotPoints[1] = getBaseHeight() / 2.0f;
                                imageMatrix.mapPoints(pivotPoints);
                                imageMatrix.postRotate(snapAngle, pivotPoints[0], pivotPoints[1]);
                                rotating = true;
                                scaleMatrix.set(touchHandler.getScaleMatrix());
                            } else {
                                rotating = false;
                                imageMatrix.set(matrix);
                                scaleMatrix.set(touchHandler.getScaleMatrix());
                            }
                        } else {
                            imageMatrix.set(touchHandler.getMatrix());
                            scaleMatrix.set(touchHandler.getScaleMatrix());
                        }

                        invalidate();
                    }
                }
                break;
            case 6:
                if (touchInside) {
                    gestureDetector.onTouchEvent(event);
                    if (interactive) {
                        touchHandler.touch(event);
                    }
                }

                // If the gesture was snapped, the snapped matrix goes back to the handler so the
                // next gesture continues from the snapped angle, not the raw one.
                if (rotating) {
                    rotating = false;
                    touchHandler.setMatrix(imageMatrix);
                    break;
                }
                break;
            default:
                if (touchInside) {
                    gestureDetector.onTouchEvent(event);
                    if (interactive) {
                        touchHandler.touch(event);
                    }
                }
                break;
        }

        ViewParent parent = getParent();
        // Stops scrolling parents from taking over a gesture that began inside an interactive
        // cell.
        if (touchInside && parent != null && interactive) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        // A gesture that began inside the shape is always consumed; otherwise the result comes
        // from ImageView's own handling.
        if (touchInside || super.onTouchEvent(event)) {
            z = true;
        }
        return z;
    }

    @Override
    public void invalidate() {
        // Also invalidates a ViewGroup parent, so the parent redraws as well.
        super.invalidate();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).invalidate();
        }
    }

    @Override
    public Matrix getImageMatrix() {
        // Returns the internal matrix object itself, so changes made through it affect drawing.
        return this.imageMatrix;
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).postInvalidate();
        }
    }

    @Override
    public void setBackgroundColor(int i) {
        // Unlike View's version, this sets no view background; the colour is painted inside
        // itemPath behind the image.
        this.backgroundColor = i;
        invalidate();
    }

    public interface TapListener {
        /**
         * Called on a single tap-up of a gesture that began inside the shape.
         */
        void onTap(PhotoFrameView photoFrameView);
    }

    public interface TouchCallback {
        /**
         * onDragStart and onZoomStart fire at most once per gesture, and only for interactive
         * cells.
         */
        void onDragStart();

        void onLongPress2(PhotoFrameView photoFrameView);

        void onTouchDown();

        void onZoomStart();
    }


    /**
     * Common type for the transform records kept in items and replayed by drawContent.
     */
    class BaseItem {
    }

    class ScaleItem extends BaseItem {
        /**
         * Multiplied by scaleItem; −1 on an axis is a mirror on that axis.
         */
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;

    }

    class RotateItem extends BaseItem {
        /**
         * Angle in degrees, passed to postRotate about the view centre when drawContent replays
         * the items.
         */
        public float rotation = 0.0f;
    }
}
