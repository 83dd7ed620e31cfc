/*
 * Wraps one PhotoFrameView. Its content is drawn clipped to the padded area, and its handles are
 * drawn on top without that clip. A touch that starts on an edge handle of a selected autoSnap
 * photo is intercepted. Each move of at least 2 pixels then goes to
 * FrameItemListener.onPhotoScaled as a raw distance, with edge 0 to 3 meaning left, top, right and
 * bottom. A tap toggles content.interactive, which serves as the selection state, and reports the
 * change through onItemSelected.
 */
package com.landerel.storymaker.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.view.PhotoBorderView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class FrameView extends FrameLayout implements PhotoFrameView.TapListener {
    private PhotoFrameView content;

    /**
     * Set by FramePhotoLayout. onTap calls it without a null check, so it must be set before a tap
     * arrives.
     */
    FrameView.FrameItemListener touchListener;
    /**
     * Receives this frame when a tap selects it, and is invalidated on every draw.
     */
    private PhotoBorderView borderView;
    /**
     * Raw screen coordinates, which do not shift when a relayout moves this view during an edge
     * drag.
     */
    private float lastRawX;
    private float lastRawY;
    private boolean selectable = true;
    /**
     * Internal edge codes; onDragMove passes the listener 0 to 3 instead.
     */
    private int edgeNone = 0;
    private int edgeLeft = 1;
    private int edgeTop = 2;
    private int edgeRight = 3;
    private int edgeBottom = 4;
    /**
     * Chosen at ACTION_DOWN and kept for the whole gesture.
     */
    private int dragEdge = edgeNone;
    /**
     * Reused scratch rect for hit tests.
     */
    private RectF borderRect = new RectF();

    private final int borderWidth;

    public FrameView(Context context, LayoutElement source, boolean interactive,
                     boolean rotateEnabled) {
        super(context);

        borderWidth = context.getResources().getDimensionPixelOffset(R.dimen.di);

        content = new PhotoFrameView(context, source, interactive);
        content.setRotateEnabled(rotateEnabled);
        addView(content);

        content.setTapListener(this);

        setClipChildren(false);
    }

    /**
     * Only a selected (interactive) autoSnap photo has draggable edges. Edges are tried in the
     * order left, top, right, bottom, so where widened handles overlap, the earlier edge wins.
     * Each handle widens by twice the border width across its edge and by one border width along
     * it.
     */
    private int getTouchedEdge(MotionEvent event) {
        int edge = edgeNone;
        float x = event.getX();
        float y = event.getY();

        if (content.getModel().autoSnap && content.interactive) {
            if (isTouchInsideEdge(content.handleLeftRect, x, y, 2, 1)) {
                edge = edgeLeft;
            } else if (isTouchInsideEdge(content.handleTopRect, x, y, 1, 2)) {
                edge = edgeTop;
            } else if (isTouchInsideEdge(content.handleRightRect, x, y, 2, 1)) {
                edge = edgeRight;
            } else if (isTouchInsideEdge(content.handleBottomRect, x, y, 1, 2)) {
                edge = edgeBottom;
            }
        }

        return edge;
    }

    private boolean dragByEdge(float distance, int edge) {
        boolean consumed = false;
        // A move under 2 pixels is not consumed, so the caller keeps the old position and the
        // distance builds up: moves of 1 and then 1.5 pixels send 2.5 on the second move.
        if (Math.abs(distance) < 2) {
            return consumed;
        }
        consumed = true;
        if (touchListener != null) {
            touchListener.onPhotoScaled(content.getModel(), distance, edge);
        }
        return consumed;
    }


    // Grows the handle rect by the border width so edge handles are easier to hit.
    private boolean isTouchInsideEdge(RectF handleRect, float x, float y, float xScale, float yScale) {
        // Example: with a border width of 4 and xScale 2, a handle from x 0 to 10 becomes -8 to 18
        // and is then clamped to start at 0; right and bottom are never clamped.
        borderRect.set(handleRect);
        borderRect.left -= borderWidth * xScale;
        borderRect.top -= borderWidth * yScale;
        borderRect.right += borderWidth * xScale;
        borderRect.bottom += borderWidth * yScale;
        if (borderRect.left < 0) {
            borderRect.left = 0;
        }
        if (borderRect.top < 0) {
            borderRect.top = 0;
        }
        return borderRect.contains(x, y);
    }

    public PhotoFrameView getContent() {
        return content;
    }

    public void flip(int flag) {
        content.flip(flag);
    }

    public void setBorderView(PhotoBorderView borderView) {
        this.borderView = borderView;
    }

    public interface FrameItemListener {
        void onPhotoScaled(LayoutElement photo, float scale, int edge);
        void onItemSelected(FrameView itemLayout, boolean flag);
    }

    public void setTouchListener(FrameView.FrameItemListener listener) {
        touchListener = listener;
    }

    /**
     * A null source leaves the content as it was built.
     */
    public void copyContentFrom(FrameView sourceView) {
        if (sourceView != null) {
            PhotoFrameView source = sourceView.getContent();
            Bitmap sourceBitmap = source.getBitmap();
            getContent().setTransform(source.getTransform());
            getContent().setContent(source.getItems(), sourceBitmap);
        }
    }

    @Override
    public void onTap(PhotoFrameView content) {
        // A frame that is not selectable ignores taps.
        if (!selectable) {
            return;
        }
        // Selecting also hands this frame to borderView. Both branches redraw and report the new
        // state.
        if (!this.content.interactive) {
            this.content.interactive = true;
            borderView.setFrameView(this);
            invalidate();

            touchListener.onItemSelected(this, this.content.interactive);
        } else {
            this.content.interactive = false;
            invalidate();

            touchListener.onItemSelected(this, this.content.interactive);
        }
    }

    /**
     * Unlike updateSelected, this does not request a redraw.
     */
    public void setContentSelected(boolean selected) {
        this.content.interactive = selected;
    }

    /**
     * Returns true when no edge is being dragged; otherwise returns whether the move was large
     * enough to send.
     */
    public boolean onDragMove(MotionEvent event, float lastRawX, float lastRawY) {
        boolean consumed = true;
        float distanceX = event.getRawX() - lastRawX;
        float distanceY = event.getRawY() - lastRawY;

        if (dragEdge == edgeLeft) {
            consumed = dragByEdge(distanceX, 0);
        } else if (dragEdge == edgeTop) {
            consumed = dragByEdge(distanceY, 1);
        } else if (dragEdge == edgeRight) {
            consumed = dragByEdge(distanceX, 2);
        } else if (dragEdge == edgeBottom) {
            consumed = dragByEdge(distanceY, 3);
        }
        return consumed;
    }

    public void updateSelected(boolean selected) {
        this.content.interactive = selected;
        postInvalidate();
    }

    /**
     * The flag is a View layer type: 2 (hardware) while the page is paused, 1 (software, as the
     * photo view starts) again on resume.
     */
    public void setContentFlag(int layerType) {
        content.setLayerType(layerType, null);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // After the children are drawn, the content is drawn into a layer clipped to the area
        // inside the padding. The handles are drawn after the layer is restored, so they can reach
        // into the padding.
        super.dispatchDraw(canvas);

        int count = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null);

        canvas.clipRect(getScrollX() + getPaddingLeft(),
                getScrollY() + getPaddingTop(),
                getScrollX() + getRight() - getLeft() - getPaddingRight(),
                getScrollY() + getBottom() - getTop() - getPaddingBottom());
        content.drawContent(canvas, getPaddingLeft(), getPaddingTop());
        canvas.restoreToCount(count);

        content.drawHandles(canvas, getPaddingLeft(), getPaddingTop());

        if (borderView != null) {
            borderView.invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The edge is picked on ACTION_DOWN. Intercepting when an edge is hit sends the rest of
        // the gesture to onTouchEvent here instead of to the content.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragEdge = getTouchedEdge(event);
        }
        return dragEdge != edgeNone || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.lastRawX = event.getRawX();
                this.lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEdge != edgeNone && content != null) {
                    if (onDragMove(event, lastRawX, lastRawY)) {
                        this.lastRawX = event.getRawX();
                        this.lastRawY = event.getRawY();
                    }
                }
                break;
            default:
                break;
        }

        // Returning true during an edge drag keeps later events coming to this view.
        return dragEdge != edgeNone || super.onTouchEvent(event);
    }
}
