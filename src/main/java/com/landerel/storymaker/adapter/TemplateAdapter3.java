/*
 * Shows template covers in a list where each cover's height follows the entry's parsed size, marks
 * entries as premium or free, and tracks one selected position whose indicator is redrawn and
 * scrolled to on change. Clicks report the entry to an ItemSelectListener and then move the
 * selection. Download progress and completion are written onto the stored entry found by equals,
 * before the row or list is refreshed. Glide loads covers on bind and clears them on recycle.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

public class TemplateAdapter3 extends BaseListAdapter<TemplateEntry> {

    private Context context;
    /**
     * Cover width in pixels: itemSize is scaled by screen density, so 100 at density 3 gives 300.
     */
    private int thumbnailWidth;
    private RecyclerView recyclerView;

    private ItemSelectListener<TemplateEntry> listener;
    /**
     * Starts at 0, so the first row shows the indicator before anything is chosen.
     */
    private int selectedPosition = 0;

    public TemplateAdapter3(Context context, RecyclerView recyclerView, int itemSize) {
        this.context = context;
        this.recyclerView = recyclerView;
        float density = context.getResources().getDisplayMetrics().density;
        thumbnailWidth = (int) (density * itemSize);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null when the size cannot be parsed; otherwise viewWidth times parsed width over
     * parsed height, so 300 with a parsed 16 by 9 size gives 533.
     */
    private Integer computeHeight(TemplateEntry entry, int viewWidth) {
        Integer viewHeight = null;
        SizeF sizeF = ParseUtils.parseSizeF(entry.getSize());
        if (sizeF != null) {
            viewHeight = (int) (viewWidth * sizeF.getWidth() / sizeF.getHeight());
        }
        return viewHeight;
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.f_, parent, false);
            return new TemplateViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.f9, parent, false);
            return new TemplateViewHolder(view);
        }
    }

    @Override
    public TemplateEntry getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void setListener(ItemSelectListener<TemplateEntry> listener) {
        this.listener = listener;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Clearing Glide's request on the recycled cover stops a load still running for the old
        // entry from landing in a reused row.
        super.onViewRecycled(holder);
        if (holder != null) {
            TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
            if (viewHolder.coverImage != null) {
                com.bumptech.glide.Glide.with(context).clear(viewHolder.coverImage);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        TemplateEntry entry = null;

        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            ViewUtils.setLayoutSize(viewHolder.placeholder, thumbnailWidth * 240 / 416, thumbnailWidth);
        } else if (getItemViewType(position) == 2) {
            entry = items.get(position);
            Integer coverHeight = computeHeight(entry, thumbnailWidth);
            if (coverHeight != null) {
                viewHolder.coverImage.setAspectRatio(coverHeight, thumbnailWidth);
                ViewUtils.setLayoutSize(viewHolder.coverImage, coverHeight, thumbnailWidth);
            }
            // Disk caching is off for covers, and when the height is unknown Integer.MIN_VALUE is
            // passed in its place.
            entry.showCoverInView(viewHolder.coverImage, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .override(coverHeight == null ? Integer.MIN_VALUE : coverHeight, thumbnailWidth));

            viewHolder.premiumBadge.setVisibility(entry.isPremium() ? View.VISIBLE : View.GONE);
            viewHolder.freeBadge.setVisibility(entry.isPremium() ? View.GONE : View.VISIBLE);
        }

        final TemplateEntry boundEntry = entry;
        // The click captures position as it was at bind time, and the listener hears of the choice
        // before the selection moves to it.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(boundEntry, position);
                }
                setSelectedPosition(position);
            }
        });
        // Only the row at selectedPosition shows the indicator; setSelectedPosition rebinds both
        // the old and new rows so this line flips both.
        viewHolder.selectedIndicator.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    public void updateProgress(TemplateEntry entry) {
        // The progress comes from the given entry and is set on the stored element equal to it;
        // the log runs even when no match is found and the index is -1.
        int progress = entry.getProgress();
        int index = items.indexOf(entry);
        if (index != -1) {
            items.get(index).setProgress(progress);
            notifyItemChanged(index);
        }
        ResourceConfigManager.log("Template notifyDownloadProgress index = " + index + " ;progress = " + progress);
    }

    public void finishDownload(TemplateEntry entry, boolean result) {
        // Resets progress and downloading and stores the result as downloaded, then redraws the
        // whole list; an unmatched entry is ignored.
        int index = items.indexOf(entry);
        if (index != -1) {
            TemplateEntry item = items.get(index);
            item.setProgress(0);
            item.setDownloading(false);
            item.setDownloaded(result);
            notifyDataSetChanged();
            ResourceConfigManager.log("Template notifyDownloadFinish result = " + result);
        }
    }

    public void setSelectedPosition(int position) {
        // Choosing the same position does nothing. Moving from 0 to 3 notifies rows 0 and 3, then
        // scrolls to 3 if a layout manager is attached.
        if (selectedPosition != position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;

            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                recyclerView.scrollToPosition(selectedPosition);
            }
        }
    }

    public void scrollToEntry(TemplateEntry templateEntry) {
        if (templateEntry == null) {
            return;
        }
        // Scrolls to the first element equal to the given entry and stops; a null or absent entry
        // leaves the list where it is.
        for (int i = 0; i < items.size(); i++) {
            TemplateEntry entry = items.get(i);
            if (templateEntry.equals(entry)) {
                if (templateEntry.equals(entry)) {
                    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                        recyclerView.scrollToPosition(i);
                    }
                }
                break;
            }
        }
    }

    public void setItems2(List<TemplateEntry> list) {
        // Replaces the contents with the given elements and rebinds everything; the selected
        // position stays as a number and does not follow its entry.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void selectEntry(TemplateEntry templateEntry) {
        if (templateEntry == null) {
            return;
        }
        // Selects only the first equal element; a null entry or no match leaves the selection
        // unchanged.
        for (int i = 0; i < items.size(); i++) {
            TemplateEntry entry = items.get(i);
            if (templateEntry.equals(entry)) {
                setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * Each view is looked up once by id, and the outer adapter reads these private fields
     * directly, as a nested class allows.
     */
    static class TemplateViewHolder extends BaseViewHolder {
        private CustomRoundAngleImageView coverImage;
        private TextView freeBadge;
        private View premiumBadge;
        private View selectedIndicator;
        private ImageView placeholder;

        public TemplateViewHolder(View rootView) {
            super(rootView);
            selectedIndicator = rootView.findViewById(R.id.ri);
            coverImage = rootView.findViewById(R.id.si);
            premiumBadge = rootView.findViewById(R.id.sm);
            freeBadge = rootView.findViewById(R.id.sk);
            placeholder = rootView.findViewById(R.id.nq);
        }
    }
}
