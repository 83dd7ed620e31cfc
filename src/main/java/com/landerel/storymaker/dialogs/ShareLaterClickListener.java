/*
 * Negative-button handler for the share-app prompt: one shared instance that only logs the later
 * event, while the dialog closes through AlertDialog's usual button handling.
 */
package com.landerel.storymaker.dialogs;

import android.content.DialogInterface;

import com.landerel.storymaker.analytics.AnalyticsTracker;

public final class ShareLaterClickListener implements DialogInterface.OnClickListener {
    public static final ShareLaterClickListener INSTANCE = new ShareLaterClickListener();
    private ShareLaterClickListener(){}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().logEvent("shareapp_popup_later");
    }
}
