/*
 * Passes every touch on the view it is attached to on to FrameOptionsPanel.forwardTouch, along
 * with the anchor view and bounds fixed at construction; the result of that call decides whether
 * the touch is consumed.
 */
package com.landerel.storymaker.view.frame;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class FrameTouchListener implements View.OnTouchListener {
    private final FrameOptionsPanel handler;
    private final View anchorView;
    private final Rect bounds;

    public FrameTouchListener(FrameOptionsPanel handler, View anchorView, Rect bounds) {
        this.handler = handler;
        this.anchorView = anchorView;
        this.bounds = bounds;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return handler.forwardTouch(anchorView, bounds, v, event);
    }
}
