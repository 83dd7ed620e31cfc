/*
 * Feeds each colour a TextColorPickerView reports to TextEditorFragment.onSpanColorChanged, with
 * no change to the value.
 */
package com.landerel.storymaker.fragment;

import com.landerel.storymaker.view.TextColorPickerView;

public final class TextColorRelay implements TextColorPickerView.OnColorChangedListener {

    private final TextEditorFragment host;

    public TextColorRelay(TextEditorFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onColorChanged(int selectedColor) {
        this.host.onSpanColorChanged(selectedColor);
    }
}
