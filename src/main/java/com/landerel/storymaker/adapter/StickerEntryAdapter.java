/*
 * Shows the stickers of one list, where each entry's getType decides whether its row is a text
 * label (1) or a sticker image (2). All rows are inflated from one layout whose parts are shown or
 * hidden on each bind. With hasHeader set, row 0 shows only the header view, so the entry at index
 * 0 sits under the header and is not drawn. Image rows get a StickerClickListener built with the
 * entry and position, and onEntryClick forwards an entry and position to the ItemSelectListener.
 * Glide loads are cleared when a holder is recycled.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.resource.MaterialCache;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class StickerEntryAdapter extends RecyclerView.Adapter<StickerEntryAdapter.StickerViewHolder> {
    private Context context;

    private ArrayList<StickerEntry> entries = new ArrayList<>();
    private boolean hasHeader = false;
    /**
     * When true, image rows load the entry's thumbnail instead of the full image.
     */
    private boolean useThumbnails = false;
    private ItemSelectListener<StickerEntry> clickListener;

    public StickerEntryAdapter(Context context, List<StickerEntry> items, boolean hasHeader, boolean useThumbnails) {
        this.hasHeader = hasHeader;
        this.useThumbnails = useThumbnails;
        this.context = context;
        setEntries(items);
    }

    public void setItemClickListener(ItemSelectListener<StickerEntry> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Cancels the holder's pending Glide load on recycle, so a slow load for its old row cannot
     * land in the view after it is rebound to another row.
     */
    @Override
    public void onViewRecycled(StickerViewHolder holder) {
        super.onViewRecycled(holder);
        if (null != holder && null != holder.imageView) {
            Glide.with(StoryApp.getInstance()).clear(holder.imageView);
        }
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // The header row hides every other part. Each branch sets visibility explicitly because
        // one holder can be reused for header, label and image rows.
        if (hasHeader && 0 == position) {
            holder.imageView.setVisibility(View.GONE);
            holder.premiumBadge.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
            final int type = getItemViewType(position);
            // Label rows show the pack label translated through MaterialCache with the pack's
            // unique name, and they take no clicks.
            if (1 == type) {
                holder.imageView.setVisibility(View.GONE);
                holder.premiumBadge.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                if (position < entries.size()) {
                    final StickerEntry entry = entries.get(position);
                    String packLabel = MaterialCache.getInstance().translate(entry.getPackLabel(), entry.getPackUniqueName());
                    holder.textView.setText(packLabel);
                }
                holder.itemView.setOnClickListener(null);
            } else if (2 == type) {
                // The premium badge is only reset when the position is inside the list; the image
                // choice follows useThumbnails.
                holder.imageView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.GONE);
                if (position < entries.size()) {
                    final StickerEntry entry = entries.get(position);
                    if (useThumbnails) {
                        entry.showThumbInImageView(holder.imageView);
                    } else {
                        entry.showInImageView(holder.imageView);
                    }
                    if (entry.isStickerPremium()) {
                        holder.premiumBadge.setVisibility(View.VISIBLE);
                    } else {
                        holder.premiumBadge.setVisibility(View.GONE);
                    }
                    holder.itemView.setOnClickListener(new StickerClickListener(this, entry, position));
                } else {
                    holder.itemView.setOnClickListener(null);
                }
            }
        }
    }

    public void onEntryClick(StickerEntry entry, int position, View view) {
        if (clickListener != null) {
            clickListener.onItemSelected(entry, position);
        }
    }

    /**
     * Copies items into the adapter's list without notifying; StickerPackAdapter calls
     * notifyDataSetChanged itself right after setEntries.
     */
    public void setEntries(List<StickerEntry> items) {
        this.entries.clear();
        this.entries.addAll(items);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Returns the entry's own type; a position past the list falls back to 1, the label type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < entries.size()) {
            return entries.get(position).getType();
        } else {
            return 1;
        }
    }

    /**
     * One layout serves every type, and onBindViewHolder picks which parts are visible.
     */
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.b9, parent, false);
        return new StickerViewHolder(itemView);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        View premiumBadge;
        View headerView;

        StickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.km);
            textView = (TextView) itemView.findViewById(R.id.u2);
            premiumBadge = itemView.findViewById(R.id.l1);
            headerView = itemView.findViewById(R.id.v3);
        }
    }

}
