/*
 * Drives Google Play purchases of subscriptions and in-app template packs, and mirrors what the
 * user owns into AppPrefs flags. startPurchase shows a bottom dialog, connects the BillingClient,
 * looks up the product with purchaseSku and launches the billing flow. The outcome comes back
 * through onPurchasesUpdated, which this object receives as the client's listener, and
 * handlePurchase records and acknowledges it. restoreSubscriptions and syncSubscriptions connect,
 * cache subscription product details, reread owned subscriptions and call checkPurchases to reread
 * owned in-app items. The dialog views are shared fields set by showDialog and later updated from
 * the asynchronous billing callbacks.
 */
package com.landerel.storymaker.resource;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.model.StorySkuDetails;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles Google Play billing: product queries, purchases and restoring subscriptions.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Shared callback for every acknowledgement request; it only logs the response code, so a
     * failed acknowledgement is not retried here.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Built once in the constructor with this object as its purchase listener; each public flow
     * calls startConnection on it before querying.
     */
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Views of the purchase dialog, null until showDialog runs; showErrorState and purchaseSku use
     * them later from billing callbacks.
     */
    private Button dismissButton;
    private Dialog dialog;
    private RelativeLayout errorLayout;
    private RelativeLayout loadingLayout;
    private TextView statusText;
    /**
     * Notified after subscription product details have been stored, so a screen can redraw prices.
     */
    private UpdateListener listener;

    public BillingManager(Activity activity) {
        this.activity = activity;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Pending-purchase support must be enabled before build. Purchases that are not yet paid
        // then reach onPurchasesUpdated with a state other than 1, and handlePurchase treats them
        // as failures.
        builder.enablePendingPurchases();
        builder.setListener(this);
        this.billingClient = builder.build();
        this.acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult == null) {
                    return;
                }
                Log.e("BillingManager", "acknowedgePurchase:  " + billingResult.getResponseCode());
            }
        };
    }

    /**
     * Replaces any earlier dialog and its view fields with a new one inflated from layoutId. It is
     * pinned to the bottom of the screen at full width and content height (-1 and -2 are
     * MATCH_PARENT and WRAP_CONTENT). Without a network, the status text shows the offline message
     * at once.
     */
    private void showDialog(Activity activity, int layoutId) {
        this.dialog = new Dialog(activity, R.style.f8);
        View v = LayoutInflater.from(activity).inflate(layoutId, null);
        this.dialog.setContentView(v);
        Window window = this.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.tq);
        window.setLayout(-1, -2);
        this.dismissButton = (Button) v.findViewById(R.id.gr);
        this.loadingLayout = (RelativeLayout) v.findViewById(R.id.or);
        this.statusText = (TextView) v.findViewById(R.id.g_);
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            statusText.setText(R.string.ew);
        }
        this.errorLayout = (RelativeLayout) v.findViewById(R.id.content);
        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.this.dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    private void launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams build = builder.build();
        // The result code only reports whether the flow could start; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult billingResult = this.billingClient.launchBillingFlow(activity, build);
        String responseCode = "billingResult:  " + billingResult.getResponseCode();
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 is BillingResponseCode.OK. Any other code, such as a user cancellation,
        // or a null list leaves all stored flags unchanged.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            String responseCode = "onPurchasesUpdated:  " + billingResult.getResponseCode();
            for (Purchase purchase : purchases) {
                this.handlePurchase(purchase);
            }
        } else {
            billingResult.getResponseCode();
        }
    }

    /**
     * Purchase state 1 is PURCHASED. A purchased item with a non-blank SKU is marked bought under
     * its own SKU, and the two subscription SKUs also set the already-buy flag and a VIP type.
     * Each outcome is logged with an event name built from the SKU. Example: a purchased
     * "subscribe.month" sets already-buy, marks that SKU bought and stores vip_type_monthly, while
     * a pending one only logs vip_monthly_subscribe_fail.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {

            // Grant entitlement to the user.
            if ("subscribe.year".equals(purchase.getSku())
                    || "subscribe.month".equals(purchase.getSku())) {
                AppPrefs.setAlreadyBuy(true);
            }
            if (!ParseUtils.isBlank(purchase.getSku())) {
                AppPrefs.setPurchaseBuy(purchase.getSku(), true);
            }

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams params = builder.build();
                this.billingClient.acknowledgePurchase(params, this.acknowledgeListener);
            }
            if ("subscribe.year".equals(purchase.getSku())) {
                AppPrefs.setVipType("vip_type_yearly");
                AnalyticsTracker.getInstance().logEvent("vip_yearly_subscribe_success");
            } else if ("subscribe.month".equals(purchase.getSku())) {
                AppPrefs.setVipType("vip_type_monthly");
                AnalyticsTracker.getInstance().logEvent("vip_monthly_subscribe_success");
            } else if (!ParseUtils.isBlank(purchase.getSku())) {
                AppPrefs.setPurchaseBuy(purchase.getSku(), true);
                AnalyticsTracker.getInstance().logEvent("vip_purchase_success_" + purchase.getSku());
            }

        } else {
            if ("subscribe.year".equals(purchase.getSku())) {
                AnalyticsTracker.getInstance().logEvent("vip_yearly_subscribe_fail");
            } else if ("subscribe.month".equals(purchase.getSku())) {
                AnalyticsTracker.getInstance().logEvent("vip_monthly_subscribe_fail");
            } else if (!ParseUtils.isBlank(purchase.getSku())) {
                AnalyticsTracker.getInstance().logEvent("vip_purchase_fail_" + purchase.getSku());
            }
        }
    }

    /**
     * Swaps the loading panel for the error panel. The try/catch covers calls that arrive before
     * showDialog has set the layout fields; in that case only a stack trace is printed.
     */
    private void showErrorState() {
        try {
            this.errorLayout.setVisibility(View.VISIBLE);
            this.loadingLayout.setVisibility(View.GONE);
            if (statusText != null) {
                this.statusText.setText(R.string.iq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silent reread of in-app ownership, with no toasts.
     */
    public void refreshPurchases() {
        this.checkPurchases(false);
    }


    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Must run after the client has connected; startPurchase calls it from onBillingSetupFinished.
     * The two subscription SKUs are queried as "subs" and anything else as "inapp", so
     * "template.story.neon.purchase" is looked up as an in-app item.
     */
    protected void purchaseSku(final String sku) {
        final List skuList = new ArrayList();
        skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        // set item type : "subs" for subscriptions, "inapp" otherwise
        if ("subscribe.month".equals(sku)
                || "subscribe.year".equals(sku)) {
            params.setSkusList(skuList);
            params.setType("subs");
        } else {
            params.setSkusList(skuList);
            params.setType("inapp");
        }

        this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.e("BillingManager", "queryComsums onSkuDetailsResponse");
                // Process the result if the response is ok
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    // The dialog closes before the Play purchase sheet opens. Only details whose
                    // SKU matches the requested one launch a flow, so an OK response without that
                    // SKU just closes the dialog.
                    if (BillingManager.this.dialog != null) BillingManager.this.dialog.dismiss();
                    for (SkuDetails skuDetail : skuDetailsList) {
                        String ss = skuDetail.getSku();
                        Log.e("BillingManager", "queryComsums sku:  " + ss);
                        if (sku != null && sku.equals(ss)) {
                            launchBillingFlow(activity, skuDetail);
                        }
                    }
                } else {
                    // Handle any other error codes.
                    BillingManager.this.showErrorState();
                }
            }
        });
    }


    /**
     * Rereads ownership of the fixed list of template SKUs. Product details are fetched
     * asynchronously and stored as StorySkuDetails, while owned items come from the synchronous
     * queryPurchases, so the flags may be set before the details arrive. With notify set, a toast
     * reports whether any owned item was found.
     */
    public void checkPurchases(final boolean notify) {
        final List skuList = new ArrayList();
        skuList.add("template.feed.film.purchase");
        skuList.add("template.feed.elegrant.purchase");
        skuList.add("template.feed.paper.purchase");
        skuList.add("template.feed.pinkart.purchase");
        skuList.add("template.feed.vintage.purchase");
        skuList.add("template.feed.plastic.purchase");
        skuList.add("template.feed.neon.purchase");

        skuList.add("template.story.plastic.purchase");
        skuList.add("template.story.paper.purchase");
        skuList.add("template.elegant.purchase");
        skuList.add("template.story.film.purchase");
        skuList.add("template.story.pinkart.purchase");
        skuList.add("template.story.vintage.purchase");
        skuList.add("template.story.plastic.purchase");
        skuList.add("template.story.neon.purchase");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result if the response is ok
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    List skuDetailsList2 = new ArrayList();
                    for (SkuDetails skuDetail : skuDetailsList) {
                        StorySkuDetails ssd = new StorySkuDetails(skuDetail);
                        skuDetailsList2.add(ssd);
                    }
                    Log.e("BillingManager", "storySkuDetails2 = " + skuDetailsList2);
                    AppPrefs.setPurchaseSkuDetails(skuDetailsList2);
                    ResourceConfigManager.log("skuDetailsList = " + AppPrefs.getPurchaseSkuDetails());
                }
            }
        });

        Purchase.PurchasesResult result = this.billingClient.queryPurchases("inapp");
        // No owned in-app items: every listed SKU is reset to not bought and, with notify, the
        // nothing-found toast R.string.ak is shown.
        if (result.getPurchasesList() == null || result.getPurchasesList().size() <= 0) {
            for (int index = 0; index < skuList.size(); ++index) {
                String sku = (String) skuList.get(index);
                AppPrefs.setPurchaseBuy(sku, false);
            }
            if (notify) {
                ViewUtils.showToast(activity, R.string.ak);
            }
            return;
        }

        // Only SKUs returned by Play are updated here; a listed SKU missing from a non-empty
        // result keeps its previous flag. detected becomes true if at least one purchase is in
        // state 1, which selects toast R.string.al over R.string.ak.
        boolean detected = false;
        for (int index = 0; index < result.getPurchasesList().size(); ++index) {
            Purchase p = (Purchase) result.getPurchasesList().get(index);
            Log.e("BillingManager", "billingSetUpINApp test " + p.getOriginalJson() + "\n" + p.getPurchaseState());
            if (p.getPurchaseState() == 1) {
                AppPrefs.setPurchaseBuy(p.getSku(), true);
                detected = true;
            } else {
                AppPrefs.setPurchaseBuy(p.getSku(), false);
            }
        }

        if (notify) {
            if (detected) {
                ViewUtils.showToast(activity, R.string.al);
            } else {
                ViewUtils.showToast(activity, R.string.ak);
            }
        }

    }


    /**
     * User-triggered restore. It checks the network first, then connects. On success it silently
     * rereads in-app items, caches the two subscription products and notifies the listener, then
     * sets the already-buy flag from owned subscriptions, showing toasts.
     */
    public void restoreSubscriptions() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ew);
            return;
        }
        if (this.billingClient == null) return;
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // do nothing
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == 0) {

                    BillingManager.this.refreshPurchases();

                    final List skuList = new ArrayList();
                    skuList.add("subscribe.month");
                    skuList.add("subscribe.year");

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType("subs");
                    BillingManager.this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result if the response is ok
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                                List skuDetails = new ArrayList();
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    StorySkuDetails ssd = new StorySkuDetails(skuDetail);
                                    skuDetails.add(ssd);
                                }
                                AppPrefs.setSkuDetailsStory(skuDetails);
                                if (BillingManager.this.listener != null) {
                                    BillingManager.this.listener.onUpdate();
                                }
                            }
                        }
                    });

                    Purchase.PurchasesResult result = BillingManager.this.billingClient.queryPurchases("subs");
                    // With at least one subscription, each one overwrites the already-buy flag, so
                    // the last one wins. For [auto-renewing, not renewing], the first shows the
                    // found toast and the second resets the flag to false and runs
                    // checkPurchases(true). Whether a subscription counts depends on
                    // isAutoRenewing, not on its purchase state.
                    if (result != null && result.getPurchasesList() != null && (result.getPurchasesList() == null || result.getPurchasesList().size() != 0)) {
                        for (int index = 0; index < result.getPurchasesList().size(); ++index) {
                            Log.e("BillingManager", "billingSetUp test " + ((Purchase) result.getPurchasesList().get(index)).getOriginalJson() + "\n" + ((Purchase) result.getPurchasesList().get(index)).isAutoRenewing());
                            if (((Purchase) result.getPurchasesList().get(index)).isAutoRenewing()) {
                                AppPrefs.setAlreadyBuy(true);
                                ViewUtils.showToast(BillingManager.this.activity, R.string.al);
                            } else {
                                AppPrefs.setAlreadyBuy(false);
                                BillingManager.this.checkPurchases(true);
                            }
                        }
                        return;
                    }

                    // No owned subscriptions: the flag is cleared and the in-app reread runs with
                    // toasts, so the user still learns whether any template was found.
                    AppPrefs.setAlreadyBuy(false);
                    BillingManager.this.checkPurchases(true);
                }
            }
        });
    }

    /**
     * Shows the dialog only when the activity is usable; without a network it stops after showing
     * the offline message. If the activity is null or finishing, no dialog appears but the
     * connection and purchase still proceed, and showErrorState swallows its own failures.
     */
    public void startPurchase(final String sku) {
        if (this.activity != null && !this.activity.isFinishing()) {
            this.showDialog(this.activity, R.layout.bo);
            if (!NetworkUtils.isNetworkAvailable(activity)) return;
            if (this.errorLayout != null && this.loadingLayout != null) {
                this.errorLayout.setVisibility(View.GONE);
                this.loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        // startConnection is called on every purchase; the result arrives asynchronously and only
        // a successful setup reaches purchaseSku.
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection shows the error panel instead of retrying.
                BillingManager.this.showErrorState();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e("BillingManager", "billingSetUp " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == 0) {
                    // query and purchase sku
                    BillingManager.this.purchaseSku(sku);
                } else {
                    // Handle any other error codes.
                    BillingManager.this.showErrorState();
                }
            }
        });
    }

    /**
     * Background version of restoreSubscriptions with no network check and no toasts. It refreshes
     * in-app flags silently and caches subscription details for the listener. It then sets the
     * already-buy flag from the last owned subscription's auto-renewing state, or clears it when
     * none is owned.
     */
    public void syncSubscriptions() {
        if (this.billingClient == null) return;
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // do nothing
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == 0) {

                    BillingManager.this.refreshPurchases();

                    final List skuList = new ArrayList();
                    skuList.add("subscribe.month");
                    skuList.add("subscribe.year");

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList);
                    params.setType("subs");
                    BillingManager.this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result if the response is ok
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                                List skuDetails = new ArrayList();
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    StorySkuDetails ssd = new StorySkuDetails(skuDetail);
                                    skuDetails.add(ssd);
                                }
                                Log.e("BillingManager", "storySkuDetails = " + skuDetails);
                                AppPrefs.setSkuDetailsStory(skuDetails);
                                if (BillingManager.this.listener != null) {
                                    BillingManager.this.listener.onUpdate();
                                }
                            }
                        }
                    });

                    Purchase.PurchasesResult result = BillingManager.this.billingClient.queryPurchases("subs");
                    if (result != null && result.getPurchasesList() != null && (result.getPurchasesList() == null || result.getPurchasesList().size() != 0)) {

                        for (int index = 0; index < result.getPurchasesList().size(); ++index) {
                            Log.e("BillingManager", "billingSetUp test " + ((Purchase) result.getPurchasesList().get(index)).getOriginalJson() + "\n" + ((Purchase) result.getPurchasesList().get(index)).isAutoRenewing());

                            if (((Purchase) result.getPurchasesList().get(index)).isAutoRenewing()) {
                                AppPrefs.setAlreadyBuy(true);
                            } else {
                                AppPrefs.setAlreadyBuy(false);
                            }
                        }
                    } else {
                        AppPrefs.setAlreadyBuy(false);
                    }
                }
            }
        });
    }

}
