/*
 * Feeds purchase updates into BillingManager and reads back what AppPrefs records as bought,
 * covering response codes, pending purchases, acknowledgement and a re-sync after the prefs are
 * lost. The first test builds Purchase objects from JSON and calls onPurchasesUpdated directly,
 * counting acknowledgements from BillingManager log lines. The second runs real purchase flows
 * against ShadowPaidBillingClient. Its static store is cleared by forgetPurchases after each test.
 */
package com.landerel.storymaker.resource;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.landerel.storymaker.util.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Rules under the premium gates: what a purchase grants, by kind of sku and purchase state. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    /**
     * Two distinct pack skus, so a grant for one can be checked not to spill over to the other.
     */
    private static final String PACK = "template.story.neon.purchase";
    private static final String OTHER_PACK = "template.feed.film.purchase";

    @After
    public void forgetPurchases() {
        ShadowPaidBillingClient.reset();
    }

    /**
     * The billing library parses this JSON: storedState goes into purchaseState, and acknowledged
     * decides whether BillingManager still has to acknowledge the purchase. The signature is left
     * empty.
     */
    private static Purchase purchase(String sku, int storedState, boolean acknowledged) throws Exception {
        return new Purchase("{productId:'" + sku + "',purchaseToken:'t',purchaseState:" + storedState
                + ",acknowledged:" + acknowledged + "}", "");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static long acknowledgements() {
        // Counts acknowledgement attempts by the BillingManager log messages that start with this
        // exact prefix, so the prefix must match the logged text character for character.
        return ShadowLog.getLogsForTag("BillingManager").stream().filter(log -> log.msg.startsWith("acknowedgePurchase")).count();
    }

    @Test
    public void purchasesGrantByKindOfSkuAndOnlyWhenPurchased() throws Exception {
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get());
        // An ERROR response grants nothing, even for a purchased subscription sku.
        billing.onPurchasesUpdated(result(BillingClient.ERROR), asList(purchase("subscribe.year", 0, false)));
        assertFalse(AppPrefs.isAlreadyBuy());

        // Stored state 4 is PENDING: nothing is granted until it completes.
        billing.onPurchasesUpdated(result(BillingClient.OK), asList(purchase(PACK, 0, false), purchase(OTHER_PACK, 4, false)));
        assertTrue(AppPrefs.isPurchaseBuy(PACK));
        assertFalse(AppPrefs.isPurchaseBuy(OTHER_PACK) || AppPrefs.isAlreadyBuy());
        // Only the completed, unacknowledged pack gets acknowledged, and the pending one does not,
        // so exactly one log line appears.
        assertEquals(1, acknowledgements());

        billing.onPurchasesUpdated(result(BillingClient.OK), asList(purchase("subscribe.month", 0, true)));
        assertTrue(AppPrefs.isAlreadyBuy());
        // The month subscription is already acknowledged, so it grants premium but adds no
        // acknowledgement, and the count stays at 1.
        assertEquals(1, acknowledgements());
    }

    @Test
    @Config(shadows = ShadowPaidBillingClient.class, instrumentedPackages = "com.android.billingclient")
    public void subscriptionsAreBoughtAsSubscriptionsAndPacksAsInAppItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = new BillingManager(activity);
        // Each launch buys through the shadow, which records the sku type that BillingManager
        // queried the sku with. The year subscription and the pack therefore end up stored under
        // different types.
        billing.startPurchase("subscribe.year");
        billing.startPurchase(PACK);
        // A reinstall forgets what was bought; syncing finds the subscription and the pack again where each belongs.
        AppPrefs.setAlreadyBuy(false);
        AppPrefs.setPurchaseBuy(PACK, false);
        // A fresh manager finds both again only if syncSubscriptions queries each type, because
        // the shadow's queryPurchases returns only purchases stored under the type it is asked
        // for.
        new BillingManager(activity).syncSubscriptions();
        assertTrue(AppPrefs.isAlreadyBuy());
        assertTrue(AppPrefs.isPurchaseBuy(PACK));
    }
}
