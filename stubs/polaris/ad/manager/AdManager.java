// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
// Placements are on when the SDK is enabled and the caller's default allows them, but no ad network
// is reachable, so every fetch answers null and a slot has nothing to preload or show.
package polaris.ad.manager;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import polaris.ad.AdConfig;
import polaris.ad.AdLog;
import polaris.ad.AdSourceConfig;

public final class AdManager {
    private static boolean enabled;
    private static boolean testMode;
    private static AdConfigProvider provider;
    private static final Map<String, Slot> slots = new HashMap<>();

    private AdManager() {
    }

    public interface AdConfigProvider {
        boolean isPurchased(String slot);

        List<AdSourceConfig> getAdSources(String slot);
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public static void init(AdConfigProvider configProvider, Context context, AdConfig config) {
        provider = configProvider;
        AdLog.debug("init appKey=" + config.appKey + " testMode=" + testMode);
    }

    public static boolean isEnabled(String slot, boolean defaultValue) {
        return enabled && defaultValue && !(provider != null && provider.isPurchased(slot));
    }

    public static boolean isSlotEnabled(String slot, boolean defaultValue) {
        return isEnabled(slot, defaultValue);
    }

    public static InterstitialAd getAd(Context context, List<String> platforms, String[] slots) {
        return null;
    }

    public static InterstitialAd getInterstitial(Context context, List<String> platforms, String[] slots) {
        return getAd(context, platforms, slots);
    }

    public static synchronized Slot create(String slot, Context context) {
        Slot s = slots.get(slot);
        if (s == null) {
            s = new Slot(slot);
            slots.put(slot, s);
        }
        return s;
    }

    public static Slot getSlot(String slot, Context context) {
        return create(slot, context);
    }

    public static final class Slot {
        public final String name;
        private boolean allowBack;

        Slot(String name) {
            this.name = name;
        }

        public void setAllowBack(boolean allow) {
            this.allowBack = allow;
        }

        public void preload(Context context) {
            AdLog.debug("preload " + name + ": no ad source");
        }

        public boolean show(Activity activity) {
            AdLog.debug("show " + name + " allowBack=" + allowBack + ": no ad loaded");
            return false;
        }
    }
}
