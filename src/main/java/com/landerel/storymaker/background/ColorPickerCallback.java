/*
 * Adapter that forwards each color picked in a ColorPickerView to the ColorHolder it was built
 * with, through onColorChanged.
 */
package com.landerel.storymaker.background;

import com.landerel.storymaker.view.ColorPickerView;

public final class ColorPickerCallback implements ColorPickerView.OnColorSelectedListener {
    private final ColorHolder _holder;

    public ColorPickerCallback(ColorHolder holder) {
        _holder = holder;
    }

    @Override
    public final void onColorSelected(int color) {
        _holder.onColorChanged(color);
    }
}
