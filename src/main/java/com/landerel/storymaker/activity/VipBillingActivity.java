package com.landerel.storymaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.resource.BillingManager;
import com.landerel.storymaker.util.AppPrefs;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * VIP screen: buys the monthly or yearly subscription, or restores one, through BillingManager.
 * Callers start it for a result and re-check AppPrefs.isAlreadyBuy when it returns; once a
 * subscription is recorded it finishes with RESULT_OK.
 */
public class VipBillingActivity extends BaseActivity implements UpdateListener {
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_billing);
        billingManager = new BillingManager(this);
        billingManager.setListener(this);
        findViewById(R.id.vip_close).setOnClickListener(this);
        findViewById(R.id.vip_month).setOnClickListener(this);
        findViewById(R.id.vip_year).setOnClickListener(this);
        findViewById(R.id.vip_restore).setOnClickListener(this);
        AnalyticsTracker.getInstance().logEvent("vip_show");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vip_month) {
            AnalyticsTracker.getInstance().logEvent("vip_monthly_click");
            billingManager.startPurchase("subscribe.month");
        } else if (id == R.id.vip_year) {
            AnalyticsTracker.getInstance().logEvent("vip_yearly_click");
            billingManager.startPurchase("subscribe.year");
        } else if (id == R.id.vip_restore) {
            billingManager.restoreSubscriptions();
        } else if (id == R.id.vip_close) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The purchase flow runs in the store's own screen; coming back from it lands here.
        onUpdate();
    }

    @Override
    public void onUpdate() {
        if (AppPrefs.isAlreadyBuy()) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
