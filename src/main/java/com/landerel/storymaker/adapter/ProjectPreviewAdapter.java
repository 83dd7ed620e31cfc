/*
 * Shows large previews of projects, one item per entry in the inherited items list. Once a row's
 * container has been laid out, the project's stored size is fitted into the container minus its
 * margins. The fitted size then sets both the thumbnail's aspect ratio and the ShaderView's
 * rectangle. Meanwhile Glide loads the image with loading and error placeholders. Holders are
 * never recycled, and a tap reports the bound entry to the optional ItemClickListener.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;
import com.landerel.storymaker.view.PlaceholderDrawable;
import com.landerel.storymaker.view.ShaderView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class ProjectPreviewAdapter extends BaseListAdapter<ProjectEntry> {

	private Context context;

	private ItemClickListener itemClickListener;

	public interface ItemClickListener {
		void onItemClick(ProjectEntry entry);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public ProjectPreviewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.ew, parent, false);
		final PreviewViewHolder holder = new PreviewViewHolder(root);
		// Marking the holder non-recyclable keeps it from being handed to another position, so the
		// layout callback and the image load from this binding stay with this entry's row.
		holder.setIsRecyclable(false);
		return holder;
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, final int position) {

		if (holder instanceof PreviewViewHolder) {

			final PreviewViewHolder prevViewHolder = (PreviewViewHolder) holder;
			final ProjectEntry entry = items.get(position);

			// The container's width and height are zero before layout, so the fitting waits until
			// the view has been measured.
			ViewUtils.runWhenLaidOut(prevViewHolder.container, new Runnable() {
				@Override
				public void run() {

					Size size = ParseUtils.parseSize(entry.getSize());
					AspectLayout layout = new AspectLayout(size);
					int margin = ViewUtils.dpToPx(30);
					int marginFrame = ViewUtils.dpToPx(16);

					// The available area is the container minus 30 dp on each side horizontally
					// and 16 dp at the top and bottom.
					int layoutWidth = prevViewHolder.container.getWidth() - margin * 2;
					int layoutHeight = prevViewHolder.container.getHeight() - marginFrame * 2;

					int[] sizeF = layout.fitSize(layoutWidth, layoutHeight);
					// The third argument centres the fitted width on the screen width, not the
					// container, and the fourth is a 16 dp offset. For example, a fitted width of
					// 900 on a 1080 px screen gives (1080 - 900) / 2 = 90.
					prevViewHolder.shaderView.setRectBounds(sizeF[0], sizeF[1], (ViewUtils.getScreenWidth() - sizeF[0]) / 2,
							ViewUtils.dpToPx(16));
					prevViewHolder.thumbnail.setFixedSize(true);
					prevViewHolder.thumbnail.setAspectRatio(sizeF[0], sizeF[1]);
					// This runs after layout has already happened, so a new layout pass is
					// requested for the new aspect ratio to take effect.
					prevViewHolder.thumbnail.requestLayout();
				}
			});

			if (ParseUtils.isBlank(entry.getUri())) {
				prevViewHolder.thumbnail.setImageBitmap(null);
			} else {
				RequestManager glide = Glide.with(StoryApp.getInstance());
				RequestBuilder<Drawable> requestBuilder = glide.asDrawable().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
				requestBuilder.load(Uri.parse(entry.getUri()));
				RequestBuilder<Drawable> thumbnailBuilder = requestBuilder.placeholder(new PlaceholderDrawable(false));
				thumbnailBuilder.error(new PlaceholderDrawable(true)).into(prevViewHolder.thumbnail);
			}

			prevViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(entry);
					}
				}
			});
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

	static class PreviewViewHolder extends BaseViewHolder {

		private CustomRoundAngleImageView thumbnail;
		private ImageView badge;
		private View container;
		private ShaderView shaderView;

		public PreviewViewHolder(View itemView) {
			super(itemView);

			container = itemView.findViewById(R.id.ph);
			thumbnail = itemView.findViewById(R.id.pg);
			badge = itemView.findViewById(R.id.pf);
			shaderView = itemView.findViewById(R.id.r2);
			// Gives the shader rectangle 4 dp rounded corners once per holder, since each holder
			// is created for a single position.
			shaderView.setCornerRadius(ViewUtils.dpToPx(4));
		}
	}
}
