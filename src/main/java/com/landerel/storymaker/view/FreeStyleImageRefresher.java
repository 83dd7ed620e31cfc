/*
 * Runnable that calls refresh() on the FreeStyleImageView it was created with, whenever it is run.
 */
package com.landerel.storymaker.view;

public final class FreeStyleImageRefresher implements Runnable {
    private final FreeStyleImageView view;

    public FreeStyleImageRefresher(FreeStyleImageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.refresh();
    }
}
