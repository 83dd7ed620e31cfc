/*
 * Runs the background editing panel: a list of action items, a title bar with two tabs, and a
 * container that shows one holder's panel at a time. A tap goes through handleItemClick, which
 * finds or creates a BackgroundHolder for the item and asks it to bind. Each holder is created
 * with this fragment as its callback, and those callback methods change the editor's
 * TemplateBgView or place panel views in the container. Premium content first goes through
 * billing, and packs that are not yet downloaded go through a download dialog. Apply and cancel
 * save or restore the background view's state, then leave through back handling.
 */
package com.landerel.storymaker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.landerel.storymaker.action.ui.ActionRecyclerView;
import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.background.BackgroundHolder;
import com.landerel.storymaker.background.BackgroundTypes;
import com.landerel.storymaker.background.PackHolder;
import com.landerel.storymaker.background.PagerHolder;
import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.background.callback.BackgroundCallback;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.dialogs.BackgroundPackDialog;
import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.model.GradientEntry;
import com.landerel.storymaker.model.ItemInfo;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.ShaderView;
import com.landerel.storymaker.view.TemplateBgView;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackgroundFragment extends Fragment implements View.OnClickListener, BackgroundCallback {
    private TextView titleView;
    private TextView subtitleView;
    private View firstTabView;
    private View secondTabView;
    private View firstTabIndicator;
    private View secondTabIndicator;
    private View applyButton;
    private View cancelButton;

    private ActionRecyclerView itemList;
    private LinearLayoutManager layoutManager;
    /**
     * Backs itemList; setupItemList refills it.
     */
    private List<ActionItem> items = new ArrayList<>();

    private ViewGroup panelContainer;

    /**
     * Holders for non-pack items, one per action type, created on first use by getHandler.
     */
    private SparseArray<BackgroundHolder> handlersByType = new SparseArray<>();
    /**
     * Holders for pack items, keyed by the pack's unique name so each pack keeps its own holder
     * even though all packs share one action type.
     */
    private HashMap<String, BackgroundHolder> handlersByPack = new HashMap<>();

    /**
     * Item whose title is shown; setupItemList sets it to the second list entry and showItem
     * replaces it.
     */
    private ActionItem currentItem;
    /**
     * Pack item waiting on the billing result; the billing callback reads it after returning.
     */
    private ActionItem pendingPremiumItem;

    /**
     * Pack item whose download is running; every item click clears it, so a download that finishes
     * after another choice does not switch the panel.
     */
    private ActionItem pendingPackItem;
    /**
     * 0 or 1, set by the tab clicks; updateTitle uses it to pick the visible indicator for type
     * 221.
     */
    private int tabIndex;

    /**
     * Kept so a finished download applies its pack only while this dialog is still showing.
     */
    private androidx.appcompat.app.AlertDialog downloadDialog = null;
    private BackgroundEntry pendingEntry;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; BackgroundLoadListener posts loaded bitmaps here.
     */
    Handler mainHandler = new Handler();

    /**
     * Dispatches on action type. 220 starts a preview, 221, 222 and 224 bind their holder into
     * panel type 3, and 225 (a pack) depends on purchase and download state. getHandler runs for
     * every type, so a holder is created and cached even for 220.
     */
    private void handleItemClick(ActionItem actionItem) {
        int actionType = actionItem.getActionType();
        this.pendingPackItem = null;

        BackgroundHolder handler = getHandler(actionItem);
        if (actionType==220) {
            getTemplateActivity().startPreview();
        }
        else if (actionType==221) {
            handler.bind(3);
        }
        else if (actionType==222) {
            handler.bind(3);

        }
        else if (actionType== 224) {
            handler.bind(3);
        }
        else if (actionType==225)
        {
            BackgroundPack pack = actionItem.getBackgroundPack();
            // A premium pack that is not bought goes to billing. The callback checks the purchase
            // flag again instead of the result code, so the pack opens only once a purchase is
            // recorded.
            if (pack.isPackPremium() && !AppPrefs.isAlreadyBuy()) {
                this.pendingPremiumItem = actionItem;
                getTemplateActivity().startVipBillingForResult(10004, (requestCode, resultCode, data) -> {
                    if (pendingPremiumItem != null && AppPrefs.isAlreadyBuy()) {
                        getHandler(pendingPremiumItem).bind(3);
                        showItem(pendingPremiumItem);
                    }
                });
            }
            else if (pack.isPackDownloaded()) {
                handler.bind(3);
                showItem(actionItem);
            }
            else {
                downloadPack(actionItem, pack);
            }
        }
    }


    private void loadEntryBitmap(BackgroundEntry entry) {
        entry.loadBitmap(new BackgroundLoadListener(this, entry));
    }

    /**
     * Lazily creates and caches holders. Pack items are keyed by pack name and others by action
     * type. A null from BackgroundHolder.create is not cached, so the next call tries to create it
     * again.
     */
    private BackgroundHolder getHandler(ActionItem actionItem) {
        BackgroundHolder handler = null;
        int actionType = actionItem.getActionType();

        if (actionType==225) {
            String key = actionItem.getBackgroundPack().getPackUniqueName();
            handler = handlersByPack.get(key);
            if (handler==null) {
                handler = BackgroundHolder.create(actionItem, this);
                if (handler != null) {
                    handlersByPack.put(key, handler);
                }
            }
        }
        else {
            handler = handlersByType.get(actionType);
            if (handler==null) {
                handler = BackgroundHolder.create(actionItem, this);
                if (handler != null) {
                    handlersByType.put(actionType, handler);
                }
            }
        }
        return handler;
    }

    private void updateTitle(ActionItem actionItem) {
        if (titleView != null && subtitleView != null) {
            int actionType = actionItem.getActionType();
            // Type 221 fills title and subtitle from its two resource ids, shows the second tab
            // and marks the tab that matches tabIndex. Other types hide both indicators and the
            // second tab, and use the action name, or its name resource when the name is blank.
            if (actionType==221) {
                titleView.setText(actionItem.getIconResId());
                subtitleView.setText(actionItem.getIconTintResId());
                secondTabView.setVisibility(View.VISIBLE);
                firstTabIndicator.setVisibility(tabIndex == 0 ? View.VISIBLE : View.GONE);
                secondTabIndicator.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
            }
            else {
                firstTabIndicator.setVisibility(View.GONE);
                secondTabIndicator.setVisibility(View.GONE);
                if (!ParseUtils.isBlank(actionItem.getActionName())) {
                    titleView.setText(actionItem.getActionName());
                } else {
                    titleView.setText(actionItem.getActionNameResId());
                }
                secondTabView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when the fragment is detached; the cast assumes the host is a
     * TemplateEditActivity.
     */
    public TemplateEditActivity getTemplateActivity() {
        FragmentActivity activity = getActivity();
        return activity == null?null: (TemplateEditActivity) activity;
    }

    public void setupItemList() {
        this.items.clear();
        this.items.addAll(BackgroundTypes.getBackgroundItems());
        this.itemList.setItems(this.items);
        // The default is index 1, so the item source must yield at least two items.
        this.currentItem = items.get(1);

        this.itemList.setActionListener(new ActionRecyclerView.ActionListener() {
            @Override
            public void onActionSelected(ActionItem actionItem, int position) {
                handleItemClick(actionItem);
                // Preview changes no selection, and pack items call showItem themselves only once
                // they are usable (bought or downloaded), so both are skipped here.
                if (actionItem.getActionType() != 220 && actionItem.getActionType() != 225) {
                    showItem(actionItem);
                }
            }
        });
    }

    /**
     * Shows the current item again for the page now being edited. Before the view exists there is
     * nothing to refresh; onViewCreated shows the default item then.
     */
    public void refresh() {
        if (getView() != null && currentItem != null) {
            showDefaultItem();
            handleItemClick(currentItem);
        }
    }

    public void showDefaultItem() {
        showItem(this.currentItem);
    }

    /**
     * Only panel type 3 is placed. The view is first detached from any earlier parent, because
     * Android throws when a view that already has a parent is added.
     */
    public void showPanel(int panelType, View panelView) {
        if (panelType == 3) {
            ViewUtils.removeFromParent(panelView);
            panelContainer.removeAllViews();
            panelContainer.addView(panelView);
        }
    }

    @Override
    public void onItemClick(ActionItem actionItem, int viewType, View itemView) {
        showPanel(viewType, itemView);
    }

    /**
     * Progress and downloading flags are mirrored onto the pack object. On success the pack is
     * bound and shown only if the dialog is still up and no other click has cleared
     * pendingPackItem; it is then marked downloaded. A failure shows a toast.
     */
    public void downloadPack(ActionItem actionItem, BackgroundPack pack) {
        this.pendingPackItem = actionItem;
        this.downloadDialog = BackgroundPackDialog.show(getTemplateActivity(), pack, new GenericItemListener<BackgroundPack>() {
            @Override
            public void onItemProgress(BackgroundPack data) {
                pack.setProgress(data.getProgress());
            }

            @Override
            public void onItemResult(BackgroundPack data, boolean success, String message) {
                pack.setDownloading(false);
                pack.setProgress(0);
                if (success) {

                    if (downloadDialog != null && downloadDialog.isShowing() && pendingPackItem != null) {
                        getHandler(pendingPackItem).bind(3);
                        showItem(pendingPackItem);
                    }
                    pack.setPackDownloaded(true);
                } else {
                    ViewUtils.showToast(getActivity(), R.string.bz);
                }
                ResourceConfigManager.log("onItemClick downloadFinish isPackDownloaded" + pack.isPackDownloaded());
            }

            @Override
            public void onItemSelected(BackgroundPack data) {
                pack.setDownloading(true);
                pack.setProgress(data.getProgress());
            }
        });
    }

    @Override
    public void applyBackground(BackgroundEntry entry) {
        // A premium entry that is not bought is stored and sent to billing with request code
        // 10005; any other entry starts its bitmap load, which ends in ApplyBitmapRunnable.
        if (entry.isBackgroundPremium() && !AppPrefs.isAlreadyBuy()) {
            this.pendingEntry = entry;
            getTemplateActivity().startVipBillingForResult(10005, (requestCode, resultCode, data) -> {

            });
        }
        else {
            loadEntryBitmap(entry);
        }
    }

    @Override
    public void applyGradient(GradientEntry gradientEntry) {
        TemplateBgView backgroundView = getBackgroundView();
        if (backgroundView != null) {
            backgroundView.setGradientEntry(gradientEntry);
            // Gradients use background type 4, as opposed to 3 for a single color and 5 for a
            // bitmap entry.
            backgroundView.setBackgroundType(4);
        }
    }

    @Override
    public void applyItem(ItemInfo itemInfo) {

    }

    public void bindViews(View rootView) {
        this.titleView = (TextView) rootView.findViewById(R.id.cm);
        this.subtitleView = (TextView) rootView.findViewById(R.id.cn);
        this.firstTabView = rootView.findViewById(R.id.co);
        this.secondTabView = rootView.findViewById(R.id.cp);
        this.firstTabIndicator = rootView.findViewById(R.id.v0);
        this.secondTabIndicator = rootView.findViewById(R.id.v1);

        this.applyButton = rootView.findViewById(R.id.cj);
        this.cancelButton = rootView.findViewById(R.id.ci);
        this.itemList = (ActionRecyclerView) rootView.findViewById(R.id.cf);
        this.panelContainer = (ViewGroup) rootView.findViewById(R.id.ck);
        rootView.findViewById(R.id.cf);
        ViewUtils.disableItemAnimations(this.itemList);
        // 0 and false are LinearLayoutManager's values for horizontal orientation and a
        // non-reversed layout.
        this.layoutManager = new InnerLayoutManager(this.getActivity(), 0, false);
        this.itemList.setLayoutManager(this.layoutManager);

        this.firstTabView.setOnClickListener(this);
        this.secondTabView.setOnClickListener(this);
        this.applyButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        ShaderView shaderView = (ShaderView) rootView.findViewById(R.id.r2);
        final View itemContainer = rootView.findViewById(R.id.cl);
        // Sizes are read only after layout, when they are no longer zero. With a shader 300 tall
        // and a container 120 tall, the call receives width, 180, 0 and 120.
        ViewUtils.runWhenLaidOut(itemContainer, new Runnable() {
            @Override
            public void run() {
                int width = itemContainer.getWidth();
                int height = itemContainer.getHeight();
                shaderView.setRectBounds(width, shaderView.getHeight() - height, 0, height);
            }
        });
    }

    /**
     * Records the item, updates the title, then scrolls. A position of 0, or one at or past
     * getItemCount2, gives no smooth scroll; itemList is null before bindViews, so the call does
     * nothing then.
     */
    public void showItem(ActionItem actionItem) {
        if (this.itemList != null) {
            this.currentItem = actionItem;
            this.updateTitle(actionItem);
            int position = this.itemList.scrollToItem(actionItem);
            if (position > 0 && position < this.itemList.getItemCount2()) {
                this.itemList.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Only a PackHolder registered under the entry's pack name is told to highlight; entries from
     * any other source do nothing here.
     */
    public void onEntryApplied(BackgroundEntry pendingEntry) {
        BackgroundHolder handler = handlersByPack.get(pendingEntry.getPackUniqueName());
        if (handler instanceof PackHolder) {
            ((PackHolder)handler).highlightCurrent();
        }
    }


    @Override
    public void selectColor(int color) {

    }

    @Override
    public void selectTab(int color) {
        TemplateBgView backgroundView = getBackgroundView();
        if (backgroundView != null) {
            backgroundView.setColor(Integer.valueOf(color));
            backgroundView.setBackgroundType(3);
        }
    }

    @Override
    public BaseActivity getActivity2() {
        return (BaseActivity) getActivity();
    }

    @Override
    public TemplateBgView getBackgroundView() {
        return getTemplateActivity().getBackgroundView();
    }

    /**
     * Apply keeps the edits through saveState and cancel rolls back through restoreState; either
     * way the fragment then leaves through the activity's back handling.
     */
    public void closePanel(boolean apply) {
        TemplateBgView backgroundView = getBackgroundView();
        if (backgroundView != null) {
            if (apply) {
                backgroundView.saveState();
            } else {
                backgroundView.restoreState();
            }

            backgroundView.setBackgroundType(backgroundView.getBackgroundType());
        }

        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        this.getActivity();
        switch(view.getId()) {
            case R.id.ci:
                this.closePanel(false);
                break;
            case R.id.cj:
                this.closePanel(true);
                break;
            case R.id.co:
                this.tabIndex = 0;
                this.updateTitle(this.currentItem);
                // Tab clicks change pages only when the current item's holder is a PagerHolder;
                // other holders just get the title refresh.
                BackgroundHolder tabHolder = getHandler(currentItem);
                if (tabHolder instanceof PagerHolder) {
                    ((PagerHolder)tabHolder).selectFirstPage();
                }
                break;
            case R.id.cp:
                this.tabIndex = 1;
                this.updateTitle(this.currentItem);
                tabHolder = getHandler(currentItem);
                if (tabHolder instanceof PagerHolder) {
                    ((PagerHolder)tabHolder).selectSecondPage();
                }
                break;
            default:
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c5, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the holders' panel views from the container when the fragment is destroyed.
        if (panelContainer !=null ) {
            panelContainer.removeAllViews();
        }
        ViewUtils.clearChildViews(panelContainer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ch).setOnClickListener(this);
        // The order matters: bindViews creates itemList, setupItemList needs it and sets
        // currentItem, and the last two calls need currentItem.
        this.bindViews(view);
        this.setupItemList();
        this.showDefaultItem();
        this.handleItemClick(currentItem);
    }
}
