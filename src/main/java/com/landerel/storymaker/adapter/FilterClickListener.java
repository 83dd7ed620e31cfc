/*
 * Click handler for a filter row that passes the FilterAdapter, position and FilterInfo stored at
 * construction, plus the clicked view, to onFilterClick.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.model.FilterInfo;

public final class FilterClickListener implements View.OnClickListener {

    private final FilterAdapter listener;

    /**
     * Fixed when the listener is built, so a later shift in the list is not reflected.
     */
    private final int position;

    private final FilterInfo filter;

    public FilterClickListener(FilterAdapter listener, int position, FilterInfo filter) {
        this.listener = listener;
        this.position = position;
        this.filter = filter;
    }

    @Override
    public final void onClick(View view) {
        listener.onFilterClick(position, filter, view);
    }

}
