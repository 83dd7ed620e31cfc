/*
 * Captures the target image view, the filtered bitmap, its filter and the userFilter flag when
 * built. When the Runnable is run on whatever thread it was posted to, all four reach
 * setFilteredBitmap together in one call.
 */
package com.landerel.storymaker.view;

import android.graphics.Bitmap;

import com.landerel.storymaker.model.FilterInfo;

/**
 * Hands a bitmap filtered off the UI thread back to its FreeStyleImageView.
 */
public final class FilterApplyTask implements Runnable {
    private final FreeStyleImageView view;
    private final Bitmap bitmap;
    private final FilterInfo filterInfo;
    private final boolean userFilter;

    public FilterApplyTask(FreeStyleImageView view, Bitmap bitmap, FilterInfo filterInfo, boolean userFilter) {
        this.view = view;
        this.bitmap = bitmap;
        this.filterInfo = filterInfo;
        this.userFilter = userFilter;
    }

    @Override
    public final void run() {
        view.setFilteredBitmap(bitmap, filterInfo, userFilter);
    }
}
