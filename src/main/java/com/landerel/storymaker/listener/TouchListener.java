/*
 * Callbacks for a touch gesture: a start x position, horizontal moves by a delta, a hit on an
 * action item, and up, cancel, reset and completion. onTouchEvent2 forwards the raw MotionEvent.
 */
package com.landerel.storymaker.listener;

import android.view.MotionEvent;

import com.landerel.storymaker.ui.action.ActionItem;

public interface TouchListener {
	public void onTouchTarget(ActionItem actionItem);

	public void onTouchMove(int deltaX);

	public void onTouchReset();

	public void onTouchStart(int startX);

	public void onTouchEvent2(MotionEvent event);

	public void onTouchUp();

	public void onTouchCancel();

	public void onTouchComplete();
}
