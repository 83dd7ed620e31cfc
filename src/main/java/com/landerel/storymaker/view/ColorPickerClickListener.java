/*
 * Forwards a tap on a colour swatch to the ColorPickerView adapter's onItemClicked, passing the
 * colour this listener was built with and the tapped view.
 */
package com.landerel.storymaker.view;

import android.view.View;

public final class ColorPickerClickListener implements View.OnClickListener {
    private final com.landerel.storymaker.view.ColorPickerView.ColorAdapter adapter;
    private final Integer color;

    public ColorPickerClickListener(com.landerel.storymaker.view.ColorPickerView.ColorAdapter adapter, Integer color) {
        this.adapter = adapter;
        this.color = color;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.onItemClicked(this.color, v);
    }
}
