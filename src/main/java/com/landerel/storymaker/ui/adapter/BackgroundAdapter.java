/*
 * Shows background entries as tiles; each entry draws its own image, and each tile shows a premium
 * badge and a selection marker. A tap goes through a per-row click listener back to the adapter,
 * which reports the entry and its bind-time position to one registered listener. The marker moves
 * only when a caller sets the selected position or selects an entry.
 */
package com.landerel.storymaker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.BackgroundEntry;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
	private List<BackgroundEntry> backgrounds = new ArrayList<>();
	private BackgroundSelectListener callback;
	private LayoutInflater inflater;
	/**
	 * -1 means no tile is selected.
	 */
	private int selectedPosition = -1;

	public BackgroundAdapter(Context context, List<BackgroundEntry> list) {
		this.inflater = LayoutInflater.from(context);
		this.setBackgrounds(list);
	}

	/**
	 * When both the old and the new position are real rows, only those two rows redraw; for
	 * example, moving from 2 to 5 refreshes rows 2 and 5. Moving to or from -1 refreshes the whole
	 * list, and setting the current value again does nothing.
	 */
	public void setSelectedPosition(int position) {
		if (position != this.selectedPosition) {
			int old = this.selectedPosition;
			this.selectedPosition = position;
			if (old != -1 && position != -1) {
				this.notifyItemChanged(old);
				this.notifyItemChanged(this.selectedPosition);
			} else {
				this.notifyDataSetChanged();
			}
		}
	}

	public void setListener(BackgroundSelectListener callback) {
		this.callback = callback;
	}

	@Override
	public void onViewRecycled(BackgroundViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder != null && holder.imageView != null) {
			// Cancels any pending Glide load into this tile and releases the image it holds.
			Glide.with(StoryApp.getInstance()).clear(holder.imageView);
		}
	}

	@Override
	public void onBindViewHolder(BackgroundViewHolder holder, int position) {
		BackgroundEntry entry = this.backgrounds.get(position);
		entry.showInImageView(holder.imageView);
		holder.premiumBadge.setVisibility(entry.isBackgroundPremium() ? View.VISIBLE : View.GONE);
		holder.selectedMarker.setVisibility(this.selectedPosition != position ? View.GONE : View.VISIBLE);
		holder.itemView.setOnClickListener(new BackgroundClickListener(this, entry, position));
	}

	public void selectEntry(BackgroundEntry entry) {
		// indexOf matches with equals and returns -1 for an entry that is not in the list, which
		// clears the selection.
		int position = this.backgrounds.indexOf(entry);
		this.setSelectedPosition(position);
	}

	public void onItemClick(BackgroundEntry entry, int position, View view) {
		if (this.callback != null) {
			this.callback.onBackgroundSelected(entry, position);
		}
	}

	public void setBackgrounds(List<BackgroundEntry> list) {
		// Copies into the adapter's own list, so later changes to the caller's list are not seen;
		// this method sends no change notification itself.
		this.backgrounds.clear();
		backgrounds.addAll(list);
	}

	@Override
	public int getItemCount() {
		return this.backgrounds.size();
	}

	@Override
	public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = this.inflater.inflate(R.layout.a8, parent, false);
		BackgroundViewHolder holder = new BackgroundViewHolder(view);
		// A non-recyclable holder is not put back in the pool to be reused for other positions.
		holder.setIsRecyclable(false);
		return holder;
	}

	public interface BackgroundSelectListener {
		void onBackgroundSelected(BackgroundEntry entry, int position);
	}

	public class BackgroundViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private View selectedMarker;
		private View premiumBadge;

		public BackgroundViewHolder(View view) {
			super(view);
			this.imageView = (ImageView) view.findViewById(R.id.cv);
			this.selectedMarker = view.findViewById(R.id.cw);
			this.premiumBadge = view.findViewById(R.id.hv);
		}
	}
}
