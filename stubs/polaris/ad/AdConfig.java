// Stand-in for the polaris.ad ad SDK (not served on Maven Central). It shows no ad.
package polaris.ad;

public class AdConfig {
    public final String appKey;
    public final String admobAppId;

    private AdConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.admobAppId = builder.admobAppId;
    }

    public static class Builder {
        private String appKey;
        private String admobAppId;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAdmobAppId(String admobAppId) {
            this.admobAppId = admobAppId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
