/*
 * Shared click listener that BackgroundHolder attaches to each inflated root view; its onClick
 * calls an empty static method and nothing else.
 */
package com.landerel.storymaker.background;

import android.view.View;

// Swallows clicks on a holder's root view.
public final class NoopClickListener implements View.OnClickListener {
    public static final NoopClickListener INSTANCE = new NoopClickListener();

    private NoopClickListener() {

    }

    @Override
    public final void onClick(View view) {
        BackgroundHolder.ignoreClick(view);
    }
}
