/*
 * Application subclass that sets up process-wide state at startup. attachBaseContext stores the
 * singleton and wraps the base context in the user's chosen language. onCreate gives each
 * secondary process its own WebView data directory and logs launch events. It then starts the
 * resource manager, activity lifecycle tracking, the network callback and remote config, in that
 * order. The lifecycle callbacks feed recordActivity, whose map isAnyActivityResumed reads to tell
 * whether any activity is in the foreground, and initAds runs its setup at most once per process
 * unless that setup throws.
 */
package com.landerel.storymaker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.listener.NetworkStateCallback;
import com.landerel.storymaker.remoteconfig.RemoteConfigManager;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.service.LocalNotificationJobService;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import polaris.ad.AdConfig;
import polaris.ad.AdSourceConfig;
import polaris.ad.manager.AdManager;

public class StoryApp extends Application {
    /**
     * Static, so the once-only guard in initAds holds across the whole process; it is cleared
     * again when setup throws.
     */
    private static boolean adsInitialized;
    /**
     * Set in attachBaseContext, which runs before onCreate, so getInstance returns null only until
     * the base context has been attached.
     */
    private static StoryApp instance;

    /**
     * Keyed by activity simple class name, so two live instances of the same class share one entry
     * and the latest event wins; the map is created lazily on the first record.
     */
    private Map<String, Boolean> resumedActivities;
    /**
     * Device locale captured before the base context is wrapped, so it keeps the system locale
     * even when the app runs in a chosen language.
     */
    public Locale locale;

    /**
     * Blank names are ignored; otherwise the entry for the name is overwritten with the latest
     * state.
     */
    private void recordActivity(String str, boolean z) {
        if (!ParseUtils.isBlank(str)) {
            if (this.resumedActivities == null) {
                this.resumedActivities = new LinkedHashMap<>();
            }
            this.resumedActivities.put(str, Boolean.valueOf(z));
        }
    }

    public static StoryApp getInstance() {
        return instance;
    }

    /**
     * Only resume and stop are tracked: resume marks the class true and stop marks it false, so an
     * activity that is paused but not yet stopped still counts as resumed.
     */
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Each destroyed activity schedules the config check again, with a delay of 60 *
                // 60 * 1000 = 3,600,000 ms, which is one hour.
                LocalNotificationJobService.scheduleCheckConfig(StoryApp.getInstance(), 60 * 60 * 1_000);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                StoryApp.this.recordActivity(simpleName, true);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                StoryApp.this.recordActivity(simpleName, false);
            }
        });
    }

    private void registerNetworkCallback() {
        NetworkStateCallback stateCallback = new NetworkStateCallback();
        NetworkRequest build = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the callback is simply not registered and startup
        // continues.
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(build, stateCallback);
        }
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes.
     * Returns null for a null context, a null process list, no matching pid or any thrown
     * exception.
     */
    public String getProcessName(Context context) {
        if (null == context) {
            return null;
        }
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

            if (runningApps == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                if (proInfo.pid == android.os.Process.myPid()) {
                    return proInfo.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Sets the flag before building the config, so a second call during setup returns at once. If
     * anything throws, the flag is cleared so a later call tries again.
     */
    public void initAds() {
        if (!adsInitialized) {
            adsInitialized = true;


            try {
                AdConfig.Builder builder = new AdConfig.Builder();
                builder.setAppKey("YOUR_APP_KEY");
                builder.setAdmobAppId("YOUR_ADMOB_APP_ID");

                AdManager.setEnabled(true);
                AdManager.setTestMode(false);
                AdManager.init(new AdManager.AdConfigProvider() {
                    // The argument is ignored; the answer comes from the purchase flag stored in
                    // app preferences.
                    public boolean isPurchased(String str) {
                        return AppPrefs.isAlreadyBuy();
                    }

                    // The ad sources for each requested key are looked up in remote config.
                    public List<AdSourceConfig> getAdSources(String str) {
                        return RemoteConfigManager.getAdSources(str);
                    }
                }, this, builder.build());
            } catch (Exception unused) {
                adsInitialized = false;
            }
        }
    }

    /**
     * Wraps the context in the locale from the saved language choice; if reading or applying it
     * throws, the unwrapped context is attached so startup still goes on.
     */
    protected void attachBaseContext(Context context) {
        instance = this;
        locale = LocaleUtils.getDeviceLocale();
        try {
            super.attachBaseContext(LocaleUtils.wrapContext(context, LocaleUtils.toLocale(AppPrefs.getLanguageSelect())));
        } catch (Exception unused) {
            super.attachBaseContext(context);
        }
    }

    /**
     * Returns true as soon as any recorded class is marked true; an empty or never-created map
     * gives false. Example: resume A, resume B, stop A leaves {A=false, B=true}, so the result is
     * true.
     */
    public boolean isAnyActivityResumed() {
        Map<String, Boolean> map = this.resumedActivities;
        if (map != null) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                Boolean bool = this.resumedActivities.get(it.next());
                if (bool != null && Boolean.valueOf(bool.booleanValue()).booleanValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAdsEnabled() {
        return AppPrefs.isAlreadyBuy();
    }

    public void onCreate() {
        super.onCreate();
        try {
            String processName = getProcessName(this);
            // From Android 9 (API 28), WebView cannot share one data directory across processes.
            // Any process whose name differs from the package name gets its own directory suffix,
            // and any exception here is swallowed so startup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        AnalyticsTracker.getInstance().logEvent("app_active");

        // An extra event is logged when one particular other package is installed on the device.
        if (LocaleUtils.isPackageInstalled(this, "isticker.stickermaker.createsticker.stickersforwhatsapp")) {
            AnalyticsTracker.getInstance().logEvent("whatsapp_user_coincidence");
        }

        // Called only for its side effect of creating the shared resource manager with this
        // context.
        ResourceConfigManager.getInstance(this);
        registerLifecycleCallbacks();
        registerNetworkCallback();
        RemoteConfigManager.init();
    }
}
