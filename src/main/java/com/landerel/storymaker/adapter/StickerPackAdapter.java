/*
 * Lists sticker packs as rows, shows any non-pack item as an emoji grid row, and tracks each
 * pack's download state. A pack row holds its own StickerEntryAdapter in a 4-column grid, shown
 * once the pack is downloaded; otherwise the row shows a download button or a downloading view.
 * Download events enter through notifyDownloadStart, notifyDownloadProgress and
 * notifyDownloadFinish, which the listener from createDownloadListener calls. Each of these finds
 * the pack by id. Sticker taps, emoji keys and download requests are all reported to one
 * StickerSelectListener.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.listener.StickerSelectListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.frame.FrameViewManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Mixed list: StickerPack objects become pack rows and anything else becomes an emoji row.
     */
    private List<Object> items = new ArrayList<>();

    private StickerSelectListener entryListener;

    public StickerPackAdapter(Context context, List<Object> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * Type 1 builds the emoji row and any other type builds a pack row. The nested adapters are
     * created once per holder here and refilled on each bind, so a recycled holder reuses its
     * grid.
     */
    private RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType != 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.b8, parent, false);
            PackViewHolder holder = new PackViewHolder(view);
            // Starts empty, with no header and full images; onBindViewHolder fills it from the
            // bound pack's sticker list.
            holder.entryAdapter = new StickerEntryAdapter(context, new ArrayList<StickerEntry>(), false, false);
            // Taps inside the nested grid are routed back through a callback that holds this
            // adapter.
            holder.entryAdapter.setItemClickListener(new StickerClickCallback(this));
            holder.entryRecyclerView.setAdapter(holder.entryAdapter);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            holder.entryRecyclerView.setLayoutManager(gridLayoutManager);
            viewHolder = holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.b7, parent, false);
            SubListViewHolder holder = new SubListViewHolder(view);
            RecyclerView rv = (RecyclerView) view.findViewById(R.id.fy);
            holder.subRecyclerView = rv;

            // Every emoji row shows the same list from FrameViewManager.getEmojiList, in a
            // 7-column grid, and blank keys are dropped before they reach the listener.
            StringListAdapter subAdapter = new StringListAdapter(FrameViewManager.getEmojiList(context));
            holder.subRecyclerView.setAdapter(subAdapter);
            holder.subAdapter = subAdapter;

            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
            holder.subRecyclerView.setLayoutManager(gridLayoutManager);

            holder.subAdapter.setCallback(new ItemSelectListener<String>() {
                @Override
                public void onItemSelected(String key, int position) {
                    if (ParseUtils.isBlank(key)) {
                        return;
                    }

                    if (entryListener != null) {
                        entryListener.onStickerKeySelected(key);
                    }
                }
            });

            viewHolder = holder;
        }
        return viewHolder;
    }

    /**
     * Private and only called from the constructor, so the item list is fixed for the adapter's
     * lifetime; download updates change the StickerPack objects in place.
     */
    private void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Forwards only the entry; the position is not passed on.
     */
    public void onEntryClick(StickerEntry entry, int position) {
        if (entryListener != null) {
            entryListener.onStickerSelected(entry);
        }
    }

    public void setEntryListener(StickerSelectListener listener) {
        this.entryListener = listener;
    }

    /**
     * Finds the pack with items.indexOf on a new StickerPack built from packId, which relies on
     * StickerPack equality matching that id. An unknown id changes nothing but is still logged.
     * Progress is reset to 0 so a restarted download begins from zero.
     */
    public void notifyDownloadStart(String packId) {
        int index = items.indexOf(new StickerPack(packId));
        if (index != -1) {
            StickerPack pack = (StickerPack) items.get(index);
            pack.setProgress(0);
            pack.setDownloading(true);
            notifyItemChanged(index);
        }
        ResourceConfigManager.log("fragment notifyDownloadProgress indexOf = " + index);
    }

    /**
     * Stores the progress value and rebinds that one row.
     */
    public void notifyDownloadProgress(String packId, int progress) {
        int index = items.indexOf(new StickerPack(packId));
        if (index != -1) {
            StickerPack pack = (StickerPack) items.get(index);
            pack.setProgress(progress);
            notifyItemChanged(index);
        }
        ResourceConfigManager.log("fragment notifyDownloadProgress indexOf = " + index + " ;progress = " + progress);
    }

    /**
     * Clears the downloading flag in both outcomes. Success marks the pack downloaded so its
     * sticker grid appears; failure shows a toast and the row falls back to the download button.
     * The whole list is rebound here, unlike the single-row updates for start and progress.
     */
    public void notifyDownloadFinish(String packId, boolean success) {
        int index = items.indexOf(new StickerPack(packId));
        if (index != -1) {
            StickerPack pack = (StickerPack) items.get(index);
            pack.setDownloading(false);
            if (success) {
                pack.setPackDownloaded(true);
            } else {
                ViewUtils.showToast(context, R.string.bz);
            }
            notifyDataSetChanged();
        }
        ResourceConfigManager.log("fragment notifyDownloadFinish indexOf = " + index + " ;success = " + success);
    }

    /**
     * Maps onItemSelected to start, onItemProgress to progress and onItemResult to finish. All
     * three are keyed by getPackUniqueName.
     */
    public GenericItemListener<StickerPack> createDownloadListener() {
        return new GenericItemListener<StickerPack>() {
            @Override
            public void onItemProgress(StickerPack pack) {
                notifyDownloadProgress(pack.getPackUniqueName(), pack.getProgress());
            }

            @Override
            public void onItemResult(StickerPack pack, boolean success, String detail) {
                notifyDownloadFinish(pack.getPackUniqueName(), success);
            }

            @Override
            public void onItemSelected(StickerPack pack) {
                notifyDownloadStart(pack.getPackUniqueName());
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 2 for a StickerPack and 1 for anything else, matching the branch in
     * createViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof StickerPack) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
                                 int position) {
        // Only pack rows need binding; the emoji row's content is set when its holder is created.
        if (2 == getItemViewType(position)) {
            final StickerPack pack = (StickerPack) items.get(position);
            PackViewHolder holder = (PackViewHolder) viewHolder;
            if (pack.isPackDownloaded()) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadingView.setVisibility(View.GONE);
                holder.entryRecyclerView.setVisibility(View.VISIBLE);
                // Refills the recycled holder's nested adapter with this pack's stickers and
                // redraws the whole grid.
                holder.entryAdapter.setEntries(pack.getStickerList());
                holder.entryAdapter.notifyDataSetChanged();
            } else {
                holder.entryRecyclerView.setVisibility(View.GONE);
                if (pack.isDownloading()) {
                    holder.downloadingView.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                } else {
                    holder.downloadingView.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
            }

            // The click handler is rebuilt on each bind around this pack. The visibility check
            // ignores clicks once the button is hidden, for example after a download starts and
            // the row is rebound.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entryListener != null && ViewUtils.isVisible(holder.downloadButton)) {
                        entryListener.onStickerPackSelected(pack);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        return createViewHolder(viewType, parent);
    }

    public static class PackViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView entryRecyclerView;
        public View downloadingView;
        public View downloadButton;
        public StickerEntryAdapter entryAdapter;

        public PackViewHolder(View itemView) {
            super(itemView);
            entryRecyclerView = (RecyclerView) itemView.findViewById(R.id.g5);
            downloadingView = itemView.findViewById(R.id.fz);
            downloadButton = itemView.findViewById(R.id.g2);
        }
    }

    /**
     * Its fields are assigned in createViewHolder rather than in the constructor.
     */
    public static class SubListViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView subRecyclerView;
        public StringListAdapter subAdapter;

        public SubListViewHolder(View itemView) {
            super(itemView);
        }
    }
}
