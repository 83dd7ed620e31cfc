// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
package polaris.ad.core;

import android.content.Context;
import android.view.View;

import polaris.ad.binder.AdViewBinder;

public class InterstitialAd extends polaris.ad.manager.InterstitialAd {
    protected InterstitialAd() {
    }

    public View getAdView(Context context, AdViewBinder binder) {
        return createAdView(context, binder);
    }
}
