/*
 * Robolectric tests of the VIP purchase screen and of the layout that gates VIP content. gateShut
 * builds a fresh VipLinearLayout and reports whether it takes an ACTION_DOWN for itself. Without a
 * billing shadow, the year button shows a dialog, restore records nothing and the gate stays shut.
 * With ShadowPaidBillingClient, the same click records a purchase and the activity finishes with
 * RESULT_OK once resumed. The @After reset keeps a purchase from one test out of the next.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landerel.storymaker.resource.ShadowPaidBillingClient;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.view.VipLinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/** The VIP screen starts the billing flow; unpaid keeps the gates shut, a purchase opens them. */
@RunWith(RobolectricTestRunner.class)
public class VipBillingTest {

    private static boolean gateShut(Activity activity) {
        // A down event at (1, 1) with zero times and no meta state. True from
        // onInterceptTouchEvent means the layout keeps the touch from its children.
        return new VipLinearLayout(activity).onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @After
    public void forgetPurchases() {
        ShadowPaidBillingClient.reset();
    }

    @Test
    public void unpaidStaysShut() {
        VipBillingActivity vip = Robolectric.buildActivity(VipBillingActivity.class).setup().get();
        vip.findViewById(R.id.vip_year).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.content).getVisibility());
        // The dialog must show its content with the iq string as its text.
        assertEquals(vip.getString(R.string.iq), ((TextView) dialog.findViewById(R.id.g_)).getText().toString());
        vip.findViewById(R.id.vip_restore).performClick();
        assertFalse(AppPrefs.isAlreadyBuy());
        assertFalse(vip.isFinishing());
        assertTrue(gateShut(vip));

        String pack = "template.story.neon.purchase";
        // Opening a template category with a product id must show a new dialog and must not mark
        // that product as bought.
        Robolectric.buildActivity(VipTemplateCategoryActivity.class, new Intent().putExtra("product_id", pack)).setup();
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        assertFalse(AppPrefs.isPurchaseBuy(pack));
    }

    @Test
    @Config(shadows = ShadowPaidBillingClient.class, instrumentedPackages = "com.android.billingclient")
    public void purchaseOpensGate() {
        ActivityController<VipBillingActivity> controller = Robolectric.buildActivity(VipBillingActivity.class).setup();
        VipBillingActivity vip = controller.get();
        assertTrue(gateShut(vip));
        vip.findViewById(R.id.vip_year).performClick();
        assertTrue(AppPrefs.isAlreadyBuy());
        // The purchase is acted on after a pause and resume: the activity finishes with RESULT_OK,
        // and a new gate lets touches through.
        controller.pause().resume();
        assertTrue(vip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertFalse(gateShut(vip));
    }
}
