/*
 * Drives the push messaging service, the local notification job and the category loader under
 * Robolectric, then reads the posted notifications back from the shadow notification manager by
 * id. Each tap is replayed by taking the saved intent out of the notification's content
 * PendingIntent, building the receiving activity with it, and reading the application's next
 * started activity. The daily and new-category checks both expect id 2002 on the istory_local
 * channel. Each test clears all notifications before its second half, so an empty manager there
 * proves that nothing was posted again.
 */
package com.landerel.storymaker.firebase.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.landerel.storymaker.activity.SettingsActivity;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.service.LocalNotificationJobService;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.ParseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

/** A push posts a notification whose tap opens its link; the local one posts once a day. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Replays a tap. The receiving activity must finish itself during create, and the intent it
     * launched is then the application's next started activity, which is returned, or null if none
     * was started.
     */
    private static Intent tap(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(NotiRecieverActivity.class, tap).create().get().isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushPostsAndOpensLink() {
        Application app = RuntimeEnvironment.getApplication();
        // The Firebase library reads keys prefixed gcm.notification. as the notification part of a
        // message, while noti_url travels as an ordinary data key.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/topic-all")
                .putExtra("gcm.notification.title", "New templates")
                .putExtra("gcm.notification.body", "Try them today")
                .putExtra("noti_url", "https://www.example.com/sale");
        // The message intent goes straight to a created service through startCommand, so no
        // Firebase connection takes part.
        Robolectric.buildService(StoryMessagingService.class, message).create().startCommand(0, 1);
        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        // Both the push above and the data-only message below land on id 101, so cancelAll runs
        // between them and the second read cannot see the first notification.
        Notification posted = manager.getNotification(101);
        assertEquals("istory_push", posted.getChannelId());
        assertEquals("New templates", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = tap(posted);
        // The tap must become an ACTION_VIEW carrying exactly the noti_url value, so the link
        // survives the trip through the notification and the receiving activity.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/sale", opened.getDataString());

        // A message with a data payload alone posts too.
        app.getSystemService(NotificationManager.class).cancelAll();
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/topic-all")
                .putExtra("noti_title", "Sale").putExtra("noti_url", "https://www.example.com/sale");
        Robolectric.buildService(StoryMessagingService.class, dataOnly).create().startCommand(0, 3);
        assertEquals("Sale", manager.getNotification(101).extras.getString(Notification.EXTRA_TITLE));

        // A new-token event goes through the same service entry point, and afterwards the stored
        // token must not be blank.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t1");
        Robolectric.buildService(StoryMessagingService.class, token).create().startCommand(0, 2);
        assertFalse(ParseUtils.isBlank(AppPrefs.getFirebaseToken()));
    }

    @Test
    public void dailyNotificationOncePerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls up to 200 times with a 50 ms sleep, about ten seconds, idling the main looper each
        // round, until the first category has templates, so the job later runs against loaded
        // content.
        for (int i = 0; i < 200 && TemplateManager.buildCategories(app).get(0).getTemplateEntryList().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Any destroyed screen schedules the hourly job and arms the alarm.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        // A pending job under id 100002 means JobScheduler actually received it from the destroyed
        // screen.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(100002));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertNotNull(alarms.peekNextScheduledAlarm());

        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        LocalNotificationJobService job = Robolectric.setupService(LocalNotificationJobService.class);
        // Returning false tells JobScheduler that no work is still running. The notification still
        // shows up only later, which is why the loop below polls for it.
        assertFalse(job.onStartJob(null));
        for (int i = 0; i < 200 && manager.getNotification(2002) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        Notification daily = manager.getNotification(2002);
        assertEquals("istory_local", daily.getChannelId());
        // The tap target is the app's own deep-link URI, not a web address.
        assertEquals("istorypush://home", tap(daily).getDataString());

        // The hourly alarm fires again the same day: it re-arms but posts nothing more.
        app.getSystemService(NotificationManager.class).cancelAll();
        // The armed trigger time is saved before the PendingIntent is sent by hand, so the
        // re-armed alarm can be compared against it.
        long armedAt = alarms.peekNextScheduledAlarm().triggerAtTime;
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, manager.getAllNotifications().size());
        // A later trigger time shows that the alarm re-armed itself even though the day's
        // notification was already spent.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > armedAt);
    }

    @Test
    public void newCategoryNotificationPostsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks on an empty task submitted to the pool, so work queued ahead of it on that pool
        // gets its turn before the count below.
        ExecutorPools.singlePool.submit(() -> { }).get(); // first-run seeding done: a fresh install posts nothing
        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(0, manager.getAllNotifications().size());

        // Restart after an update: the installed category list lacks "Fresh", which the bundled list brings.
        FileUtils.saveJsonToFile("[{\"identify\":\"Neon\"},{\"identify\":\"Classic\"},{\"identify\":\"Birthday\"},{\"identify\":\"Film\"}]", "template_category.json");
        // The notification is read right after loadConfigs returns, without idling the looper, so
        // the post must happen within that call.
        ResourceConfigManager.getInstance(app).loadConfigs(app);
        assertEquals("istory_local", manager.getNotification(2002).getChannelId());

        // The home rows read the categories again: the texts would allow another, the spent flag posts nothing more.
        app.getSystemService(NotificationManager.class).cancelAll();
        // Zeroing the stored show time clears any once-a-day block, so an empty manager below can
        // only come from the category's spent flag.
        AppPrefs.setTodayReserveShowTime(0);
        TemplateManager.buildCategories(app);
        // One second of looper time lets any posted work run before the check that nothing was
        // posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, manager.getAllNotifications().size());
    }
}
