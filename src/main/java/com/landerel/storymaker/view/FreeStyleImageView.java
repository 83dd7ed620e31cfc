/*
 * Shows one bitmap inside its parent as a sticker that can be moved, rotated, scaled and flipped,
 * with an outline, three corner handle icons and a snap guide. The view's position comes from
 * center, held in parent coordinates. updateMatrix turns bitmap size, scale, rotation and flip
 * into rotated corner points, handle points and imageMatrix, then updateLayout sizes and places
 * the view around them. Touch events hit-test the handles and outline, then a drag moves center or
 * changes scale and rotation, and each change reruns updateMatrix. Current filter, saved filter
 * and intensity are tracked together, and filtered bitmaps are built from editModel's source URI
 * and installed through setFilteredBitmap.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.filter.adjust.ColorAdjuster;
import com.landerel.storymaker.gpuimage.FilterParser;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.util.AngleUtils;
import com.landerel.storymaker.util.GeometryUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FreeStyleImageView extends AppCompatImageView {

    /**
     * Touch mode codes are IDLE 0, MOVE 1, ROTATE 2, STROKE 3 and SCALE 4. hitTest returns one of
     * them, and the same value is handed to OnActionListener on down and up.
     */
    private static final int ROTATE = 0x2;
    private static final int SCALE = 0x4;
    private static final int MOVE = 0x1;

    private RotateDrawable rotateIconTop;
    private Drawable rotateBgTop;
    private RotateDrawable scaleIconBottom;
    private Drawable scaleBgBottom;
    private RotateDrawable flipIconRight;
    private Drawable flipBgRight;
    /**
     * Size in pixels of the handle icon, read from its intrinsic size. Half an icon plus the
     * stroke width is kept as a margin on every side of the outline, so handles drawn on the
     * corners stay inside the view.
     */
    private float iconWidth;
    private float iconHeight;
    private Bitmap bitmap;
    /**
     * The field initialiser runs before any constructor body, so the float constructor and the
     * styled attributes in initDrawables can each overwrite this default.
     */
    private float strokeWidth = strokeWidthDp;
    /**
     * Upper bound for scale while dragging the rotate handle; it can be replaced through
     * setTransform.
     */
    private float maxScale = 3f;
    /**
     * Reused 8-float buffers of four x,y pairs, allocated on the first updateCorners call so later
     * layout passes do not allocate.
     */
    private float[] dstPoints;
    private float[] srcPoints;
    private Paint bitmapPaint;
    /**
     * Frame counter stepped in onDraw while controls show; it runs 0..101 and wraps back to 0.
     */
    private int animLevel;
    private float[] scaledContourPoints;
    private boolean showControls = false;
    private float[] contourPoints;
    public FilterInfo filterInfo;
    private float savedIntensity;
    private float intensity;
    /**
     * Each is 1 or -1 and is applied as a mirror about the image centre in updateMatrix.
     */
    private float flipXScale = 1f;
    private float flipYScale = 1f;
    private LayoutElement editModel;
    public FilterInfo savedFilterInfo;
    private OnActionListener listener;
    /**
     * Records showControls at ACTION_DOWN, so onActionUp fires only for touches that began while
     * the controls were visible.
     */
    private boolean wasShowingControls = false;

    public FreeStyleImageView(Context context, float strokeWidth) {
        super(context);
        this.strokeWidth = strokeWidth;
        init(context, null);
    }

    public FreeStyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FreeStyleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    ColorMatrixColorFilter colorFilter;

    private ColorAdjuster filterConverter = new ColorAdjuster();

    /**
     * Static entry point that reruns updateLayout for the given view without recomputing its
     * matrix.
     */
    public static void relayoutView(FreeStyleImageView layoutView) {
        layoutView.updateLayout();
    }

    /**
     * Angle in degrees of the vector from p2 to p1, from atan2, so in the range -180..180.
     * onTouchEvent subtracts two of these to get the turn between touch samples.
     */
    private float angleBetween(PointF p1, PointF p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public static final float strokeWidthDp = ViewUtils.dpToPx(4);
    private PointF currentTouch;
    private PointF center;
    private float rotation = 0f;
    /**
     * Unsnapped rotation that keeps growing with each drag step. rotation may be snapped away from
     * it, so the next step must start from this value rather than from rotation.
     */
    private float rotationAccum = 0f;
    private PointF touchPoint;
    private float scale = 1f;
    private Matrix imageMatrix;
    /**
     * Last left and top given to super.layout, in parent coordinates. onTouchEvent adds them to
     * event coordinates to map touches into the parent's space, where center lives.
     */
    private float layoutLeft;
    private float layoutTop;
    private float boundsWidth;
    private float boundsHeight;
    /**
     * Image corners in view coordinates, in source order top-left, top-right, bottom-right,
     * bottom-left, after rotation and the margin shift.
     */
    private PointF corner0;
    private PointF corner1;
    private PointF corner2;
    private PointF corner3;
    private float offsetX;
    private float offsetY;
    /**
     * The four outer handle points in outline order, used as the polygon for the MOVE hit test.
     */
    private List<PointF> hitPoints = new ArrayList<>();
    /**
     * Handle points pushed out by the stroke width from the corners. Handle 1 holds the rotate
     * icon, handle 2 the scale icon, handle 3 the flip icon, and handle 4 takes part only in the
     * polygon.
     */
    private PointF cornerHandle1;
    private PointF cornerHandle2;
    private PointF cornerHandle3;
    private PointF cornerHandle4;
    private Matrix scaleMatrix;
    private Path borderPath;
    private RectF borderBounds;
    private Paint borderPaint;
    /**
     * Stays null unless the styled attribute is present, in which case init uses it in place of
     * the default border colour.
     */
    private Integer borderColor;
    private Paint handlePaint;

    private float distance(PointF p1, PointF p2) {
        float xx, yy;
        float xx1, yy1, xx2, yy2;
        xx1 = p2.x;
        yy1 = p2.y;
        xx2 = p1.x;
        yy2 = p1.y;
        xx = (xx1 - xx2);
        yy = (yy1 - yy2);
        return (float) Math.sqrt(xx * xx + yy * yy);
    }

    private Rect rotateIconRect;
    private Rect scaleIconRect;
    private Rect flipIconRect;

    private Paint bitmapContourPaint;

    /**
     * Sets rect to a square of side 2 * width centred on objCenter, so width is a half size. Half
     * of a 48 px icon gives a 48 x 48 rect.
     */
    private void setRectAround(Rect rect, PointF objCenter, float width) {
        rect.set(
                Math.round(objCenter.x - width), Math.round(objCenter.y - width),
                Math.round(objCenter.x + width), Math.round(objCenter.y + width));
    }

    /**
     * Loads the three handle icons and their backgrounds, then applies the styled attributes. init
     * calls this before building borderPaint because strokeWidth and borderColor read here feed
     * that paint.
     */
    private void initDrawables(AttributeSet attrs) {
        rotateIconTop = new RotateDrawable();
        Drawable drawable = getContext().getDrawable(R.drawable.cy);
        // Every icon rect uses the size of this first icon.
        iconWidth = drawable.getIntrinsicWidth();
        iconHeight = drawable.getIntrinsicHeight();
        rotateIconTop.setDrawable(drawable);
        rotateIconTop.setPivotX(0.5f);
        rotateIconTop.setPivotY(0.5f);
        rotateBgTop = getContext().getDrawable(R.drawable.cu);

        scaleIconBottom = new RotateDrawable();
        scaleIconBottom.setDrawable(getContext().getDrawable(R.drawable.ds));
        scaleIconBottom.setPivotX(0.5f);
        scaleIconBottom.setPivotY(0.5f);
        scaleBgBottom = getContext().getDrawable(R.drawable.cv);

        flipIconRight = new RotateDrawable();
        flipIconRight.setDrawable(getContext().getDrawable(R.drawable.jb));
        scaleIconBottom.setPivotX(0.5f);
        scaleIconBottom.setPivotY(0.5f);
        flipBgRight = getContext().getDrawable(R.drawable.cu);

        getContext().getResources().getDisplayMetrics();

        if (attrs != null) {
            // Attribute indices follow the FreeStyleImageView styleable: 4 image, 2 stroke width,
            // 1 border colour, 3 scale, 0 rotation.
            TypedArray array = getContext().obtainStyledAttributes(attrs,
                    com.landerel.storymaker.R.styleable.FreeStyleImageView);
            Drawable image = array.getDrawable(4);
            bitmap = toBitmap(image);
            strokeWidth = array.getDimensionPixelSize(2, (int) strokeWidth);
            if (array.hasValue(1)) borderColor = array.getColor(1, Color.WHITE);
            scale = array.getFloat(3, 1f);
            rotation = array.getFloat(0, 0);
            // The accumulator starts from the attribute rotation so the first drag continues from
            // it.
            rotationAccum = rotation;
            array.recycle();
        }

    }

    private Path contourPath;
    private RectF contourBounds;
    private Matrix contourMatrix;

    /**
     * Called with origin 0,0 and the scaled bitmap size, so longSide and shortSide act as right
     * and bottom. It rotates the rectangle about its centre, shifts the corners so the rotated
     * bounding box starts at 0,0 plus the margin, and derives the handle points and hit polygon
     * from them.
     */
    private void updateCorners(float originX, float originY, float longSide , float shortSide, float
        rotation) {
        rectSrc.set(originX, originY, longSide, shortSide);

        rotateMatrix.reset();
        rotateMatrix.setRotate(rotation % 360, (originX + longSide) / 2, (originY + shortSide) /2);
        // The rotated rectangle's bounding box gives boundsWidth and boundsHeight, which
        // updateLayout uses to size the view.
        rotateMatrix.mapRect(rectRotated, rectSrc);
        boundsWidth = rectRotated.width();
        boundsHeight = rectRotated.height();

        if(srcPoints == null) {
            srcPoints = new float[] {
                originX, originY, longSide, originY, longSide, shortSide, originX, shortSide
            };
        } else {
            srcPoints[0] = originX;
            srcPoints[1] = originY;
            srcPoints[2] = longSide;
            srcPoints[3] = originY;
            srcPoints[4] = longSide;
            srcPoints[5] = shortSide;
            srcPoints[6] = originX;
            srcPoints[7] = shortSide;
        }

        if (dstPoints == null) dstPoints = new float[8];
        rotateMatrixAlt.reset();
        rotateMatrixAlt.setRotate(rotation % 360, (originX + longSide) / 2, (originY + shortSide) /2);
        // Example: 200 x 100 at 90 degrees about (100,50) maps top-left (0,0) to (150,-50), and
        // the corners span x 50..150 and y -50..150.
        rotateMatrixAlt.mapPoints(dstPoints, srcPoints);

        corner0.set(dstPoints[0], dstPoints[1]);
        corner1.set(dstPoints[2], dstPoints[3]);
        corner2.set(dstPoints[4], dstPoints[5]);
        corner3.set(dstPoints[6], dstPoints[7]);

        float maxX = max(corner0.x, corner1.x, corner2.x, corner3.x);
        float minX = min(corner0.x, corner1.x, corner2.x, corner3.x);
        float maxY = max(corner0.y, corner1.y, corner2.y, corner3.y);
        float minY = min(corner0.y, corner1.y, corner2.y, corner3.y);
        PointF centerPoint = new PointF((maxX + minX) / 2, (maxY + minY) / 2);

        // Moves the bounding box's centre to half its own size so its top-left lands on 0,0. In
        // the example the box centre is (100,50), giving offset (-50,50), so corner0 becomes
        // (100,0) before the margin is added.
        offsetX = boundsWidth / 2 - centerPoint.x;
        offsetY = boundsHeight / 2 - centerPoint.y;
        // margin left top
        corner0.x += offsetX + iconWidth / 2 + strokeWidth;
        corner1.x += offsetX + iconWidth / 2 + strokeWidth;
        corner2.x += offsetX + iconWidth / 2 + strokeWidth;
        corner3.x += offsetX + iconWidth / 2 + strokeWidth;
        corner0.y += offsetY + iconHeight / 2 + strokeWidth;
        corner1.y += offsetY + iconHeight / 2 + strokeWidth;
        corner2.y += offsetY + iconHeight / 2 + strokeWidth;
        corner3.y += offsetY + iconHeight / 2 + strokeWidth;


        // contour
        if (contourPoints == null) {
            contourPoints = new float[]{
                    corner0.x, corner0.y, corner1.x, corner1.y, corner2.x, corner2.y, corner3.x, corner3.y
            };
        } else {
            contourPoints[0] = corner0.x;
            contourPoints[1] = corner0.y;
            contourPoints[2] = corner1.x;
            contourPoints[3] = corner1.y;
            contourPoints[4] = corner2.x;
            contourPoints[5] = corner2.y;
            contourPoints[6] = corner3.x;
            contourPoints[7] = corner3.y;
        }
        if (scaledContourPoints == null) {
            scaledContourPoints = new float[8];
        }

        // The path retraces to corner1 after returning to corner0, so corner0 is drawn as a join
        // between two edges rather than as two open line ends.
        borderPath.rewind();
        borderPath.moveTo(corner0.x, corner0.y);
        borderPath.lineTo(corner1.x, corner1.y);
        borderPath.lineTo(corner2.x, corner2.y);
        borderPath.lineTo(corner3.x, corner3.y);
        borderPath.lineTo(corner0.x, corner0.y);
        borderPath.lineTo(corner1.x, corner1.y);
        borderPath.computeBounds(borderBounds, true /* unused */);
        // These factors grow the outline's bounding box by one stroke width on each side, about
        // its centre. A 100 px wide box with a 12 px stroke gives (100 + 24) / 100 = 1.24, so the
        // handles sit outside the drawn border.
        float scaleSx = (borderBounds.width() + strokeWidth * 2) / borderBounds.width();
        float scaleSy = (borderBounds.height() + strokeWidth * 2) / borderBounds.height();
        scaleMatrix.setScale(scaleSx ,scaleSy, borderBounds.left + borderBounds.width() / 2,
                borderBounds.top + borderBounds.height() / 2);
        scaleMatrix.mapPoints(scaledContourPoints, contourPoints);

        // Point 0 comes from the top-left corner and feeds the scale handle, point 1 the top-right
        // and the flip handle, and point 2 the bottom-right and the rotate handle.
        cornerHandle2.set(scaledContourPoints[0], scaledContourPoints[1]);
        cornerHandle3.set(scaledContourPoints[2], scaledContourPoints[3]);
        cornerHandle1.set(scaledContourPoints[4], scaledContourPoints[5]);
        cornerHandle4.set(scaledContourPoints[6], scaledContourPoints[7]);

        // The order follows the corners around the shape so the polygon edges trace the outline
        // instead of crossing.
        hitPoints.clear();
        hitPoints.add(cornerHandle2);
        hitPoints.add(cornerHandle3);
        hitPoints.add(cornerHandle1);
        hitPoints.add(cornerHandle4);
    }

    /**
     * Sorts the boxed arguments and takes the last. At least one argument is needed, or get
     * throws. Float ordering puts NaN after every number, so any NaN argument becomes the result.
     */
    public float max(Float... params) {
        List<Float> list = Arrays.asList(params);
        Collections.sort(list);
        return list.get(list.size() - 1);
    }

    /**
     * Same as max, taking the first element after sorting.
     */
    public float min(Float... params) {
        List<Float> list = Arrays.asList(params);
        Collections.sort(list);
        return list.get(0);
    }

    private Paint dashPaint;
    /**
     * Set when a rotate drag lands on a snapped angle and cleared at the start of every touch
     * event. onDraw shows the centre guide lines while it is set.
     */
    private boolean snapped = false;

    /**
     * Allocates every shared point, path and matrix before initDrawables and the first
     * updateMatrix, which write into them. It then builds the paints, with their stroke and colour
     * taken from any styled attributes.
     */
    private void init(Context context, AttributeSet attrs) {
        center = new PointF();
        imageMatrix = new Matrix();
        contourPath = new Path();
        contourBounds = new RectF();
        contourMatrix = new Matrix();

        cornerHandle1 = new PointF();
        cornerHandle2 = new PointF();
        cornerHandle3 = new PointF();
        cornerHandle4 = new PointF();

        scaleMatrix = new Matrix();
        borderPath = new Path();
        borderBounds = new RectF();
        rotateIconRect = new Rect();
        scaleIconRect = new Rect();
        flipIconRect = new Rect();
        corner0 = new PointF();
        corner1 = new PointF();
        corner2 = new PointF();
        corner3 = new PointF();
        lastTouch = new PointF();
        currentTouch = new PointF();
        downTouch = new PointF();
        touchPoint = new PointF();

        dashPaint = new Paint();
        int dashColor = androidx.core.content.ContextCompat.getColor(context, R.color.cn);
        int guideStroke = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        int dashOn = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        int dashOff = context.getResources().getDimensionPixelOffset(R.dimen.dd);

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(guideStroke);
        dashPaint.setColor(dashColor);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { dashOn, dashOff }, 0));

        initDrawables(attrs);

        // MATRIX scale type, since placement comes from imageMatrix.
        setScaleType(ScaleType.MATRIX);

        bitmapContourPaint = new Paint();
        bitmapContourPaint.setFilterBitmap(true);
        bitmapContourPaint.setAntiAlias(true);
        // Draws the view in software using bitmapContourPaint for the layer.
        setLayerType(LAYER_TYPE_SOFTWARE, bitmapContourPaint);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor != null ? borderColor
                : androidx.core.content.ContextCompat.getColor(context, R.color.l3));
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        int shadowSize = getResources().getDimensionPixelOffset(R.dimen.di);
        int offset = getResources().getDimensionPixelOffset(R.dimen.dd);
        int shadowColor = androidx.core.content.ContextCompat.getColor(context, R.color.bx);

        // Both the border and the handle fill get the same downward-offset shadow.
        borderPaint.setShadowLayer(shadowSize, 0, offset, shadowColor);

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.l3));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setShadowLayer(shadowSize, 0, offset, shadowColor);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        // Does nothing unless initDrawables already loaded a bitmap from attributes.
        updateMatrix();
    }

    /**
     * Rebuilds corners, handles and imageMatrix from bitmap size, scale, flip and rotation, then
     * re-lays out the view. Every change to those values, such as a drag, setTransform followed by
     * redraw or refresh, or a new bitmap, must pass through here before it shows. It returns early
     * without a bitmap.
     */
    private void updateMatrix() {
        if (bitmap == null) return;

        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        updateCorners(0, 0, width, height, rotation);
        imageMatrix.setScale(scale, scale);
        // Mirroring and rotation both pivot on the scaled image centre, matching the rectangle
        // rotated in updateCorners, so the drawn bitmap fills the computed corners.
        imageMatrix.postScale(flipXScale, flipYScale, width / 2, height / 2);
        imageMatrix.postRotate(rotation % 360f, width / 2, height / 2);
        // Uses the same shift as the corners in updateCorners: the bounding box offset plus half
        // an icon plus the stroke.
        imageMatrix.postTranslate(
                offsetX + iconWidth / 2 + strokeWidth,
                offsetY + iconHeight / 2 + strokeWidth);

        updateLayout();
    }

    /**
     * Sizes the view to the rotated bounds plus an icon and two strokes, centred on center. Bounds
     * 100 x 200, a 48 px icon, a 12 px stroke and center (300,400) give a 172 x 272 view at left
     * 214, top 264.
     */
    private void updateLayout() {

        float w = boundsWidth + iconWidth + strokeWidth * 2;
        float h = boundsHeight + iconHeight + strokeWidth * 2;

        float left = center.x - w / 2;
        float top = center.y - h / 2;

        if (this.layoutLeft != left || this.layoutTop != top) {
            layoutLeft = left;
            layoutTop = top;
        }

        // Coordinates are truncated to ints for layout, while layoutLeft and layoutTop keep the
        // float values.
        super.layout((int) left, (int) top, (int) (left + w), (int) (top + h));
    }

    /**
     * Ignores the bounds the parent passes, so the view's position always follows center and its
     * size follows the rotated image.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        updateLayout();
    }

    private RectF rectSrc = new RectF();
    private RectF rectRotated = new RectF();
    private Matrix rotateMatrix = new Matrix();
    private Matrix rotateMatrixAlt = new Matrix();

    /**
     * Non-bitmap drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size. A size
     * that is not positive falls back to 50 px, and an OutOfMemoryError returns null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 50, height > 0 ? height : 50,
                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Draws outline, bitmap, handles and the snap guide in that order, so the bitmap covers the
     * inner half of the border and the handles sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bitmapPaint.setColorFilter(colorFilter);

        // 画边框
        if (bitmap != null && !bitmap.isRecycled()) {
            contourPath.rewind();
            contourPath.moveTo(corner0.x, corner0.y);
            contourPath.lineTo(corner1.x, corner1.y);
            contourPath.lineTo(corner2.x, corner2.y);
            contourPath.lineTo(corner3.x, corner3.y);
            contourPath.lineTo(corner0.x, corner0.y);
            contourPath.lineTo(corner1.x, corner1.y);
            contourPath.computeBounds(contourBounds, true /* unused */);
            float offset = borderPaint.getStrokeWidth();
            // Grows the outline's bounding box by half a stroke on each side. The stroke is
            // centred on the path, so for an unrotated image its inner edge falls on the image
            // edge.
            float sx = (contourBounds.width() + offset) / contourBounds.width();
            float sy = (contourBounds.height() + offset) / contourBounds.height();
            contourMatrix.setScale(sx, sy, contourBounds.left + contourBounds.width() / 2,
                    contourBounds.top + contourBounds.height() / 2);
            contourPath.transform(contourMatrix);

            if (showControls && strokeWidth > 0) {
                canvas.drawPath(contourPath, borderPaint);
            }

            // The colour filter set on bitmapPaint above applies only to this bitmap draw.
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);

            if (showControls) {
                // The level changes each frame, but from and to degrees are both set to rotation,
                // so the icons only turn with the image.
                if (animLevel > 100) animLevel = 0;
                else animLevel++;

                setRectAround(rotateIconRect, cornerHandle1, iconWidth / 2);
                rotateIconTop.setLevel(animLevel);
                rotateIconTop.setFromDegrees(rotation);
                rotateIconTop.setToDegrees(rotation);
                rotateIconTop.setBounds(rotateIconRect);
                rotateBgTop.setBounds(rotateIconRect);
                rotateBgTop.draw(canvas);
                rotateIconTop.draw(canvas);

                setRectAround(scaleIconRect, cornerHandle2, iconWidth / 2);
                scaleIconBottom.setLevel(animLevel);
                scaleIconBottom.setFromDegrees(rotation);
                scaleIconBottom.setToDegrees(rotation);
                scaleIconBottom.setBounds(scaleIconRect);
                scaleBgBottom.setBounds(scaleIconRect);
                scaleBgBottom.draw(canvas);
                scaleIconBottom.draw(canvas);

                setRectAround(flipIconRect, cornerHandle3, iconWidth / 2);
                flipIconRight.setLevel(animLevel);
                flipIconRight.setFromDegrees(rotation);
                flipIconRight.setToDegrees(rotation);
                flipIconRight.setBounds(flipIconRect);
                flipBgRight.setBounds(flipIconRect);
                flipBgRight.draw(canvas);
                flipIconRight.draw(canvas);
            }

            if (snapped) {
                float width = contourBounds.width();
                float height = contourBounds.height();

                // The cross arms measure three quarters of the shorter side; a 200 x 100 outline
                // gives 75 px lines centred on the outline.
                float length = Math.min(width, height) * 3f / 4;
                float cx = contourBounds.left + contourBounds.width() / 2;
                float cy = contourBounds.top + contourBounds.height() / 2;

                float dashHalf = length / 2;
                //  vertical
                canvas.drawLine(cx, cy - dashHalf, cx,
                        cy + dashHalf, dashPaint);
                //  horizontal
                canvas.drawLine(cx - dashHalf, cy, cx + dashHalf,
                        cy, dashPaint);
            }

            // A FreeStyleImageUpdater is posted to the view's queue after every frame drawn with a
            // bitmap.
            post(new FreeStyleImageUpdater(this));
        }
    }

    private static final int STROKE = 0x3;
    private static final int IDLE = 0x0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int touchMode = IDLE;
    private PointF lastTouch;
    private PointF downTouch;

    public interface OnActionListener {
        void onActionDown(int result);

        void onActionUp(int result);
    }

    /**
     * Takes view-local coordinates, as the handles use. A touch counts on a handle within half the
     * smaller icon side, so a 48 x 40 icon gives a 20 px radius. Handles are tested rotate, scale,
     * flip in that order, so overlaps go to the first. A touch inside the outer polygon is MOVE,
     * and anything else is IDLE.
     */
    private int hitTest(float x, float y) {
        touchPoint.set(x, y);
        if (distance(touchPoint, cornerHandle1)
                < Math.min(iconWidth / 2, iconHeight / 2)) {
            return ROTATE;
        } else if (distance(touchPoint, cornerHandle2)
                < Math.min(iconWidth / 2, iconHeight / 2)) {
            return SCALE;
        } else if (distance(touchPoint, cornerHandle3)
                < Math.min(iconWidth / 2, iconHeight / 2)) {
            return STROKE;
        }

        if (GeometryUtils.isPointInPolygon(hitPoints, touchPoint)) {
            return MOVE;
        }
        return IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        snapped = false;

        // Adding the last layout origin gives parent coordinates, the same space as center. This
        // keeps drags steady while the view itself moves under the finger.
        float x = event.getX() + layoutLeft;
        float y = event.getY() + layoutTop;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(x, y);
                downTouch.set(x, y);
                // Hit testing uses the raw local coordinates, since the handle points are relative
                // to the view.
                touchMode = hitTest(event.getX(), event.getY());

                wasShowingControls = showControls;

                if (null != listener)
                    listener.onActionDown(touchMode);

                break;
            case MotionEvent.ACTION_UP:
                if (wasShowingControls && null != listener) {
                    listener.onActionUp(touchMode);
                }
                touchMode = IDLE;
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                currentTouch.set(x, y);
                // Only ROTATE and MOVE change anything while dragging. STROKE and SCALE are
                // reported to the listener on down and up but leave the transform as it is during
                // moves.
                if (touchMode == ROTATE && bitmap != null) {
                    // dragging the handle scales by distance from the center and rotates by angle
                    int half_width = bitmap.getWidth() / 2;
                    int half_height = bitmap.getHeight() / 2;
                    // Half the bitmap diagonal, using integer halves. For 200 x 150 it is
                    // sqrt(100*100 + 75*75) = 125, so a touch 250 px from center gives scale 2.
                    // The result is clamped to 0..maxScale.
                    float minScale = (float) Math.sqrt(half_width * half_width + half_height * half_height);
                    float desScale = distance(center, currentTouch);
                    float tempScale = 0f;
                    if (minScale != 0f) {
                        tempScale = desScale / minScale;
                        tempScale = tempScale <= 0f ? 0f : (tempScale >= maxScale ? maxScale : tempScale);
                        this.scale = tempScale;
                    }

                    float current = angleBetween(lastTouch, center);
                    float next = angleBetween(currentTouch, center);

                    // The turn between the last and current touch angles is added, and % 360 keeps
                    // the sign. Crossing the -180/180 seam can add close to -360, but the result
                    // is the same orientation: 10 + (-358) gives -348, which equals 12 degrees.
                    rotationAccum = (rotationAccum + next - current) % 360f;
                    // A result of -1 means no snap. Otherwise the snapped angle is shown while
                    // rotationAccum stays unsnapped for the next step.
                    float constrained = AngleUtils.snapAngle(rotationAccum, 5f);
                    if (constrained != -1f) {
                        snapped = true;
                        this.rotation = constrained;
                    } else {
                        this.rotation = rotationAccum;
                    }

                    updateMatrix();

                } else if (touchMode == MOVE) {
                    float diffX = currentTouch.x - lastTouch.x;
                    float diffY = currentTouch.y - lastTouch.y;
                    center.x += diffX;
                    center.y += diffY;

                    updateMatrix();
                }
                // Storing the current point makes the next move compute its delta from this
                // sample.
                lastTouch.set(currentTouch);
        }

        // Keeps the parent from taking over the gesture once a handle or the body is hit.
        if (touchMode != IDLE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Returning true for a hit keeps this view receiving the MOVE and UP events of the
        // gesture.
        return touchMode != IDLE || super.onTouchEvent(event);
    }

    public void redraw() {
        updateMatrix();
        invalidate();
    }

    public void refresh() {
        updateMatrix();
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        // Routes through setImageDrawable so the resource becomes this view's bitmap.
        setImageDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Replaces the bitmap and recomputes the layout at once. The invalidate is posted, so this can
     * be called off the UI thread.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateMatrix();
        postInvalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.bitmap = toBitmap(drawable);
        updateMatrix();
    }

    /**
     * Height after scaling, without rotation; 0 when there is no bitmap.
     */
    public float getBitmapHeight() {
        if (bitmap != null) {
            return bitmap.getHeight() * scale;
        }
        return 0;
    }

    public Bitmap getBitmap2() {
        return bitmap;
    }

    public LayoutElement getEditModel() {
        return editModel;
    }

    public void setEditModel(LayoutElement editModel) {
        this.editModel = editModel;
    }

    /**
     * Loads the source image again from editModel's border URI instead of filtering the current
     * bitmap. editModel must be set first. The call loads and filters on the calling thread and
     * returns null when loading fails.
     */
    public Bitmap createFilteredBitmap(FilterInfo filterInfo) {
        GpuFilter filter = filterConverter.applyFilterInfo(filterInfo);

        Bitmap src = ImageLoader.getInstance().loadUri(getContext(), editModel.border.currentUri, true);
        if (src == null) {
            return null;
        }
        return FilterParser.applyFilter(src, filter);
    }

    /**
     * Installs the bitmap and records the filter. With userFilter and a non-null filter, it also
     * becomes the saved filter and saved intensity. A null filter resets both intensities to 1
     * whatever userFilter is.
     */
    public void setFilteredBitmap(Bitmap newBitmap, FilterInfo filterInfo, boolean userFilter) {
        setImageBitmap(newBitmap);
        this.filterInfo = filterInfo;
        if (userFilter) {
            this.savedFilterInfo = filterInfo;
            if (filterInfo != null) {
                this.intensity  = filterInfo.getIntensity();
                this.savedIntensity = intensity;
            }
        }
        if(this.filterInfo != null) {
            this.intensity = filterInfo.getIntensity();
        } else {
            this.intensity = 1.0f;
            this.savedIntensity = intensity;
        }
    }

    /**
     * Only stores the values. The matrix and layout change on the next updateMatrix, such as
     * through redraw or refresh.
     */
    public void setTransform(PointF center, float scale, float rotation, float maxScale) {
        this.center.set(center.x, center.y);
        this.scale = scale;
        this.rotation = rotation;
        this.rotationAccum = rotation;
        this.maxScale = maxScale;
    }

    /**
     * Toggles the sign used by updateMatrix and posts a FreeStyleImageRefresher for this view.
     */
    public void flipHorizontal() {
        flipXScale = (flipXScale == 1.0f) ? -1.0f : 1.0f;
        post(new FreeStyleImageRefresher(this));
    }

    public void flipVertical() {
        flipYScale = (flipYScale == 1.0f) ? -1.0f : 1.0f;
        post(new FreeStyleImageReset(this));
    }

    /**
     * Does nothing when the view is not attached. The filtered bitmap is built on the calling
     * thread, and only installing it through FilterApplyTask is posted to the view.
     */
    public void applyFilterOnAttach(FilterInfo filterInfo, boolean userFilter) {
        if (isAttachedToWindow()) {
            Bitmap newBitmap = createFilteredBitmap(filterInfo);
            post(new FilterApplyTask(this, newBitmap, filterInfo, userFilter));
        }
    }

    public PointF getCenter() {
        return center;
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public float getIntensity() {
        return intensity;
    }

    public void applyFilter(FilterInfo filterInfo) {
        applyFilterAsync(filterInfo, false);
    }

    /**
     * Takes the intensity from the current filter before handing the new one to a
     * FreeStyleFilterApplier on the executor from ExecutorProvider.getSerialExecutor.
     */
    public void applyFilterAsync(FilterInfo filterInfo, boolean userFilter) {
        if(this.filterInfo != null) {
            this.intensity = this.filterInfo.getIntensity();
        }
        ExecutorProvider.getSerialExecutor().execute(new FreeStyleFilterApplier(this, filterInfo, userFilter));
    }

    /**
     * Returns the current filter and intensity to the saved ones and reports whether either
     * differed. The filter is compared by reference. The saved intensity is written back into the
     * filter object, and with no saved filter both intensities become 1.
     */
    public boolean restoreFilter() {
        boolean changed = savedFilterInfo != filterInfo || savedIntensity != intensity;
        filterInfo = savedFilterInfo;
        this.intensity = savedIntensity;
        if (this.filterInfo != null) {
            this.filterInfo.setIntensity(intensity);
        } else {
            this.intensity = 1.0f;
            this.savedIntensity = intensity;
        }

        return changed;
    }

    /**
     * Makes the current filter and its intensity the state restoreFilter returns to, or intensity
     * 1 when there is no filter.
     */
    public void saveFilter() {
        savedFilterInfo = filterInfo;
        if (savedFilterInfo != null) {
            this.intensity  = filterInfo.getIntensity();
            this.savedIntensity = intensity;
        } else {
            this.intensity = 1.0f;
            this.savedIntensity = intensity;
        }
    }

    /**
     * Paused pages keep this view on a hardware layer; resume returns to the software layer init
     * sets, which the border shadows need.
     */
    public void pause() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void resume() {
        setLayerType(LAYER_TYPE_SOFTWARE, bitmapContourPaint);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Controls the outline, the handle icons and the hit behaviour seen by onActionUp, and redraws
     * at once.
     */
    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
        invalidate();
    }
}
