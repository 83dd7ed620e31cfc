/*
 * Defers placing a free-style image until it runs: it then hands the stored context, view, size
 * and scale to FrameContainerLayout.placeImage and refreshes the view afterwards, so the refresh
 * always draws the placement just made.
 */
package com.landerel.storymaker.view.frame;

import android.content.Context;

import com.landerel.storymaker.view.FreeStyleImageView;

/**
 * Places a newly added free-style image once it is on the view's message queue.
 */
public final class ImageLayoutTask implements Runnable {
    private final Context context;
    private final FreeStyleImageView view;
    private final int width;
    private final int height;
    private final float scale;

    public ImageLayoutTask(Context context, FreeStyleImageView view, int width, int height, float scale) {
        this.context = context;
        this.view = view;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    @Override
    public final void run() {
        FrameContainerLayout.placeImage(context, view, width, height, scale);
        view.refresh();
    }
}
