/*
 * Shows the projects just saved as swipeable previews, with a row of share targets and an optional
 * native ad below. onCreate reads the project and template lists, the tab and the edit source from
 * the launching intent. It then waits for the size view to be laid out before sizing the spacer
 * and building the pager. The pager's page callback keeps currentPosition, which the share row
 * uses to choose the entry to send. shareToApp, onStop and onResume pass a flag along, so the rate
 * prompt appears once when the user comes back after a share was launched.
 */
package com.landerel.storymaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.tracking.event.AdEventLogger;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.adapter.ProjectPreviewAdapter;
import com.landerel.storymaker.adapter.ShareTargetAdapter;
import com.landerel.storymaker.adapter.transformer.PeekTransformer;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

import polaris.ad.binder.AdViewBinder;
import polaris.ad.core.AdManager;
import polaris.ad.core.InterstitialAd;

public class ResultActivity extends BaseActivity implements ProjectPreviewAdapter.ItemClickListener {
    public static int REQUEST_CODE_SHARE = 1022;
    public static String PACKAGE_INSTAGRAM = "com.instagram.android";
    public static String SHARE_MORE = "share_more";
    public static String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static String PACKAGE_FACEBOOK_LITE = "com.facebook.lite";
    public static String PACKAGE_WHATSAPP = "com.whatsapp";
    public static String PACKAGE_SNAPCHAT = "com.snapchat.android";
    public static String PACKAGE_TIKTOK = "com.zhiliaoapp.musically";
    public static String PACKAGE_WHATSAPP_BUSINESS = "com.whatsapp.w4b";
    public static String PACKAGE_TWITTER = "com.twitter.android";

    /**
     * Index of the page on screen. It starts at 0, is written only by the pager's page callback
     * and is read by the share row.
     */
    private int currentPosition;
    /**
     * Layout kind handed to AspectLayout, PeekTransformer and the preview screen. It falls back to
     * "story" when the intent carries a blank or missing value.
     */
    private String tab;
    private ArrayList<ProjectEntry> projectEntries = new ArrayList<>();
    private List<TemplateEntry> templateEntries;
    /**
     * Set by onStop after a share and consumed by the next onResume, which shows the rate prompt
     * once and clears it.
     */
    private boolean showRatingOnResume;
    private LinearLayout adContainer;
    /**
     * Set just before a share activity starts and reset in the catch when starting fails. onStop
     * turns it into showRatingOnResume, so only a share that actually left the screen leads to the
     * prompt.
     */
    private boolean shareLaunched;
    private boolean fromTemplate;
    private String editSource;

    @Override
    public void onClick(View v) {
        // R.id.po acts like the back key and logs after onBackPressed. R.id.pp opens HomeActivity,
        // and finishAffinity closes this activity and those below it in the task.
        if (v.getId() == R.id.po) {
            onBackPressed();
            AnalyticsTracker.getInstance().logEvent("result_back_click");
        } else if (v.getId() == R.id.pp) {
            AnalyticsTracker.getInstance().logEvent("result_home_click");
            startActivity(new Intent(this, HomeActivity.class));
            finishAffinity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewUtils.applyStatusBarDarkMode(this);
        setStatusBarColor(this, R.color.l3);
        super.onCreate(savedInstanceState);
        editSource = getIntent().getStringExtra("tp_edit_from");

        setContentView(R.layout.ao);
        // A missing list leaves projectEntries empty, and the screen still opens with zero
        // previews.
        ArrayList<ProjectEntry> arrayList = getIntent().getParcelableArrayListExtra("project_entry_list");
        templateEntries = getIntent().getParcelableArrayListExtra("template_entry_list");
        // Chooses which screen-shown events onResume logs.
        fromTemplate = getIntent().getBooleanExtra("result_from_template", false);
        projectEntries.clear();
        if (arrayList != null) {
            projectEntries.addAll(arrayList);
        }
        TextView tv = (TextView) findViewById(R.id.pe);
        try {
            // Zero or one entry uses R.string.ft; two or more use R.string.fs, with the count as
            // the format argument. A formatting failure is only printed and leaves the text as
            // laid out.
            int size = projectEntries.size();
            if (size < 2) {
                tv.setText(getString(R.string.ft, size));
            } else {
                tv.setText(getString(R.string.fs, size));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Intent intent = getIntent();
        tab = intent.getStringExtra("tab");
        if (ParseUtils.isBlank(tab)) {
            tab = "story";
        }


        adContainer = (LinearLayout) findViewById(R.id.pi);
        final View sizeView = findViewById(R.id.pd);
        findViewById(R.id.pp).setOnClickListener(this);
        findViewById(R.id.po).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pk);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ShareTargetAdapter shareTargetAdapter = new ShareTargetAdapter(this);
        recyclerView.setAdapter(shareTargetAdapter);
        shareTargetAdapter.setOnItemClickListener(new ShareTargetAdapter.OnShareTargetClickListener() {
            @Override
            public void onItemClick(String target) {
                // Guards against an empty list or a stale index. For example, currentPosition 0
                // with no entries makes the tap do nothing.
                if (currentPosition < 0 || currentPosition >= projectEntries.size()) {
                    return;
                }
                shareToApp(target, projectEntries.get(currentPosition));
            }
        });
        final View spacer = findViewById(R.id.pj);
        // Deferred until sizeView has been laid out, because its width and height read as zero
        // before that.
        ViewUtils.runWhenLaidOut(sizeView, new Runnable() {
            @Override
            public void run() {
                AspectLayout aspectLayout = new AspectLayout(tab);
                // Four 30-dp margins come off the width and four 16-dp margins off the height. The
                // fitted preview height plus three 16-dp gaps becomes the spacer's top margin.
                // With a 1000x1500 px view, dpToPx(30)=60 and dpToPx(16)=32, the box is 760x1372;
                // if fitSize returns height 1200, the margin is 1200+96=1296.
                int availableWidth = sizeView.getWidth() - ViewUtils.dpToPx(30) * 4;
                int availableHeight = sizeView.getHeight() - ViewUtils.dpToPx(16) * 4;
                int[] wh = aspectLayout.fitSize(availableWidth, availableHeight);
                int height = wh[1] + ViewUtils.dpToPx(16) * 3;
                ViewUtils.setTopMargin(spacer, height);
                // The pager gets its adapter only here, so until this runnable runs no previews
                // exist and share taps hit the empty-list guard.
                setupPager();
            }
        });
        // The ad is requested right away and does not wait for the layout pass above.
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from a share or from the preview, so these
        // events repeat each time.
        if (fromTemplate) {
            if ("home".equals(editSource)) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_savefromhome");
            } else if ("list".equals(editSource)) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_savefromlist");
            } else if ("preview".equals(editSource)) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_savefrompreview");
            }
            AnalyticsTracker.getInstance().logEvent("result_show_tp");
        } else {
            AnalyticsTracker.getInstance().logEvent("result_show_qs");
        }
        if (templateEntries != null) {
            AnalyticsTracker.getInstance().logResultShow(tab, templateEntries);
        }
        // The flag is cleared after showing, so one launched share yields at most one prompt.
        if (showRatingOnResume) {
            AppDialogs.showRatePrompt(this);
            showRatingOnResume = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (shareLaunched) {
            showRatingOnResume = true;
            shareLaunched = false;
        }
    }

    @Override
    public void onItemClick(ProjectEntry entry) {
        // Entries without a Uri are ignored. Otherwise the preview receives the clicked entry, the
        // tab, a flag marking that it came from here, and the whole list.
        if (entry == null || entry.getUri() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("project_entry", entry);
        intent.putExtra("tab", tab);
        intent.putExtra("preview_from_result", true);
        intent.putParcelableArrayListExtra("project_entry_list", projectEntries);
        openPreview(this, intent);
    }

    public void shareToApp(String targetPackage, ProjectEntry projectEntry) {
        AnalyticsTracker.getInstance().logEvent("result_share_click");
        // The click is logged before the checks, so taps count even when nothing is shared.
        if (projectEntry == null || projectEntry.getUri() == null) {
            return;
        }

        Uri uri = Uri.parse(projectEntry.getUri());
        if (uri == null) {
            return;
        }
        // Replacing the VM policy with an empty one turns off StrictMode's file-URI exposure
        // check, so a file: Uri can go into EXTRA_STREAM without the platform throwing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The "more" target opens the system chooser without a package and logs no per-app
            // event.
            if (SHARE_MORE.equals(targetPackage)) {
                shareLaunched = true;
                startActivityForResult(Intent.createChooser(intent, getString(R.string.fu)), REQUEST_CODE_SHARE);
                return;
            }
            // Pinning the package sends the intent straight to that app. If the app is not
            // installed, startActivityForResult throws and the catch below runs.
            intent.setPackage(targetPackage);
            if (PACKAGE_INSTAGRAM.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_ins");
            } else if (PACKAGE_FACEBOOK.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_fb");
            } else if (PACKAGE_TWITTER.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_tw");
            } else if (PACKAGE_WHATSAPP.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_wa");
            } else if (PACKAGE_FACEBOOK_LITE.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_fblite");
            } else if (PACKAGE_WHATSAPP_BUSINESS.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_wa_business");
            } else if (PACKAGE_TIKTOK.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_tiktok");
            } else if (PACKAGE_SNAPCHAT.equals(targetPackage)) {
                AnalyticsTracker.getInstance().logEvent("result_share_snapchat");
            }
            shareLaunched = true;
            startActivityForResult(intent, REQUEST_CODE_SHARE);
        } catch (Exception e) {
            shareLaunched = false;
            String errorMessage = null;
            // Only four packages have a message. A failure for any other target, such as
            // PACKAGE_TIKTOK or PACKAGE_TWITTER, ends without visible feedback.
            if (PACKAGE_INSTAGRAM.equals(targetPackage)) {
                errorMessage = "Instagram is not installed";
            } else if (PACKAGE_WHATSAPP.equals(targetPackage)) {
                errorMessage = "WhatApps is not installed";
            } else if (PACKAGE_FACEBOOK.equals(targetPackage)) {
                errorMessage = "Facebook is not installed";
            } else if (PACKAGE_SNAPCHAT.equals(targetPackage)) {
                errorMessage = "Snapchat is not installed";
            }
            if (errorMessage != null) {
                ViewUtils.showToastText(this, errorMessage);
            }
        }
    }

    private void setupPager() {
        final ViewPager2 viewPager = (ViewPager2) findViewById(R.id.pc);
        // Keeps three pages on each side of the current one attached, so PeekTransformer has
        // neighbours to show at the edges.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(
                new PeekTransformer(viewPager, tab));
        ProjectPreviewAdapter previewAdapter = new ProjectPreviewAdapter(this);
        previewAdapter.setItems(projectEntries);
        viewPager.setCurrentItem(0, false);
        viewPager.setAdapter(previewAdapter);
        ViewUtils.disableItemAnimationsInPager(viewPager);
        previewAdapter.setOnItemClickListener(this);
        // The only writer of currentPosition after creation. The share row reads it at tap time.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
            }
        });
    }

    /**
     * Maps each view id in layout R.layout.cr to an ad field and lets the ad build the view. A
     * null ad gives null, which showAdView treats as nothing to show.
     */
    private View createAdView(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            AdViewBinder adViewBinder = new AdViewBinder(R.layout.cr);
            adViewBinder.titleId(R.id.title);
            adViewBinder.textId(R.id.g8);
            adViewBinder.callToActionId(R.id.be);
            adViewBinder.iconImageId(R.id.bc);
            adViewBinder.mainImageId(R.id.b_);
            adViewBinder.adChoicesId(R.id.bh);
            adViewBinder.mediaViewId(R.id.bf);
            adViewBinder.adBadgeId(R.id.ba);
            adViewBinder.privacyId(R.id.l2);
            View view = interstitialAd.getAdView(this, adViewBinder.build());
            return view;
        }
        return null;
    }

    private void showAdView(InterstitialAd interstitialAd) {
        View adView = createAdView(interstitialAd);
        if (adView != null) {
            // Earlier ad views are removed first, so repeated calls leave one ad in the container.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }

    }

    public void loadAd() {
        try {
            String adAppId = "ad_resule_native";
            // The second argument is true when the app reports ads disabled. A false result
            // returns before any fetch and leaves the container as laid out.
            boolean b = AdManager.shouldShowAd(adAppId, !StoryApp.getInstance().isAdsEnabled());
            if (!b) return;
            ArrayList<String> adPlatformList = new ArrayList<>();
            adPlatformList.add("fb");
            adPlatformList.add("adm");
            adPlatformList.add("mp");

            String alias = "home_exit_native";
            // The three platform keys and the alias are passed to fetchAd as given. A null result
            // hides the container.
            InterstitialAd interstitialAd = AdManager.fetchAd(this, adPlatformList, new String[]{alias});
            if (interstitialAd != null) {
                showAdView(interstitialAd);
                // The event name becomes "ad_resule_native_adshow" and is sent to both analytics
                // and the ad event logger.
                String eventName = adAppId + "_adshow";
                AnalyticsTracker.getInstance().logEvent(eventName);
                AdEventLogger.getInstance().logAdShow(interstitialAd, eventName);
            } else {
                ViewUtils.setVisibility(adContainer, View.GONE);
            }

        } catch (Exception e) {
        }
    }
}
