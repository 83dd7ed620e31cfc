// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
package polaris.ad;

import android.util.Log;

public final class AdLog {
    private AdLog() {
    }

    public static void debug(String message) {
        Log.d("AdLog", message);
    }
}
