package com.landerel.storymaker.view.frame;

import com.landerel.storymaker.model.FilterInfo;

/**
 * Runs one applyFilterAsync call on the executor that applyFilterInBackground queues it to.
 */
public final class FilterLoadTask implements Runnable {
    private final PhotoFrameView target;
    private final FilterInfo filter;
    private final boolean resetMode;

    public FilterLoadTask(PhotoFrameView target, FilterInfo filter, boolean resetMode) {
        this.target = target;
        this.filter = filter;
        this.resetMode = resetMode;
    }

    @Override
    public final void run() {
        target.applyFilterAsync(filter, resetMode);
    }
}
