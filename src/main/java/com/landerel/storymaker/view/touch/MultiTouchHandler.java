/*
 * Tracks the gesture mode across successive events and applies each step to two matrices at once.
 * Callers load the matrices with setMatrices, pass every event to touch(), and read the results
 * back through the getters. One finger drags. A second finger switches to zoom, and lifting a
 * finger returns to a drag from the finger that stays.
 */
package com.landerel.storymaker.view.touch;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Pans, pinch-zooms and (when enabled) rotates a photo matrix from touch events. The scale matrix
 * follows the same moves at the export scale, pivots and shifts multiplied by that scale.
 */
public class MultiTouchHandler {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final float DRAG_SLOP = 8f;

    /**
     * The getter returns this object itself, not a copy, so any change a caller makes to it
     * becomes the handler's state.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix scaleMatrix = new Matrix();
    /**
     * The ratio between the two matrices. With 2, a 10-pixel pan moves the scale matrix by 20
     * pixels.
     */
    private float scale = 1f;
    private boolean enableRotation;
    private int mode = NONE;
    private float downX, downY;
    private float lastX, lastY;
    private float lastDistance, lastAngle;

    public MultiTouchHandler() {
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public void setMatrices(Matrix imageMatrix, Matrix scaleMatrix) {
        this.matrix.set(imageMatrix);
        this.scaleMatrix.set(scaleMatrix);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setEnableRotation(boolean enableRotation) {
        this.enableRotation = enableRotation;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Matrix getScaleMatrix() {
        return scaleMatrix;
    }

    public boolean isZooming() {
        return mode == ZOOM;
    }

    /**
     * True once a one-finger drag has left the down point by more than a few pixels.
     */
    public boolean isDrag(float x, float y) {
        return mode == DRAG && Math.hypot(x - downX, y - downY) > DRAG_SLOP;
    }

    public void touch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mode = ZOOM;
                    // Distance, angle and midpoint are recorded when the second finger goes down,
                    // so the first move applies only the change since then.
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                    lastX = midX(event);
                    lastY = midY(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    translate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float mx = midX(event), my = midY(event);
                    // The midpoint's pan is applied before scaling, so the zoom pivots on the
                    // current midpoint.
                    translate(mx - lastX, my - lastY);
                    float distance = distance(event);
                    // Skipped when either distance is 0, which would divide by zero or collapse
                    // the matrix. For example, fingers 100 and then 120 pixels apart give a factor
                    // of 1.2.
                    if (lastDistance > 0f && distance > 0f) {
                        float factor = distance / lastDistance;
                        matrix.postScale(factor, factor, mx, my);
                        scaleMatrix.postScale(factor, factor, mx * scale, my * scale);
                    }
                    // The angle is stored even when rotation is off, so turning rotation on later
                    // never applies a stale turn. Crossing ±180 degrees makes the difference jump
                    // by 360, which leaves the matrix where it was.
                    float angle = angle(event);
                    if (enableRotation) {
                        matrix.postRotate(angle - lastAngle, mx, my);
                        scaleMatrix.postRotate(angle - lastAngle, mx * scale, my * scale);
                    }
                    lastDistance = distance;
                    lastAngle = angle;
                    lastX = mx;
                    lastY = my;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen carries on as a drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // downX and downY are reset as well, so isDrag measures the slop from the spot of
                // the finger that stays.
                mode = DRAG;
                downX = lastX = event.getX(remaining);
                downY = lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
    }

    private void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        scaleMatrix.postTranslate(dx * scale, dy * scale);
    }

    private static float distance(MotionEvent event) {
        // These helpers read only pointers 0 and 1; their callers check the pointer count first.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private static float midX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2f;
    }

    private static float midY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2f;
    }
}
