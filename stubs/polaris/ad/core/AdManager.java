// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
// The same manager as polaris.ad.manager.AdManager, under the names its other callers use.
package polaris.ad.core;

import android.content.Context;

import java.util.List;

public final class AdManager {
    private AdManager() {
    }

    public static boolean shouldShowAd(String slot, boolean defaultValue) {
        return polaris.ad.manager.AdManager.isEnabled(slot, defaultValue);
    }

    public static InterstitialAd fetchAd(Context context, List<String> platforms, String[] slots) {
        return (InterstitialAd) polaris.ad.manager.AdManager.getAd(context, platforms, slots);
    }
}
