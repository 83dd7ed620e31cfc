/*
 * Handles the pack download button. A premium pack that has not been bought opens billing.
 * Otherwise the download starts through BackgroundManager when the network is available, and a
 * toast is shown when it is not. The listener passed in receives the download callbacks.
 */
package com.landerel.storymaker.dialogs;

import android.view.View;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.resource.BackgroundManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public final class DownloadClickListener implements View.OnClickListener {
    private final BackgroundPack pack;
    private final BaseActivity activity;
    private final GenericItemListener<BackgroundPack> listener;

    public DownloadClickListener(BackgroundPack pack, BaseActivity activity, GenericItemListener<BackgroundPack> listener) {
        this.pack = pack;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The purchase state is read at click time, so a purchase made after the dialog opened
        // unlocks the download on the next click.
        if (pack.isPackPremium() && !(AppPrefs.isAlreadyBuy())) {
            if (activity != null) {
                BaseActivity.openVipBilling(activity);
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(StoryApp.getInstance())) {
                ViewUtils.showToast(activity, R.string.ew);
            } else {
                BackgroundManager.getInstance().download(pack, listener);
            }
        }
    }

}
