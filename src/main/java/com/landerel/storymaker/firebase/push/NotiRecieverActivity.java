/*
 * A trampoline activity. onCreate passes the launching intent to
 * LocalNotifier.handleNotificationClick and finishes at once; onNewIntent forwards later intents
 * the same way without finishing.
 */
package com.landerel.storymaker.firebase.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotiRecieverActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalNotifier.handleNotificationClick(this, getIntent());
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LocalNotifier.handleNotificationClick(this, intent);
    }
}
