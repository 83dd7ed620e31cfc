/*
 * Adapts a TextColorPickerView callback to its TextEditorFragment, passing each picked colour
 * unchanged to onBackgroundColorChanged.
 */
package com.landerel.storymaker.fragment;

import com.landerel.storymaker.view.TextColorPickerView;

public final class BackgroundColorRelay implements TextColorPickerView.OnColorChangedListener {

    private final TextEditorFragment host;

    public BackgroundColorRelay(TextEditorFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onColorChanged(int selectedColor) {
        this.host.onBackgroundColorChanged(selectedColor);
    }
}
