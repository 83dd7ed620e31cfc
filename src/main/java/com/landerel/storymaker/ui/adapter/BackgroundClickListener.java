/*
 * Click handler for one tile that passes its entry and the position captured at bind time, along
 * with the clicked view, back to the background adapter.
 */
package com.landerel.storymaker.ui.adapter;

import android.view.View;

import com.landerel.storymaker.entry.BackgroundEntry;

public final class BackgroundClickListener implements View.OnClickListener {
	private final BackgroundAdapter adapter;
	private final BackgroundEntry entry;
	private final int position;

	public BackgroundClickListener(BackgroundAdapter adapter, BackgroundEntry entry, int position) {
		this.adapter = adapter;
		this.entry = entry;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		this.adapter.onItemClick(this.entry, this.position, view);
	}
}
