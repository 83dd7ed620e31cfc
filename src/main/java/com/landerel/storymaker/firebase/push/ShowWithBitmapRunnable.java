/*
 * Posted by ImageLoadListener once the cover has loaded. On the main thread it shows the
 * notification with that bitmap as the large icon, using the listener's context and push data.
 */
package com.landerel.storymaker.firebase.push;

import android.graphics.Bitmap;

class ShowWithBitmapRunnable implements Runnable {
    final Bitmap bitmap;
    final ImageLoadListener owner;

    ShowWithBitmapRunnable(ImageLoadListener listener, Bitmap data) {
        this.owner = listener;
        this.bitmap = data;
    }

    @Override
    public void run() {
        LocalNotifier.showNotification(owner.context, owner.data, bitmap);
    }
}
