/*
 * Runs on the UI thread once a sticker bitmap is ready. It hands the bitmap to the activity and
 * closes the progress dialog, unless stickerLoading has already been cleared.
 */
package com.landerel.storymaker.activity;

import android.graphics.Bitmap;

class StickerLoadRunnable implements Runnable {
    final StickerLoadListener listener;
    final Bitmap bitmap;

    StickerLoadRunnable(StickerLoadListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A false flag means the progress dialog was dismissed while the load was in flight, so
        // the late bitmap is dropped.
        if (!listener.activity.stickerLoading) return;
        listener.activity.onStickerBitmapLoaded(listener.entry, bitmap);
        listener.activity.dismissDialog2();
    }
}
