/*
 * Runnable that passes its FreeStyleImageView to the static FreeStyleImageView.relayoutView when
 * run.
 */
package com.landerel.storymaker.view;

public final class FreeStyleImageUpdater implements Runnable {
    private final FreeStyleImageView view;

    public FreeStyleImageUpdater(FreeStyleImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        FreeStyleImageView.relayoutView(this.view);
    }
}
