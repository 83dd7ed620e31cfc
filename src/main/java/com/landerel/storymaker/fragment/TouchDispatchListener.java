/*
 * Routes each touch to FilterFragment.forwardTouch, adding the source view and Rect fixed at
 * construction. The fragment's result is returned as is, so the fragment decides whether the touch
 * is consumed.
 */
package com.landerel.storymaker.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class TouchDispatchListener implements View.OnTouchListener {

    private final FilterFragment handler;
    private final View sourceView;
    private final Rect hitArea;

    public TouchDispatchListener(FilterFragment responder, View button, Rect area) {
        this.handler = responder;
        this.sourceView = button;
        this.hitArea = area;
    }

    @Override
    public final boolean onTouch(View touchedView, MotionEvent motion) {
        return this.handler.forwardTouch(this.sourceView, this.hitArea, touchedView, motion);
    }
}
