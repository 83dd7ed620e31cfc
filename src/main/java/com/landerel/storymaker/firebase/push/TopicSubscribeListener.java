/*
 * The completion callback for the "topic-all" subscription. On success it stores the string passed
 * in, which StoryMessagingService sets to the instance token, as the Firebase token, and records
 * the current time for the one-day staleness check. The outcome is logged in either case.
 */
package com.landerel.storymaker.firebase.push;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.landerel.storymaker.util.AppPrefs;

public final class TopicSubscribeListener implements OnCompleteListener {
    private final String topic;

    public TopicSubscribeListener(String topic) {
        this.topic = topic;
    }

    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            AppPrefs.setFirebaseToken(topic);
            AppPrefs.setFirebaseTokenTime(System.currentTimeMillis());
        }

        Log.e("story_fcm", "subscribeToTopic onComplete  " + task.isSuccessful());
    }
}
