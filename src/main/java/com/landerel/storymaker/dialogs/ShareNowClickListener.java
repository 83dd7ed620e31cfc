/*
 * Positive-button handler for the share-app prompt: it keeps the activity it was built with,
 * starts the app share through AppLinkUtils and logs the share-now event.
 */
package com.landerel.storymaker.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.util.AppLinkUtils;

public final class ShareNowClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public ShareNowClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLinkUtils.shareApp(activity);
        AnalyticsTracker.getInstance().logEvent("shareapp_popup_sharenow");
    }
}
