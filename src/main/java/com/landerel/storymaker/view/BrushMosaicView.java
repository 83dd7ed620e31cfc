/*
 * Shows a mosaic over a source image wherever the user strokes. The source bitmap is drawn through
 * a fit matrix, and the strokes are drawn into an offscreen layer into which the mosaic bitmap is
 * then composited with SRC_IN, so the mosaic appears only under the strokes. Touch handling builds
 * smoothed paths from quadratic segments. Each measure pass recomputes the matrix and rebuilds
 * strokes from sourceStrokes. mode selects painting (2) or erasing (1).
 */
package com.landerel.storymaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.landerel.storymaker.listener.SimpleActionListener;
import com.landerel.storymaker.model.PaintPath;
import com.landerel.storymaker.model.PathUtils;
import com.landerel.storymaker.util.MatrixUtil;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.LinkedList;

public class BrushMosaicView extends View {
    /**
     * init reads this once as the stroke width of both paints, so later changes do not reach them.
     */
    public float brushSize = 25;
    /**
     * Holds the stroke paths before the fit matrix is applied; updateMatrix maps them into
     * strokes.
     */
    protected final LinkedList<PaintPath> sourceStrokes = new LinkedList<>();
    protected final LinkedList<PaintPath> strokes = new LinkedList<>();
    protected final LinkedList<PaintPath> redoStrokes = new LinkedList<>();
    private Bitmap mosaicBitmap;
    private Bitmap sourceBitmap;
    protected Integer strokeCount = 0;
    protected final Paint maskPaint = new Paint();
    protected final Paint outlinePaint = new Paint();
    protected final Paint bitmapPaint = new Paint();
    protected float lastX;
    protected float lastY;
    protected SimpleActionListener listener;
    private boolean touchEnabled = true;
    private float imageWidth, imageHeight;
    private float viewWidth, viewHeight;
    protected Path currentPath = new Path();
    private int mode = 2;
    private Matrix matrix = new Matrix();
    private PaintPath currentStroke = new PaintPath();

    public BrushMosaicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushMosaicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new LinkedList<>();
        new LinkedList<>();
        new Path();
        new RectF();
        new Matrix();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init(context);
    }


    private void smoothTo(float x, float y) {
        final float dx = Math.abs(x - lastX);
        final float dy = Math.abs(y - lastY);
        // Only extend the path once the finger has moved far enough
        if ((dx >= 4.0f) || (dy >= 4.0f)) {
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void init(Context context) {
        currentPath.rewind();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.a9));
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(brushSize);

        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(brushSize);
        // SRC_IN keeps incoming pixels only where the layer already has coverage, and this
        // confines the mosaic to the strokes.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
    }

    private void drawStrokes(Canvas canvas) {
        if (mosaicBitmap != null) {
            // The separate layer stops SRC_IN from also keeping the mosaic over the source bitmap
            // drawn underneath. When mosaicBitmap is null, no strokes are drawn at all.
            final int saveCount = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null);
            for (PaintPath stroke : strokes) {
                canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
            // The stroke in progress is included, so the mosaic shows under the finger before it
            // lifts.
            canvas.drawPath(currentPath, outlinePaint);
            // The mosaic is only kept where the strokes were drawn
            canvas.drawBitmap(mosaicBitmap, matrix, maskPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    private void startStroke(float x, float y) {
        redoStrokes.clear();
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        if (listener != null) {
            listener.onPrimaryAction();
        }
    }

    private void updateMatrix() {
        // Waits until the view has been measured and a source bitmap is set.
        if (viewWidth == 0 || viewHeight == 0 || sourceBitmap == null) {
            return;
        }
        final Matrix fitMatrix = MatrixUtil.createFitMatrix(viewWidth, viewHeight, imageWidth, imageHeight);
        matrix.set(fitMatrix);

        final float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        if (!sourceStrokes.isEmpty()) {
            // strokes is rebuilt from sourceStrokes each time rather than from its own contents,
            // and setStrokes resets strokeCount to the list size.
            setStrokes(PathUtils.transformPaths(sourceStrokes, matrix));
        }
    }

    public void setStrokes(LinkedList<PaintPath> strokes) {
        this.strokes.clear();
        this.strokes.addAll(strokes);
        strokeCount = this.strokes.size();
    }

    public boolean isPaintMode() { return mode == 2; }

    public boolean isEraseMode() { return mode == 1; }

    protected void finishStroke() {
        currentPath.lineTo(lastX, lastY);
        if (isEraseMode()) {
            if (strokes.contains(currentStroke)) {
                strokes.addLast(new PaintPath(currentPath, outlinePaint));
                strokeCount++;
            }
        } else if (isPaintMode()) {
            // Each stroke is stored with outlinePaint, whose color the SRC_IN pass replaces with
            // the mosaic.
            strokes.addLast(new PaintPath(currentPath, outlinePaint));
            strokeCount++;
        }
        // rewind empties the path for the next stroke but keeps its internal storage.
        currentPath.rewind();
        if (listener != null) {
            listener.onSecondaryAction();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // The same matrix places both the source and the mosaic, so the two bitmaps line up;
            // the strokes stay in view coordinates.
            canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
            drawStrokes(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        // Runs on every measure pass, so the fit follows size changes.
        updateMatrix();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        if (touchEnabled) {
            final float x = event.getX();
            final float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    break;

                case MotionEvent.ACTION_MOVE:
                    smoothTo(x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    finishStroke();
                    break;
            }
            invalidate();
            return true;
        }
        return false;
    }


}
