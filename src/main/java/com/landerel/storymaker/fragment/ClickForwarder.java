/*
 * Passes every click on the views it is attached to into TemplateEditFragment.onClick, together
 * with the clicked view.
 */
package com.landerel.storymaker.fragment;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {

    private final TemplateEditFragment fragment;

    public ClickForwarder(TemplateEditFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.onClick(v);
    }
}
