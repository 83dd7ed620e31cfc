/*
 * Bridges a TextColorPickerView to its TextEditorFragment, handing each reported colour as is to
 * onTextColorChanged.
 */
package com.landerel.storymaker.fragment;

import com.landerel.storymaker.view.TextColorPickerView;

public final class FontColorRelay implements TextColorPickerView.OnColorChangedListener {

    private final TextEditorFragment host;

    public FontColorRelay(TextEditorFragment fragment) {
        this.host = fragment;
    }

    @Override
    public final void onColorChanged(int selectedColor) {
        this.host.onTextColorChanged(selectedColor);
    }
}
