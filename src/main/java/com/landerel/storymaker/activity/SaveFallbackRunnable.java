package com.landerel.storymaker.activity;

import com.landerel.storymaker.entry.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a failed save of the given pages to the editor on the UI thread.
 */
final class SaveFallbackRunnable implements Runnable {
    private final TemplateEditActivity activity;
    private final List pages;

    SaveFallbackRunnable(TemplateEditActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public void run() {
        activity.onSaveResult(false, new ArrayList<MediaItem>(), "save failed for " + pages.size() + " pages");
    }
}
