/*
 * Shows a fixed number of template page thumbnails whose bitmaps come from
 * TemplateEditActivity.getBitmapAt at bind time, so rebinding a row shows the activity's current
 * bitmap for that index. The count is set once in the constructor and nothing here changes it.
 * Each thumbnail reports both a tap and a swipe-down gesture to one shared View.OnClickListener,
 * passing the thumbnail view rather than a position.
 */
package com.landerel.storymaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class TemplateThumbAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private TemplateEditActivity activity;
    private View.OnClickListener clickListener;
    private int itemCount;

    public TemplateThumbAdapter(TemplateEditActivity activity, int itemCount) {
        this.activity = activity;
        this.itemCount = itemCount;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        // onCreateViewHolder always creates a ThumbViewHolder, so every row takes this branch.
        if (baseViewHolder instanceof ThumbViewHolder) {
            ((ThumbViewHolder) baseViewHolder).thumbnailView.setImageBitmap(activity.getBitmapAt(position));
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.eu, parent, false);
        final ThumbViewHolder holder = new ThumbViewHolder(view);
        // Both handlers read clickListener when the event happens, so a listener set after holders
        // exist still receives events; with none set, events are dropped.
        ViewUtils.setSwipeDownListener(activity, holder.thumbnailView, new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onClick(holder.thumbnailView);
                }
            }
        });
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return holder;
    }

    static class ThumbViewHolder extends BaseViewHolder {
        private CustomRoundAngleImageView thumbnailView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (CustomRoundAngleImageView) itemView.findViewById(R.id.og);
        }
    }

}
