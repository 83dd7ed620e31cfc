/*
 * Shows item thumbnails in a list, loading each item's collage image source as a bitmap through
 * Glide and marking the selected tile. A tap reaches the adapter through a per-row click listener.
 * If a selection listener is set, it is told first, and then the marker moves to the tapped
 * position and every row is redrawn.
 */
package com.landerel.storymaker.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.landerel.storymaker.model.ItemInfo;
import com.landerel.storymaker.background.callback.ItemSelectListener;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class ItemInfoAdapter extends RecyclerView.Adapter<ItemInfoAdapter.ItemViewHolder> {
	private List<ItemInfo> items = new ArrayList<>();
	private ItemSelectListener<ItemInfo> listener;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * -1 means no tile is marked.
	 */
	private int selectedPosition = -1;

	public ItemInfoAdapter(Context context, List<ItemInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.setItems(list);
	}

	/**
	 * Any change redraws all rows, not just the old and new ones.
	 */
	public void setSelectedPosition(int position) {
		if (position != this.selectedPosition) {
			this.selectedPosition = position;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onViewRecycled(ItemViewHolder holder) {
		super.onViewRecycled(holder);
		// Cancels the tile's pending Glide request and frees its image.
		if (holder != null && holder.imageView != null) {
			Glide.with(context).clear(holder.imageView);
		}
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		ItemInfo item = this.items.get(position);
		RequestBuilder<Bitmap> request = Glide.with(this.context).asBitmap();
		request.load(item.collageImageEntry.imageSource);
		request.into(holder.imageView);
		holder.selectedMarker.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(new ItemClickListener(this, item, position));
	}

	public void setListener(ItemSelectListener<ItemInfo> listener) {
		this.listener = listener;
	}

	public void onItemClick(ItemInfo item, int position, View view) {
		// With no listener set, a tap neither reports anything nor moves the marker.
		if (this.listener != null) {
			this.listener.onItemSelected(item, position);
			this.setSelectedPosition(position);
		}
	}

	public void setItems(List<ItemInfo> list) {
		// Copies into the adapter's own list, so the caller's list can change afterwards without
		// affecting it, and then redraws all rows.
		this.items.clear();
		items.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = this.inflater.inflate(R.layout.a9, parent, false);
		ItemViewHolder holder = new ItemViewHolder(view);
		// A non-recyclable holder is not reused for other positions.
		holder.setIsRecyclable(false);
		return holder;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private View selectedMarker;

		public ItemViewHolder(View view) {
			super(view);
			this.imageView = (ImageView) view.findViewById(R.id.d0);
			this.selectedMarker = view.findViewById(R.id.d1);
		}
	}
}
