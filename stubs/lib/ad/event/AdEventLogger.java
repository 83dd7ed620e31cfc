// Stand-in for the ad SDK's AdEventLogger (not served on Maven Central): writes each ad show to the log.
package lib.ad.event;

import android.util.Log;

import polaris.ad.manager.InterstitialAd;

public class AdEventLogger {
    private static AdEventLogger instance;

    protected AdEventLogger() {
    }

    public static synchronized AdEventLogger getInstance() {
        if (instance == null) {
            instance = new AdEventLogger();
        }
        return instance;
    }

    public void logAdShow(InterstitialAd ad, String event) {
        Log.i("AdEventLogger", event + " " + ad);
    }
}
