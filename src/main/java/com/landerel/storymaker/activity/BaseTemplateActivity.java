/*
 * Opens editing templates. Premium templates are first routed through a billing screen, and
 * templates that are not ready are downloaded while a progress dialog shows. The activity
 * registers with TemplateManager in onCreate and unregisters in onDestroy. The manager's progress
 * and result callbacks arrive through onItemProgress, onItemSelected and onItemResult, and each is
 * matched to the dialog by the template identify stored as a tag on the dialog's progress
 * TextView. loadingDialog, isLoadingOriginal, loadStartTime, pendingEntry and pendingSource are
 * shared by the start, download and result paths.
 */
package com.landerel.storymaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.entry.TemplateMask;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.TemplateViewUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

public abstract class BaseTemplateActivity extends BaseActivity implements GenericItemListener {

    protected androidx.appcompat.app.AlertDialog loadingDialog;
    /**
     * True while a download started here is waiting for its outcome. Whichever comes first,
     * onLoadResult or the dialog's dismissal, clears it, so only one analytics outcome is logged.
     */
    protected boolean isLoadingOriginal;
    /**
     * Time in milliseconds when openTemplate began a download, or 0 when none is being timed.
     */
    protected long loadStartTime;
    /**
     * pendingEntry is the premium template waiting on the billing result; pendingSource is the
     * entry path later passed to openTemplateEntry.
     */
    protected TemplateEntry pendingEntry;
    protected String pendingSource;

    /**
     * Callbacks arrive for every download the manager runs, so the text changes only when the
     * view's tag matches this template's identify.
     */
    private void updateDialogProgress(TemplateEntry templateItem) {
        if (templateItem == null || loadingDialog == null || isFinishing() || isDestroyed() || !loadingDialog.isShowing()) {
            return;
        }

        TextView progressView = loadingDialog.findViewById(R.id.lt);
        if (ViewUtils.isVisible(progressView)) {
            Object tag = progressView.getTag();
            if (tag instanceof String && tag.equals(templateItem.getIdentify())) {
                progressView.setText(getString(R.string.c0, new Object[]{templateItem.getProgress()}));
            }
        }
    }

    public void registerLoadListener() {
        TemplateManager.getInstance().addDownloadListener(this);
    }

    public void unregisterLoadListener() {
        TemplateManager.getInstance().removeDownloadListener(this);
    }

    /**
     * Follows the same flow as openTemplate but uses downloadPics and records no start time. When
     * downloadPics returns true, no loading analytics are set up. Otherwise, if a dialog appeared,
     * a dismiss listener logs the back event unless a result has already cleared
     * isLoadingOriginal.
     */
    protected void loadTemplate(Context context, final TemplateEntry templateEntry) {
        if (!NetworkUtils.isNetworkAvailable(StoryApp.getInstance())) {
            ViewUtils.showToast(context, R.string.ew);
            return;
        }

        loadingDialog = AppDialogs.showCountDialog(this);
        if (loadingDialog != null) {
            TextView progressView = loadingDialog.findViewById(R.id.lt);
            if (progressView != null) {
                // The tag ties this dialog to the template, so progress and result callbacks for
                // other templates are ignored.
                progressView.setTag(templateEntry.getIdentify());
            }
        }

        if (TemplateManager.getInstance().downloadPics(templateEntry)) {
            isLoadingOriginal = false;
        } else if (loadingDialog != null) {
            isLoadingOriginal = true;
            AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_originalimage_load");
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isLoadingOriginal) {
                        AnalyticsTracker.getInstance().logEvent("tp_edit_buttom_originalimage_loadback");
                        isLoadingOriginal = false;
                    }
                }
            });
        }
    }

    /**
     * prepareTemplate runs before the null checks, so the resource entry is read after
     * preparation. Returns true at the first mask whose picture name is set but yields no uri;
     * masks without a picture name, or a null mask list, count as nothing missing.
     */
    public static boolean isMaskPictureMissing(TemplateEntry templateItem) {
        TemplateViewUtils.prepareTemplate(templateItem);
        if (templateItem == null || templateItem.getTemplateResEntry() == null) {
            return false;
        }
        String identify = templateItem.getIdentify();
        ResourceConfigManager.log("checkPics identify = " + identify);
        List<TemplateMask> masks = templateItem.getTemplateResEntry().getMasks();
        if (masks != null) {
            for (TemplateMask templateMask : masks) {
                String picture = templateMask.getPicture();
                if (picture != null && TemplateMask.getPictureUri(identify, picture) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without a purchase, a premium template is parked in pendingEntry and the billing screen
     * opens with request code 10001, which onActivityResult uses to retry. Otherwise a downloaded
     * template with a new version opens at once. Any other template has its resource entry cleared
     * and is downloaded through openTemplate.
     */
    void startTemplate(Context context, TemplateEntry templateEntry, String entryPath) {
        if (templateEntry.isPremium() && !AppPrefs.isAlreadyBuy()) {
            pendingEntry = templateEntry;
            pendingSource = entryPath;
            startActivityForResult(new Intent(this, VipBillingActivity.class), 10001);
            return;
        }
        pendingEntry = null;
        pendingSource = entryPath;
        TemplateViewUtils.prepareTemplate(templateEntry);
        if (templateEntry.versionIsNew() && templateEntry.isDownloaded()) {
            BaseActivity.openTemplateEntry(this, templateEntry, entryPath);
        } else {
            templateEntry.setTemplateResEntry(null);
            openTemplate(context, templateEntry);
        }
    }

    public void updateProgress(TemplateEntry templateItem) {
        if (templateItem != null) {
            updateDialogProgress(templateItem);
        }
    }

    /**
     * The casts here and in the other callbacks assume the manager reports TemplateEntry objects;
     * any other type throws ClassCastException.
     */
    @Override
    public void onItemProgress(Object obj) {
        updateProgress((TemplateEntry) obj);
    }

    public void handleTemplateLoaded(TemplateEntry templateEntry) {
        if (templateEntry != null) {
            updateDialogProgress(templateEntry);
        }
    }

    @Override
    public void onItemSelected(Object obj) {
        handleTemplateLoaded((TemplateEntry) obj);
    }

    /**
     * True only when the prepared template has a non-empty mask list.
     */
    public boolean hasMasks(TemplateEntry templateItem) {
        TemplateViewUtils.prepareTemplate(templateItem);
        if (templateItem == null || templateItem.getTemplateResEntry() == null) {
            return false;
        }
        List<TemplateMask> masks = templateItem.getTemplateResEntry().getMasks();
        return masks != null && masks.size() > 0;
    }

    /**
     * False while the activity is finishing or destroyed, or when no showing dialog or progress
     * view is present.
     */
    protected boolean isDialogShowingFor(TemplateEntry templateEntry) {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            TextView progressView = loadingDialog.findViewById(R.id.lt);
            if (progressView != null) {
                Object tag = progressView.getTag();
                return tag instanceof String && tag.equals(templateEntry.getIdentify());
            }
            return false;
        }
        return false;
    }

    /**
     * Ignores results unless the dialog is showing for this exact template. Success opens the
     * template with pendingSource; failure shows a toast. isLoadingOriginal is cleared before
     * dismissDialog so the dismiss listener does not also log a back event. A null template only
     * dismisses the dialog.
     */
    public void onLoadResult(TemplateEntry templateItem, boolean success, String error) {
        if (templateItem != null) {
            boolean dialogShowing = isDialogShowingFor(templateItem);
            if (dialogShowing) {
                if (success) {
                    if (!isFinishing() && !isDestroyed() && loadingDialog != null && loadingDialog.isShowing() && dialogShowing) {
                        BaseActivity.openTemplateEntry(this, templateItem, pendingSource);
                    }
                } else {
                    ViewUtils.showToast(this, R.string.bz);
                }
                if (isLoadingOriginal) {
                    isLoadingOriginal = false;
                    AnalyticsTracker.getInstance().logEvent(success ? "material_loading_success" : "material_loading_fail");
                    if (loadStartTime > 0) {
                        // Whole seconds, truncated: a 4,500 ms load logs 4.
                        int elapsed = (int) ((System.currentTimeMillis() - loadStartTime) / 1000);
                        AnalyticsTracker.getInstance().logLoadingTime(success ? "success" : "fail", elapsed);
                    }
                    loadStartTime = 0L;
                }
                if (dialogShowing) {
                    dismissDialog();
                }
            }
            return;
        }
        dismissDialog();
    }

    @Override
    public void onItemResult(Object obj, boolean success, String error) {
        onLoadResult((TemplateEntry) obj, success, error);
    }

    /**
     * When downloadTemplate returns true, nothing is timed. Otherwise loadStartTime is recorded,
     * and if the dialog is closed while isLoadingOriginal is still set, the dismiss listener logs
     * a back event with the elapsed seconds.
     */
    protected void openTemplate(Context context, final TemplateEntry templateEntry) {
        if (!NetworkUtils.isNetworkAvailable(StoryApp.getInstance())) {
            ViewUtils.showToast(context, R.string.ew);
            return;
        }

        loadingDialog = AppDialogs.showCountDialog(this);
        if (loadingDialog != null) {
            TextView progressView = loadingDialog.findViewById(R.id.lt);
            if (progressView != null) {
                progressView.setTag(templateEntry.getIdentify());
            }
        }

        if (TemplateManager.getInstance().downloadTemplate(templateEntry)) {
            isLoadingOriginal = false;
            loadStartTime = 0L;
        } else if (loadingDialog != null) {
            isLoadingOriginal = true;
            loadStartTime = System.currentTimeMillis();
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isLoadingOriginal) {
                        AnalyticsTracker.getInstance().logEvent("material_loading_back");
                        isLoadingOriginal = false;
                        if (loadStartTime > 0) {
                            int elapsed = (int) ((System.currentTimeMillis() - loadStartTime) / 1000);
                            AnalyticsTracker.getInstance().logLoadingTime("back", elapsed);
                        }
                        loadStartTime = 0L;
                    }
                }
            });
        }
    }

    /**
     * Request 10001 is handled here without calling super. The template is retried only if a
     * purchase is now recorded; since isAlreadyBuy is then true, startTemplate skips the billing
     * branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10001) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (pendingEntry != null && AppPrefs.isAlreadyBuy()) {
            startTemplate(this, pendingEntry, pendingSource);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so manager callbacks reach this activity only
        // during its lifetime.
        registerLoadListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoadListener();
    }

    /**
     * The guards keep dismiss from running on a finishing or destroyed activity or on a dialog
     * that is not showing.
     */
    protected void dismissDialog() {
        if (!isFinishing() && !isDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
