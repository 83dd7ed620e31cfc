/*
 * Wraps a view so that its layout height and width can be changed through plain setters, each of
 * which writes the layout params and requests a new layout. @Keep stops code shrinking from
 * removing or renaming either setter.
 */
package com.landerel.storymaker.view.anim;

import android.view.View;

import androidx.annotation.Keep;

public class AnimatorViewWrapper {
    private View view;

    public AnimatorViewWrapper(View view) {
        this.view = view;
    }

    @Keep
    public void setHeight(int i) {
        this.view.getLayoutParams().height = i;
        this.view.requestLayout();
    }

    @Keep
    public void setWidth(int i) {
        this.view.getLayoutParams().width = i;
        this.view.requestLayout();
    }
}
