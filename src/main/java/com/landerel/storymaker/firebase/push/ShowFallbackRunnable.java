/*
 * Posted by ImageLoadListener when the cover load fails; it shows the notification from the
 * listener's context and data without a large icon.
 */
package com.landerel.storymaker.firebase.push;

class ShowFallbackRunnable implements Runnable {
    final ImageLoadListener owner;

    ShowFallbackRunnable(ImageLoadListener loadListener) {
        this.owner = loadListener;
    }

    @Override
    public void run() {
        LocalNotifier.showNotification(owner.context, owner.data, null);
    }
}
