/*
 * Receives the result of the Glide bitmap request started by LocalNotifier.loadImageThenShow and
 * posts the notification to the main handler, with the loaded bitmap on success or with none on
 * failure. The two runnables it posts read the context and push data back from this listener.
 */
package com.landerel.storymaker.firebase.push;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class ImageLoadListener implements RequestListener<Bitmap> {

    final Context context;
    final LocalPushData data;

    ImageLoadListener(Context context, LocalPushData parcelable) {
        this.context = context;
        this.data = parcelable;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        LocalNotifier.mainHandler.post(new ShowWithBitmapRunnable(this, bitmap));
        // Returning false leaves Glide free to also deliver the result to the request's own
        // target.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        LocalNotifier.mainHandler.post(new ShowFallbackRunnable(this));
        return false;
    }
}
