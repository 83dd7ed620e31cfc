/*
 * Forwards a click on a gradient item to the adapter's onItemClicked, passing the entry and
 * position captured at construction along with the clicked view.
 */
package com.landerel.storymaker.view;

import android.view.View;

import com.landerel.storymaker.model.GradientEntry;

public final class GradientClickListener implements View.OnClickListener {
    private final GradientPickerViewBg.GradientAdapter listener;
    private final GradientEntry entry;
    private final int position;

    public GradientClickListener(GradientPickerViewBg.GradientAdapter listener, GradientEntry entry, int i) {
        this.listener = listener;
        this.entry = entry;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        listener.onItemClicked(entry, position, view);
    }
}
