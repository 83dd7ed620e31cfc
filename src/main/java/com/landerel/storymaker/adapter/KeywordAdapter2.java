/*
 * Puts one extra full-width row in front of the grid that TemplateGridAdapter builds. Position 0
 * gets view type 10 and a KeywordListViewHolder whose inner adapter receives the keyword list and
 * listener. Every later position is shifted down by one and handed to the superclass.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.adapter.holder.KeywordListViewHolder;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.KeywordEntry;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter2 extends TemplateGridAdapter {

    private List<KeywordEntry> keywords = new ArrayList<>();
    private ItemSelectListener<KeywordEntry> listener;

    public KeywordAdapter2(Context context, float viewWidth) {
        super(context, viewWidth);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Position 0 is the header; with the superclass holding 5 items the count is 6, and
        // position 3 binds superclass item 2.
        if (getItemViewType(position) == 10) {
            KeywordListViewHolder viewHolder = (KeywordListViewHolder) holder;
            viewHolder.keywordAdapter.setKeywords(keywords);
            viewHolder.keywordAdapter.setKeywordCallback(listener);
        } else {
            super.onBindViewHolder(holder, position - 1);
        }
    }

    public void setListener(ItemSelectListener<KeywordEntry> listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Making position 0 full span stretches the header across every column of the staggered
        // grid instead of leaving it in one.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (holder.getLayoutPosition() == 0) {
                sglp.setFullSpan(true);
            }
        }
    }

    public void setKeywords(List<KeywordEntry> list) {
        // Copies into the adapter's own list without notifying, so the header shows new keywords
        // only when position 0 is next bound.
        keywords.clear();
        keywords.addAll(list);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 10;
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10) {
            View view = LayoutInflater.from(context).inflate(R.layout.fc, parent, false);
            return new KeywordListViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

}
