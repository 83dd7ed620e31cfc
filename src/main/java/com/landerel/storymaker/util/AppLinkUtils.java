package com.landerel.storymaker.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.landerel.storymaker.base.BaseActivity;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * Links out of the app: its store page and sharing the app.
 */
public class AppLinkUtils {
    /** Opens this app's store page. */
    public static void open(Activity activity) {
        openGooglePlay(activity, activity.getPackageName());
    }

    /** Opens the package's page in the Play Store app, or in the browser when the store is missing. */
    public static void openGooglePlay(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            BaseActivity.openUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** Sends the app's store link through the share chooser. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
