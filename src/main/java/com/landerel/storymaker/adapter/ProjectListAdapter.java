/*
 * Backs the saved-projects list. It keeps its own list of entries and binds each one as a
 * thumbnail scaled to a fixed column width, with a save-time label. It also tracks a selection
 * mode in which each entry's checked flag drives a check icon. The selection helpers read or write
 * those flags; those that change them also refresh the whole list, and deleteChecked also removes
 * the checked projects from ProjectCache. Taps and long presses go to two separate listeners,
 * which the row handlers call without a null check, so both must be set before a row can be
 * touched.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.listener.IndexedListener;
import com.landerel.storymaker.resource.ProjectCache;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;
import com.landerel.storymaker.view.PlaceholderDrawable;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ProjectViewHolder> {

	private ArrayList<ProjectEntry> entries = new ArrayList<ProjectEntry>();
	private Context context;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private boolean selectionMode;
	private ItemSelectListener<ProjectEntry> clickListener;
	private IndexedListener<ProjectEntry> longClickListener;
	/**
	 * Pixel width of one column, fixed in the constructor; every thumbnail with a known size is
	 * bound at this width.
	 */
	private int columnWidth;

	public ProjectListAdapter(Context context, float columns) {
		this.context = context;

		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Takes (columns + 1) * 16 - 1 dp of spacing off the screen width and splits the rest
		// evenly. For example, 1080 px at density 3 with 2 columns gives (1080 - 47 * 3) / 2 =
		// 469.5, truncated to 469 px.
		columnWidth = (int) (((dm.widthPixels - ((columns + 1) * 16.0f - 1) * dm.density) / columns));
	}

	public void setOnItemClickListener(ItemSelectListener<ProjectEntry> listener) {
		this.clickListener = listener;
	}

	public void setOnItemLongClickListener(IndexedListener<ProjectEntry> listener) {
		this.longClickListener = listener;
	}

	/**
	 * Refills the adapter's own list instead of keeping the caller's list; it does not notify, so
	 * callers must refresh the list themselves.
	 */
	public void setEntries(List<ProjectEntry> entries) {
		this.entries.clear();
		this.entries.addAll(entries);
	}

	public void setSelectionMode(boolean selection) {
		selectionMode = selection;
		notifyDataSetChanged();
	}

	/**
	 * Checks every entry if any entry is unchecked, otherwise unchecks them all, and returns true
	 * when the entries end up checked. On an empty list checkAll stays true, so nothing changes
	 * and false is returned.
	 */
	public boolean toggleSelectAll() {
		boolean checkAll = true;
		for (final ProjectEntry entry : entries) {
			if (!entry.checked) {
				checkAll = false;
				break;
			}
		}

		for (final ProjectEntry entry : entries) {
			entry.checked = !checkAll;
		}
		notifyDataSetChanged();
		return !checkAll;
	}

	public void clearSelection() {
		selectionMode = false;
		for (final ProjectEntry entry : entries) {
			entry.checked = false;
		}
		notifyDataSetChanged();
	}

	public int getCheckedCount() {
		int count = 0;
		for (final ProjectEntry entry : entries) {
			if (entry.checked) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Ends selection mode, removes each checked entry from ProjectCache, and keeps the unchecked
	 * entries in their original order.
	 */
	public void deleteChecked() {
		selectionMode = false;
		ArrayList<ProjectEntry> newEntries = new ArrayList<ProjectEntry>();
		for (final ProjectEntry entry : entries) {
			if (entry.checked) {
				ProjectCache.getInstance().removeProject(entry);
			} else {
				newEntries.add(entry);
			}
		}
		setEntries(newEntries);
		notifyDataSetChanged();
	}

	/**
	 * Returns the internal list itself, so changes made by the caller reach the adapter without a
	 * refresh.
	 */
	public ArrayList<ProjectEntry> getEntries() {
		return entries;
	}

	/**
	 * Keeps the project's aspect ratio at the given width. For example, a 1080x1920 size at width
	 * 469 gives 469 * 1920 / 1080 = 833.8, truncated to 833. Returns null when parseSizeF yields
	 * null.
	 */
	private Integer computeThumbnailHeight(ProjectEntry entry, int width) {
		SizeF sizeF = ParseUtils.parseSizeF(entry.getSize());
		if (sizeF != null) {
			return (int) (width * sizeF.getHeight() / sizeF.getWidth());
		}
		return null;
	}

	@Override
	public void onViewRecycled(ProjectViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder != null && holder.thumbnail != null) {
			// Cancels the pending thumbnail request when a row is recycled, so an old load cannot
			// write into a reused view.
			Glide.with(context).clear(holder.thumbnail);
		}
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	@Override
	public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.fd, parent, false);
		ProjectViewHolder holder = new ProjectViewHolder(root);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ProjectViewHolder holder, final int position) {
		final ProjectEntry entry = entries.get(position);

		Integer thumbnailHeight = computeThumbnailHeight(entry, columnWidth);
		if (thumbnailHeight != null) {
			// Only when the size is known is the view forced to the column width and computed
			// height; otherwise it keeps the size it already had, which may come from an earlier
			// binding.
			holder.thumbnail.setAspectRatio(columnWidth, thumbnailHeight);
			ViewUtils.setLayoutSize(holder.thumbnail, columnWidth, thumbnailHeight);
		}

		if (ParseUtils.isBlank(entry.getUri())) {
			holder.thumbnail.setImageBitmap(null);
		} else {
			RequestBuilder<Drawable> thumbRequestBuilder;
			int resizeWidth = columnWidth;
			// Without a known size the image is loaded at its original size
			int resizeHeight = (thumbnailHeight != null ? thumbnailHeight : Integer.MIN_VALUE);
			RequestBuilder<Drawable> requestBuilder;
			RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(resizeWidth,
					resizeHeight);
			RequestManager glide = Glide.with(StoryApp.getInstance());
			requestBuilder = glide.asDrawable().apply(options);
			requestBuilder.load(Uri.parse(entry.getUri()));
			thumbRequestBuilder = requestBuilder.placeholder(new PlaceholderDrawable(false));
			thumbRequestBuilder.error(new PlaceholderDrawable(true)).into(holder.thumbnail);
		}

		// The label is hidden only when the formatted date string is blank.
		String dateStr = dateFormat.format(entry.getSaveTime());
		holder.dateText.setVisibility(ParseUtils.isBlank(dateStr) ? View.GONE : View.VISIBLE);
		holder.dateText.setText(dateStr);
		holder.checkIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
		holder.checkIcon.setImageResource(entry.checked ? R.drawable.jg : R.drawable.jf);
		// Both handlers capture the position from this binding, not a live adapter position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onItemSelected(entry, position);
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				longClickListener.onIndexedSelected(entry, position);
				return true;
			}
		});
	}

	/**
	 * Returns true for an empty list, because no unchecked entry is found.
	 */
	public boolean isAllChecked() {
		boolean checkAll = true;
		for (final ProjectEntry entry : entries) {
			if (!entry.checked) {
				checkAll = false;
				break;
			}
		}
		return checkAll;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	static class ProjectViewHolder extends RecyclerView.ViewHolder {

		private CustomRoundAngleImageView thumbnail;
		private View container;
		private ImageView checkIcon;
		private TextView dateText;

		public ProjectViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.si);
			container = itemView.findViewById(R.id.sm);
			checkIcon = itemView.findViewById(R.id.eb);
			dateText = itemView.findViewById(R.id.q1);
		}
	}
}
