/*
 * Shows a strip of sticker categories that mixes StickerPack cover rows with StringListHolder
 * title rows, with one selected index that toggles a selection mark. The row kind comes from the
 * item's class in getItemViewType, which picks the layout in onCreateViewHolder and the branch in
 * onBindViewHolder. Selection changes arrive three ways. setSelectedPosition handles programmatic
 * moves and scrolls but calls no listener. selectItem and selectPack report the new index to the
 * StickerPackListener, with the pack on the pack path, before moving the mark. setItems copies the
 * list without notifying.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.entry.StringListHolder;
import com.landerel.storymaker.listener.StickerPackListener;
import com.landerel.storymaker.view.CirclePointView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private RecyclerView recyclerView;

    private StickerPackListener entryListener;

    private List<Object> items = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows the mark before any selection call.
     */
    private int selectedPosition = 0;

    public StickerCategoryAdapter(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Unlike selectItem and selectPack, this does not call the listener. It rebinds the old and
     * new rows and smooth-scrolls to the new one, without a range check, so callers pass a
     * position within the list.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            final int prevPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(prevPosition);
            notifyItemChanged(selectedPosition);
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                recyclerView.smoothScrollToPosition(selectedPosition);
            }
        }
    }

    /**
     * Ignores a repeat of the current index. The listener is told first, then the previous and new
     * rows are rebound to move the mark. The view argument is not used.
     */
    public void selectItem(int position, View view) {
        if (selectedPosition != position) {
            if (entryListener != null) {
                entryListener.onStickerPackIndex(position);
            }
            final int prevPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(prevPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Same flow as selectItem, but it reports through onStickerPackIndexChanged with the pack, and
     * no scrolling happens on this path.
     */
    public void selectPack(int position, StickerPack pack, View view) {
        if (selectedPosition != position) {
            if (entryListener != null) {
                entryListener.onStickerPackIndexChanged(position, pack);
            }
            final int prevPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(prevPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    public void setItemSelectionListener(StickerPackListener entryListener) {
        this.entryListener = entryListener;
    }

    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 100 for a StickerPack, 101 for a StringListHolder and 0 for any other object.
     * onCreateViewHolder gives type 0 the pack layout, and onBindViewHolder has no branch for it.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof StickerPack) {
            return 100;
        } else if (items.get(position) instanceof StringListHolder) {
            return 101;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (101 == getItemViewType(position)) {
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            final StringListHolder listHolder = (StringListHolder) items.get(position);

            // Only the first element of the holder is shown, cast to CharSequence. An empty holder
            // sets empty text rather than leaving the recycled holder's old title.
            if (listHolder.getItems().size() > 0) {
                holder.titleView.setText((CharSequence) listHolder.getItems().get(0));
            } else {
                holder.titleView.setText("");
            }

            if (selectedPosition == position) {
                holder.selectionMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectionMark.setVisibility(View.GONE);
            }

            // Listeners are rebuilt on every bind, so each holder carries the position it
            // currently shows.
            holder.itemView.setOnClickListener(new ItemClickListener(this, position));
        } else if (100 == getItemViewType(position)) {
            PackViewHolder holder = (PackViewHolder) viewHolder;
            final StickerPack pack = (StickerPack) items.get(position);
            pack.showCoverInView(holder.iconView);
            holder.itemView.setOnClickListener(new StickerPackClickListener(this, position, pack));

            if (pack.isPackPremium()) {
                holder.premiumBadge.setVisibility(View.VISIBLE);
            } else {
                holder.premiumBadge.setVisibility(View.GONE);
            }

            if (selectedPosition == position) {
                holder.selectionMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectionMark.setVisibility(View.GONE);
            }

            // The update dot shows while the pack is flagged as updated and not yet shown. Premium
            // packs get the highlight colour and others the reset colour, set on each bind because
            // the view is recycled.
            if (pack.isPackUpdateAndNoShow()) {
                holder.updateIndicator.setVisibility(View.VISIBLE);
                if (pack.isPackPremium()) {
                    holder.updateIndicator.setHighlightColor();
                } else {
                    holder.updateIndicator.resetColor();
                }
            } else {
                holder.updateIndicator.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Only type 101 gets the title layout; both 100 and 0 fall through to the pack layout.
        if (101 == i) {
            viewHolder = new TitleViewHolder(inflater.inflate(R.layout.b5, parent, false));
        } else {
            viewHolder = new PackViewHolder(inflater.inflate(R.layout.b6, parent, false));
        }
        return viewHolder;
    }

    static class PackViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        CirclePointView updateIndicator;
        ImageView premiumBadge;
        View selectionMark;
        View divider;

        PackViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.dx);
            updateIndicator = (CirclePointView) itemView.findViewById(R.id.eq);
            premiumBadge = (ImageView) itemView.findViewById(R.id.l1);
            divider = itemView.findViewById(R.id.kx);
            selectionMark = itemView.findViewById(R.id.ko);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider;
        View selectionMark;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.um);
            divider = itemView.findViewById(R.id.kx);
            selectionMark = itemView.findViewById(R.id.ko);
        }
    }

}
