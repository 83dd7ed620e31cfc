/*
 * Receives Firebase Cloud Messaging messages and turns each one into a visible notification. The
 * notification section and the data payload are merged into one map, the map becomes a PushData,
 * and a notification is posted, with the image as its large icon when an image URL exists. Image
 * loading runs asynchronously through Glide. ImageLoadListener then posts the display to the main
 * thread on success, or shows a notification without the image on failure. The service also keeps
 * a "topic-all" subscription fresh. On a new token, or when the stored token is blank or a day
 * old, it fetches the instance ID and subscribes; TopicSubscribeListener then stores the token and
 * time.
 */
package com.landerel.storymaker.firebase.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.util.AppPrefs;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.HashMap;
import java.util.Map;

public class StoryMessagingService extends FirebaseMessagingService {
    /**
     * Null becomes "", so the map never holds null for title or body.
     */
    private String trimOrEmpty(String string) {
        if (string == null) {
            return "";
        }

        return string.trim();
    }

    /**
     * hasImage is false for a null or whitespace-only image URL, and then the notification is
     * shown at once with no icon. With an image, nothing is shown here; display waits for the
     * Glide listener. If building the request throws, the exception is only printed and no
     * notification is shown on this path.
     */
    public static void showPushNotification(Context context, PushData data) {
        boolean hasImage = true;
        if (data.getNoti_image() == null || data.getNoti_image().trim().length() <= 0) {
            hasImage = false;
        }
        Log.e("story_fcm", "showPushNotification hasImage  " + hasImage);
        if (hasImage) {
            try {
                try {
                    RequestManager with = Glide.with(context);
                    // Sets disk caching of all data as the default for requests from this
                    // RequestManager.
                    with.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
                    RequestBuilder<Bitmap> requestBuilder = with.asBitmap();
                    requestBuilder.load(Uri.parse(data.getNoti_image()));
                    requestBuilder.listener(new ImageLoadListener(context, data));
                    // submit() starts loading with no view target, so the bitmap reaches the code
                    // only through the listener.
                    requestBuilder.submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } finally {
                if (!hasImage) {
                    showNotification(context, data, null);
                }
            }
            return;
        }

        if (!hasImage) {
            showNotification(context, data, null);
        }
    }

    /**
     * Uses the fixed notification id 101, so each new push replaces the one shown before. Request
     * code 33301 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras with
     * the newest PushData. Any exception is caught and printed, so a failure shows nothing and
     * throws nothing to the caller.
     */
    public static void showNotification(Context context, PushData data, Bitmap resource) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "istory_push");
            Intent intent = data.getActionIntent(context);
            Log.e("story_fcm", "showPushNotification fromPushNotification:" + intent.getBooleanExtra("from_push_notification", false) + "---fromLocalNotification:" + intent.getBooleanExtra("from_local_notification", false));
            String title = data.getNoti_title();
            String content = data.getNoti_description();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 33301, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later the channel must exist before notify. Importance 4 is
                // NotificationManager.IMPORTANCE_HIGH. Creating a channel that already exists is
                // allowed.
                NotificationChannel channel = new NotificationChannel("istory_push", "istory_push", 4);
                channel.enableVibration(true);
                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
            }

            // The large icon is set only for a bitmap that is non-null and not recycled; every
            // other setting is the same in both branches.
            if (resource != null && !resource.isRecycled()) {
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setContentIntent(pendingIntent);
                builder.setLargeIcon(resource);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setSmallIcon(R.mipmap.b);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                // Pattern: wait 0 ms, vibrate 100 ms, pause 100 ms, vibrate 100 ms.
                builder.setVibrate(new long[]{0, 100, 100, 100});
            } else {
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setContentIntent(pendingIntent);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setSmallIcon(R.mipmap.b);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setVibrate(new long[]{0, 100, 100, 100});
            }

            notificationManager.notify(101, builder.build());
            // Example: title "Sale" logs noti = "Sale_show"; a null title gives "null_show".
            AnalyticsTracker.getInstance().logDetailEvent("notification", "noti", data.getNoti_title() + "_show");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void handlePushData(Map<String, String> params) {
        PushData data = new PushData(params);
        showPushNotification(getApplicationContext(), data);
    }

    private static boolean isTopicSubscriptionStale() {
        // 86400000 ms is 24 hours. The subscription counts as stale once that much time has passed
        // since the stored token time.
        return System.currentTimeMillis() - AppPrefs.getFirebaseTokenTime() >= 86400000L;
    }

    /**
     * Does nothing while a non-blank token is stored and less than a day old. The result of
     * getInstanceId goes to MessagingTaskListener.INSTANCE.
     */
    public static void refreshTopicSubscription() {
        String firebaseToken = AppPrefs.getFirebaseToken();
        if ((firebaseToken == null || firebaseToken.trim().length() <= 0) || isTopicSubscriptionStale()) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(MessagingTaskListener.INSTANCE);
        }
    }

    /**
     * Only a successful task with a result subscribes to "topic-all". The token is passed to
     * TopicSubscribeListener, which stores it only if the subscription succeeds. On failure
     * nothing is stored, so a later refresh tries again.
     */
    static void onTokenTaskComplete(Task<InstanceIdResult> task) {
        String id = null;
        String token;
        if (task.isSuccessful() && task.getResult() != null) {
            id = task.getResult().getId();
            token = task.getResult().getToken();
            FirebaseMessaging.getInstance().subscribeToTopic("topic-all").addOnCompleteListener(new TopicSubscribeListener(token));
        } else {
            token = null;
        }
        Log.e("story_fcm", "getInstanceId onComplete " + id + " " + (token != null));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Stays null when the message has neither a notification section nor data, and then
        // nothing is shown.
        Map hashMap = null;
        Log.e("story_fcm", "From: " + message.getFrom());
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null || message.getData().size() > 0) {
            hashMap = new HashMap();
        }
        if (notification != null) {
            Log.e("story_fcm", "Message Notification Body: " + notification.getBody());
            hashMap.put(PushData.PARAMS_NOTI_TITLE, trimOrEmpty(notification.getTitle()));
            hashMap.put(PushData.PARAMS_NOTI_DESCRIPTION, trimOrEmpty(notification.getBody()));
            Uri imageUrl = notification.getImageUrl();
            if (imageUrl != null) {
                String image = imageUrl.toString();
                if (image.trim().length() > 0) {
                    // The image string is kept untrimmed here; PushData trims it.
                    hashMap.put(PushData.PARAMS_NOTI_IMAGE, image);
                }
            }
        }
        if (hashMap != null) {
            // Data entries are added after the notification fields, so a data key such as
            // "noti_title" overrides the notification's value.
            hashMap.putAll(message.getData());
        }
        if (hashMap != null && hashMap.size() > 0) {
            Log.e("story_fcm", "Message data payload: " + hashMap);
            handlePushData(hashMap);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Clearing the stored token makes refreshTopicSubscription subscribe again, however recent
        // the last subscription was.
        AppPrefs.setFirebaseToken("");
        refreshTopicSubscription();
    }

    /**
     * Bridges Glide's result back to showNotification, keeping the context and PushData needed for
     * the deferred display.
     */
    static final class ImageLoadListener implements RequestListener<Bitmap> {
        final Context context;
        final PushData data;

        ImageLoadListener(Context context, PushData data) {
            this.context = context;
            this.data = data;
        }

        // Image loaded: show the notification with it on the main thread
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            new Handler(Looper.getMainLooper()).post(new PostBitmapRunnable(this, resource));
            // Returning false lets Glide go on with its usual handling of the target after this
            // callback.
            return false;
        }

        // Image failed: show the notification without it
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            showNotification(context, data, null);
            return false;
        }

        /**
         * Keeps the listener and the loaded bitmap so the main-thread post can call
         * showNotification with both.
         */
        class PostBitmapRunnable implements Runnable {
            final ImageLoadListener outer;
            final Bitmap bitmap;

            PostBitmapRunnable(ImageLoadListener outer, Bitmap bitmap) {
                this.outer = outer;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                showNotification(outer.context, outer.data, bitmap);
            }
        }
    }
}
