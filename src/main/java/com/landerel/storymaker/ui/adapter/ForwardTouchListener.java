/*
 * Touch handler for an options row's touch area that hands each event, plus the row's view and a
 * reusable hit rectangle, to the row's holder, which forwards it to the seek bar.
 */
package com.landerel.storymaker.ui.adapter;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class ForwardTouchListener implements View.OnTouchListener {
	private final OptionsAdapter.OptionsViewHolder owner;
	private final View view;
	private final Rect hitRect;

	public ForwardTouchListener(OptionsAdapter.OptionsViewHolder owner, View view, Rect hitRect) {
		this.owner = owner;
		this.view = view;
		this.hitRect = hitRect;
	}

	@Override
	public final boolean onTouch(View touched, MotionEvent event) {
		return owner.forwardTouch(view, hitRect, touched, event);
	}
}
