/*
 * Wraps a call to applyFilterOnAttach on a FreeStyleImageView as a Runnable, keeping the filter
 * and animate flag until run, so whatever runs it decides when the filter is applied.
 */
package com.landerel.storymaker.view;

import com.landerel.storymaker.model.FilterInfo;

public final class FreeStyleFilterApplier implements Runnable {
    private final FreeStyleImageView view;
    private final FilterInfo filterInfo;
    private final boolean animate;

    public FreeStyleFilterApplier(FreeStyleImageView frameImageView, FilterInfo filterInfo, boolean animate) {
        this.view = frameImageView;
        this.filterInfo = filterInfo;
        this.animate = animate;
    }

    @Override
    public final void run() {
        this.view.applyFilterOnAttach(this.filterInfo, this.animate);
    }
}
