/*
 * Runs a multi-page story editor. A ViewPager2 of TemplateEditAdapter pages each holds a
 * StoryCanvas; the page in view becomes currentEditor, and toolbar, picker and panel actions are
 * forwarded to it or ignored when it is null. Panels are fragments shown into one container:
 * showing one hides the chrome and locks paging, removeFragment restores both, and onBackPressed
 * unwinds the preview, the album panel, fragments and the toolbar in that order before offering to
 * exit. Saving hides every page's container and hands the pages to a pool thread that exports each
 * one; the outcome comes back through runOnUiThread to dismiss the progress dialog and open
 * ResultActivity, or is parked while an interstitial covers the screen so onResume can finish it.
 * Sticker and filter choices load asynchronously, are gated by purchase checks, and are applied to
 * currentEditor when ready.
 */
package com.landerel.storymaker.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.action.ui.ActionRecyclerView;
import com.landerel.storymaker.adapter.TemplateEditAdapter;
import com.landerel.storymaker.adapter.TemplateThumbAdapter;
import com.landerel.storymaker.adapter.transformer.ScaleTransformer;
import com.landerel.storymaker.adapter.transformer.ZoomPeekTransformer;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.entry.MediaItem;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.fragment.BackgroundFragment;
import com.landerel.storymaker.fragment.FrameEditFragment;
import com.landerel.storymaker.fragment.FilterFragment;
import com.landerel.storymaker.fragment.StoryCanvas;
import com.landerel.storymaker.fragment.TemplateEditFragment;
import com.landerel.storymaker.fragment.StickerPanelFragment;
import com.landerel.storymaker.fragment.TextEditorFragment;
import com.landerel.storymaker.listener.AnimationEndListener;
import com.landerel.storymaker.listener.FilterIndexListener;
import com.landerel.storymaker.listener.FilterListener;
import com.landerel.storymaker.listener.StickerSelectListener;
import com.landerel.storymaker.listener.TemplateListener;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.model.EditorTextInfo;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.FontInfo;
import com.landerel.storymaker.model.TemplateItem;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.ProjectCache;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.background.BackgroundTypes;
import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.PictureSaver;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CircleIndicatorView;
import com.landerel.storymaker.view.CollageLoadingView;
import com.landerel.storymaker.view.LineIndicatorView;
import com.landerel.storymaker.view.TemplateAlbumController;
import com.landerel.storymaker.view.TemplateBgView;
import com.landerel.storymaker.view.frame.FrameView;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;
import lib.ad.stats.AdEventLogger;
import polaris.ad.manager.AdManager;
import polaris.ad.manager.InterstitialAd;

/**
 * 模板编辑页面，以 ViewPager2 分页展示并编辑模板。
 */
public class TemplateEditActivity extends BaseTemplateActivity implements StickerSelectListener,
        TemplateListener,
        com.zhihu.matisse.internal.ui.a_2.a_3, com.zhihu.matisse.internal.ui.c.a_2.e_2,
        FilterIndexListener, FilterListener, TemplateEditAdapter.TemplateEditListener {
    /**
     * Static, so it is shared by all instances; only progressTask draws from it, for progress
     * steps of 0 to 9.
     */
    private static Random random = new Random();

    /**
     * The count-style save dialog whose percentage progressTask updates; it is set only when
     * showCountDialog returns a dialog.
     */
    private AlertDialog loadingDialog2;
    /**
     * Target state of editPanel; animationListener reads it when a slide ends, so the panel's
     * final visibility always follows this flag.
     */
    private boolean isBottomBarOpen;
    /**
     * Filter chosen while its entry was not yet downloaded; cleared on every new selection and
     * applied at most once by onFilterDownloaded.
     */
    private FilterInfo pendingFilter;
    private ActionRecyclerView topActionBar;
    private LineIndicatorView lineIndicator;
    private ActionRecyclerView bottomActionBar;
    private View lineIndicatorContainer;
    private View editPanel;
    private CircleIndicatorView circleIndicator;
    /**
     * Page selected in the preview pager, kept current by the indicator callbacks and read by
     * showNextPreviewPage.
     */
    private int currentPage;
    /**
     * Number of preview pages, taken from the adapter's last template index when the preview
     * opens.
     */
    private int pageCount;
    private View overlayView;
    private Toolbar toolbar;
    private TextView titleText;
    private View previewContainer;
    private ViewPager2 previewPager;
    private View bottomContainer;
    private ImageView editButton;
    private TemplateAlbumController templatePanel;
    protected CollageLoadingView collageLoadingView;
    private ImageView collectButton;
    private ImageView addPageButton;
    private ViewPager2 templatePager;
    private TemplateEditAdapter templateAdapter;
    private AlertDialog progressDialog;
    /**
     * Package-visible so the sticker listener and runnable can read it; true from
     * onStickerSelected until dismissDialog2 runs or the progress dialog is dismissed, and once
     * false any late load result is ignored.
     */
    boolean stickerLoading;
    /**
     * Holds a premium sticker bitmap when the billing screen is opened instead of applying it.
     */
    private Bitmap pendingStickerBitmap;
    /**
     * Loaded on first use at the size of that first request, then returned for every later call
     * whatever size is asked for.
     */
    private Bitmap placeholderBitmap;
    private TemplateEntry templateEntry;
    /**
     * Raw tp_edit_from extra; forwarded to ResultActivity and used to pick the source event in
     * onResume.
     */
    private String editFrom;
    private boolean toolbarShown;
    /**
     * True when the intent carried a template_entry; chooses tp_ or qs_ analytics names and
     * whether the edit bar starts open.
     */
    private boolean fromTemplate;
    /**
     * Layout kind for the pages and preview, such as story or feed; onCreate falls back to story
     * when it is blank.
     */
    private String tab;
    /**
     * Ensures the edit-bar show event is logged only the first time the bar is opened.
     */
    private boolean editIconShown;
    /**
     * Canvas of the page currently in view, or null when that page's holder could not be found;
     * most actions do nothing when it is null.
     */
    private StoryCanvas currentEditor;
    /**
     * Adapter position of the selected edit page; the onPageSelected callback compares against it
     * to tell forward swipes apart.
     */
    private int currentIndex;
    private AlertDialog pageDialog;
    private AlertDialog backDialog;
    /**
     * Set through setEditedFlag; when true, back shows the discard dialog instead of leaving at
     * once.
     */
    private boolean hasUnsavedChanges;
    /**
     * Set when an exit interstitial was shown; onResume clears it and completes the back
     * navigation.
     */
    private boolean adShownOnExit;
    /**
     * True while a save interstitial is up, so onSaveResult parks the result instead of opening
     * the result screen.
     */
    private boolean savePending;
    /**
     * True from the start of a save until the export loop ends; lets onResume reopen the progress
     * dialog if the export is still running.
     */
    private boolean saveInProgress;
    /**
     * Pages and saved items parked by onSaveResult while a save ad is showing; onResume consumes
     * both and resets them to null.
     */
    private List<TemplateEditAdapter.TemplateItemViewHolder> pendingTemplates;
    private List<MediaItem> pendingProjects;
    private AlertDialog saveDialog;
    private TextView progressText;
    public int photoCounter = 1;
    /**
     * Each panel fragment is created once per activity and reused; the show methods check isAdded
     * before adding, and popFragment or removeFragment takes them out again.
     */
    private StickerPanelFragment templateFragment = new StickerPanelFragment();
    private FrameEditFragment drawFragment = new FrameEditFragment();
    private TemplateEditFragment textFragment = new TemplateEditFragment();
    private FilterFragment filterFragment = new FilterFragment();
    private BackgroundFragment stickerFragment = new BackgroundFragment();
    /**
     * Bound to the main looper, so the delayed sticker-dialog, progress and auto-advance tasks all
     * run on the UI thread and may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled in onCreate from the image_uris extra after being cleared.
     */
    private ArrayList<Uri> imageUris = new ArrayList<>();

    /**
     * 贴纸加载超过300ms仍未完成时显示加载对话框。
     */
    private Runnable stickerDialogTask = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again because the sticker may have loaded or failed during the
            // 300 ms delay, in which case no dialog appears.
            if (stickerLoading) {
                // An empty message makes showMessageDialog hide its text, leaving a bare progress
                // dialog.
                showMessageDialog("");
            }
        }
    };
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Shared by showEditBar and hideEditBar; the panel is forced visible while it slides, and the
     * final visibility is applied only when the animation ends.
     */
    private AnimationEndListener animationListener = new AnimationEndListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            editPanel.setVisibility(isBottomBarOpen ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
        }
    };

    /**
     * 更新保存进度对话框中的百分比，每300ms随机增加一次，最多到99%。
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain without rescheduling when the dialog or text view is missing or
            // the activity is going away.
            if (loadingDialog2 == null
                    || progressText == null
                    || isFinishing()
                    || isDestroyed()) {
                return;
            }
            if (loadingDialog2.isShowing() && progressText != null) {
                // The current percentage is kept as a tag on the text view itself, keyed by its
                // own id; a missing tag starts the count at 0.
                Object tag = progressText.getTag(R.id.lt);
                int val = tag instanceof Integer ? (Integer) tag : 0;
                // Example: a stored 95 plus a random 7 gives 102, which is clamped to 99, and the
                // chain then stops.
                val += random.nextInt(10);
                if (val > 99) val = 99;
                progressText.setTag(R.id.lt, Integer.valueOf(val));
                progressText.setText(String.format(LocaleUtils.getDeviceLocale(),
                        "%d%%",
                        val));
                // Ticks continue every 300 ms only below 99; at 99% the display waits until
                // onSaveResult removes the task.
                if (val < 99) {
                    handler.postDelayed(this, 300);
                }
            }
        }
    };

    /**
     * 预览页自动翻到下一页。
     */
    private Runnable autoAdvanceTask = new Runnable() {
        @Override
        public void run() {
            showNextPreviewPage();
        }
    };

    /**
     * 保存成功后跳转到结果页面。
     */
    private void launchResultScreen(List<TemplateEditAdapter.TemplateItemViewHolder> itemHolders,
                                     List<MediaItem> savedItems) {
        // Plain ArrayLists are built because the intent extras below take ArrayList values.
        ArrayList projects = new ArrayList<>();
        ArrayList entries = new ArrayList<>();
        for (MediaItem item : savedItems) {
            Uri itemUri = item.getUri();
            // Each saved item becomes a cached project entry built from its uri string, label and
            // size text.
            projects.add(ProjectCache.getInstance().createProject(
                    itemUri.toString(), item.getLabel(), item.getSizeText()));
        }
        for (TemplateEditAdapter.TemplateItemViewHolder itemHolder : itemHolders) {
            // Pages with no template are left out, so the template list can be shorter than the
            // project list.
            if (itemHolder.getTemplate() != null) {
                entries.add(itemHolder.getTemplate());
            }
        }
        Intent resultIntent = new Intent(this, ResultActivity.class);
        resultIntent.putExtra("tab", tab);
        resultIntent.putExtra("tp_edit_from", editFrom);
        resultIntent.putExtra("result_from_template", fromTemplate);
        resultIntent.putParcelableArrayListExtra("template_entry_list", entries);
        resultIntent.putParcelableArrayListExtra("project_entry_list", projects);
        BaseActivity.openResult(this, resultIntent);
        // The sticker count grows by the number of saved pages (three pages add 3), and the save
        // count grows by 1 per save; the ad checks require a save count above 2.
        AppPrefs.setStickerCreateCount(AppPrefs.getStickerCreateCount() + projects.size());
        AppPrefs.setSaveCount(AppPrefs.getSaveCount() + 1);
        ViewUtils.showToast(this, R.string.c9);
    }

    /**
     * Wraps the outcome in a SaveResultRunnable and posts it with runOnUiThread, so the worker
     * never touches views directly.
     */
    private void saveInBackground(List<MediaItem> items, boolean success, String errorMessage) {
        runOnUiThread(new SaveResultRunnable(this, success, items, errorMessage));
    }

    /**
     * 处理单张图片工具栏的操作。
     */
    private void handleSingleImageAction(ActionItem actionItem) {
        // Handles actions from the bottom single-image bar; each branch acts on currentEditor when
        // there is one and logs a tp_ or qs_ event chosen by fromTemplate.
        switch (actionItem.getActionType()) {
            case 201:
                // Opens the photo picker for a single image.
                showMediaPicker(1);
                if (fromTemplate) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_siglepic_toolbar_replace");
                } else {
                    AnalyticsTracker.getInstance().logEvent("qs_edit_siglepic_toolbar_replace");
                }
                break;
            case 202:
                if (currentEditor != null) {
                    // Removes the selected photo from the page and marks the project edited; the
                    // single-image toolbar is then closed because its target is gone.
                    currentEditor.removeFramePhoto();
                    setEditedFlag(true);
                }
                if (isToolbarShown()) {
                    closeToolbar();
                }
                if (fromTemplate) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_siglepic_toolbar_delete");
                } else {
                    AnalyticsTracker.getInstance().logEvent("qs_edit_siglepic_toolbar_delete");
                }
                break;
            case 203:
                // Opens the filter panel; showFilterPanel passes the toolbar state so the
                // selection border follows it.
                showFilterPanel();
                if (fromTemplate) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_siglepic_toolbar_filter");
                } else {
                    AnalyticsTracker.getInstance().logEvent("qs_edit_siglepic_toolbar_filter");
                }
                break;
            case 204:
                if (currentEditor != null) {
                    // The flips change only the current page and mark it edited; with no page,
                    // just the event is logged.
                    currentEditor.flipVertical();
                    setEditedFlag(true);
                }
                if (fromTemplate) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_siglepic_toolbar_vertical");
                } else {
                    AnalyticsTracker.getInstance().logEvent("qs_edit_siglepic_toolbar_vertical");
                }
                break;
            case 205:
                if (currentEditor != null) {
                    currentEditor.flipHorizontal();
                    setEditedFlag(true);
                }
                if (fromTemplate) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_siglepic_toolbar_horizon");
                } else {
                    AnalyticsTracker.getInstance().logEvent("qs_edit_siglepic_toolbar_horizon");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将每一页导出为图片，全部成功时在UI线程处理结果。
     *
     * @return 是否全部保存成功
     */
    private boolean saveSelectedUris(List<TemplateEditAdapter.TemplateItemViewHolder> itemHolders) {
        // Stops at the first failure, so the pages exported before it stay in the gallery but the
        // result is not reported as a success.
        List<MediaItem> savedItems = new ArrayList<>();
        boolean saved = true;
        String detail = "";
        for (TemplateEditAdapter.TemplateItemViewHolder itemHolder : itemHolders) {
            // Holders without a canvas are skipped rather than counted as failures.
            if (itemHolder.templateView == null) continue;
            try {
                MediaItem item;
                // API 29 and newer use the gallery export without a context; older devices use the
                // directory export with this activity.
                if (Build.VERSION.SDK_INT >= 29) {
                    item = PictureSaver.exportStoryToGallery(itemHolder.templateView);
                } else {
                    item = PictureSaver.exportStoryToDirectory(this, itemHolder.templateView);
                }
                // A null uri means the export did not produce a file; the item's builder text
                // becomes the failure detail.
                if (item.getUri() != null) {
                    savedItems.add(item);
                } else {
                    saved = false;
                    detail = item.getBuilder().toString();
                    break;
                }
            } catch (Exception | OutOfMemoryError e) {
                saved = false;
                detail = "asyncSaveUri " + e.getMessage();
                e.printStackTrace();
                break;
            }
        }
        // Cleared before reporting, so onResume will not reopen the progress dialog for a save
        // that has ended.
        saveInProgress = false;
        // Only success is posted here; saveEditors posts the failure path when this returns false.
        if (saved) {
            saveInBackground(savedItems, saved, detail);
        }
        return saved;
    }

    private void saveTemplate() {
        if (currentEditor != null) {
            // The page in view is reset and its thumbnail saved first, before all pages are
            // processed below.
            currentEditor.resetFrameContainer();
            currentEditor.saveThumbnail();
        }
        List<TemplateEditAdapter.TemplateItemViewHolder> holders = collectEditors();
        for (TemplateEditAdapter.TemplateItemViewHolder holder : holders) {
            if (holder.templateView == null) continue;
            // Every page's container is hidden before export; onSaveResult makes them visible
            // again whatever the outcome.
            holder.templateView.setContainerVisible(false);
            holder.templateView.saveThumbnail();
        }
        savePending = false;
        // When an interstitial is shown, the result must wait for onResume, so only a toast is
        // shown; otherwise the progress dialog appears.
        if (showAdForSave()) {
            savePending = true;
            ViewUtils.showToast(this, R.string.bp);
        } else {
            saveDialog = showSaveProgress();
        }
        // Set before the worker starts, so an onResume that arrives mid-export knows to show the
        // progress dialog again.
        saveInProgress = true;
        // The pages are exported off the UI thread on the bounded pool.
        ExecutorProvider.getBoundedPool().execute(new TemplateListRunnable(this, holders));
    }

    private void hideEditBar() {
        isBottomBarOpen = false;
        // Slides the panel out; it stays visible during the animation and animationListener hides
        // it at the end because the flag is now false.
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.ae);
        slideDown.setAnimationListener(animationListener);
        editPanel.clearAnimation();
        editPanel.setVisibility(View.VISIBLE);
        editPanel.startAnimation(slideDown);
        // The icon is chosen from the flag just set, so it always reflects the new state.
        editButton.setImageResource(isBottomBarOpen ? R.drawable.cl : R.drawable.cg);
    }

    private void showEditBar() {
        isBottomBarOpen = true;
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.af);
        slideUp.setAnimationListener(animationListener);
        editPanel.clearAnimation();
        editPanel.setVisibility(View.VISIBLE);
        editPanel.startAnimation(slideUp);
        editButton.setImageResource(isBottomBarOpen ? R.drawable.cl : R.drawable.cg);
    }

    private void initActionBars() {
        topActionBar = (ActionRecyclerView) findViewById(R.id.h3);
        topActionBar.setActionListener(new ActionRecyclerView.ActionListener() {
            @Override
            public void onActionSelected(ActionItem actionItem, int actionIndex) {
                onEditAction(actionItem);
                // Action 206 works as a toggle and keeps its checked state; every other action is
                // deselected right after it runs.
                if (actionItem.getActionType() != 206) {
                    topActionBar.clearSelection();
                }
            }
        });

        bottomActionBar = (ActionRecyclerView) findViewById(R.id.ha);
        // The bottom bar always holds the swap items, which handleSingleImageAction processes.
        bottomActionBar.setItems(BackgroundTypes.getSwapItems());
        bottomActionBar.setActionListener(new ActionRecyclerView.ActionListener() {
            @Override
            public void onActionSelected(ActionItem actionItem, int actionIndex) {
                handleSingleImageAction(actionItem);
                bottomActionBar.clearSelection();
            }
        });
    }

    private void initPreviewPager() {
        previewContainer = findViewById(R.id.hj);
        previewPager = (ViewPager2) findViewById(R.id.of);
        // Keeps three preview pages on each side laid out so swiping does not rebind pages.
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(new ScaleTransformer(previewPager));
        // The indicators need the container's measured size, so they are set up only after layout;
        // only story and feed get one, each starting at page 0.
        ViewUtils.runWhenLaidOut(previewContainer, new Runnable() {
            @Override
            public void run() {
                if ("story".equals(tab)) {
                    initStoryIndicator(0);
                } else if ("feed".equals(tab)) {
                    initFeedIndicator(0);
                }
            }
        });
    }

    /**
     * 重新计时：5秒后预览自动翻到下一页。
     */
    private void scheduleAutoAdvance() {
        // Removing the pending task first keeps a single timer, so each page change or idle scroll
        // restarts the 5-second countdown.
        if (!ParseUtils.isBlank(tab)) {
            handler.removeCallbacks(autoAdvanceTask);
            handler.postDelayed(autoAdvanceTask, 5000);
        }
    }

    /**
     * 显示保存进度对话框。
     */
    private AlertDialog showSaveProgress() {
        // Prefers the count dialog with a percentage; if it is unavailable, a plain loading dialog
        // without progress ticks is used instead.
        AlertDialog dialog = AppDialogs.showCountDialog(this);
        if (dialog == null) {
            dialog = AppDialogs.showLoadingDialog(this, getString(R.string.bp));
        } else {
            loadingDialog2 = dialog;
            progressText = (TextView) dialog.findViewById(R.id.lt);
            if (progressText != null) {
                // Ticks start only when the count dialog contains the percentage text view.
                handler.postDelayed(progressTask, 300);
            }
        }
        return dialog;
    }

    /**
     * 显示退出编辑时的插屏广告。
     */
    private boolean showExitAd() {
        // The second argument is the fallback passed to isSlotEnabled; it is true only after more
        // than two saves and when StoryApp reports ads as not enabled.
        if (!AdManager.isSlotEnabled("ad_edit_exit_insert",
                AppPrefs.getSaveCount() > 2 && !StoryApp.getInstance().isAdsEnabled())) {
            return false;
        }
        ArrayList<String> adSources = new ArrayList<>();
        adSources.add("fb_interstitial");
        adSources.add("ab_interstitial");
        adSources.add("mp_interstitial");
        // Asks for an interstitial from the three listed sources, with this screen's slot name
        // first; null means no ad is ready and false is returned.
        InterstitialAd interstitialAd = AdManager.getInterstitial(this, adSources,
                new String[]{"edit_exit_insert", "save_insert", "splash_insert"});
        if (interstitialAd != null) {
            interstitialAd.show();
            AnalyticsTracker.getInstance().logEvent("ad_edit_exit_insert_adshow");
            AdEventLogger.getInstance().logAdShow(interstitialAd, "ad_edit_exit_insert_adshow");
            // True tells onBackPressed that an ad now covers the screen; the flag it sets is
            // consumed in onResume.
            return true;
        }
        return false;
    }

    /**
     * 显示保存时的插屏广告。
     */
    private boolean showAdForSave() {
        // Same gating as showExitAd, but checked on the save slot.
        if (!AdManager.isSlotEnabled("ad_save_insert",
                AppPrefs.getSaveCount() > 2 && !StoryApp.getInstance().isAdsEnabled())) {
            return false;
        }
        ArrayList<String> adSources = new ArrayList<>();
        adSources.add("fb_interstitial");
        adSources.add("ab_interstitial");
        adSources.add("mp_interstitial");
        // The save slot is listed first; a shown ad makes saveTemplate defer the result screen
        // until onResume.
        InterstitialAd interstitialAd = AdManager.getInterstitial(this, adSources,
                new String[]{"save_insert", "edit_exit_insert", "splash_insert"});
        if (interstitialAd != null) {
            interstitialAd.show();
            AnalyticsTracker.getInstance().logEvent("ad_save_insert_adshow");
            AdEventLogger.getInstance().logAdShow(interstitialAd, "ad_save_insert_adshow");
            return true;
        }
        return false;
    }

    @Override
    public void registerLoadListener() {
        TemplateManager.getInstance().addPicsListener((GenericItemListener) this);
    }

    @Override
    public void unregisterLoadListener() {
        TemplateManager.getInstance().removePicsListener(this);
    }

    public void undo() {
        // Clears the current page's frame filter; back calls it when the album panel is closed.
        if (currentEditor != null) {
            currentEditor.clearFrameFilter();
        }
    }

    public void resetCanvas() {
        if (currentEditor != null) {
            currentEditor.resetFrameContainer();
        }
    }

    public void showBackgroundPanel() {
        if (currentEditor == null) {
            return;
        }
        // Opens only if the page has a background view and the panel is not already showing; the
        // background state is saved after the panel is refreshed.
        if (currentEditor.getBackgroundView() != null && !stickerFragment.isAdded()) {
            showFragment(stickerFragment, FilterFragment.TAG, R.id.h_);
            stickerFragment.refresh();
            TemplateBgView view = currentEditor.getBackgroundView();
            if (view != null) {
                view.saveState();
            }
            // Hides the page borders while keeping the current toolbar flag.
            setEditorFlag(false);
        }
    }

    public void showDrawPanel() {
        if (currentEditor == null) {
            return;
        }
        if (!drawFragment.isAdded()) {
            // The draw panel is bound to the current page's frame operator before it is shown, so
            // brush input goes to that page.
            drawFragment.setFrameViewManager(currentEditor.getFrameOperator());
            showFragment(drawFragment, StickerPanelFragment.TAG, R.id.h_);
            drawFragment.enableBrush();
        }
        // Both border flags are cleared while drawing.
        setEditorFlags(false, false);
    }

    public void showFilterPanel() {
        if (!filterFragment.isAdded()) {
            showFragment(filterFragment, FilterFragment.TAG, R.id.h_);
            filterFragment.refreshPreview();
        }
        // Borders are hidden, but the second flag passes whether the single-image toolbar is up.
        setEditorFlags(false, isToolbarShown());
    }

    public void showStickerPanel() {
        if (!templateFragment.isAdded()) {
            showFragment(templateFragment, StickerPanelFragment.TAG, R.id.h_);
            // showFragment already hides the chrome; this second call leaves the same state.
            hideChrome();
        }
        setEditorFlags(false, false);
    }

    public void showTemplatePanel() {
        if (!textFragment.isAdded()) {
            showFragment(textFragment, StickerPanelFragment.TAG, R.id.h_);
            // Selection is updated only when the panel is newly added.
            textFragment.updateSelection();
        }
        setEditorFlags(false, false);
    }

    /**
     * 显示添加文字面板。
     */
    public void showTextPanel() {
        if (currentEditor == null) {
            return;
        }
        EditorTextInfo initialValue = new EditorTextInfo();
        // Only the current page's text area width seeds the new text editor.
        initialValue.setTextAreaWidth(currentEditor.getTextAreaWidth());
        TextEditorFragment fragment = TextEditorFragment.newInstance(initialValue);
        // Added with a back stack, so onBackPressed pops it through superBackPressed instead of
        // popFragment.
        replaceFragmentWithBackStack(fragment, TextEditorFragment.TAG, R.id.h_);
        hideChrome();
        // Both callbacks bring the toolbar back; confirmation reads currentEditor at that moment,
        // so the text lands on whatever page is current when the user confirms.
        fragment.setEditorCallback(new TextEditorFragment.EditorCallback() {
            @Override
            public void onEditorClosed() {
                if (toolbar != null) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextConfirmed(EditorTextInfo info, FontInfo fontInfo) {
                if (currentEditor == null) {
                    return;
                }
                currentEditor.createTextView(info, fontInfo, false);
                if (toolbar != null) {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
        });
        setEditorFlag(false);
    }

    public void closeToolbar() {
        // Always closes with the animated clear-selection path.
        hideToolbar(true);
    }

    public FilterInfo getFilterInfo() {
        return currentEditor != null ? currentEditor.currentFilter() : null;
    }

    public TemplateBgView getBackgroundView() {
        return currentEditor != null ? currentEditor.getBackgroundView() : null;
    }

    public float getEditorScale() {
        // Falls back to 1.0 when there is no current page.
        return currentEditor != null ? currentEditor.getIntensity() : 1.0f;
    }

    public ArrayList<Uri> getImageUris() {
        return imageUris;
    }

    public TemplateEntry getTemplateEntry() {
        return templateEntry;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public String getTab() {
        return tab;
    }

    public TemplateItem getTemplateItem() {
        return currentEditor != null ? currentEditor.getTemplateItem() : null;
    }

    /**
     * 收集 ViewPager2 中所有页面的编辑器 ViewHolder。
     */
    public List<TemplateEditAdapter.TemplateItemViewHolder> collectEditors() {
        List<TemplateEditAdapter.TemplateItemViewHolder> holders = new ArrayList<>();
        // ViewPager2 holds its pages in an internal RecyclerView child, so the loop looks for that
        // child and reads holders from it.
        for (int i = 0; i < templatePager.getChildCount(); i++) {
            View pagerView = templatePager.getChildAt(i);
            if (!(pagerView instanceof RecyclerView)) continue;
            RecyclerView recyclerView = (RecyclerView) pagerView;
            if (!(recyclerView.getAdapter() instanceof TemplateEditAdapter)) continue;
            int count = recyclerView.getAdapter().getItemCount();
            for (int c = 0; c < count; c++) {
                // Each adapter position is queried; positions that do not yield a
                // TemplateItemViewHolder are skipped, so the list can be shorter than the item
                // count.
                RecyclerView.ViewHolder holder = ViewUtils.findOrRecycleViewHolder(recyclerView, c);
                if (holder instanceof TemplateEditAdapter.TemplateItemViewHolder) {
                    TemplateEditAdapter.TemplateItemViewHolder validHolder =
                            (TemplateEditAdapter.TemplateItemViewHolder) holder;
                    holders.add(validHolder);
                }
            }
        }
        return holders;
    }

    protected void dismissDialog2() {
        try {
            // Clears the flag first, so a pending stickerDialogTask or StickerLoadRunnable does
            // nothing even if the dismiss below throws.
            stickerLoading = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
    }

    public void hideChrome() {
        ViewUtils.setVisibility(toolbar, View.INVISIBLE);
        ViewUtils.setVisibility(bottomActionBar, View.INVISIBLE);
        ViewUtils.setVisibility(bottomContainer, View.INVISIBLE);
        if (templatePager != null) {
            // Swiping is disabled so the page cannot change under an open panel or editor.
            templatePager.setUserInputEnabled(false);
        }
    }

    public boolean isFromTemplate() {
        return fromTemplate;
    }

    public boolean isToolbarShown() {
        return toolbarShown;
    }

    public void startPreview() {
        if (isToolbarShown()) {
            closeToolbar();
        }
        if (templatePanel == null) return;
        // Permission is sampled before the request; albums are loaded inside the callback only
        // when it was missing at call time.
        final boolean hasPermission = BaseActivity.hasStoragePermission(this);
        BaseActivity.runWithStoragePermission(this, new Runnable() {
            @Override
            public void run() {
                if (!hasPermission) {
                    templatePanel.loadAlbums();
                }
                // Opens the album panel with mode 100 and a count of 1.
                templatePanel.showPanel(100, 1);
            }
        });
    }

    /**
     * 打开全屏预览，预览所有已添加模板的页面。
     */
    public void showPreview() {
        if (templateAdapter == null) {
            return;
        }
        int count = templateAdapter.getItemCount();
        // With one item or none there is nothing to page through, so a centered toast is shown and
        // the editor stays.
        if (count <= 1) {
            ViewUtils.showToastWithGravity(this, R.string.c3, Gravity.CENTER);
            return;
        }
        previewContainer.setVisibility(View.VISIBLE);
        // The preview page count comes from the adapter's last template index, not from its item
        // count.
        pageCount = templateAdapter.getLastTemplateIndex();
        BaseActivity.setStatusBarColor(this, R.color.a9);
        TemplateThumbAdapter adapter = new TemplateThumbAdapter(this, pageCount);
        previewPager.setAdapter(adapter);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ViewUtils.disableItemAnimationsInPager(previewPager);
        // Clamps an index one past the end: with count 3 and currentIndex 3 the preview starts at
        // page 2.
        int startPage = currentIndex == count ? count - 1 : currentIndex;
        if (lineIndicator != null) {
            lineIndicator.setCount(pageCount);
            lineIndicator.setSelectedIndex(startPage);
            // Each indicator shows only when there are two or more preview pages.
            lineIndicatorContainer.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        }
        if (circleIndicator != null) {
            circleIndicator.setCount(pageCount);
            circleIndicator.setSelectedIndex(startPage);
            circleIndicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        }
        // Jumps without animation so the preview opens on the current page.
        previewPager.setCurrentItem(startPage, false);
    }

    @Override
    public void onFilterReset() {
        // 该方法为接口空实现，此处无需处理
    }

    /**
     * 显示单张图片的工具栏。
     */
    public void showEditToolbar(float bottomHeight) {
        toolbarShown = true;
        // The bar is lifted by bottomHeight pixels, truncated to an int, and swaps places with the
        // bottom container.
        ViewUtils.setBottomMargin(bottomActionBar, (int) bottomHeight);
        ViewUtils.setVisibility(bottomActionBar, View.VISIBLE);
        ViewUtils.setVisibility(bottomContainer, View.INVISIBLE);
        if (fromTemplate) {
            AnalyticsTracker.getInstance().logEvent("tp_edit_siglepic_toolbar_show");
        } else {
            AnalyticsTracker.getInstance().logEvent("qs_edit_siglepic_toolbar_show");
        }
    }

    public void applyBitmap(Bitmap bitmap) {
        if (currentEditor != null) {
            // Adds the bitmap to the current page as a decoration.
            currentEditor.getFrameOperator().addDecoration(bitmap, false);
        }
        // The project is marked edited even when there is no page to receive the bitmap.
        setEditedFlag(true);
    }

    @Override
    public void showFragment(Fragment fragment, String tag, int containerId) {
        // Every panel shown through here also hides the chrome and locks paging; removeFragment
        // undoes both.
        super.showFragment(fragment, tag, containerId);
        hideChrome();
        if (templatePager != null) {
            templatePager.setUserInputEnabled(false);
        }
    }

    /**
     * 处理顶部工具栏的操作；206 为原图切换。
     */
    public void onEditAction(ActionItem actionItem) {
        int type = actionItem.getActionType();
        // All types other than 206 open a panel and log the matching tp_ or qs_ event; 206 is
        // handled in the else branch.
        if (type != 206) {
            switch (type) {
                case 101:
                    showTemplatePanel();
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_template_click");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_template_click");
                    }
                    break;
                case 102:
                    showStickerPanel();
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_sticker_click");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_sticker_click");
                    }
                    break;
                case 103:
                    showTextPanel();
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_text_click");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_text_click");
                    }
                    break;
                case 104:
                    showFilterPanel();
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_filter_click");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_filter_click");
                    }
                    break;
                case 105:
                    showDrawPanel();
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_draw_click");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_draw_click");
                    }
                    break;
                case 106:
                    showBackgroundPanel();
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_background_click");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_background_click");
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (currentEditor != null) {
                TemplateEntry entry = currentEditor.getTemplateEntry();
                // Edit mode toggles immediately unless the mask picture is missing and the page is
                // not in edit mode; then the template is downloaded and onLoadResult toggles it
                // once the download succeeds.
                if (!(isMaskPictureMissing(entry) && !currentEditor.isEditMode())) {
                    currentEditor.toggleEditMode();
                    // The checked state is read back from the canvas, so the button and the toast
                    // always match the actual mode.
                    if (currentEditor != null && topActionBar != null) {
                        boolean shown = currentEditor.isEditMode();
                        topActionBar.setItemChecked(206, shown);
                        if (shown) {
                            ViewUtils.showToastWithGravity(this, R.string.c7, Gravity.CENTER);
                        } else {
                            ViewUtils.showToastWithGravity(this, R.string.c5, Gravity.CENTER);
                        }
                    }
                } else {
                    // 原图尚未下载，先下载
                    loadTemplate(this, entry);
                    // Unchecks 206 while the download runs, since the mode has not changed yet.
                    topActionBar.clearSelection();
                }
            }
            // The event is logged even when there is no current page.
            if (fromTemplate) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_originalimage_click");
            } else {
                AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_originalimage_click");
            }
        }
    }

    public void onFilterDownloaded(FilterEntry entry) {
        // Applies a filter that was waiting, once a matching entry is downloaded, and then clears
        // it. Other entries are ignored.
        if (pendingFilter != null
                && pendingFilter.getFilterEntry() != null
                && pendingFilter.getFilterEntry().equals(entry)) {
            if (currentEditor != null) {
                currentEditor.applyFilter(pendingFilter, false);
            }
            pendingFilter = null;
        }
    }

    @Override
    public void onStickerSelected(final StickerEntry sticker) {
        stickerLoading = true;
        // Restarting the 300 ms timer means the dialog appears only for slow loads, and a second
        // quick pick does not leave the first timer pending.
        handler.removeCallbacks(stickerDialogTask);
        handler.postDelayed(stickerDialogTask, 300);
        // Loading is asynchronous; StickerLoadListener reports back on success or failure.
        sticker.loadBitmap(new StickerLoadListener(this, sticker));
        // Marked edited as soon as a sticker is picked, even if the load later fails.
        setEditedFlag(true);
    }

    public void onStickerBitmapLoaded(StickerEntry sticker, Bitmap bitmap) {
        // A premium sticker without a purchase is parked and the billing screen opened instead of
        // applying it.
        if (sticker.isStickerPremium() && !AppPrefs.isAlreadyBuy()) {
            pendingStickerBitmap = bitmap;
            BaseActivity.openVipBilling(this);
        } else {
            applyBitmap(bitmap);
        }
    }

    @Override
    public void onStickerPackSelected(StickerPack pack) {
        // 该方法为接口空实现，此处无需处理
    }

    @Override
    public void selectTemplate(TemplateEntry entry) {
        StoryCanvas editor = currentEditor;
        if (editor != null) {
            // An entry without a resource entry clears the template on the current page.
            if (entry != null && entry.getTemplateResEntry() != null) {
                editor.setTemplate(entry);
            } else {
                editor.setTemplate((TemplateEntry) null);
            }
        } else {
            // 添加新的模板
            templateAdapter.addTemplate(entry);
            setEditedFlag(true);
            popFragment(textFragment);
        }
        setEditedFlag(true);
        // The toolbar is refreshed for both paths because the page's template state may have
        // changed.
        refreshToolbar();
    }

    @Override
    public void onLoadResult(TemplateEntry entry, boolean success, String errorMessage) {
        // A null entry only dismisses the loading dialog.
        if (entry == null) {
            dismissDialog();
            return;
        }
        // Results for entries whose loading dialog is not showing are ignored entirely.
        boolean dialogShown = isDialogShowingFor(entry);
        if (dialogShown) {
            if (success) {
                if (!isFinishing() && !isDestroyed()) {
                    Dialog dialog = loadingDialog;
                    // Edit mode is toggled only if the activity is alive and the loading dialog is
                    // still up, so a cancelled download does not flip the mode later.
                    if (dialog != null && dialog.isShowing() && dialogShown) {
                        if (currentEditor != null) {
                            currentEditor.toggleEditMode();
                            try {
                                // Failures while refreshing the toolbar are swallowed, so the
                                // dialog below is still dismissed.
                                refreshToolbar();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            } else {
                ViewUtils.showToast(this, R.string.c6);
            }
            // The extra events and timer reset run only for loads flagged as original-image loads.
            if (isLoadingOriginal) {
                isLoadingOriginal = false;
                AnalyticsTracker.getInstance().logEvent(success
                        ? "tp_edit_buttom_originalimage_loadsuccess"
                        : "tp_edit_buttom_originalimage_loadfail");
                // A timeout is detected by the substring timeout in the error message.
                if (!success && errorMessage.contains("timeout")) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_originalimage_loadtimeout");
                }
                if (loadStartTime > 0) {
                    long seconds = (System.currentTimeMillis() - loadStartTime) / 1000;
                }
                loadStartTime = 0;
            }
            if (dialogShown) {
                dismissDialog();
            }
        }
    }

    @Override
    public void onFilterSelected(FilterInfo filter) {
        if (currentEditor != null) {
            TemplateBgView background = currentEditor.getBackgroundView();
            if (background != null) {
                // Applies synchronously to the page background only, passing a null image filter
                // when the selection is null.
                background.applyFilterSync(filter != null ? filter.getImageFilter() : null);
            }
        }
    }

    @Override
    public void onFilterIndexSelected(final FilterInfo filter, final int index) {
        // Clears any earlier pending filter, so only the latest choice can be applied after a
        // download.
        pendingFilter = null;
        FilterEntry entry = filter.getFilterEntry();
        if (entry != null && entry.isFilterPremium() && !AppPrefs.isAlreadyBuy()) {
            // A premium filter without a purchase opens billing with request 10003; the callback
            // retries this method only if the purchase is now recorded, otherwise the choice is
            // dropped.
            startVipBillingForResult(10003, new BaseActivity.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (AppPrefs.isAlreadyBuy()) {
                        onFilterIndexSelected(filter, index);
                    }
                }
            });
        } else if (entry != null && !entry.isDownloaded()) {
            // Kept as pending; onFilterDownloaded applies it when a matching entry is downloaded.
            pendingFilter = filter;
            // The fragment starts the download for this filter at its list index.
            filterFragment.ensureFilterLoaded(filter, index);
        } else {
            if (currentEditor != null) {
                currentEditor.applyFilter(filter, false);
            }
        }
        // Marked edited in all three branches, including the billing and download paths.
        setEditedFlag(true);
    }

    @Override
    public void a(Album album, Item item, int adapterPosition) {
    }

    @Override
    public void onMediaPicked(Item item) {
        // A null item or content uri leaves uri null.
        Uri uri = item != null && item.getContentUri() != null ? item.getContentUri() : null;
        StoryCanvas editor = currentEditor;
        if (templatePanel != null && editor != null) {
            // In multi-select mode the picked uri replaces the frame at its index in the panel's
            // list, the whole photo list is passed along, and the panel stays open.
            if (templatePanel.isMultiSelectMode()) {
                closeToolbar();
                int replaceIndex = templatePanel.indexOfUri(uri);
                editor.applyUriToFrame(uri, replaceIndex, templatePanel.getPhotoItems());
            } else {
                // In single mode an invalid image is rejected; the toolbar closes only if the page
                // has no photo.
                if (!BitmapUtils.isValidImage(this, uri, true)) {
                    if (editor != null && editor.isPhotoEmpty() && isToolbarShown()) {
                        closeToolbar();
                    }
                    return;
                }
                // Preview mode sets the page background, select mode sets the photo; then the
                // panel hides and borders return.
                if (templatePanel.isPreviewMode()) {
                    if (editor != null) editor.setBackgroundImage(uri);
                } else if (templatePanel.isSelectMode()) {
                    if (editor != null) editor.setPhotoUri(uri);
                }
                templatePanel.hidePanel();
                setEditorFlag(true);
                setEditedFlag(true);
            }
        } else {
            // With no panel or no page, the toolbar is simply closed.
            closeToolbar();
        }
    }

    @Override
    public void onStickerKeySelected(String key) {
        if (currentEditor != null) {
            // The emoji key is added to the current page with the default font.
            currentEditor.getFrameOperator().addEmojiWithDefaultFont(key);
        }
        setEditedFlag(true);
    }

    public void saveEditors(List list) {
        // Success was already posted by saveSelectedUris; only a failure posts a
        // SaveFallbackRunnable here.
        if (!saveSelectedUris(list)) {
            runOnUiThread(new SaveFallbackRunnable(this, list));
        }
    }

    @Override
    public void onFilterToggled(boolean enabled) {
        // Hides the collage loading view that onFilterApplied shows.
        setLoadingVisible(false);
    }

    /**
     * 保存结束后的处理：成功时跳转结果页面（若正在显示广告则暂存结果）。
     */
    public void onSaveResult(boolean success, List<MediaItem> items, String detail) {
        // Stops the percentage ticker before the dialog goes away.
        handler.removeCallbacks(progressTask);
        try {
            if (saveDialog != null && saveDialog.isShowing()) {
                // Dismisses only while the activity is alive; any dismiss error is ignored.
                if (!isFinishing() && !isDestroyed()) {
                    saveDialog.dismiss();
                }
            }
        } catch (Exception ignore) {}
        // The holders are collected again here rather than reused from saveTemplate.
        List<TemplateEditAdapter.TemplateItemViewHolder> holders = collectEditors();
        if (success) {
            // When a save ad is up, the pages and items are parked for onResume instead of opening
            // the result screen.
            if (!savePending) {
                launchResultScreen(holders, items);
            } else {
                // 暂存结果，等待广告关闭后再跳转
                pendingTemplates = holders;
                pendingProjects = items;
            }
        } else {
            // A failure logs its detail text and shows a toast.
            AnalyticsTracker.getInstance().logDetailEvent("save_loading_fail", "detail", detail);
            ViewUtils.showToast(this, R.string.c8);
        }
        // Every page's container is shown again and its loading view hidden, whatever the outcome,
        // undoing what saveTemplate did.
        for (TemplateEditAdapter.TemplateItemViewHolder holder : holders) {
            if (holder.templateView == null) continue;
            holder.templateView.setContainerVisible(true);
            holder.templateView.hideLoading();
        }
    }

    public void setEditorFlags(boolean enabled, boolean toolbar) {
        if (currentEditor != null) {
            // Passes both flags straight to the page's border state.
            currentEditor.setBorderVisible(enabled, toolbar);
        }
    }

    public void showChrome() {
        ViewUtils.setVisibility(toolbar, View.VISIBLE);
        // The single-image bar and the bottom container are shown exclusively: the bar while the
        // toolbar is up, the container only when a page exists and the toolbar is down.
        ViewUtils.setVisibility(bottomActionBar, toolbarShown ? View.VISIBLE : View.INVISIBLE);
        ViewUtils.setVisibility(bottomContainer,
                currentEditor == null || toolbarShown ? View.INVISIBLE : View.VISIBLE);
        if (templatePager != null) {
            templatePager.setUserInputEnabled(true);
        }
    }

    public void setEditorScale(float scale) {
        if (currentEditor != null) {
            currentEditor.applyIntensity(scale);
        }
    }

    @Override
    public void removeFragment(Fragment fragment) {
        super.removeFragment(fragment);
        // Closing the draw panel recycles the current page's frame state.
        if (fragment instanceof FrameEditFragment) {
            if (currentEditor != null) {
                currentEditor.recycleFrameState();
            }
        }
        // The chrome and paging are restored after any fragment is removed.
        showChrome();
    }

    public void showCollageItems(final List<FrameView> items) {
        if (templatePanel == null) return;
        final boolean hasPermission = BaseActivity.hasStoragePermission(this);
        BaseActivity.runWithStoragePermission(this, new Runnable() {
            @Override
            public void run() {
                if (!hasPermission) {
                    templatePanel.loadAlbums();
                }
                // Opens the picker in mode 101 sized to the given frames, then hands them over;
                // the album list opens only when permission was missing at call time.
                templatePanel.showPanel(101, items.size());
                templatePanel.setPhotoItems(items);
                if (!hasPermission) {
                    templatePanel.showAlbumFragment();
                }
            }
        });
    }

    public void superBackPressed() {
        try {
            // Errors from the base back handling are ignored.
            super.onBackPressed();
        } catch (Exception ignore) {
        }
    }

    public void showNextPreviewPage() {
        int page = currentPage;
        // Stops at the last page. With pageCount 3, page 1 advances to 2, and at page 2 nothing
        // changes, so no new auto-advance is scheduled.
        if (page < pageCount - 1) {
            previewPager.setCurrentItem(page + 1, true);
        }
    }

    /**
     * 获取当前选中图片的缩略图，没有时返回占位图。
     */
    public Bitmap getStickerBitmap(int size) {
        Bitmap stickerBitmap = null;
        // A crop is taken only while the single-image toolbar is up, then scaled to a size by size
        // square.
        if (isToolbarShown() && currentEditor != null) {
            stickerBitmap = currentEditor.cropBitmap(size);
            if (stickerBitmap != null) {
                stickerBitmap = BitmapUtils.scaleBitmap(stickerBitmap, size, size, false);
            }
        }
        if (stickerBitmap == null) {
            // Without a crop, the placeholder is used; it is loaded once and cached.
            if (placeholderBitmap == null) {
                placeholderBitmap = ImageLoader.getInstance().loadResourceSized(
                        this, R.drawable.jc, size);
            }
            stickerBitmap = placeholderBitmap;
        }
        return stickerBitmap;
    }

    protected void showMessageDialog(String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.bv, null);
        TextView textView = (TextView) view.findViewById(R.id.oo);
        // A blank or whitespace-only message hides the text view.
        if (TextUtils.isEmpty(message.trim())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        }
        // Each call creates a new dialog and replaces the reference dismissDialog2 uses.
        progressDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        progressDialog.show();
        // Any dismissal, including the user cancelling it, clears stickerLoading, so a bitmap that
        // arrives later is ignored.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stickerLoading = false;
            }
        });
    }

    public void hideToolbar(boolean animate) {
        if (isToolbarShown()) {
            // The filter panel is popped only when the single-image toolbar was up.
            popFragment(filterFragment);
        }
        toolbarShown = false;
        if (currentEditor != null) {
            currentEditor.clearSelection(animate);
        }
        ViewUtils.setVisibility(bottomActionBar, View.INVISIBLE);
        // Without a page the bottom container stays hidden; otherwise it takes the single-image
        // bar's place.
        ViewUtils.setVisibility(bottomContainer, currentEditor == null ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean popFragment(Fragment fragment) {
        // Returns true only when the fragment was added and is now removed; borders are restored
        // first.
        if (isFragmentAdded(fragment)) {
            setEditorFlags(true, false);
            removeFragment(fragment);
            return true;
        }
        return false;
    }

    public void showAddActions() {
        // Top bar items used when the current page has no template.
        topActionBar.setItems(BackgroundTypes.getMainItems());
    }

    /**
     * 将指定页渲染为图片。
     */
    public Bitmap getBitmapAt(int position) {
        TemplateEditAdapter.TemplateItemViewHolder holder = getHolderAt(position);
        Bitmap bitmap = null;
        if (holder != null) {
            // The container is hidden during capture and shown again afterwards, even when capture
            // runs out of memory.
            holder.templateView.setContainerVisible(false);
            try {
                holder.templateView.resetFrameContainer();
                bitmap = holder.templateView.captureContainer();
            } catch (OutOfMemoryError ex) {
                ImageLoader.getInstance().warmUp();
            }
            holder.templateView.setContainerVisible(true);
        }
        return bitmap;
    }

    @Override
    public com.zhihu.matisse.f.b.c_2 e() {
        return templatePanel.e();
    }

    public void exitEditor(boolean active) {
        if (currentEditor != null) {
            // Undoes the filter on the current page, then follows the normal back flow.
            currentEditor.undoFilter(active);
        }
        onBackPressed();
    }

    public void showFeedActions() {
        // Top bar items used when the current page has a template.
        topActionBar.setItems(BackgroundTypes.getEditItems());
    }

    public TemplateEditAdapter.TemplateItemViewHolder getHolderAt(int position) {
        for (int i = 0; i < templatePager.getChildCount(); i++) {
            View child = templatePager.getChildAt(i);
            if (child instanceof RecyclerView) {
                // The first pager child that yields a TemplateItemViewHolder for this position
                // wins; null when none is bound.
                RecyclerView.ViewHolder holder = ViewUtils.findOrRecycleViewHolder((RecyclerView) child, position);
                if (holder instanceof TemplateEditAdapter.TemplateItemViewHolder) {
                    return (TemplateEditAdapter.TemplateItemViewHolder) holder;
                }
            }
        }
        return null;
    }

    public void setEditedFlag(boolean edited) {
        hasUnsavedChanges = edited;
    }

    /**
     * 根据当前页的状态刷新顶部和底部的按钮。
     */
    public void refreshToolbar() {
        // The single-image toolbar is closed before the buttons are rebuilt.
        if (isToolbarShown()) {
            closeToolbar();
        }
        // The add-page button appears only when the adapter holds more than one item.
        boolean multiPageVisible = templateAdapter != null && templateAdapter.getItemCount() > 1;

        // No page: everything is hidden. Page without a template: add actions. Page with a
        // template: edit actions and a collect button.
        if (currentEditor == null) {
            collectButton.setVisibility(View.GONE);
            addPageButton.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            bottomActionBar.setVisibility(View.INVISIBLE);
        } else if (currentEditor.getTemplateEntry() == null) {
            collectButton.setVisibility(View.GONE);
            addPageButton.setVisibility(multiPageVisible ? View.VISIBLE : View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
            showAddActions();
            bottomActionBar.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            TemplateItem item = currentEditor.getTemplateItem();
            if (item != null && item.templateEntry != null) {
                collectButton.setVisibility(View.VISIBLE);
                boolean starActive = item.templateEntry.isCollect();
                // The star icon reflects the template's collected state.
                collectButton.setImageResource(starActive ? R.drawable.ja : R.drawable.j_);
            } else {
                collectButton.setVisibility(View.GONE);
            }
            addPageButton.setVisibility(multiPageVisible ? View.VISIBLE : View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
            showFeedActions();
            bottomActionBar.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }

        if (currentEditor != null && topActionBar != null) {
            topActionBar.setItemChecked(206, currentEditor.isEditMode());
            TemplateEntry entry = currentEditor.getTemplateEntry();
            // Action 206 is enabled only for a template that has masks, and checked to match the
            // page's edit mode.
            topActionBar.setItemActive(206, entry != null && hasMasks(entry));
        }
    }

    @Override
    public void onAddClick() {
        // With no page, the template panel opens to add a new canvas; otherwise the tap resets the
        // current page's frame container.
        if (currentEditor == null) {
            showTemplatePanel();
            if (fromTemplate) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_addnewcanvas");
            } else {
                AnalyticsTracker.getInstance().logEvent("qs_edit_addnewcanvas");
            }
        } else {
            currentEditor.resetFrameContainer();
        }
    }

    /**
     * 初始化 feed 预览的圆点指示器。
     */
    public void initFeedIndicator(int startPage) {
        AspectLayout aspect = new AspectLayout(tab);
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        // The fitted content height sets the gap below the content. Example: in a 1920 px
        // container with content 1200 px tall at a density where 20 dp is 60 px, the bottom margin
        // is (1920 - 1200) / 2 - 60 = 300.
        int contentHeight = aspect.fitSize(width, height)[1];
        int bottomPadding = ViewUtils.dpToPx(20);
        int deltaBottom = (height - contentHeight) / 2 - bottomPadding;
        circleIndicator = (CircleIndicatorView) findViewById(R.id.ep);
        circleIndicator.setCount(pageCount);
        if ("feed".equals(tab)) {
            circleIndicator.setVisibility(View.VISIBLE);
            circleIndicator.setSelectedIndex(startPage);
            ViewGroup.LayoutParams params = circleIndicator.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                lp.bottomMargin = deltaBottom;
                circleIndicator.requestLayout();
            }
            // Dragging cancels auto-advance; any other scroll state, and every page selection,
            // restarts the 5-second timer.
            previewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        handler.removeCallbacks(autoAdvanceTask);
                    } else {
                        scheduleAutoAdvance();
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    circleIndicator.setSelectedIndex(position);
                    scheduleAutoAdvance();
                }
            });
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible(final boolean visible) {
        // Posted to the UI thread so it can be called from any thread; it does nothing when the
        // view is not attached.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (collageLoadingView != null && collageLoadingView.isAttachedToWindow()) {
                    collageLoadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    public void refreshCollectState() {
        if (currentEditor != null && topActionBar != null) {
            // Keeps the 206 check state in line with the page's edit mode.
            boolean shown = currentEditor.isEditMode();
            topActionBar.setItemChecked(206, shown);
        }
    }

    /**
     * 初始化 story 预览的线条指示器。
     */
    public void initStoryIndicator(int startPage) {
        AspectLayout aspect = new AspectLayout(tab);
        int width = previewContainer.getWidth();
        int height = previewContainer.getHeight();
        int contentHeight = aspect.fitSize(width, height)[1];
        // The top margin is half the vertical gap. Example: a 2000 px container with 1600 px of
        // content gives 200.
        int deltaTop = (height - contentHeight) / 2;
        lineIndicator = (LineIndicatorView) findViewById(R.id.ln);
        lineIndicatorContainer = findViewById(R.id.lo);
        lineIndicator.setCount(pageCount);
        if ("story".equals(tab)) {
            lineIndicatorContainer.setVisibility(View.VISIBLE);
            lineIndicator.setSelectedIndex(startPage);
            ViewGroup.LayoutParams layoutParams = lineIndicatorContainer.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.topMargin = deltaTop;
                lineIndicatorContainer.requestLayout();
            }
            // The story callback only tracks the selected page and restarts the timer; it does not
            // pause while dragging.
            previewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    lineIndicator.setSelectedIndex(position);
                    scheduleAutoAdvance();
                }
            });
        } else {
            lineIndicatorContainer.setVisibility(View.GONE);
        }
    }

    public void setEditorFlag(boolean enabled) {
        if (currentEditor != null) {
            // Like setEditorFlags, but the second flag always follows the toolbar state.
            currentEditor.setBorderVisible(enabled, isToolbarShown());
        }
    }

    public void showMediaPicker(final int count) {
        if (templatePanel == null) return;
        final boolean hasPermission = BaseActivity.hasStoragePermission(this);
        BaseActivity.runWithStoragePermission(this, new Runnable() {
            @Override
            public void run() {
                if (!hasPermission) {
                    templatePanel.loadAlbums();
                }
                // Mode 101 with the requested photo count; the album list opens only when
                // permission was missing at call time.
                templatePanel.showPanel(101, count);
                if (!hasPermission) {
                    templatePanel.showAlbumFragment();
                }
            }
        });
    }

    @Override
    public void onFilterApplied() {
        // Shows the collage loading view until onFilterToggled hides it.
        setLoadingVisible(true);
    }

    @Override
    public void onItemClick() {
        if (currentEditor != null) {
            currentEditor.resetFrameContainer();
        }
    }

    @Override
    public void onBackPressed() {
        // Each step closes one layer and returns, so a single back press peels off one thing:
        // preview, album panel, text editor, fragment panels, toolbar, and only then the exit
        // path.
        if (ViewUtils.isVisible(previewContainer)) {
            previewContainer.setVisibility(View.GONE);
            // Clearing the adapter releases the preview pages, and the editor's status bar color
            // is restored.
            previewPager.setAdapter((RecyclerView.Adapter) null);
            BaseActivity.setStatusBarColor(this, R.color.l3);
            return;
        }
        if (templatePanel != null && templatePanel.isVisible()) {
            // Closing the album panel with back also clears the frame filter.
            undo();
            templatePanel.hidePanel();
            return;
        }
        if (isFragmentAddedByTag(TextEditorFragment.TAG)) {
            setEditorFlag(true);
            // The text editor was added to the back stack, so the base back handling pops it, and
            // the chrome is then restored by hand.
            superBackPressed();
            showChrome();
            return;
        }
        if (isFragmentAdded(filterFragment)) {
            // The filter panel closes with the toolbar border flag on, which popFragment would
            // clear.
            setEditorFlags(true, true);
            removeFragment(filterFragment);
            return;
        }
        if (popFragment(filterFragment)) {
            return;
        }
        if (popFragment(templateFragment)) {
            return;
        }
        if (popFragment(drawFragment)) {
            return;
        }
        if (popFragment(textFragment)) {
            return;
        }
        if (popFragment(stickerFragment)) {
            return;
        }
        if (isToolbarShown()) {
            closeToolbar();
            return;
        }

        // Borders are restored before either exit path.
        setEditorFlag(true);

        if (hasUnsavedChanges) {
            backDialog = AppDialogs.showAlphaChoiceDialog(this,
                    R.string.bn,
                    R.string.bm,
                    R.string.av,
                    0.4f,
                    1.0f,
                    new AppDialogs.ChoiceListener() {
                        @Override
                        public void onChoiceSelected(int which) {

                            // The dialog is dismissed for any choice, and the cancel event is
                            // logged whenever it is dismissed here.
                            try {
                                if (!isFinishing() && !isDestroyed()
                                        && backDialog != null && backDialog.isShowing()) {
                                    AnalyticsTracker.getInstance().logEvent("tp_edit_backdialog_cancel");
                                    backDialog.dismiss();
                                }
                            } catch (Exception ignore) {
                            }

                            // Choice 1 discards the changes: it tries the exit ad, then finishes.
                            if (which == 1) {
                                AnalyticsTracker.getInstance().logEvent("tp_edit_backdialog_discard");
                                adShownOnExit = showExitAd();
                                finish();
                                if (fromTemplate) {
                                    AnalyticsTracker.getInstance().logEvent("tp_edit_back");
                                } else {
                                    AnalyticsTracker.getInstance().logEvent("qs_edit_back");
                                }
                            }
                        }
                    });
            if (backDialog != null) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_backdialog_show");
            }
        } else {
            AnalyticsTracker.getInstance().logEvent("tp_edit_backdirect");
            // Without unsaved changes, back proceeds at once after trying the exit ad.
            adShownOnExit = showExitAd();
            superBackPressed();

            if (fromTemplate) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_back");
            } else {
                AnalyticsTracker.getInstance().logEvent("qs_edit_back");
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.hr) {
            // Saving needs more than one item and runs only after storage permission is granted.
            if (templateAdapter.getItemCount() <= 1) {
                ViewUtils.showToastWithGravity(this, R.string.c3, Gravity.CENTER);
            } else {
                BaseActivity.runWithStoragePermission(this, new Runnable() {
                    @Override
                    public void run() {
                        saveTemplate();
                    }
                });
            }
            if (fromTemplate) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_save");
            } else {
                AnalyticsTracker.getInstance().logEvent("qs_edit_save");
            }
        } else if (id == R.id.hq) {
            showPreview();
            if (fromTemplate) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_preview_click");
            } else {
                AnalyticsTracker.getInstance().logEvent("qs_edit_preview_click");
            }

        } else if (id == R.id.ho) {
            onBackPressed();
        } else if (id == R.id.h0) {
            if (currentEditor != null) {
                currentEditor.resetFrameContainer();
            }
        } else if (id == R.id.h6) {
            // Choice 0 removes the current page; after the pager is laid out again, currentEditor
            // is rebound to whatever page now sits at currentIndex.
            pageDialog = AppDialogs.showSimpleChoiceDialog(this, new AppDialogs.ChoiceListener() {
                @Override
                public void onChoiceSelected(int which) {
                    if (which == 0) {
                        if (currentEditor != null && templateAdapter != null) {
                            templateAdapter.removeTemplate(currentIndex);
                            setEditedFlag(true);
                            ViewUtils.runWhenLaidOut(templatePager, new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TemplateEditAdapter.TemplateItemViewHolder holder =
                                                getHolderAt(currentIndex);
                                        currentEditor = holder != null ? holder.templateView : null;
                                        refreshToolbar();
                                    } catch (Exception exception) {
                                        // 忽略异常
                                    }
                                }
                            });
                        }
                        // Also refreshes at once, before the relayout rebinding; the dialog is
                        // dismissed for any choice.
                        refreshToolbar();
                    }
                    try {
                        if (!isFinishing() && !isDestroyed()
                                && pageDialog != null && pageDialog.isShowing()) {
                            pageDialog.dismiss();
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
        } else if (id == R.id.h5) {
            if (currentEditor != null) {
                // Toggles the collected state, then refreshToolbar updates the star icon.
                currentEditor.toggleCollect();
            }
            refreshToolbar();
        } else if (id == R.id.h4) {
            if (isBottomBarOpen) {
                hideEditBar();
            } else {
                showEditBar();
                // The show event is logged only the first time the bar is opened.
                if (!editIconShown) {
                    editIconShown = true;
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_editbar_show");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_buttom_editicon_show");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyboard pans the window instead of resizing it and starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ViewUtils.applyStatusBarDarkMode(this);
        BaseActivity.setStatusBarColor(this, R.color.l3);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        initStatusBar(true);

        imageUris.clear();
        List<Uri> uris = getIntent().getParcelableArrayListExtra("image_uris");
        if (uris != null) {
            imageUris.addAll(uris);
        }
        templateEntry = getIntent().getParcelableExtra("template_entry");
        editFrom = getIntent().getStringExtra("tp_edit_from");
        // Quick start (no template) and template editing share this screen; this flag tells them
        // apart.
        fromTemplate = templateEntry != null;

        initActionBars();

        templateFragment.setSelectListener(this);
        textFragment.setTemplateListener(this);
        filterFragment.setFilterIndexListener(this);

        toolbar = (Toolbar) findViewById(R.id.hn);
        titleText = (TextView) findViewById(R.id.hm);

        // The edit bar starts open only for quick start.
        isBottomBarOpen = !fromTemplate;
        editPanel = findViewById(R.id.h1);
        editPanel.setVisibility(isBottomBarOpen ? View.VISIBLE : View.INVISIBLE);

        overlayView = findViewById(R.id.iw);

        templatePager = (ViewPager2) findViewById(R.id.dr);
        templatePanel = new TemplateAlbumController(this, (ScrollView) findViewById(R.id.hg), overlayView);
        // Album panel state is restored using the permission status at creation time.
        templatePanel.restoreState(savedInstanceState, BaseActivity.hasStoragePermission(this));

        collageLoadingView = (CollageLoadingView) findViewById(R.id.f0);
        addPageButton = (ImageView) findViewById(R.id.h6);
        collectButton = (ImageView) findViewById(R.id.h5);
        bottomContainer = findViewById(R.id.h2);

        findViewById(R.id.ho).setOnClickListener(this);

        findViewById(R.id.hr).setOnClickListener(this);
        findViewById(R.id.hq).setOnClickListener(this);

        editButton = (ImageView) findViewById(R.id.h4);
        editButton.setOnClickListener(this);

        // A template's tab overrides the intent extra; blank falls back to story.
        tab = getIntent().getStringExtra("tab");
        if (templateEntry != null) {
            tab = templateEntry.getTab();
        }
        if (ParseUtils.isBlank(tab)) {
            tab = "story";
        }

        float density = Resources.getSystem().getDisplayMetrics().density;

        findViewById(R.id.h0).setOnClickListener(this);
        addPageButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // The adapter starts with two items, the incoming template (null for quick start) and a
        // blank entry.
        List<TemplateEntry> initialEntries = new ArrayList<>();
        initialEntries.add(templateEntry);
        initialEntries.add(new TemplateEntry());

        if (templateEntry == null) {
            showAddActions();
        } else {
            showFeedActions();
        }

        // Ten offscreen pages keep neighbouring pages attached, so their holders can be found by
        // collectEditors and getHolderAt.
        templatePager.setOffscreenPageLimit(10);
        templatePager.setPageTransformer(new ZoomPeekTransformer(templatePager, tab));
        templateAdapter = new TemplateEditAdapter(this, tab, templatePager);
        templateAdapter.setListener(this);
        templateAdapter.setItems(initialEntries);
        templatePager.setAdapter(templateAdapter);
        ViewUtils.disableItemAnimationsInPager(templatePager);

        templatePager.setCurrentItem(0, false);
        templatePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // The page being left is reset before currentEditor switches.
                if (currentEditor != null) {
                    currentEditor.resetFrameContainer();
                }
                // Only forward moves log the slide event, by comparing with the old index before
                // it is updated.
                if (position > currentIndex) {
                    if (fromTemplate) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_slide_left");
                    } else {
                        AnalyticsTracker.getInstance().logEvent("qs_edit_slide_left");
                    }
                }
                currentIndex = position;
                TemplateEditAdapter.TemplateItemViewHolder holder = getHolderAt(position);
                // currentEditor becomes null if the new page's holder is not bound yet.
                currentEditor = holder != null ? holder.templateView : null;
                refreshToolbar();
            }
        });

        initPreviewPager();

        // Quick start opens the template panel at once so a first template can be chosen.
        if (isBottomBarOpen && !fromTemplate) {
            showTemplatePanel();
        }
    }

    /**
     * Dark status bar icons over the light editor chrome when dark is true.
     */
    private void initStatusBar(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Sets or clears only the light-status-bar bit and keeps the other visibility flags.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onDestroy() {
        // Stops the preview auto-advance before teardown, then releases the album panel.
        handler.removeCallbacks(autoAdvanceTask);
        super.onDestroy();
        if (templatePanel != null) {
            templatePanel.destroyAlbums();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromTemplate) {
            if ("home".equals(editFrom)) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_showfromhome");
            } else if ("list".equals(editFrom)) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_showfromlist");
            } else if ("preview".equals(editFrom)) {
                AnalyticsTracker.getInstance().logEvent("tp_edit_showfrompreview");
            }
            AnalyticsTracker.getInstance().logEvent("tp_edit_show");
        } else {
            AnalyticsTracker.getInstance().logEvent("qs_edit_show");
        }

        AnalyticsTracker.getInstance().logEditShow(tab, templateEntry);

        try {
            // Both interstitials are preloaded only after more than two saves, when ads are not
            // enabled and a network is available; any failure is ignored.
            if (AppPrefs.getSaveCount() > 2 && !StoryApp.getInstance().isAdsEnabled()
                    && NetworkUtils.isNetworkAvailable(this)) {
                AdManager.getSlot("edit_exit_insert", this).preload(this);
                AdManager.getSlot("save_insert", this).preload(this);
            }
        } catch (Exception ignore) {
        }

        // Returning from an exit ad completes the back navigation.
        if (adShownOnExit) {
            adShownOnExit = false;
            superBackPressed();
        } else if (savePending) {
            savePending = false;
            if (pendingTemplates != null && pendingProjects != null) {
                launchResultScreen(pendingTemplates, pendingProjects);
                pendingTemplates = null;
                pendingProjects = null;
            } else if (saveInProgress) {
                saveDialog = showSaveProgress();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
