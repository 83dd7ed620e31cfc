/*
 * Wraps Firebase Analytics in a singleton that is created lazily. The constructor gets the
 * Firebase instance for the app and sets user properties once. Every logging method ends in
 * logEventBundle, which sends the event. If the name is listed in AnalyticsEvents and AppPrefs
 * reports the first day, it sends the same bundle again under "newuser_" plus the name. Detail
 * values are packed into one string of bracketed parts joined by "-", stored under a single key.
 */
package com.landerel.storymaker.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkInfoUtils;

import java.util.List;

public class AnalyticsTracker {
    private static volatile AnalyticsTracker firebaseAnalytics;
    /**
     * Set only by the constructor, so getInstance must have run before any logging method uses it.
     */
    private static FirebaseAnalytics firebaseAnalytics2;

    private AnalyticsTracker() {
        firebaseAnalytics2 = FirebaseAnalytics.getInstance(StoryApp.getInstance());
        firebaseAnalytics2.setUserProperty("countrymcc", String.valueOf(NetworkInfoUtils.getMobileCountryCode(StoryApp.getInstance())));
        // The "channel" property is set only when the version name contains an uppercase "P";
        // otherwise it is left unset.
        if (LocaleUtils.getVersionName(StoryApp.getInstance()).contains("P")) {
            firebaseAnalytics2.setUserProperty("channel", "palmstore");
        }
    }

    /**
     * Builds the tracker on the first call and returns that same instance after that.
     */
    public static AnalyticsTracker getInstance() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = new AnalyticsTracker();
        }
        return firebaseAnalytics;
    }


    public void logEvent(String name){
        logEventBundle(name,null);
    }

    /**
     * Example: materialName "sticker", time 1200 gives detail "[sticker]-[1200]" on the
     * "material_loading" event.
     */
    public void  logLoadingTime(String materialName,int time){
        logDetailEvent("material_loading", "time", "[" + materialName + "]-[" + time + "]");
    }

    public void logEventBundle(String name, Bundle bundle) {
        // A null bundle becomes an empty one, so Firebase always receives a non-null parameter
        // bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        firebaseAnalytics2.logEvent(name, bundle);

        // Listed events are logged a second time with a "newuser_" prefix for new users
        if (AnalyticsEvents.getEventNames().contains(name)&& AppPrefs.isWithinFirstDay()) {
            firebaseAnalytics2.logEvent("newuser_" + name, bundle);
            String str = "newuser_" + name;
        }
    }

    public void logEditShow(String entrance, TemplateEntry templateEntry) {
        logDetailEvent("edit_show", "detail", "[" + entrance + "]-[" + (templateEntry == null ? "" : templateEntry.getIdentify()) + "]");
    }


    /**
     * Always logs the detail event first. An entrance of "story" or "feed", in any case, also logs
     * its own plain click event; any other entrance gets only the detail event.
     */
    public void logKeywordsClick(String entrance, String keyWords) {
        logDetailEvent("home_keywords_click", "detail", "[" + entrance + "]-[" + keyWords + "]");
        if ("story".equalsIgnoreCase(entrance)) {
            logEvent("home_story_keywords_click");
        } else if ("feed".equalsIgnoreCase(entrance)) {
            logEvent("home_feed_keywords_click");
        }
    }

    public void logDetailEvent(String name, String key, String value) {
        Bundle detailBundle = new Bundle();
        detailBundle.putString(key, value);
        logEventBundle(name, detailBundle);
    }

    /**
     * Example: "a", "b", "c" gives "[a]-[b]-[c]"; a null part appears as "[null]".
     */
    public void logMultiDetailEvent(String name, String detail_1, String detail_2, String detail_3) {
        logDetailEvent(name, "detail", "[" + detail_1 + "]-[" + detail_2 + "]-[" + detail_3 + "]");
    }


    /**
     * The list must be non-null because it is iterated directly. The counter i puts commas only
     * between ids. Example: entrance "tp" with entries T1 and null gives "[tp]-[T1,]".
     */
    public void logResultShow(String entrance, List<TemplateEntry> templateEntrys) {
        StringBuilder builder = new StringBuilder("[" + entrance + "]");
        builder.append("-[");
        int i = 0;
        for (TemplateEntry templateEntry : templateEntrys) {
            String str = templateEntry == null ? "" : templateEntry.getIdentify();
            if (i != 0) {
                builder.append(",");
            }
            i++;
            builder.append(str);
        }
        builder.append("]");
        logDetailEvent("result_show", "detail", builder.toString());
    }

    public void logTemplatePreviewShow(String entrance, TemplateEntry templateEntry) {
        logDetailEvent("template_preview_show", "detail", "[" + entrance + "]-[" + (templateEntry == null ? "" : templateEntry.getIdentify()) + "]");
    }
}
