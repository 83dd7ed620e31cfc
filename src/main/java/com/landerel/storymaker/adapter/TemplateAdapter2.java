/*
 * Shows template covers in a list, each loaded from a TemplateEntry, and reports taps through
 * OnTemplateClickListener. Each new holder registers a callback that waits for its container's
 * layout. The callback then sizes the cover and its shadow to the ratio in previewSize, which
 * setItems takes from the first entry. Because previewSize is read when the callback runs, every
 * card uses the ratio current at layout time, whatever its own entry's size.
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

public class TemplateAdapter2 extends BaseListAdapter<TemplateEntry> {
    private OnTemplateClickListener listener;
    private Context context;
    /**
     * Parsed by ParseUtils.parseSize; it keeps this default until setItems receives a non-empty
     * list.
     */
    private String previewSize = "360*640";

    public TemplateAdapter2(Context context) {
        this.context = context;
    }

    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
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
        if (holder instanceof TemplateCardViewHolder) {
            TemplateCardViewHolder cardViewHolder = (TemplateCardViewHolder) holder;
            TemplateEntry entry = items.get(position);
            // Covers skip the disk cache; one placeholder drawable shows while loading and a
            // second, built with true, shows on failure.
            entry.showCoverInView(cardViewHolder.cover, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(new PlaceholderDrawable(false)).error(new PlaceholderDrawable(true)));
            cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the entry captured at this bind; a rebind replaces the listener.
                        listener.onTemplateClick(entry);
                    }
                }
            });
        }
    }

    @Override
    public void setItems(List<TemplateEntry> entries) {
        super.setItems(entries);
        // Only the first entry's size is used, and an empty list keeps the previous value.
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
        TemplateCardViewHolder holder = new TemplateCardViewHolder(view);
        // Fit cover and shadow to the template's aspect ratio once the container is laid out
        ViewUtils.runWhenLaidOut(holder.container, new Runnable() {
            @Override
            public void run() {
                Size size = ParseUtils.parseSize(previewSize);
                AspectLayout layout = new AspectLayout(size);
                // The space available is the container less 30dp on each side horizontally and
                // 16dp top and bottom. At density 3, a 1080×1920 container leaves 900×1824.
                int[] fitSize = layout.fitSize(holder.container.getWidth() - ViewUtils.dpToPx(30) * 2, holder.container.getHeight() - ViewUtils.dpToPx(16) * 2);
                // The shadow's left offset centres the fitted width across the screen width, not
                // the container, and its top is the fixed 16dp margin.
                holder.shader.setRectBounds(fitSize[0], fitSize[1], (ViewUtils.getScreenWidth() - fitSize[0]) / 2, ViewUtils.dpToPx(16));

                holder.cover.setFixedSize(true);
                // The fitted width and height become the cover's aspect ratio, and requestLayout
                // lets the change apply.
                holder.cover.setAspectRatio((fitSize[0]), (fitSize[1]));
                holder.cover.requestLayout();
            }
        });

        return holder;
    }

    static class TemplateCardViewHolder extends BaseViewHolder {
        private CustomRoundAngleImageView cover;
        private ShaderView shader;
        private View container;

        public TemplateCardViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.v_);
            this.cover = (CustomRoundAngleImageView) itemView.findViewById(R.id.v9);
            this.shader = (ShaderView) itemView.findViewById(R.id.vc);
            this.shader.setCornerRadius(ViewUtils.dpToPx(4));
        }
    }

    public interface OnTemplateClickListener {

        void onTemplateClick(TemplateEntry entry);
    }
}
