/*
 * Forwards a tap to GradientPickerView.ShaderAdapter.onItemClick with the shader entry and
 * position captured at construction, plus the tapped view. The position is the value stored when
 * the listener was built, not one looked up at click time.
 */
package com.landerel.storymaker.view;

import android.view.View;

import com.landerel.storymaker.model.ShaderEntry;

public final class GradientSwatchClickListener implements View.OnClickListener {
    private final GradientPickerView.ShaderAdapter adapter;
    private final ShaderEntry shader;
    private final int position;

    public GradientSwatchClickListener(GradientPickerView.ShaderAdapter adapter, ShaderEntry shader, int position) {
        this.adapter = adapter;
        this.shader = shader;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.onItemClick(this.shader, position, view);
    }
}
