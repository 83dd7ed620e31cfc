/*
 * Shows a horizontal strip of templates for the tab of the hosting TemplateEditActivity, so the
 * user can switch templates while editing. onViewCreated builds the list from TemplateManager for
 * the current tab and registers this fragment as the adapter's listener. It then calls
 * updateSelection to highlight the activity's current template. A tap goes through openTemplate:
 * premium entries without a purchase open the billing screen, ready entries go straight to the
 * TemplateListener, and other entries start a download. Progress and result callbacks from
 * BaseTemplateFragment for that download are passed on to the adapter. Clicks on the close, sheet
 * and exit views all call the activity's back handling.
 */
package com.landerel.storymaker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.activity.VipBillingActivity;
import com.landerel.storymaker.adapter.TemplateAdapter3;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.TemplateListener;
import com.landerel.storymaker.model.TemplateItem;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.TemplateViewUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.ShaderView;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateEditFragment extends BaseTemplateFragment implements View.OnClickListener, ItemSelectListener<TemplateEntry> {

    private View closeButton;
    private RecyclerView recyclerView;
    private TemplateAdapter3 adapter;
    private TemplateListener templateListener;

    /**
     * Returns the host activity's image paths for impression tracking, or a new empty list when
     * the host is not a TemplateEditActivity.
     */
    private ArrayList<String> getTabs() {
        ArrayList<String> tabs = new ArrayList<>();
        if (getActivity() instanceof TemplateEditActivity) {
            TemplateEditActivity editActivity = (TemplateEditActivity) getActivity();
            if (editActivity != null) {
                tabs = editActivity.getImagePaths();
            }
        }
        return tabs;
    }

    /**
     * Picks the tab whose templates are listed: the tab of the activity's current TemplateEntry if
     * there is one, else the activity's own tab, else an empty string when hosted elsewhere. The
     * result is the key passed to TemplateManager.getEntriesForTab in onViewCreated.
     */
    private String getCurrentTab() {
        String tab = "";
        if (getActivity() instanceof TemplateEditActivity) {
            TemplateEditActivity editActivity = (TemplateEditActivity) getActivity();
            TemplateEntry entry = editActivity.getTemplateEntry();
            if (entry != null) {
                tab = entry.getTab();
            } else {
                tab = editActivity.getTab();
            }
        }
        return tab;
    }

    @Override
    protected void onLoadingDismissed() {
    }

    /**
     * Syncs the highlighted item with the activity. With a TemplateItem, its templateEntry is
     * selected. Without one, the selection is cleared with -1 and the list scrolls to the
     * activity's TemplateEntry, which may be null. Does nothing until onViewCreated has created
     * the adapter.
     */
    public void updateSelection() {
        if (getActivity() instanceof TemplateEditActivity) {
            TemplateEditActivity activity = (TemplateEditActivity) getActivity();
            TemplateItem item = activity.getTemplateItem();
            TemplateEntry entry = activity.getTemplateEntry();
            if (adapter != null) {
                if (item != null) {
                    adapter.selectEntry(item.templateEntry);
                } else {
                    adapter.setSelectedPosition(-1);
                    // Scrolling needs an attached layout manager, so it is skipped while the
                    // RecyclerView has none.
                    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                        adapter.scrollToEntry(entry);
                    }
                }
            }
        }
    }

    /**
     * The context and mode arguments are not read; the base class's activity field guards the
     * call. Every path that does not divert to billing clears pendingTemplate.
     */
    @Override
    public void openTemplate(Context context, TemplateEntry entry, String mode) {
        if (activity == null) {
            return;
        }
        // Unless AppPrefs reports an earlier purchase, a premium entry is held in pendingTemplate
        // and the purchase screen opens with request code 10002; the template is not opened on
        // this path.
        if (entry.isPremium() && !AppPrefs.isAlreadyBuy()) {
            pendingTemplate = entry;
            startActivityForResult(new Intent(activity, VipBillingActivity.class), 10002);
            return;
        }
        pendingTemplate = null;
        // Only an entry that is both downloaded and of a current version goes straight to the
        // listener. For example, a downloaded entry whose versionIsNew is false is treated like
        // one never downloaded and goes through the loading dialog.
        TemplateViewUtils.prepareTemplate(entry);
        if (entry.versionIsNew() && entry.isDownloaded()) {
            if (templateListener != null) {
                templateListener.selectTemplate(entry);
            }
        } else {
            // The entry's resource entry is set to null before showLoadingDialog takes over.
            entry.setTemplateResEntry(null);
            showLoadingDialog(getActivity(), entry);
        }
    }

    /**
     * Progress reports from the base class are mirrored into the adapter so the strip shows the
     * item's progress.
     */
    @Override
    public void onItemProgress(TemplateEntry entry) {
        super.onItemProgress(entry);
        if (adapter != null) {
            adapter.updateProgress(entry);
        }
    }

    /**
     * Adapter tap: opens the template in "edit" mode and logs a template_click event with the
     * entry's tab and identify. The event is logged whether the open went to billing, to a
     * download or to the listener.
     */
    @Override
    public void onItemSelected(TemplateEntry templateEntry, int position) {
        openTemplate(getActivity(), templateEntry, "edit");
        AnalyticsTracker.getInstance().logMultiDetailEvent("template_click",
                templateEntry.getTab(), templateEntry.getIdentify(), "edit");
    }

    /**
     * After the base class handles the finished download, the adapter is told whether it succeeded
     * so it can update the item.
     */
    @Override
    public void onItemResult(TemplateEntry templateEntry, boolean success, String message) {
        super.onItemResult(templateEntry, success, message);
        if (adapter != null) {
            adapter.finishDownload(templateEntry, success);
        }
    }

    public void setTemplateListener(TemplateListener templateListener) {
        this.templateListener = templateListener;
    }

    /**
     * Single-argument overload: after the base class runs, it only refreshes the entry's progress
     * in the adapter.
     */
    @Override
    public void onItemSelected(TemplateEntry templateEntry) {
        super.onItemSelected(templateEntry);
        if (adapter != null) {
            adapter.updateProgress(templateEntry);
        }
    }

    /**
     * Unlike openTemplate, this hands the entry to the listener without any purchase, version or
     * download check.
     */
    @Override
    public void openEditor(TemplateEntry entry) {
        TemplateViewUtils.prepareTemplate(entry);
        if (templateListener != null) {
            templateListener.selectTemplate(entry);
        }
    }

    /**
     * All three ids go back, but only while the activity is alive. Exceptions thrown by onBackPressed
     * are swallowed.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (v.getId() == R.id.sn) {
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        activity.onBackPressed();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (v.getId() == R.id.sp || v.getId() == R.id.sq) {
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        activity.onBackPressed();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cg, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The close button's listener is this fragment, and onClick handles its id.
        closeButton = view.findViewById(R.id.sn);
        closeButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.so);
        ViewUtils.disableItemAnimations(recyclerView);

        InnerLayoutManager layoutManager = new InnerLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // setListener(this) registers this fragment as the adapter's ItemSelectListener, so taps
        // arrive at onItemSelected(entry, position).
        adapter = new TemplateAdapter3(getActivity(), recyclerView, 120);
        List<TemplateEntry> visibleEntries = TemplateManager.getInstance().getEntriesForTab(getCurrentTab());
        adapter.setItems2(visibleEntries);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Impression tracking is labelled "edit" and receives the activity's image paths from
        // getTabs.
        ViewUtils.addImpressionTracking(recyclerView, getTabs(), "edit");
        View exitView = view.findViewById(R.id.sq);
        exitView.setOnClickListener(this);
        final ShaderView shaderView = view.findViewById(R.id.r2);
        final View sheetView = view.findViewById(R.id.sp);
        // The sheet view's clicks go through a ClickForwarder built with this fragment, while the
        // exit view uses this fragment directly.
        sheetView.setOnClickListener(new ClickForwarder(this));
        // Size the shader area once the sheet has been measured
        ViewUtils.runWhenLaidOut(sheetView, new Runnable() {
            @Override
            public void run() {
                // Width and height are only valid after layout. With a 1080x600 sheet inside a
                // shader 1920 high, the call is setRectBounds(1080, 1320, 0, 600).
                final int sheetWidth = sheetView.getWidth();
                final int sheetHeight = sheetView.getHeight();
                shaderView.setRectBounds(sheetWidth, shaderView.getHeight() - sheetHeight, 0, sheetHeight);
            }
        });

        // Runs last so the adapter exists and already has its items when the current template is
        // selected or scrolled to.
        updateSelection();
    }
}
