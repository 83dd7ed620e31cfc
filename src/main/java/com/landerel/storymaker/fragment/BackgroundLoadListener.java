/*
 * Glide listener for one background entry's bitmap request. A ready bitmap is not applied on
 * Glide's callback but posted to the fragment's mainHandler as an ApplyBitmapRunnable.
 */
package com.landerel.storymaker.fragment;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.landerel.storymaker.entry.BackgroundEntry;

class BackgroundLoadListener implements RequestListener<Bitmap> {
    final BackgroundFragment fragment;
    final BackgroundEntry entry;
    BackgroundLoadListener(BackgroundFragment fragment, BackgroundEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        this.fragment.mainHandler.post(
                new ApplyBitmapRunnable(this, resource)
        );
        // Returning true tells Glide the resource was handled, so the request target does not
        // receive it.
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false lets Glide pass the failure on to the target; the background stays as it
        // was.
        return false;
    }
}
