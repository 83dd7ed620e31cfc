/*
 * Schedules, or replaces, a one-shot broadcast to AlarmReceiver with a fixed action and request
 * code, so at most one such alarm is pending at a time.
 */
package com.landerel.storymaker.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.landerel.storymaker.listener.AlarmReceiver;

public class AlarmHelper {

    /**
     * Failures from AlarmManager are swallowed, so a failed cancel does not stop the caller.
     */
    public static void cancelAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {

        }
    }

    public static void setAlarm(Context context, long triggerAtMillis, int type) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.landerel.storymaker.timer_repeat");
        intent.setPackage(context.getPackageName());
        // The fixed request code and identical intent make repeated calls reuse one PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11102
                , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // The pending alarm is cancelled first, so the new trigger time replaces any earlier
            // one.
            cancelAlarm(alarmManager, pendingIntent);
            // On API 23 and later the alarm fires at the exact time even while the device is idle;
            // older versions use the plain set call.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
            } else {
                alarmManager.set(type, triggerAtMillis, pendingIntent);
            }
        } catch (Exception e) {

        }

    }
}
