/*
 * Shows a grid of saved project thumbnails, one cell per entry in the items list inherited from
 * BaseListAdapter. A thumbnail is loaded with Glide only when BitmapUtils accepts the entry's URI
 * as an image; otherwise the cell shows its empty view. A tap and a swipe-down on a thumbnail both
 * forward that thumbnail view to the one listener set through setOnItemClickListener. The handlers
 * read the field when the event fires, so the listener may be set after the holders exist.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class ProjectGridAdapter extends BaseListAdapter<ProjectEntry> {

	private Context context;

	/**
	 * Gets the thumbnail view for both taps and swipe-downs; while it is null, both kinds of event
	 * are dropped.
	 */
	private View.OnClickListener itemClickListener;

	public ProjectGridAdapter(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.eu, parent, false);
		final ProjectViewHolder holder = new ProjectViewHolder(root);

		// The swipe-down path passes holder.thumbnail explicitly, so the listener gets the same
		// view object it would get from a tap.
		ViewUtils.setSwipeDownListener(context, holder.thumbnail, new Runnable() {

			@Override
			public void run() {
				if (itemClickListener != null) {
					itemClickListener.onClick(holder.thumbnail);
				}
			}
		});
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (ProjectGridAdapter.this.itemClickListener != null) {
					ProjectGridAdapter.this.itemClickListener.onClick(view);
				}
			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, final int position) {

		if (holder instanceof ProjectViewHolder) {

			ProjectViewHolder projViewHolder = (ProjectViewHolder) holder;
			ProjectEntry entry = items.get(position);
			Uri uri = null;
			// Any exception while parsing is swallowed and uri stays null, so the validity check
			// below decides what to show instead of the bind failing.
			try {
				uri = Uri.parse(entry.getUri());
			} catch (Exception e) {
			}
			boolean validImage = BitmapUtils.isValidImage(context, uri, false);
			if (validImage) {
				projViewHolder.emptyView.setVisibility(View.GONE);
				// Clears the bitmap left in a reused cell before the asynchronous load starts, so
				// the previous project's image is not shown in the meantime.
				projViewHolder.thumbnail.setImageBitmap(null);
				if (ParseUtils.isBlank(entry.getUri())) {
					projViewHolder.thumbnail.setImageBitmap(null);
				} else {
					RequestManager glide = Glide.with(StoryApp.getInstance());
					RequestBuilder<Drawable> requestBuilder = glide.asDrawable().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
					requestBuilder.load(Uri.parse(entry.getUri()));
					requestBuilder.into(projViewHolder.thumbnail);
				}
			} else {
				// Cancels any Glide request still pending for this view; without it, a load from
				// an earlier binding could finish later and cover the empty state.
				Glide.with(StoryApp.getInstance()).clear(projViewHolder.thumbnail);
				projViewHolder.thumbnail.setImageBitmap(null);
				projViewHolder.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public ProjectEntry getItem(int index) {
		// Out-of-range indexes, including negative ones, return null instead of throwing.
		if (index >= 0 && index < items.size()) {
			return items.get(index);
		} else {
			return null;
		}
	}

	static class ProjectViewHolder extends BaseViewHolder {

		private CustomRoundAngleImageView thumbnail;
		private View emptyView;

		public ProjectViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.og);
			emptyView = itemView.findViewById(R.id.kt);
		}
	}
}
