/*
 * Turns touch events on one item view into changes to that view's own translation, scale and
 * rotation. Every point is first mapped into the parent's coordinates by toParent, because the
 * view moves and scales during the gesture and its own coordinates would shift under the finger.
 * ACTION_DOWN picks a target code with hitCode and records the start values; each move then
 * pinches, follows the handle, or drags, and ACTION_UP reports to the listener. Each toParent call
 * overwrites the shared point array, so its values are read before the next call.
 */
package com.landerel.storymaker.view.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * Moves, scales and rotates an overlay item (text, decoration, emoji) through its view's
 * translation, scale and rotation. The body drags, two fingers pinch and turn it, and the handle
 * R.id.ki turns and scales it about its centre. Codes given to the listener: 0 none, 1 body,
 * 2 the rotate/scale handle, 3 the action icon R.id.kj, 4 the delete icon R.id.kk. A touch that
 * starts on an icon and leaves it by more than the slop reports 0.
 */
public class TouchGestureDetector implements View.OnTouchListener {

    public interface TouchGestureListener {
        void onActionDown(int action);

        void onActionUp(int action);
    }

    private final float touchSlop;
    /**
     * setScale applies these bounds to every scale change, from the pinch and from the handle
     * alike.
     */
    private float minScale = 0.1f;
    private float maxScale = 10f;
    private TouchGestureListener listener;
    private final Rect hitRect = new Rect();
    /**
     * The output of toParent, reused so that no array is allocated per event.
     */
    private final float[] point = new float[2];
    private int action;
    private boolean moved;
    private boolean pinching;
    private float downX, downY, lastX, lastY;
    private float startScale, startRotation, startDistance, startAngle;
    private float lastDistance, lastAngle;

    public TouchGestureDetector(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    public void setListener(TouchGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Hit testing uses the raw event coordinates, which are in the item's own space,
                // the same space as its children's hit rects.
                action = hitCode(view, event.getX(), event.getY());
                moved = false;
                pinching = false;
                toParent(view, event, 0);
                downX = lastX = point[0];
                downY = lastY = point[1];
                // The starting scale and rotation, and the finger's distance and angle from the
                // centre, are the reference for the handle: later moves scale and turn relative to
                // them, not step by step.
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                startDistance = distance(view, downX, downY);
                startAngle = angle(view, downX, downY);
                if (listener != null) {
                    listener.onActionDown(action);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    // A pinch counts as movement, so a touch on an icon that turns into a pinch
                    // reports 0 on up.
                    moved = true;
                    lastDistance = pointerDistance(view, event);
                    lastAngle = pointerAngle(view, event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                // The reference values are re-based on the finger that stays, so the handle and
                // the drag continue from it without a jump in scale or angle.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                toParent(view, event, remaining);
                lastX = point[0];
                lastY = point[1];
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                startDistance = distance(view, lastX, lastY);
                startAngle = angle(view, lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float distance = pointerDistance(view, event);
                    float angle = pointerAngle(view, event);
                    if (lastDistance > 0f) {
                        // Scale changes by the ratio of the finger spread since the last move:
                        // going from 80 to 100 pixels turns 1.0 into 1.25, which setScale then
                        // clamps.
                        setScale(view, view.getScaleX() * distance / lastDistance);
                    }
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                    // A pinch handles the whole move event, and the drag and handle code below is
                    // skipped.
                    break;
                }
                toParent(view, event, 0);
                float x = point[0], y = point[1];
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (action == 2) {
                    if (startDistance > 0f) {
                        // An example for the handle: a start scale of 1 and a start distance of
                        // 100 from the centre, with the finger now 250 away, give 2.5, which lies
                        // within the default range of 0.1 to 10.
                        setScale(view, startScale * distance(view, x, y) / startDistance);
                    }
                    view.setRotation(startRotation + angle(view, x, y) - startAngle);
                } else if (action == 1) {
                    view.setTranslationX(view.getTranslationX() + x - lastX);
                    view.setTranslationY(view.getTranslationY() + y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Codes 0 to 2 are passed on unchanged, even after movement.
                    listener.onActionUp(moved && action > 2 ? 0 : action);
                }
                break;
        }
        // Every event is consumed, including those outside the item, so the rest of the gesture
        // keeps arriving here.
        return true;
    }

    private int hitCode(View view, float x, float y) {
        // The order settles overlaps: kk wins over kj, kj wins over ki, and any of them wins over
        // the body.
        if (isOn(view.findViewById(R.id.kk), x, y)) {
            return 4;
        } else if (isOn(view.findViewById(R.id.kj), x, y)) {
            return 3;
        } else if (isOn(view.findViewById(R.id.ki), x, y)) {
            return 2;
        }
        // The body test uses the item's unscaled size in its own coordinates.
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight() ? 1 : 0;
    }

    // A visible direct child of the item whose bounds hold the point (item coordinates).
    private boolean isOn(View child, float x, float y) {
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return false;
        }
        child.getHitRect(hitRect);
        return hitRect.contains((int) x, (int) y);
    }

    private void setScale(View view, float scale) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    // Maps pointer i from the item's own (transformed) space into its parent's space.
    private void toParent(View view, MotionEvent event, int i) {
        point[0] = event.getX(i);
        point[1] = event.getY(i);
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
    }

    private float centerX(View view) {
        // The pivot in parent coordinates, which is the point that scale and rotation turn about.
        return view.getLeft() + view.getPivotX() + view.getTranslationX();
    }

    private float centerY(View view) {
        return view.getTop() + view.getPivotY() + view.getTranslationY();
    }

    private float distance(View view, float x, float y) {
        return (float) Math.hypot(x - centerX(view), y - centerY(view));
    }

    private float angle(View view, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY(view), x - centerX(view)));
    }

    private float pointerDistance(View view, MotionEvent event) {
        toParent(view, event, 0);
        float x0 = point[0], y0 = point[1];
        toParent(view, event, 1);
        return (float) Math.hypot(point[0] - x0, point[1] - y0);
    }

    private float pointerAngle(View view, MotionEvent event) {
        toParent(view, event, 0);
        float x0 = point[0], y0 = point[1];
        toParent(view, event, 1);
        return (float) Math.toDegrees(Math.atan2(point[1] - y0, point[0] - x0));
    }
}
