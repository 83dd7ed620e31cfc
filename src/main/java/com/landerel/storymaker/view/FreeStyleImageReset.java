/*
 * Runnable that calls redraw() on the FreeStyleImageView it holds, whenever it is run.
 */
package com.landerel.storymaker.view;

public final class FreeStyleImageReset implements Runnable {
    private final FreeStyleImageView view;

    public FreeStyleImageReset(FreeStyleImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.redraw();
    }
}
