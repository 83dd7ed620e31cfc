/*
 * Main screen with drawer navigation, header buttons, onboarding and a quick-start size chooser.
 * Each resume may open one template category page for a category the user has not yet been
 * reminded of. If no page opens, it shows the rate prompt, logs the home view and next-day
 * retention, and calls showExitAd. Back closes the size chooser first, then the drawer, and then
 * either shows a native-ad exit dialog or leaves. The screen is a template update listener only
 * between onResume and onPause, so a "Fresh" category seeded late on the first day can still open
 * through onUpdate. A size picked in the chooser leads, through the storage permission check, to
 * media selection.
 */
package com.landerel.storymaker.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.fragment.Onboarding;
import com.landerel.storymaker.fragment.ShareChoiceFragment;
import com.landerel.storymaker.listener.IdNameListener;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.resource.BillingManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.template.TemplateCategories;
import com.landerel.storymaker.util.AppLinkUtils;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.DateUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.ad.event.AdEventLogger;
import polaris.ad.binder.AdViewBinder;
import polaris.ad.manager.AdManager;
import polaris.ad.manager.InterstitialAd;
import polaris.downloader.fivestar.ThemeUtils;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, IdNameListener, UpdateListener {

    /**
     * Created in onCreate, where it syncs subscriptions. It is returned by getActionBarHelper and
     * gets templateFragment as its listener.
     */
    private BillingManager startupHelper;
    private DrawerLayout drawerLayout;
    private View fragmentOverlay;
    private NavigationView navigationView;
    /**
     * Set only by openDrawer and closeDrawer; back handling asks drawerLayout directly instead of
     * reading this.
     */
    private boolean drawerOpen = false;
    /**
     * Created once; the listener set in onCreate routes the chosen size to onIdNameResult.
     */
    private ShareChoiceFragment sizeChooserFragment = new ShareChoiceFragment();

    /**
     * Created lazily for the first category shown, then reused with each new category.
     */
    private TemplateDetailFragment templateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ViewUtils.setTransparentStatusBar(this);
        ViewUtils.applyStatusBarDarkMode(this);
        setContentView(R.layout.ai);
        startupHelper = new BillingManager(this);
        startupHelper.syncSubscriptions();
        int statusHeight = ViewUtils.getStatusBarHeight(this);

        // Runs before the brought-to-front check, so a notification link still opens even when
        // this instance then finishes.
        handleNotificationIntent(getIntent());

        // When the launch only brought an existing task to the front, this instance finishes, and
        // the return skips all view setup below.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        drawerLayout = findViewById(R.id.k7);


        navigationView = findViewById(R.id.k9);
        navigationView.setNavigationItemSelectedListener(this);
        FrameLayout frameLayout = findViewById(R.id.k0);
        // Top padding equal to the status bar height keeps the content below the transparent
        // status bar.
        frameLayout.setPadding(0, statusHeight, 0, 0);

        int toolbarHeight = ViewUtils.dpToPx(56);
        // The header spans the status bar plus a 56 dp toolbar.
        int headerHeight = statusHeight + toolbarHeight;
        ViewUtils.setLayoutSize(findViewById(R.id.tt), -1, headerHeight);

        fragmentOverlay = findViewById(R.id.k_);

        // onClick has cases for to, tr, k1 and k2.
        findViewById(R.id.to).setOnClickListener(this);
        findViewById(R.id.jz).setOnClickListener(this);
        findViewById(R.id.tr).setOnClickListener(this);
        findViewById(R.id.k1).setOnClickListener(this);
        findViewById(R.id.k3).setOnClickListener(this);
        findViewById(R.id.k2).setOnClickListener(this);

        // Onboarding is added only when no fragment with its tag is present, so it is never added
        // twice.
        boolean onBoardingShown = isFragmentAddedByTag(Onboarding.TAG);

        if (!onBoardingShown) {
            Onboarding.newInstance(this, R.id.k5);
        }

        sizeChooserFragment.setListener(this);

        trackNewUserRetention();
    }

    /**
     * 追踪新用户留存。
     */
    private void trackNewUserRetention() {
        // The flag means the first open was already recorded. When it is false, the first open
        // time, the flag, the first day and an event are stored once. After that, the
        // within-first-day flag is cleared once 24 hours have passed since the stored time.
        boolean newUser = AppPrefs.isFirstOpenRecorded();
        if (!newUser) {
            AppPrefs.setFirstOpenTime(System.currentTimeMillis());
            AppPrefs.setFirstOpenRecorded(true);
            AppPrefs.setNewUserFirstDay(DateUtils.today());
            AnalyticsTracker.getInstance().logEvent("retention_newuser_first_open");
        }

        boolean newFirstDay = AppPrefs.isWithinFirstDay();
        if (!newFirstDay) {
            return;
        }
        long firstOpenTime = AppPrefs.getFirstOpenTime();
        long now = System.currentTimeMillis();
        // 24*60*60*1000 = 86,400,000 ms, which fits in an int. E.g. a first open at time T and a
        // resume at T plus 25 hours clears the flag.
        if ((now - firstOpenTime) >= 24 * 60 * 60 * 1000) {
            AppPrefs.setWithinFirstDay(false);
        }
    }

    @Override
    public BillingManager getActionBarHelper() {
        return startupHelper;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes before any action. Returning false leaves the tapped item
        // unhighlighted.
        closeDrawer();
        switch (item.getItemId()) {
            case R.id.l7:
                BaseActivity.openVipBilling(this);
                break;

            case R.id.r0:
                // Once exitPending is set, later taps on the settings and store items do nothing
                // here; this class never clears it.
                if (!exitPending) {
                    BaseActivity.openSettings(this);
                    exitPending = true;
                }
                break;
            case R.id.r3:
                showPrivacyNotice();
                break;
            case R.id.ks:
                AppLinkUtils.open(this);
                break;
            case R.id.i9:
                if (!exitPending) {
                    BaseActivity.openPublisherStore(this);
                    exitPending = true;
                }
                break;
        }
        return false;
    }

    private void closeDrawer() {
        drawerOpen = false;
        drawerLayout.closeDrawer(Gravity.START, true);
    }

    private void openDrawer() {
        drawerOpen = true;
        drawerLayout.openDrawer(Gravity.START, true);
    }


    private void showTemplateCategory(TemplateCategory category) {
        try {
            // Skipped while the page is already added, so a second request cannot stack another
            // transaction. Exceptions are swallowed so a failed transaction does not break
            // onResume.
            if (!isFragmentAdded(templateFragment)) {
                if (templateFragment == null) {
                    templateFragment = TemplateDetailFragment.newInstance(category);
                    startupHelper.setListener(templateFragment);
                } else {
                    templateFragment.setCategory(category);
                }
                replaceFragmentWithBackStack(templateFragment, TemplateDetailFragment.TAG, R.id.k8);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to:
                openDrawer();
                AnalyticsTracker.getInstance().logEvent("home_menu_click");
                break;
            case R.id.tr:
                BaseActivity.openVipBilling(this);
                break;
            case R.id.k1:
                //打开尺寸选择页面
                showFragment(sizeChooserFragment, ShareChoiceFragment.TAG, R.id.k6);
                // The overlay appears with the chooser and is hidden again in the removeFragment
                // override.
                ViewUtils.setVisibility(fragmentOverlay, View.VISIBLE);
                AnalyticsTracker.getInstance().logEvent("home_quickstart_click");                         // 日志-快捷制作入口点击量
                AnalyticsTracker.getInstance().logEvent("qs_choosesize_show");
                AnalyticsTracker.getInstance().logEvent("home_operatetotal_click");
                break;
            case R.id.k2:
                BaseActivity.openMine(this);
                AnalyticsTracker.getInstance().logEvent("home_mine_click");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        // Exceptions are ignored so a bad link cannot stop onCreate or onNewIntent.
        try {
            //打开通知链接后清空该字段
            String noti_url = intent.getStringExtra("noti_url");
            BaseActivity.openDeepLink(HomeActivity.this, noti_url);
            intent.putExtra("noti_url", "");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {

        // Back is used up by the first match, in this order: chooser, then drawer, then the exit
        // ad.
        if (isFragmentAdded(sizeChooserFragment)) {
            removeFragment(sizeChooserFragment);
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
            drawerOpen = false;
            return;
        }
        exitWithAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so template updates reach onUpdate only while
        // the screen is in the foreground.
        TemplateManager.getInstance().addUpdateListener(this);
        boolean hasPopup = false;
        // Past the first day, only the first new category not yet reminded opens. It is marked at
        // once, so each new category opens on one resume only.
        if (!AppPrefs.isWithinFirstDay()) {
            List<TemplateCategory> list = TemplateManager.buildCategories(this);
            for (TemplateCategory category : list) {
                if (category.isNewCategory() && !AppPrefs.isReminder(category.getCategory())) {
                    hasPopup = true;
                    showTemplateCategory(category);
                    AppPrefs.setReminder(category.getCategory(), true);
                    break;
                }
            }
        } else {
            hasPopup = showFreshCategory();
        }

        // The rate prompt, the logging and the exit ad run only on resumes that did not open a
        // category page.
        if (!hasPopup) {
            AppDialogs.showRatePrompt(this);
            AnalyticsTracker.getInstance().logEvent("home_show");
            //追踪新用户第一次留存
            Integer day = DateUtils.getDayDiff(AppPrefs.getNewUserFirstDay());
            // The day difference from the stored first day, e.g. a first day of yesterday gives 1
            // and logs the next-day event; null is skipped.
            if (day != null && day == 1) {
                AnalyticsTracker.getInstance().logEvent("retention_newuser_next_day");
            }
            showExitAd(false);
        }

    }

    /**
     * Shows "Fresh" once it has templates. First-run seeding may still run when Home resumes; its
     * template update (onUpdate) then calls this again.
     */
    private boolean showFreshCategory() {
        Map<?, ?> map = TemplateCategories.loadCategories(this);
        TemplateCategory category = (TemplateCategory) map.get("Fresh");
        // All three checks must pass: an empty Fresh category is left unmarked, so a later
        // onUpdate can still open it once it has templates.
        if (category != null && !AppPrefs.isReminder(category.getCategory()) && category.getTemplateEntryList().size() > 0) {
            showTemplateCategory(category);
            AppPrefs.setReminder(category.getCategory(), true);
            return true;
        }
        return false;
    }

    @Override
    public void onUpdate() {
        // Outside the first day, updates open nothing.
        if (AppPrefs.isWithinFirstDay()) {
            showFreshCategory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TemplateManager.getInstance().removeUpdateListener(this);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        super.removeFragment(fragment);
        // Only the size chooser has the overlay, so only its removal hides it.
        if (fragment instanceof ShareChoiceFragment) {
            ViewUtils.setVisibility(fragmentOverlay, View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void exitWithAd() {
        try {
            InterstitialAd exitAd = null;
            // When the ad slot is off, the back press falls through to the base behaviour.
            // super.onBackPressed skips this class's override, so it cannot loop back here.
            if (!AdManager.isEnabled("ad_home_exit", !StoryApp.getInstance().isAdsEnabled())) {
                super.onBackPressed();
            } else {
                ArrayList<String> channels = new ArrayList<>();
                channels.add("fb");
                channels.add("adm");
                channels.add("mp");
                String[] scenes = new String[]{
                        "home_exit_native"};
                // An ad is requested from three channels for one scene. When none is returned, and
                // on any exception, the activity falls back to the base back behaviour.
                exitAd = AdManager.getAd(this, channels, scenes);
                if (exitAd != null) {
                    showExitNativeAd(exitAd);
                    AnalyticsTracker.getInstance().logEvent("ad_home_exit_adshow");
                    AdEventLogger.getInstance().logAdShow(exitAd, "ad_home_exit_adshow");
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }
    private void showExitNativeAd(final InterstitialAd ad) {
        // The dialog layout holds the exit text and a container for the native ad.
        View adView = LayoutInflater.from(this).inflate(R.layout.bs, null, false);
        final TextView exitView = adView.findViewById(R.id.i3);
        exitView.setTextColor(ThemeUtils.getPrimaryColor(this));
        final ViewGroup nativeRoot = adView.findViewById(R.id.i5);
        // Maps each native ad element to a view id in the ad layout.
        AdViewBinder binder = new AdViewBinder(R.layout.cl);
        binder.titleId(R.id.bk);
        binder.textId(R.id.bj);
        binder.iconImageId(R.id.bc);
        binder.mainImageId(R.id.bi);
        binder.callToActionId(R.id.bf);
        binder.adChoicesId(R.id.b_);
        binder.mediaViewId(R.id.be);
        binder.ratingId(R.id.ba);
        binder.adLayoutId(R.id.l2);
        binder.sponsoredId(R.id.bh);
        View nativeView = ad.createAdView(this, binder.build());
        // The ad container is filled and shown only when the ad produced a view; otherwise the
        // dialog shows just the exit text.
        if (nativeView != null) {
            nativeRoot.removeAllViews();
            nativeRoot.addView(nativeView);
            nativeRoot.setVisibility(View.VISIBLE);
        }

        final Dialog exitDialog = new Dialog(this, R.style.f8);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                HomeActivity.this.finish();
            }
        });

        exitDialog.setContentView(adView);

        final Window window = exitDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.tq);
        // Full width and content height, anchored to the bottom.
        window.setLayout(-1, -2);
        exitDialog.show();
        // Set after show. Back dismisses the dialog and finishes, and returning true for every key
        // means no key reaches the dialog's default handling.
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    HomeActivity.this.finish();
                }
                return true;
            }
        });
    }
    @Override
    public void onIdNameResult(int id, final String name) {


        // Media selection and the size event run only inside the permission runnable.
        runWithStoragePermission(this, new Runnable() {
            @Override
            public void run() {
                openMediaSelect(HomeActivity.this, name);
                if ("story".equalsIgnoreCase(name)) {
                    AnalyticsTracker.getInstance().logEvent("qs_choosesize_story");
                } else if ("feed".equalsIgnoreCase(name)) {
                    AnalyticsTracker.getInstance().logEvent("qs_choosesize_feed");
                }
            }
        });

        // The chooser is removed right away, whatever the permission outcome, and the overlay is
        // hidden with it.
        if (isFragmentAdded(sizeChooserFragment)) {
            removeFragment(sizeChooserFragment);
        }
    }
}
