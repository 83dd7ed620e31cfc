/*
 * Opens templates for subclasses, gated on purchases and downloads. openTemplate checks a
 * per-product purchase, then the premium flag, then whether a current version is already
 * downloaded, and either starts billing, opens the editor or starts a download behind a progress
 * dialog. The fragment is a TemplateManager download listener from attach to detach. Its callbacks
 * act only when the dialog's percent text is tagged with that template's identify. Loading
 * analytics are logged once per load, either on the result or on an earlier dismissal.
 */
package com.landerel.storymaker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.activity.VipBillingActivity;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.dialogs.AppDialogs;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.template.TemplateCategories;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.TemplateViewUtils;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public abstract class BaseTemplateFragment extends BaseFragment implements GenericItemListener<TemplateEntry> {
    /**
     * Set in onAttach; most methods dereference it.
     */
    protected BaseActivity activity;
    private androidx.appcompat.app.AlertDialog loadingDialog;

    /**
     * Passed on to the editor when a template opens.
     */
    protected String sourceTag;
    /**
     * Template waiting on billing request 10002; onActivityResult retries it.
     */
    protected TemplateEntry pendingTemplate;

    /**
     * True from the start of a tracked download until its result or the dialog's dismissal,
     * whichever comes first, so the analytics fire only once.
     */
    private boolean trackingLoading;
    private long loadStartTime;

    /**
     * Skips dismissal while the activity is finishing or destroyed.
     */
    private void dismissLoadingDialog() {
        if (!this.activity.isFinishing() && !this.activity.isDestroyed() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * True only while the dialog is showing and its percent text's tag equals this template's
     * identify.
     */
    private boolean isLoadingFor(TemplateEntry templateEntry) {
        boolean loading = false;
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            TextView percentTextView = (TextView)this.loadingDialog.findViewById(R.id.lt);
            if (percentTextView != null) {
                Object tag = percentTextView.getTag();
                if (tag instanceof String && tag.equals(templateEntry.getIdentify())) {
                    loading = true;
                }
            }
        }

        return loading;
    }

    private void updateLoadingProgress(TemplateEntry templateEntry) {
        if (templateEntry != null && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            TextView percentTextView = (TextView)this.loadingDialog.findViewById(R.id.lt);
            if (ViewUtils.isVisible(percentTextView)) {
                Object tag = percentTextView.getTag();
                if (tag instanceof String && tag.equals(templateEntry.getIdentify())) {
                    // Shows the template's progress through the string resource c0, only while the
                    // text is visible and tagged for this template.
                    percentTextView.setText(getString(R.string.c0, Integer.valueOf(templateEntry.getProgress())));
                }
            }
        }

    }

    /**
     * Called on each dismissal of a tracked loading dialog.
     */
    protected void onLoadingDismissed() {
    }

    protected void showLoadingDialog(Context context, TemplateEntry templateEntry) {
        // With no network only a toast is shown, and no dialog or download is started.
        if (!NetworkUtils.isNetworkAvailable(StoryApp.getInstance())) {
            ViewUtils.showToast(context, R.string.ew);
        } else {
            this.loadingDialog = AppDialogs.showCountDialog(this.activity);
            if (this.loadingDialog != null) {
                TextView percentTextView = (TextView)this.loadingDialog.findViewById(R.id.lt);
                if (percentTextView != null) {
                    // The tag ties the dialog to this template so callbacks for other templates
                    // are ignored.
                    percentTextView.setTag(templateEntry.getIdentify());
                }
            }

            // When downloadTemplate returns true, nothing is tracked and no dismiss listener is
            // set, so onLoadingDismissed is not called for this dialog.
            if (TemplateManager.getInstance().downloadTemplate(templateEntry)) {
                trackingLoading = false;
                loadStartTime = 0;
            } else if (loadingDialog != null) {
                trackingLoading = true;
                loadStartTime = System.currentTimeMillis();
                loadingDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs only if no result arrived first, because onItemResult
                                // clears trackingLoading before it dismisses.
                                if (trackingLoading) {
                                    AnalyticsTracker.getInstance().logEvent("material_loading_back");
                                    trackingLoading = false;
                                    if (loadStartTime > 0) {
                                        // Integer division truncates, so 2500 ms logs as 2
                                        // seconds.
                                        int loadingTime = (int)((System.currentTimeMillis() - loadStartTime)/1000L);
                                        AnalyticsTracker.getInstance().logLoadingTime("back", loadingTime);
                                    }
                                    loadStartTime = 0;
                                }

                                BaseTemplateFragment.this.onLoadingDismissed();
                            }
                        });
            }

        }
    }

    public void openTemplate(Context context, TemplateEntry templateEntry, String tag) {
        String productKey = templateEntry.getProductKey();
        ResourceConfigManager.log("productKey = " + productKey);
        // A non-blank product id that is not bought opens its purchase screen and ends the call.
        String productId = TemplateCategories.getPurchaseTemplate(productKey);
        boolean purchaseOpened = false;
        boolean buy = false;
        if (!ParseUtils.isBlank(productId))
        {
            buy = AppPrefs.isPurchaseBuy(productId);
            ResourceConfigManager.log("productId = " + productId + " ; buy =  " + buy);
            if (!buy) {
                activity.openVipTemplateCategory(templateEntry, productId);
                purchaseOpened = true;
            }
        }

        if (purchaseOpened) {
            return ;
        }

        if (activity == null) {
            return;
        }

        // Premium templates need the general purchase or a purchase of this product. The
        // exitPending flag stops a second billing screen from starting and is set once one is
        // launched.
        if (templateEntry.isPremium() && !AppPrefs.isAlreadyBuy() && !buy) {
            if (!activity.getExitPending()) {
                this.pendingTemplate = templateEntry;
                this.sourceTag = tag;
                Intent intent = new Intent(this.activity, VipBillingActivity.class);
                this.startActivityForResult(intent, 10002);
                activity.setExitPending(true);
            }
        } else {
            // Cleared so a later billing result does not reopen this template.
            this.pendingTemplate = null;
            this.sourceTag = tag;
            TemplateViewUtils.prepareTemplate(templateEntry);
            // Opens directly only when the version is current and the files are present; otherwise
            // the resource entry is reset and a download is started.
            if (templateEntry.versionIsNew() && templateEntry.isDownloaded()) {
                if (!activity.getExitPending()) {
                    BaseActivity.openTemplateEntry(activity,templateEntry, tag);
                }
            } else {
                templateEntry.setTemplateResEntry(null);
                this.showLoadingDialog(context, templateEntry);
            }
        }
    }

    @Override
    public void onItemProgress(TemplateEntry templateEntry) {
        if (templateEntry != null) {
            this.updateLoadingProgress(templateEntry);
        }

    }

    /**
     * Results for templates the dialog is not tagged with are ignored. A null entry only dismisses
     * the dialog. On success the editor opens while the dialog is still showing. The analytics are
     * logged before dismissal, so the dismiss listener does not also log a back event.
     */
    @Override
    public void onItemResult(TemplateEntry templateEntry, boolean success, String message) {
        if (templateEntry != null) {
            boolean loading = this.isLoadingFor(templateEntry);
            if (loading) {
                if (success) {
                    if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.loadingDialog != null && this.loadingDialog.isShowing() && loading) {
                        this.openEditor(templateEntry);
                    }
                } else {
                    ViewUtils.showToast(this.getActivity(), R.string.bz);
                }

                if (trackingLoading) {

                    trackingLoading = false;
                    AnalyticsTracker.getInstance().logEvent(success?"material_loading_success":"material_loading_fail");
                    if (loadStartTime > 0) {
                        int loadingTime = (int)((System.currentTimeMillis() - loadStartTime)/1000L);
                        AnalyticsTracker.getInstance().logLoadingTime(success?"success":"fail", loadingTime);
                    }
                    loadStartTime = 0;

                }


                if (loading) {
                    this.dismissLoadingDialog();
                }
            }

        } else {
            this.dismissLoadingDialog();
        }
    }

    @Override
    public void onItemSelected(TemplateEntry templateEntry) {
        if (templateEntry != null) {
            this.updateLoadingProgress(templateEntry);
        }
    }

    public void openEditor(TemplateEntry templateEntry) {
        BaseActivity.openTemplateEntry(activity,templateEntry, sourceTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enters openTemplate so the purchase and download checks run again; only a recorded
        // purchase triggers it.
        if (requestCode == 10002 && this.pendingTemplate != null && AppPrefs.isAlreadyBuy()) {
            this.openTemplate(this.getActivity(), this.pendingTemplate, this.sourceTag);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity)this.getActivity();
        // Registration lasts from attach until onDetach removes it.
        TemplateManager.getInstance().addDownloadListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TemplateManager.getInstance().removeDownloadListener(this);
    }

}
