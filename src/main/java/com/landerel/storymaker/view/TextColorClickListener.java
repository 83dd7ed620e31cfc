/*
 * Forwards a click on a color item to the adapter's onItemClicked, passing the color captured at
 * construction and the clicked view.
 */
package com.landerel.storymaker.view;

import android.view.View;

public final class TextColorClickListener implements View.OnClickListener {
    private final TextColorPickerView.ColorAdapter listener;
    private final Integer color;

    public TextColorClickListener(TextColorPickerView.ColorAdapter colorAdapter, Integer num) {
        this.listener = colorAdapter;
        this.color = num;
    }

    @Override
    public final void onClick(View view) {
        listener.onItemClicked(color, view);
    }
}
