/*
 * Callbacks for brush drawing: stroke start and end, a change of view, and clearing.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.view.BrushDrawingView;

public interface BrushListener {

	void onBrushStart();

	void onBrushEnd();

	void onBrushViewChanged(BrushDrawingView newCurrentView);

	void onBrushClear();

}
