/*
 * Replaces BillingClient methods under Robolectric with a store that succeeds. Connection and
 * acknowledgement report OK, and sku queries echo back each requested sku. Launching a flow
 * records a purchase and reports it to the client's own listener. Purchases live in two static
 * parallel lists, so they persist across BillingManager instances until reset clears them.
 * queryPurchases later filters them by the sku type recorded at launch.
 */
package com.landerel.storymaker.resource;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only paid store: a shadow of the billing stand-in (which always answers unpaid) that answers OK, offers
 * every queried sku and buys the launched one. Tests use it with
 * {@code @Config(shadows = ShadowPaidBillingClient.class, instrumentedPackages = "com.android.billingclient")}.
 */
@Implements(BillingClient.class)
public class ShadowPaidBillingClient {
    /**
     * These are parallel lists: ownedTypes.get(i) is the sku type of owned.get(i). Add to and
     * clear both together so the indexes stay aligned.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();

    /**
     * The shadowed client instance, needed to reach its private listener field.
     */
    @RealObject
    private BillingClient realClient;

    /** Forgets what was bought; tests call it after each test, as the static store outlives one. */
    public static void reset() {
        owned.clear();
        ownedTypes.clear();
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.OK).build();
    }

    @Implementation
    protected void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(ok());
    }

    @Implementation
    protected void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) throws Exception {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Each SkuDetails carries the type from the query params, which is how a later launch
            // knows which type it bought under.
            details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).toString()));
        }
        responseListener.onSkuDetailsResponse(ok(), details);
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws Exception {
        SkuDetails sku = params.getSkuDetails();
        List<Purchase> bought = new ArrayList<>();
        // The token is numbered by how many purchases are already owned, so tokens stay distinct:
        // the first is token-0, the next token-1. Each purchase has purchaseState 0 and is
        // unacknowledged, and autoRenewing is true only for type subs.
        bought.add(new Purchase(new JSONObject().put("productId", sku.getSku()).put("purchaseToken", "token-" + owned.size())
                .put("purchaseState", 0).put("acknowledged", false).put("autoRenewing", "subs".equals(sku.getType())).toString(), ""));
        owned.addAll(bought);
        ownedTypes.add(sku.getType());
        // Delivers the purchase at once to the PurchasesUpdatedListener that the client holds in
        // the field named listener, which is read by name.
        ReflectionHelpers.<PurchasesUpdatedListener>getField(realClient, "listener").onPurchasesUpdated(ok(), bought);
        return ok();
    }

    @Implementation
    protected void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(ok());
    }

    @Implementation
    protected Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        // Loops by index because the type lives in the parallel list. Only purchases launched with
        // exactly this type are returned.
        for (int i = 0; i < owned.size(); i++) {
            if (skuType.equals(ownedTypes.get(i))) {
                purchases.add(owned.get(i));
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }
}
