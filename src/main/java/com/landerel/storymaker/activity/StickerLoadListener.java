/*
 * Connects a Glide bitmap request for one sticker back to the editor. On success it posts a
 * StickerLoadRunnable carrying the bitmap to the UI thread. On failure it shows a toast and closes
 * the sticker progress dialog, but only if the activity's stickerLoading flag is still set.
 */
package com.landerel.storymaker.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

class StickerLoadListener implements RequestListener<Bitmap> {
    final TemplateEditActivity activity;
    final StickerEntry entry;

    StickerLoadListener(TemplateEditActivity activity, StickerEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model,
                                   Target<Bitmap> target, DataSource dataSource,
                                   boolean isFirstResource) {
        activity.runOnUiThread(new StickerLoadRunnable(this, resource));
        // Returning false lets Glide continue its normal delivery to the target after this
        // listener runs.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model,
                                Target<Bitmap> target, boolean isFirstResource) {
        // If the flag is already false, the load was cancelled or the dialog was dismissed, so the
        // failure is ignored.
        if (activity.stickerLoading) {
            ViewUtils.showToast(activity, R.string.g_);
            activity.dismissDialog2();
        }
        return false;
    }
}
