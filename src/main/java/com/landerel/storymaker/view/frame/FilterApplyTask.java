/*
 * Stores the frame view, filter, reset flag and result bitmap in final fields when built. When run
 * on whatever thread it is posted to, it passes them to applyFilterWithBitmap in one call,
 * unchanged since posting.
 */
package com.landerel.storymaker.view.frame;

import android.graphics.Bitmap;

import com.landerel.storymaker.model.FilterInfo;

/**
 * Hands a bitmap filtered off the UI thread back to its PhotoFrameView.
 */
public final class FilterApplyTask implements Runnable {
    private final PhotoFrameView view;
    private final FilterInfo filterInfo;
    private final boolean reset;
    private final Bitmap bitmap;

    public FilterApplyTask(PhotoFrameView view, FilterInfo filterInfo, boolean reset, Bitmap bitmap) {
        this.view = view;
        this.filterInfo = filterInfo;
        this.reset = reset;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        view.applyFilterWithBitmap(filterInfo, reset, bitmap);
    }
}
