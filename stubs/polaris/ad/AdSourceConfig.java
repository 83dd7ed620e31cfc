// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
// One ad source of a placement: platform and unit, with its show limits in seconds.
package polaris.ad;

public class AdSourceConfig {
    public final String platform;
    public final String adUnitId;
    public final int limit;
    public final int purchasedLimit;

    public AdSourceConfig(String platform, String adUnitId, int limit) {
        this(platform, adUnitId, limit, -1);
    }

    public AdSourceConfig(String platform, String adUnitId, int limit, int purchasedLimit) {
        this.platform = platform;
        this.adUnitId = adUnitId;
        this.limit = limit;
        this.purchasedLimit = purchasedLimit;
    }
}
