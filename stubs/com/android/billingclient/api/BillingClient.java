// Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing), not served on Maven Central.
// There is no Play Store here, so billing answers UNPAID: setup, queries and the purchase flow report
// BILLING_UNAVAILABLE and no purchase is ever owned. Only test code may open the stand-in store with
// setPaidForTesting(true); then setup succeeds, every queried sku is offered, and a launched flow buys it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;

    private static boolean paid;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test code only: the app never calls this. */
    public static synchronized void setPaidForTesting(boolean paidForTesting) {
        paid = paidForTesting;
        if (!paid) {
            owned.clear();
            ownedTypes.clear();
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(paid ? OK : BILLING_UNAVAILABLE));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!paid) {
            responseListener.onSkuDetailsResponse(result(BILLING_UNAVAILABLE), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            responseListener.onSkuDetailsResponse(result(ERROR), null);
            return;
        }
        responseListener.onSkuDetailsResponse(result(OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            return result(BILLING_UNAVAILABLE);
        }
        SkuDetails sku = params.getSkuDetails();
        List<Purchase> bought = new ArrayList<>();
        try {
            bought.add(new Purchase(new JSONObject().put("productId", sku.getSku())
                    .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0)
                    .put("acknowledged", false).put("autoRenewing", "subs".equals(sku.getType())).toString(), ""));
        } catch (JSONException e) {
            return result(ERROR);
        }
        synchronized (BillingClient.class) {
            owned.addAll(bought);
            ownedTypes.add(sku.getType());
        }
        listener.onPurchasesUpdated(result(OK), bought);
        return result(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(paid ? OK : BILLING_UNAVAILABLE));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!paid) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size(); i++) {
                if (skuType.equals(ownedTypes.get(i))) {
                    purchases.add(owned.get(i));
                }
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
