package com.landerel.storymaker.activity;

import com.landerel.storymaker.entry.MediaItem;

import java.util.List;

/**
 * Hands the export result of the save worker to the editor on the UI thread.
 */
final class SaveResultRunnable implements Runnable {
    private final TemplateEditActivity activity;
    private final boolean success;
    private final List<MediaItem> items;
    private final String message;

    SaveResultRunnable(TemplateEditActivity activity, boolean success, List<MediaItem> items, String message) {
        this.activity = activity;
        this.success = success;
        this.items = items;
        this.message = message;
    }

    @Override
    public void run() {
        activity.onSaveResult(success, items, message);
    }
}
