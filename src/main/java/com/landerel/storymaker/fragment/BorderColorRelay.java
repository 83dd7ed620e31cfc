/*
 * Connects a colour picker to TextEditorFragment: every colour the picker reports goes unchanged
 * to onBorderColorChanged.
 */
package com.landerel.storymaker.fragment;

import com.landerel.storymaker.view.TextColorPickerView;

public final class BorderColorRelay implements TextColorPickerView.OnColorChangedListener {

    private final TextEditorFragment host;

    public BorderColorRelay(TextEditorFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onColorChanged(int selectedColor) {
        this.host.onBorderColorChanged(selectedColor);
    }
}
