/*
 * Handles two broadcast actions by asking LocalNotifier to schedule the daily notification. The
 * repeat action also asks AlarmHelper for another alarm one hour later.
 */
package com.landerel.storymaker.listener;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landerel.storymaker.firebase.push.LocalNotifier;
import com.landerel.storymaker.util.AlarmHelper;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.landerel.storymaker.timer_repeat")) {
            LocalNotifier.scheduleDailyNotification();
            Log.e("dev_user", "AlarmReceiver checkTodayNotification ");
            // Sets the next alarm an hour from now through AlarmHelper, so the repeat path keeps
            // being triggered.
            AlarmHelper.setAlarm(context, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, 0);
        } else if (intent.getAction().equals("com.landerel.storymaker.timer")) {
            LocalNotifier.scheduleDailyNotification();
        }
    }
}
