/*
 * A stateless completion listener that passes each finished task to
 * StoryMessagingService.onTokenTaskComplete, whether the task succeeded, failed or was cancelled.
 * The private constructor leaves INSTANCE as the only instance.
 */
package com.landerel.storymaker.firebase.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class MessagingTaskListener implements OnCompleteListener {

    public static final MessagingTaskListener INSTANCE = new MessagingTaskListener();

    //
    // Constructor
    //----------------------------------------------------

    // can NOT be constructed outside of this class
    private MessagingTaskListener() {
    }

    //
    // Implementation of the OnCompleteListener
    //----------------------------------------------------

    @Override
    public final void onComplete(Task task) {
        StoryMessagingService.onTokenTaskComplete(task);
    }
}
