/*
 * Click handler for one item tile that sends its item and bind-time position, along with the
 * clicked view, back to the item adapter.
 */
package com.landerel.storymaker.ui.adapter;

import android.view.View;

import com.landerel.storymaker.model.ItemInfo;

public final class ItemClickListener implements View.OnClickListener {
	private final ItemInfoAdapter adapter;
	private final ItemInfo item;
	private final int position;

	public ItemClickListener(ItemInfoAdapter adapter, ItemInfo item, int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		this.adapter.onItemClick(this.item, this.position, view);
	}
}
