/*
 * Builds and shows a local notification that recommends a template, and logs analytics when that
 * notification or a remote push is tapped. scheduleDailyNotification takes the first template of
 * the first category and hands it to showTemplateNotification. That method picks the title and
 * text in priority order: festival copy, then Friday or Sunday copy, then a rotating reserve
 * message, keeping the rotation indices and the last reserve time in AppPrefs. It then shows the
 * notification at once with the template's cached cover bitmap, or goes through loadImageThenShow,
 * which asks Glide for the cover and returns via ImageLoadListener on the main handler.
 * showNotification builds, posts and logs the notification on every path.
 */
package com.landerel.storymaker.firebase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.DateUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNotifier {

    /**
     * ImageLoadListener posts its runnables here, so showNotification runs on the main looper
     * whatever thread Glide calls the listener on.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles a tap on a notification. The remote flag is checked first, so if both flags are set,
     * only the push path runs. Each path opens the item's noti_url as a deep link and logs a click
     * event. A null intent, or an extra that is not of the expected type, does nothing.
     */
    public static void handleNotificationClick(Context context, Intent intent) {
        if (intent != null) {
            // Both flags default to false, so an intent carrying neither extra takes no path.
            boolean fromPush = intent.getBooleanExtra("from_push_notification", false);
            boolean fromLocal = intent.getBooleanExtra("from_local_notification", false); // 是否是app内部发送的本地通知
            String debugLog = "fromPushNotification:" + fromPush
                    + "---fromLocalNotification:" + fromLocal
                    + " " + intent.getParcelableExtra("push_data");

            if (fromPush) {
                Parcelable parcelable = intent.getParcelableExtra("push_data");
                if (parcelable instanceof PushData) {
                    PushData pushData = (PushData) parcelable;
                    String notiUrl = pushData.getNoti_url();
                    String notiUrlLog = "notiUrl:" + notiUrl;
                    BaseActivity.openDeepLink(context, notiUrl); // 启动页面
                    // 统计点击的远程推送数据
                    AnalyticsTracker.getInstance().logDetailEvent("notification", "noti", pushData.getNoti_title() + "_click");
                }
            } else if (fromLocal) {
                Parcelable parcelable = intent.getParcelableExtra("local_data");
                if (parcelable instanceof LocalPushData) {
                    LocalPushData localPushData = (LocalPushData) parcelable;
                    String notiUrl = localPushData.getNoti_url();
                    String notiUrlLog = "notiUrl:" + notiUrl;
                    BaseActivity.openDeepLink(context, notiUrl); // 启动页面
                    // 统计点击的本地推送数据
                    String notiName = localPushData.getNotiName();
                    TemplateEntry templateEntry = localPushData.getTemplateEntry();
                    String templateId = templateEntry != null ? templateEntry.getIdentify() : "";
                    StringBuilder sb = new StringBuilder();
                    // The click name differs from the show name written in showNotification only
                    // by its suffix; for example, notiName friday with no template gives
                    // local_tp_friday&_click.
                    sb.append("local_tp_").append(notiName).append("&").append(templateId).append("_").append("click");
                    AnalyticsTracker.getInstance().logDetailEvent("notification", "noti", sb.toString());
                }
            }
        }
    }

    /**
     * Three text sources are tried in order, each only if the earlier ones left both title and
     * description blank. If all three give nothing, for example a weekday with the reserve message
     * already shown in the last 24 hours, no notification is shown. A null template skips the
     * festival step and leaves the notification without an image.
     */
    public static void showTemplateNotification(Context context, TemplateEntry templateEntry) {
        String title = null;
        String description = null;

        String notiName = null;

        String templateId = "";
        if (templateEntry != null) {
            List<String> keywords = templateEntry.getKeywords();
            templateId = templateEntry.getIdentify();
            // 判断是否有节日通知的配置， 有的话，读取配置并显示
            if (keywords != null && keywords.size() > 0 && templateId.contains("festival")) {
                // The index alternates 0, 1, 0 across calls through the modulo below. Any other
                // stored value sets no text but still advances, e.g. stored 5 becomes (5 + 1) % 2
                // = 0.
                int todayFestivalIndex = AppPrefs.getTodayFestivalIndex();
                if (todayFestivalIndex == 0) { // 如果今天的通知文案是节日的一
                    title = context.getString(R.string.f4);
                    description = context.getString(R.string.f2);

                    notiName = "festival0";
                } else if (todayFestivalIndex == 1) { // 如果今天的通知文案是节日的二
                    title = context.getString(R.string.f5);
                    description = "";

                    notiName = "festival1";
                }

                // 取下一个文案
                ++todayFestivalIndex;
                todayFestivalIndex = todayFestivalIndex % 2; // 下一个文案的索引
                AppPrefs.setTodayFestivalIndex(todayFestivalIndex);
            }
        }

        if (ParseUtils.isBlank(title) && ParseUtils.isBlank(description)) { // 如果节日文案没有内容，需要判断今天是不是周五
            if (DateUtils.getDayOfWeek() == 5) {
                title = context.getString(R.string.f7);
                description = context.getString(R.string.f6);

                notiName = "friday";
            } else if (DateUtils.getDayOfWeek() == 7) { // 周日
                title = context.getString(R.string.fd);
                description = context.getString(R.string.fc);

                notiName = "sunday";
            }
        }

        if (ParseUtils.isBlank(title) && ParseUtils.isBlank(description)) { // 如果周五周日也没有通知，
            long currentMillis = System.currentTimeMillis();

            // 距离上次展示通知超过一天， 可以展示新的预留通知， 如果距离上次通知不到一天，则不展示
            long todayReserveShowTime = AppPrefs.getTodayReserveShowTime();
            // 24 * 3600 * 1000 = 86,400,000 ms, which fits in int before it is widened for the
            // comparison. A stored time in the future makes the difference negative and blocks
            // reserve messages until a day past that time.
            if (currentMillis - todayReserveShowTime >= 24 * 3600 * 1000) {
                int todayReserveIndex = AppPrefs.getTodayReserveIndex();

                if (todayReserveIndex == 0) {
                    title = context.getString(R.string.f_);
                    description = context.getString(R.string.f8);

                    notiName = "reserve1";
                } else if (todayReserveIndex == 1) {
                    title = context.getString(R.string.fa);
                    description = context.getString(R.string.f9);

                    notiName = "reserve2";
                } else if (todayReserveIndex == 2) {
                    title = context.getString(R.string.fb);
                    description = "";

                    notiName = "reserve3";
                }

                // 取下一个文案
                ++todayReserveIndex;
                // Cycles 0, 1, 2, 0; e.g. index 2 shows reserve3 and stores (2 + 1) % 3 = 0. The
                // index and the show time are saved together, so the next reserve message waits a
                // full day whichever of the three was shown.
                todayReserveIndex = todayReserveIndex % 3; // 下一个文案的索引
                AppPrefs.setTodayReserveIndex(todayReserveIndex);

                // 保存本次通知展示的日期
                AppPrefs.setTodayReserveShowTime(currentMillis);
            }
        }

        // One non-blank field is enough; festival1 and reserve3 have a title but an empty
        // description.
        if (!ParseUtils.isBlank(title) || !ParseUtils.isBlank(description)) { // 确保文案不为空
            Map<String, String> map = new HashMap<>();
            map.put("noti_title", title);
            map.put("noti_description", description);
            map.put("noti_url", "istorypush://home"); // 通知的跳转， 返回到主页

            String imageUrl = null;
            if (templateEntry != null) {
                imageUrl = templateEntry.getTemplateCoverUrl();
            }
            // A null cover URL is stored as is; loadImageThenShow treats null or whitespace-only
            // as no image.
            map.put("noti_image", imageUrl); // 通知的图片

            LocalPushData localPushData = new LocalPushData(map);
            // A fixed id means each new template notification replaces the previous one in the
            // shade instead of stacking.
            localPushData.setNotiId(2002);
            localPushData.setNotiName(notiName);
            localPushData.setTemplateEntry(templateEntry);

            Bitmap bitmap = null;
            if (templateEntry != null) {
                bitmap = templateEntry.getLocalCoverBitmap();
            }
            // A usable cached cover is shown directly without a network fetch. A recycled bitmap
            // can no longer be drawn, so the code falls back to loading the cover by URL.
            if (bitmap != null && !bitmap.isRecycled()) {
                showNotification(context, localPushData, bitmap);
            } else {
                loadImageThenShow(context, localPushData);
            }
        }
    }

    /**
     * The Glide path is asynchronous: this method returns before the notification appears, and
     * ImageLoadListener finishes the work. An exception while starting the request is printed and
     * swallowed, and then no notification appears.
     */
    public static void loadImageThenShow(Context context, LocalPushData localPushData) {
        String url = localPushData.getNoti_image();
        boolean hasImage = url != null && url.trim().length() > 0;

        try {
            if (hasImage && NetworkUtils.isNetworkAvailable(context)) { // 需要图片，同时有网络连接，进行加载
                // The application context ties the request to the app's lifetime rather than to an
                // activity's or fragment's.
                RequestManager bitmapRequestManager = Glide.with(StoryApp.getInstance());
                // Default options are set before asBitmap so the new request picks them up; the
                // cover is fetched without disk caching.
                bitmapRequestManager.applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE));
                RequestBuilder<Bitmap> bitmapRequestBuilder = bitmapRequestManager.asBitmap(); // convert to bitmap
                bitmapRequestBuilder.load(url);
                bitmapRequestBuilder.listener(new ImageLoadListener(context, localPushData));
                // submit starts the load with no view target; the bitmap reaches this code only
                // through the listener.
                bitmapRequestBuilder.submit();
            } else { // 不需要图片, 或者没有网络连接, 走不带大图的通知
                showNotification(context, localPushData, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two builder branches differ only in that a non-null bitmap becomes the large icon. The
     * show event is logged only after notify returns, and any exception is printed and swallowed.
     */
    public static void showNotification(Context context, LocalPushData localPushData, Bitmap bitmap) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "istory_local");

            // With a fixed request code and FLAG_UPDATE_CURRENT, a newer notification's intent
            // extras overwrite those of any still-pending earlier one.
            PendingIntent actionIntent = PendingIntent.getActivity(context, 33302, localPushData.getActionIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);

            String txt = localPushData.getNoti_title();
            String contentTxt = localPushData.getNoti_description();
            // Channels exist from API 26. Re-creating an existing channel with the same id does
            // not reset the user's settings for it, so this runs on every call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("istory_local", "istory_local", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                manager.createNotificationChannel(channel);
            }
            if (bitmap != null) {
                builder.setContentTitle(txt);
                builder.setContentText(contentTxt);
                builder.setContentIntent(actionIntent);
                builder.setLargeIcon(bitmap);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setSmallIcon(R.mipmap.b);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                // The pattern is delay, on, off, on in milliseconds: start at once, buzz 100,
                // pause 100, buzz 100. From API 26 the channel's vibration setting applies
                // instead.
                builder.setVibrate(new long[] {0, 100, 100, 100});
            } else {
                builder.setContentTitle(txt);
                builder.setContentText(contentTxt);
                builder.setContentIntent(actionIntent);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setSmallIcon(R.mipmap.b);
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setVibrate(new long[] {0, 100, 100, 100});
            }
            Notification notification = builder.build();
            manager.notify(localPushData.getNotiId(), notification);
            // 统计展示的本地推送数据
            String notiName = localPushData.getNotiName();
            TemplateEntry templateEntry = localPushData.getTemplateEntry();
            String templateId = templateEntry != null ? templateEntry.getIdentify() : "";
            StringBuilder sb = new StringBuilder();
            sb.append("local_tp_").append(notiName).append("&").append(templateId).append("_").append("show");
            AnalyticsTracker.getInstance().logDetailEvent("notification", "noti", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows at most one template notification per calendar day. The time is stored before the
     * template list is built, so a failure below, such as an empty category or template list
     * throwing at get(0), still uses up the day's attempt and is dropped silently.
     */
    public static void scheduleDailyNotification() {
        long lastNotificationShowTime = AppPrefs.getLastLocalNotificationTime();
        Calendar today = Calendar.getInstance();
        Calendar lastNotificationTime = Calendar.getInstance();
        // For example, a stored time of 10:00 on day 40 with now 09:00 on day 41 passes. Any later
        // time on day 40 fails, because neither the year nor the day of year is greater.
        lastNotificationTime.setTimeInMillis(lastNotificationShowTime);

        // 今天还没有展示过通知
        if (System.currentTimeMillis() > lastNotificationShowTime
                && (today.get(Calendar.YEAR) > lastNotificationTime.get(Calendar.YEAR)
                || today.get(Calendar.DAY_OF_YEAR) > lastNotificationTime.get(Calendar.DAY_OF_YEAR))) {
            try {
                AppPrefs.setLastLocalNotificationTime(System.currentTimeMillis());
                List<TemplateCategory> categories = TemplateManager.buildCategories(StoryApp.getInstance());
                TemplateCategory categoryRecommend = categories.get(0); // 第一个目录
                List<TemplateEntry> templateEntries = categoryRecommend.getTemplateEntryList(); // 第一个目录的模板列表
                TemplateEntry templateEntry = templateEntries.get(0); // 第一个模板
                showTemplateNotification(StoryApp.getInstance(), templateEntry);
            } catch (Exception e) {

            }
        }
    }
}
