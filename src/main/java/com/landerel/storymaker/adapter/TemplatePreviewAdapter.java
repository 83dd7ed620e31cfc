/*
 * Shows template cover previews in a list, each loaded from a TemplateEntry, and reports taps
 * through OnPreviewClickListener. Each new holder registers a callback that waits for its
 * container's layout. The callback then fits the cover to the ratio in previewSize, which setItems
 * takes from the first entry. Unlike TemplateAdapter2, the cover fills the whole container and the
 * shadow gets no bounds.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;
import com.landerel.storymaker.view.PlaceholderDrawable;
import com.landerel.storymaker.view.ShaderView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

public class TemplatePreviewAdapter extends BaseListAdapter<TemplateEntry> {

    private Context context;
    private OnPreviewClickListener listener;
    /**
     * Keeps this default until setItems gets a non-empty list.
     */
    private String previewSize = "360*640";

    public TemplatePreviewAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TemplateEntry getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof TemplatePreviewViewHolder) {
            TemplatePreviewViewHolder cardViewHolder = (TemplatePreviewViewHolder) holder;
            TemplateEntry item = items.get(position);
            // Covers skip the disk cache; one placeholder drawable shows while loading and a
            // second, built with true, shows on failure.
            item.showCoverInView(cardViewHolder.cover, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(new PlaceholderDrawable(false)).error(new PlaceholderDrawable(true)));
            cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the entry captured at this bind; rebinding swaps the listener.
                        listener.onTemplateClick(item);
                    }
                }
            });
        }
    }

    @Override
    public void setItems(List<TemplateEntry> entries) {
        super.setItems(entries);
        // Only the first entry's size is used for every card.
        if (entries.size() > 0) {
            previewSize = entries.get(0).getSize();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.g8, parent, false);
        TemplatePreviewViewHolder holder = new TemplatePreviewViewHolder(view);
        //提供 size
        ViewUtils.runWhenLaidOut(holder.container, new Runnable() {
            @Override
            public void run() {
                // Read when the callback runs, not when the holder was made, so a setItems call
                // before layout still applies, while holders laid out earlier keep the old ratio.
                Size size = ParseUtils.parseSize(previewSize);
                AspectLayout layout = new AspectLayout(size);
                // The whole container is the space available, with no margins subtracted.
                int[] fitSize = layout.fitSize(holder.container.getWidth(), holder.container.getHeight());
                holder.cover.setFixedSize(true);
                // The fitted width and height become the cover's aspect ratio, and requestLayout
                // applies it.
                holder.cover.setAspectRatio((fitSize[0]), (fitSize[1]));
                holder.cover.requestLayout();
            }
        });
        return holder;
    }

    static class TemplatePreviewViewHolder extends BaseViewHolder {
        private CustomRoundAngleImageView cover;
        private ShaderView shader;
        private View container;

        public TemplatePreviewViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.v_);
            this.cover = (CustomRoundAngleImageView) itemView.findViewById(R.id.v9);
            this.shader = (ShaderView) itemView.findViewById(R.id.vc);
            // The shadow gets a 4dp corner radius but no bounds in this adapter.
            this.shader.setCornerRadius(ViewUtils.dpToPx(4));
        }
    }

    public interface OnPreviewClickListener {
        void onTemplateClick(TemplateEntry entry);
    }
}
