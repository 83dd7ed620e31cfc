/*
 * Freehand drawing layer with four brush styles. Touch events build a smoothed Path; on finger up
 * the path is wrapped with the style's paints and pushed onto undoStack, and onDraw replays that
 * stack from oldest to newest before the stroke in progress. Undo and redo move strokes between
 * undoStack and redoStack, and strokeCount counts strokes since the last commitStep, so tryUndo
 * and canUndo stop at earlier committed steps. The style, size and color setters rebuild the
 * paints and turn drawing on. Once setFrameSize gives a nonzero size, everything outside that
 * centered frame is cleared with a CLEAR paint.
 */
package com.landerel.storymaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.landerel.storymaker.listener.BrushListener;
import com.landerel.storymaker.model.MultiPaintPath;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.LinkedList;

public class BrushDrawingView extends View {
    /**
     * The head holds the newest stroke: push adds at the front, so index 0 is the latest.
     */
    protected final LinkedList<MultiPaintPath> undoStack = new LinkedList<>();
    protected final LinkedList<MultiPaintPath> redoStack = new LinkedList<>();
    /**
     * Each commitStep appends the strokeCount it closed, and savedSteps receives the same value.
     */
    private final LinkedList<Integer> stepHistory = new LinkedList<>();
    private final LinkedList<Integer> savedSteps = new LinkedList<>();
    protected final Paint solidPaint = new Paint();
    protected final Paint dottedPaint = new Paint();
    protected final Paint glowPaint = new Paint();
    protected final Paint glowCorePaint = new Paint();
    protected final Paint erasePaint = new Paint();
    public float strokeWidth;
    public int alpha = 255;
    protected Canvas drawCanvas;
    protected Path currentPath;
    /**
     * Strokes added since the last commitStep; undo, redo and finishStroke adjust it together with
     * the stacks.
     */
    protected Integer strokeCount = 0;
    protected float lastX;
    protected float lastY;
    private boolean drawingEnabled;
    private int blurLevel;
    private BrushStyle brushStyle = BrushStyle.SOLID;
    private int brushColor = Color.BLACK;
    protected BrushListener listener;
    private int frameWidth, frameHeight;
    private Paint maskPaint = new Paint();

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Returns null for a style outside the four cases. FLUORESCENT keeps two paints, the blurred
     * glow first and the white core second, and onDraw paints them in that order.
     */
    private MultiPaintPath createStroke(BrushStyle brushStyle, Path path) {
        if (brushStyle == BrushStyle.SOLID) {
            return new MultiPaintPath(path, solidPaint);
        } else if (brushStyle == BrushStyle.DOTTED) {
            return new MultiPaintPath(path, dottedPaint);
        } else if (brushStyle == BrushStyle.FLUORESCENT) {
            return new MultiPaintPath(path, glowPaint, glowCorePaint);
        } else if (brushStyle == BrushStyle.ERASE) {
            return new MultiPaintPath(path, erasePaint);
        } else {
            return null;
        }
    }

    /**
     * Uses quadratic smoothing, with the last accepted point as the control and the midpoint as
     * the end: from (10,10), a move to (20,10) curves to (15,10). Short moves leave lastX and
     * lastY untouched, so they add up until one of them crosses the threshold.
     */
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
        strokeWidth = ViewUtils.dpToPxFloat(2.8f);
        context.getResources().getDimensionPixelOffset(R.dimen.d_);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Software rendering lets the blur mask filter and the CLEAR transfer modes act on this
        // view's own pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        configurePaints();
        // Stays hidden until setDrawingEnabled(true), which every style, size and color setter
        // calls.
        setVisibility(GONE);
    }

    private void drawStroke(Canvas canvas, BrushStyle brushStyle, Path path) {
        if (brushStyle == BrushStyle.SOLID) {
            canvas.drawPath(path, solidPaint);
        } else if (brushStyle == BrushStyle.DOTTED) {
            canvas.drawPath(path, dottedPaint);
        } else if (brushStyle == BrushStyle.FLUORESCENT) {
            canvas.drawPath(path, glowPaint);
            canvas.drawPath(path, glowCorePaint);
        } else if (brushStyle == BrushStyle.ERASE) {
            canvas.drawPath(path, erasePaint);
        }
    }

    /**
     * Starting a stroke clears redoStack, so strokes that were undone earlier can no longer be
     * redone.
     */
    private void startStroke(float x, float y) {
        redoStack.clear();
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        if (listener != null) {
            listener.onBrushStart();
        }
    }

    private void enableDrawing() {
        drawingEnabled = true;
        configurePaints();
    }

    /**
     * Also replaces currentPath, so calling a setter while a finger is down drops the stroke in
     * progress.
     */
    private void configurePaints() {
        currentPath = new Path();

        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeJoin(Paint.Join.ROUND);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);
        solidPaint.setStrokeWidth(strokeWidth);
        solidPaint.setColor(brushColor);
        solidPaint.setAlpha(alpha);

        dottedPaint.setAntiAlias(true);
        dottedPaint.setDither(true);
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setStrokeWidth(strokeWidth);
        dottedPaint.setStrokeJoin(Paint.Join.ROUND);
        dottedPaint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes are three stroke widths long with gaps of two and a half widths, so the pattern
        // scales with the brush size.
        dottedPaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 3f, strokeWidth * 2.5f}, 2));
        dottedPaint.setColor(brushColor);
        dottedPaint.setAlpha(alpha);

        glowPaint.setAntiAlias(true);
        glowPaint.setDither(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setColor(brushColor);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeWidth(strokeWidth * 3);
        if (strokeWidth > 0) {
            // The blur radius grows with blurLevel: at 0 it is twice the stroke width, and at 50
            // it is three times (50*2 is 100, and 100/100f adds 1).
            float s = strokeWidth * (2f + blurLevel * 2 / 100f);
            glowPaint.setMaskFilter(new BlurMaskFilter(s, BlurMaskFilter.Blur.NORMAL));
        }

        glowCorePaint.setAntiAlias(true);
        glowCorePaint.setDither(true);
        glowCorePaint.setColor(Color.WHITE);
        glowCorePaint.setStyle(Paint.Style.STROKE);
        glowCorePaint.setStrokeJoin(Paint.Join.ROUND);
        glowCorePaint.setStrokeCap(Paint.Cap.ROUND);
        // The core is white and one stroke width wide, drawn over the glow, which is three widths
        // wide and blurred.
        glowCorePaint.setStrokeWidth(strokeWidth);

        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(strokeWidth * 2);
        erasePaint.setColor(Color.WHITE);
        // CLEAR makes erase strokes wipe earlier strokes to transparent where they cross, at twice
        // the brush width.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setDottedStyle() {
        this.brushStyle = BrushStyle.DOTTED;
        setDrawingEnabled(true);
    }

    public void setStrokeSize(float progressF) {
        // Scales progressF by 7/100 to get dp, with a floor of 1 dp: 50 gives 3.5 dp, and 10 gives
        // 0.7, which is raised to 1.
        strokeWidth = ViewUtils.dpToPxFloat(Math.max(progressF * 7f / 100f, 1));
        setDrawingEnabled(true);
    }

    public void setBrushColor(int color) {
        brushColor = color;
        setDrawingEnabled(true);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setListener(BrushListener listener) {
        this.listener = listener;
    }

    /**
     * Passing false only stops touch handling; the view stays visible and the paints are left as
     * they are.
     */
    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        if (drawingEnabled) {
            setVisibility(VISIBLE);
            enableDrawing();
        }
    }

    public void setEraseStyle() {
        brushStyle = BrushStyle.ERASE;
        setDrawingEnabled(true);
    }

    public void setFluorescentStyle() {
        brushStyle = BrushStyle.FLUORESCENT;
        setDrawingEnabled(true);
    }

    public void setSolidStyle() {
        brushStyle = BrushStyle.SOLID;
        setDrawingEnabled(true);
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean hasSavedSteps() {
        return !savedSteps.isEmpty();
    }

    /**
     * Checks strokeCount as well as the stack, so strokes from before the last commitStep do not
     * count as undoable here.
     */
    public boolean canUndo() {
        return strokeCount > 0 && !undoStack.isEmpty();
    }

    public boolean hasStepHistory() {
        return !stepHistory.isEmpty();
    }

    /**
     * Checks only undoStack, so unlike tryUndo it can also reach strokes from committed steps.
     */
    public void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(undoStack.pop());
            strokeCount--;
            invalidate();
        }
    }

    /**
     * undo pushes each removed stroke onto redoStack, so canRedo is true after a clear that
     * removed at least one stroke. Strokes from committed steps stay drawn.
     */
    public boolean clearAll() {
        redoStack.clear();
        while (canUndo()) {
            tryUndo();
        }
        strokeCount = 0;
        if (listener != null) {
            listener.onBrushClear();
        }
        return true;
    }

    public boolean redo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(redoStack.pop());
            strokeCount++;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Closes the current step: strokeCount is recorded and reset to 0, which leaves the strokes on
     * undoStack but out of reach of tryUndo and canUndo. After three strokes, both lists get 3
     * appended.
     */
    public boolean commitStep() {
        redoStack.clear();
        stepHistory.add(strokeCount);
        savedSteps.add(strokeCount);
        strokeCount = 0;
        if(listener!=null){
            listener.onBrushClear();
            listener.onBrushViewChanged(this);
        }
        return true;
    }

    protected void finishStroke() {
        // Ends the path at the last accepted point, which can lie up to 4 pixels short of where
        // the finger lifted.
        currentPath.lineTo(lastX, lastY);
        // drawCanvas is backed by the bitmap from onSizeChanged; what the user sees comes from
        // onDraw replaying undoStack.
        drawStroke(drawCanvas, brushStyle, currentPath);
        final MultiPaintPath stroke = createStroke(brushStyle, currentPath);
        undoStack.push(stroke);
        strokeCount++;
        // A fresh Path means the next startStroke resets a different object from the one just
        // pushed.
        currentPath = new Path();
        if (listener != null) {
            listener.onBrushEnd();
        }
    }

    public boolean tryUndo() {
        if (strokeCount > 0) {
            undo();
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Object[] data = undoStack.toArray();
        if ((data != null) && (data.length > 0)) {
            // Iterates from the tail, the oldest stroke, so newer strokes paint over older ones
            // and newer erase strokes clear them.
            for (int i = data.length - 1; i >= 0; i--) {
                final Object obj = data[i];
                if (obj instanceof MultiPaintPath) {
                    final MultiPaintPath stroke = (MultiPaintPath) obj;
                    for (Paint paint : stroke.getPaints()) {
                        canvas.drawPath(stroke.getPath(), paint);
                    }
                }
            }
        }
        // The stroke in progress is drawn last, with the current style.
        drawStroke(canvas, brushStyle, currentPath);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // These are the margins of the centered frame, found by integer division. A 1080x1920 view
        // with a 900x1600 frame gives w 90 and h 160, so the four rects clear the bands above 160,
        // below 1760, left of 90 and right of 990.
        int w = (width - frameWidth) / 2;
        int h = (height - frameHeight) / 2;
        // Clear everything outside the centered frame
        if (frameHeight != 0 && frameWidth != 0)
            canvas.drawRect(0, 0, width, h, maskPaint);
        if (frameHeight != 0 && frameWidth != 0)
            canvas.drawRect(0, h, w, height - h, maskPaint);
        if (frameHeight != 0 && frameWidth != 0)
            canvas.drawRect(width - w, h, width, height - h, maskPaint);
        if (frameHeight != 0 && frameWidth != 0)
            canvas.drawRect(0, height - h, width, height, maskPaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // A new ARGB bitmap is made on every size change, and the earlier drawCanvas content is
        // not carried over.
        Bitmap drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawBitmap);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        // Returns true only while drawing is enabled, so a disabled view lets touches go to other
        // views.
        if (drawingEnabled) {
            final float x = event.getX();
            final float y = event.getY();
            // getAction is not masked, so the down and up events of extra fingers match no case
            // and only cause an invalidate.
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

    public enum BrushStyle {
        SOLID,
        DOTTED,
        FLUORESCENT,
        ERASE
    }
}
