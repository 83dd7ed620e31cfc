/*
 * Relays the gradient chosen in a GradientPickerView to TextEditorFragment.setShader. The
 * ShaderEntry is passed straight through, so the fragment decides how to apply it.
 */
package com.landerel.storymaker.fragment;

import com.landerel.storymaker.model.ShaderEntry;
import com.landerel.storymaker.view.GradientPickerView;

public final class GradientPickerListener implements GradientPickerView.ShaderSelectListener {

    private final TextEditorFragment hostFragment;

    public GradientPickerListener(TextEditorFragment owner) {
        this.hostFragment = owner;
    }

    @Override
    public final void onShaderSelected(ShaderEntry chosen) {
        this.hostFragment.setShader(chosen);
    }
}
