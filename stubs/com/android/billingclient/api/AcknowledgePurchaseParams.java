// Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing), not served on Maven Central.
// The stand-in store keeps no acknowledgement state, so the params carry nothing.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
