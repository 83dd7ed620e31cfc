/*
 * Draws a looping three-block loading placeholder: a rounded backing frame and three rounded
 * blocks (the left half, an upper-right cell and a lower-right cell) whose three fill paints
 * rotate every 200 ms. onMeasure computes every rectangle from the measured size, the padding and
 * the gap, and onDraw only paints them, so drawing depends on an earlier measure pass. One
 * Runnable advances the phase modulo 3 and reposts itself through scheduleTick. Attaching or
 * becoming visible starts the loop, and detaching or hiding removes the pending callback, which
 * stops it.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class CollageLoadingView extends View {
    /**
     * Area the blocks are laid out in. It is inset by gap/2 at the top-left and by a full gap at
     * the bottom-right, the reverse of frameRect, so after setCellBounds shrinks each cell by
     * gap/2 the blocks line up with the frame's outer edges.
     */
    private RectF contentRect = new RectF();
    private RectF frameRect = new RectF();
    // Fractional regions of the content rect occupied by each block
    private RectF leftRegion = new RectF();
    private RectF topRightRegion = new RectF();
    private RectF bottomRightRegion = new RectF();

    /**
     * Pixel bounds of the left, upper-right and lower-right blocks, filled in by onMeasure from
     * the fractional regions.
     */
    private RectF blockA = new RectF();
    private RectF blockB = new RectF();
    private RectF blockC = new RectF();

    private Paint firstPaint = new Paint();
    private Paint secondPaint = new Paint();
    private Paint thirdPaint = new Paint();
    private Paint framePaint = new Paint();
    /**
     * Selects which paint goes on which block. The runnable keeps it in 0..2, but setPhase accepts
     * any int, and every value other than 0 or 1 takes the last branch in onDraw.
     */
    private int phase = 0;
    /**
     * gap and cornerRadius are both read from the same dimension in initPaints.
     */
    private float gap;
    private float cornerRadius;
    // Rotates the block colours and schedules the next step
    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            // Wraps 2 back to 0, and setPhase invalidates, so each tick redraws once.
            setPhase((phase+1)%3);
            // Reposting from inside run keeps the loop going until a detach or visibility callback
            // removes it.
            scheduleTick();
        }
    };

    public CollageLoadingView(Context context) {
        super(context);
        initPaints(context);
    }

    public CollageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CollageLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // The same pixel dimension sets both the spacing between blocks and the rounding of every
        // rectangle.
        cornerRadius = gap = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        leftRegion.set(0,0,0.5f,1);
        topRightRegion.set(0.5f,0,1,0.45f);
        bottomRightRegion.set(0.5f,0.45f,1,1);
        firstPaint.setAntiAlias(true);
        firstPaint.setColor(ContextCompat.getColor(context, R.color.e1));
        firstPaint.setStyle(Paint.Style.FILL);
        secondPaint.setAntiAlias(true);
        secondPaint.setColor(ContextCompat.getColor(context, R.color.di));
        secondPaint.setStyle(Paint.Style.FILL);
        thirdPaint.setAntiAlias(true);
        thirdPaint.setColor(ContextCompat.getColor(context, R.color.cl));
        thirdPaint.setStyle(Paint.Style.FILL);
        framePaint.setAntiAlias(true);
        framePaint.setColor(ContextCompat.getColor(context, R.color.c1));
        framePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Maps a fractional region into the container, then pulls each side in by gap/2, so two
     * neighbouring cells end up a full gap apart. Example: container left 0, width 200, gap 8: the
     * left region (0..0.5) becomes x 4..96 and the right regions start at 104, leaving 8 px.
     */
    private void setCellBounds(RectF rect, RectF region, RectF container){
        rect.set(
                container.left+ region.left * container.width() + gap/2,
                container.top + region.top * container.height() + gap/2,
                container.left + region.right * container.width() - gap/2,
                container.top + region.bottom * container.height() - gap/2
        );
    }

    public void scheduleTick(){
        // Removing first keeps at most one pending tick, so overlapping calls from attach and both
        // visibility callbacks don't run several loops at once.
        removeCallbacks(animationTask);
        postDelayed(animationTask, 200);
    }

    public void setPhase(int phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(animationTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is painted first, so the blocks cover it and it only shows through the gaps
        // between them.
        canvas.drawRoundRect(frameRect, cornerRadius,cornerRadius, framePaint);
        // Each phase shifts every paint one block onward: the first paint moves from A (phase 0)
        // to B (phase 1) to C (phase 2).
        if (phase==0) {

            canvas.drawRoundRect(blockA, cornerRadius,cornerRadius, firstPaint);
            canvas.drawRoundRect(blockB, cornerRadius,cornerRadius, secondPaint);
            canvas.drawRoundRect(blockC, cornerRadius,cornerRadius, thirdPaint);
        } else
        if (phase==1) {
            canvas.drawRoundRect(blockA, cornerRadius,cornerRadius, thirdPaint);
            canvas.drawRoundRect(blockB, cornerRadius,cornerRadius, firstPaint);
            canvas.drawRoundRect(blockC, cornerRadius,cornerRadius, secondPaint);
        } else {
            canvas.drawRoundRect(blockA, cornerRadius,cornerRadius, secondPaint);
            canvas.drawRoundRect(blockB, cornerRadius,cornerRadius, thirdPaint);
            canvas.drawRoundRect(blockC, cornerRadius,cornerRadius, firstPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Before a real size is known the rectangles keep their previous values, which start
        // empty.
        if (w==0 || h==0) {
            return;
        }
        // Example with no padding, w = 100, gap 8: the frame spans x 8..88. The content spans
        // 4..92, so block A starts at 4 + 4 = 8 and block C ends at 92 − 4 = 88, matching the
        // frame.
        frameRect.set(getPaddingLeft() + gap, getPaddingTop() + gap, w-getPaddingRight() - gap - gap/2,h-getPaddingBottom() - gap - gap/2);
        contentRect.set(getPaddingLeft() + gap/2, getPaddingTop() + gap/2, w-getPaddingRight() - gap, h-getPaddingBottom() - gap);
        setCellBounds(blockA, leftRegion, contentRect);
        setCellBounds(blockB, topRightRegion, contentRect);
        setCellBounds(blockC, bottomRightRegion, contentRect);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visible restarts the tick. Any other value cancels it, so a hidden view posts no
        // redraws.
        if (visibility==View.VISIBLE) {
            scheduleTick();
        } else {
            removeCallbacks(animationTask);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Same start and stop rule as onVisibilityChanged, driven by the window's visibility.
        if (visibility==View.VISIBLE) {
            scheduleTick();
        } else {
            removeCallbacks(animationTask);
        }
    }
}
