/*
 * Wraps a nested keyword list: the constructor finds the inner RecyclerView and gives it a layout
 * manager and its own KeywordAdapter, which the outer adapter fills on each bind.
 */
package com.landerel.storymaker.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landerel.storymaker.adapter.KeywordAdapter;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class KeywordListViewHolder extends BaseViewHolder {

    public KeywordAdapter keywordAdapter;
    public RecyclerView recyclerView;

    public KeywordListViewHolder(View rootView) {
        super(rootView);

        recyclerView = rootView.findViewById(R.id.l_);
        // Two spans laid out horizontally give two rows that scroll sideways.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        keywordAdapter = new KeywordAdapter(rootView.getContext());
        recyclerView.setAdapter(keywordAdapter);
    }

}
