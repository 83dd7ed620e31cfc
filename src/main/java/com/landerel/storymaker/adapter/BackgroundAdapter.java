/*
 * Shows a RecyclerView list that mixes pack header rows and background thumbnails, all read from
 * BackgroundEntry objects and built from one item layout. getItemViewType takes each row's type
 * from its entry. onBindViewHolder then shows either the translated pack label or the thumbnail
 * with its premium badge. Thumbnail rows get a BackgroundClickListener holding this adapter, the
 * position and the entry, and onItemClick passes clicks on to the OnBackgroundClickListener when
 * one is set.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.resource.MaterialCache;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    private Context context;
    /**
     * The adapter's own copy of the caller's entries; header and background rows share this one
     * sequence of positions.
     */
    private ArrayList<BackgroundEntry> backgrounds = new ArrayList<>();
    private OnBackgroundClickListener listener;

    public BackgroundAdapter(Context context, List<BackgroundEntry> initial) {
        this.context = context;
        setBackgrounds(initial);
    }

    /**
     * Does nothing when no listener is set; the view argument is not passed on.
     */
    public void onItemClick(int position, BackgroundEntry entry, View view){
        if(listener != null){
            listener.onBackgroundClick(position,entry);
        }
    }
    @Override
    public void onViewRecycled(BackgroundViewHolder holder) {
        super.onViewRecycled(holder);
        //清空以免错乱
        if (holder == null || holder.thumb == null) {
            return;
        }
        // Cancels any load still targeting this thumbnail so a reused holder cannot receive an
        // earlier row's image; Glide is tied to the application instance here.
        com.bumptech.glide.Glide.with(StoryApp.getInstance()).clear(holder.thumb);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // The container is hidden on every bind, whatever the row type.
        holder.container.setVisibility(View.GONE);
        int type = getItemViewType(position);
        if (type == 1) {
            //分组
            holder.thumb.setVisibility(View.GONE);
            holder.premiumBadge.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            if (position < backgrounds.size()) {
                BackgroundEntry entry = backgrounds.get(position);
                String name = MaterialCache.getInstance().translate(entry.getPackLabel(),entry.getPackUniqueName());
                holder.label.setText(name);
            }
            // Header rows are not clickable; clearing also drops a listener left by a background
            // row that used this holder before.
            holder.itemView.setOnClickListener(null);
        } else if (type == 2) {
            //背景
            holder.thumb.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
            if (position < backgrounds.size()) {
                BackgroundEntry entry = backgrounds.get(position);
                entry.showThumbInImageView(holder.thumb);
                // Set both ways because a recycled holder may come from a premium row.
                holder.premiumBadge.setVisibility(entry.isBackgroundPremium() ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new BackgroundClickListener(this, position, entry));
            } else {
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Does not notify the RecyclerView, so a caller replacing data on an attached adapter must
     * notify it; a null list throws from addAll.
     */
    public void setBackgrounds(List<BackgroundEntry> backgrounds) {
        this.backgrounds.clear();
        this.backgrounds.addAll(backgrounds);
    }

    @Override
    public int getItemCount() {
        return this.backgrounds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to 1, the header type.
        int type = 1;
        if (position < backgrounds.size()) {
            type = backgrounds.get(position).getType();
        }
        return type;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View view = layoutInflater.inflate(R.layout.ey, parent, false);
        return new BackgroundViewHolder(view);

    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView label;
        View premiumBadge;
        View container;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.km);
            label = (TextView) itemView.findViewById(R.id.u2);
            premiumBadge = itemView.findViewById(R.id.l1);
            container = itemView.findViewById(R.id.v3);
        }
    }

    public interface OnBackgroundClickListener {
        void onBackgroundClick(int position, BackgroundEntry entry);
    }

}
