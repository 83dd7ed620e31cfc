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

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.n;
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
public class BillingManager implements k_2 {
    private com.android.billingclient.api.b_2 acknowledgeListener;
    private com.android.billingclient.api.c_2 billingClient;
    private Activity activity;
    private Button dismissButton;
    private Dialog dialog;
    private RelativeLayout errorLayout;
    private RelativeLayout loadingLayout;
    private TextView statusText;
    private UpdateListener listener;

    public BillingManager(Activity activity) {
        this.activity = activity;
        com.android.billingclient.api.c_2.a_2 builder = com.android.billingclient.api.c_2.a(activity);
        builder.b();
        builder.a(this);
        this.billingClient = builder.a();
        this.acknowledgeListener = new com.android.billingclient.api.b_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 billingResult) {
                if (billingResult == null) {
                    return;
                }
                Log.e("BillingManager", "acknowedgePurchase:  " + billingResult.a());
            }
        };
    }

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
        this.errorLayout = (RelativeLayout) v.findViewById(com.google.android.material.R.id.content);
        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager.this.dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    private void launchBillingFlow(Activity activity, l_2 skuDetails) {
        com.android.billingclient.api.f_2.a_2 builder = com.android.billingclient.api.f_2.i();
        builder.a(skuDetails);
        com.android.billingclient.api.f_2 build = builder.a();
        com.android.billingclient.api.g_2 billingResult = this.billingClient.a(activity, build);
        String responseCode = "billingResult:  " + billingResult.a();
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void a(com.android.billingclient.api.g_2 billingResult, List<j_2> purchases) {
        if (billingResult.a() == 0 && purchases != null) {
            String responseCode = "onPurchasesUpdated:  " + billingResult.a();
            for (j_2 purchase : purchases) {
                this.handlePurchase(purchase);
            }
        } else {
            billingResult.a();
        }
    }

    private void handlePurchase(j_2 purchase) {
        if (purchase.b() == 1) {

            // Grant entitlement to the user.
            if ("subscribe.year".equals(purchase.e())
                    || "subscribe.month".equals(purchase.e())) {
                AppPrefs.setAlreadyBuy(true);
            }
            if (!ParseUtils.isBlank(purchase.e())) {
                AppPrefs.setPurchaseBuy(purchase.e(), true);
            }

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.f()) {
                com.android.billingclient.api.a_2.a_3 builder = com.android.billingclient.api.a_2.b();
                builder.a(purchase.c());
                com.android.billingclient.api.a_2 params = builder.a();
                this.billingClient.a(params, this.acknowledgeListener);
            }
            if ("subscribe.year".equals(purchase.e())) {
                AppPrefs.setVipType("vip_type_yearly");
                AnalyticsTracker.getInstance().logEvent("vip_yearly_subscribe_success");
            } else if ("subscribe.month".equals(purchase.e())) {
                AppPrefs.setVipType("vip_type_monthly");
                AnalyticsTracker.getInstance().logEvent("vip_monthly_subscribe_success");
            } else if (!ParseUtils.isBlank(purchase.e())) {
                AppPrefs.setPurchaseBuy(purchase.e(), true);
                AnalyticsTracker.getInstance().logEvent("vip_purchase_success_" + purchase.e());
            }

        } else {
            if ("subscribe.year".equals(purchase.e())) {
                AnalyticsTracker.getInstance().logEvent("vip_yearly_subscribe_fail");
            } else if ("subscribe.month".equals(purchase.e())) {
                AnalyticsTracker.getInstance().logEvent("vip_monthly_subscribe_fail");
            } else if (!ParseUtils.isBlank(purchase.e())) {
                AnalyticsTracker.getInstance().logEvent("vip_purchase_fail_" + purchase.e());
            }
        }
    }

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

    public void refreshPurchases() {
        this.checkPurchases(false);
    }


    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    protected void purchaseSku(final String sku) {
        final List skuList = new ArrayList();
        skuList.add(sku);

        com.android.billingclient.api.m.a_2 params = com.android.billingclient.api.m.c();

        // set item type : "subs" for subscriptions, "inapp" otherwise
        if ("subscribe.month".equals(sku)
                || "subscribe.year".equals(sku)) {
            params.a(skuList);
            params.a("subs");
        } else {
            params.a(skuList);
            params.a("inapp");
        }

        this.billingClient.a(params.a(), new n() {
            @Override
            public void a(g_2 billingResult, List<l_2> skuDetailsList) {
                Log.e("BillingManager", "queryComsums onSkuDetailsResponse");
                // Process the result if the response is ok
                if (billingResult.a() == 0 && skuDetailsList != null) {
                    if (BillingManager.this.dialog != null) BillingManager.this.dialog.dismiss();
                    for (l_2 skuDetail : skuDetailsList) {
                        String ss = skuDetail.c();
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

        com.android.billingclient.api.m.a_2 params = com.android.billingclient.api.m.c();
        params.a(skuList);
        params.a("inapp");
        billingClient.a(params.a(), new n() {
            @Override
            public void a(g_2 billingResult, List<l_2> skuDetailsList) {
                // Process the result if the response is ok
                if (billingResult.a() == 0 && skuDetailsList != null) {
                    List skuDetailsList2 = new ArrayList();
                    for (l_2 skuDetail : skuDetailsList) {
                        StorySkuDetails ssd = new StorySkuDetails(skuDetail);
                        skuDetailsList2.add(ssd);
                    }
                    Log.e("BillingManager", "storySkuDetails2 = " + skuDetailsList2);
                    AppPrefs.setPurchaseSkuDetails(skuDetailsList2);
                    DebugLogger.log("skuDetailsList = " + AppPrefs.getPurchaseSkuDetails());
                }
            }
        });

        j_2.a_2 result = this.billingClient.a("inapp");
        if (result.a() == null || result.a().size() <= 0) {
            for (int index = 0; index < skuList.size(); ++index) {
                String sku = (String) skuList.get(index);
                AppPrefs.setPurchaseBuy(sku, false);
            }
            if (notify) {
                ViewUtils.showToast(activity, R.string.ak);
            }
            return;
        }

        boolean detected = false;
        for (int index = 0; index < result.a().size(); ++index) {
            j_2 p = (j_2) result.a().get(index);
            Log.e("BillingManager", "billingSetUpINApp test " + p.a() + "\n" + p.b());
            if (p.b() == 1) {
                AppPrefs.setPurchaseBuy(p.e(), true);
                detected = true;
            } else {
                AppPrefs.setPurchaseBuy(p.e(), false);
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


    public void restoreSubscriptions() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ViewUtils.showToast(activity, R.string.ew);
            return;
        }
        if (this.billingClient == null) return;
        this.billingClient.a(new e_2() {
            @Override
            public void a() {
                // do nothing
            }

            @Override
            public void a(g_2 billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.a() == 0) {

                    BillingManager.this.refreshPurchases();

                    final List skuList = new ArrayList();
                    skuList.add("subscribe.month");
                    skuList.add("subscribe.year");

                    com.android.billingclient.api.m.a_2 params = com.android.billingclient.api.m.c();
                    params.a(skuList);
                    params.a("subs");
                    BillingManager.this.billingClient.a(params.a(), new n() {
                        @Override
                        public void a(g_2 billingResult, List<l_2> skuDetailsList) {
                            // Process the result if the response is ok
                            if (billingResult.a() == 0 && skuDetailsList != null) {
                                List skuDetails = new ArrayList();
                                for (l_2 skuDetail : skuDetailsList) {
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

                    j_2.a_2 result = BillingManager.this.billingClient.a("subs");
                    if (result != null && result.a() != null && (result.a() == null || result.a().size() != 0)) {
                        for (int index = 0; index < result.a().size(); ++index) {
                            Log.e("BillingManager", "billingSetUp test " + ((j_2) result.a().get(index)).a() + "\n" + ((j_2) result.a().get(index)).g());
                            if (((j_2) result.a().get(index)).g()) {
                                AppPrefs.setAlreadyBuy(true);
                                ViewUtils.showToast(BillingManager.this.activity, R.string.al);
                            } else {
                                AppPrefs.setAlreadyBuy(false);
                                BillingManager.this.checkPurchases(true);
                            }
                        }
                        return;
                    }

                    AppPrefs.setAlreadyBuy(false);
                    BillingManager.this.checkPurchases(true);
                }
            }
        });
    }

    public void startPurchase(final String sku) {
        if (this.activity != null && !this.activity.isFinishing()) {
            this.showDialog(this.activity, R.layout.bo);
            if (!NetworkUtils.isNetworkAvailable(activity)) return;
            if (this.errorLayout != null && this.loadingLayout != null) {
                this.errorLayout.setVisibility(View.GONE);
                this.loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        this.billingClient.a(new e_2() {
            @Override
            public void a() {
                BillingManager.this.showErrorState();
            }

            @Override
            public void a(g_2 billingResult) {
                Log.e("BillingManager", "billingSetUp " + billingResult.a());
                if (billingResult.a() == 0) {
                    // query and purchase sku
                    BillingManager.this.purchaseSku(sku);
                } else {
                    // Handle any other error codes.
                    BillingManager.this.showErrorState();
                }
            }
        });
    }

    public void syncSubscriptions() {
        if (this.billingClient == null) return;
        this.billingClient.a(new e_2() {
            @Override
            public void a() {
                // do nothing
            }

            @Override
            public void a(g_2 billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.a() == 0) {

                    BillingManager.this.refreshPurchases();

                    final List skuList = new ArrayList();
                    skuList.add("subscribe.month");
                    skuList.add("subscribe.year");

                    com.android.billingclient.api.m.a_2 params = com.android.billingclient.api.m.c();
                    params.a(skuList);
                    params.a("subs");
                    BillingManager.this.billingClient.a(params.a(), new n() {
                        @Override
                        public void a(g_2 billingResult, List<l_2> skuDetailsList) {
                            // Process the result if the response is ok
                            if (billingResult.a() == 0 && skuDetailsList != null) {
                                List skuDetails = new ArrayList();
                                for (l_2 skuDetail : skuDetailsList) {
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

                    j_2.a_2 result = BillingManager.this.billingClient.a("subs");
                    if (result != null && result.a() != null && (result.a() == null || result.a().size() != 0)) {

                        for (int index = 0; index < result.a().size(); ++index) {
                            Log.e("BillingManager", "billingSetUp test " + ((j_2) result.a().get(index)).a() + "\n" + ((j_2) result.a().get(index)).g());

                            if (((j_2) result.a().get(index)).g()) {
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
