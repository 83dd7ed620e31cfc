// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
// A loaded ad; the stand-in never loads one, so no instance is ever handed out.
package polaris.ad.manager;

import android.content.Context;
import android.view.View;

import polaris.ad.binder.AdViewBinder;

public class InterstitialAd {
    protected InterstitialAd() {
    }

    public View createAdView(Context context, AdViewBinder binder) {
        return null;
    }

    public void show() {
    }
}
