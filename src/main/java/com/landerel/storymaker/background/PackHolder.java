/*
 * Panel for one background pack. The constructor takes the pack from the action item, sets up a
 * horizontal RecyclerView and fills it with the pack's backgrounds through a BackgroundAdapter,
 * which reports picks back to this holder. A pick scrolls the list to its position and asks the
 * host to apply the background. bind highlights the currently applied background before notifying
 * the host.
 */
package com.landerel.storymaker.background;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.ui.adapter.BackgroundAdapter;
import com.landerel.storymaker.background.callback.BackgroundCallback;
import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.TemplateBgView;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class PackHolder extends BackgroundHolder implements BackgroundAdapter.BackgroundSelectListener {
    private BackgroundAdapter adapter;
    private BackgroundPack pack;
    private RecyclerView recycler;
    private InnerLayoutManager layoutManager;

    public PackHolder(BackgroundCallback baseActivity, ActionItem actionItem) {
        super(baseActivity, actionItem);
        // The pack must be set before setupAdapter reads its background list.
        this.pack = actionItem.getBackgroundPack();
        // setupRecycler must come before setupAdapter, which attaches the adapter to the recycler
        // created here.
        setupRecycler();
        setupAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.a7;
    }

    @Override
    public void bind(int position) {
        highlightCurrent();
        host.onItemClick(item, position, view);
    }

    @Override
    public void onBackgroundSelected(BackgroundEntry backgroundEntry, int position) {
        // Positions outside 0 to layoutManager.getItemCount() skip the scroll, but the background is still
        // applied.
        if (position >= 0 && position < this.layoutManager.getItemCount()) {
            this.recycler.smoothScrollToPosition(position);
        }
        host.applyBackground(backgroundEntry);
    }

    /**
     * Registers this holder as the adapter's selection listener, so picks reach
     * onBackgroundSelected.
     */
    public void setupAdapter() {
        this.adapter = new BackgroundAdapter(this.context, this.pack.getBackgroundList());
        this.adapter.setListener(this);
        this.recycler.setAdapter(this.adapter);
    }

    public void setupRecycler() {
        this.recycler = (RecyclerView) this.view.findViewById(R.id.d9);
        ViewUtils.disableItemAnimations(this.recycler);
        this.layoutManager = new InnerLayoutManager(this.context, RecyclerView.HORIZONTAL, false);
        this.recycler.setLayoutManager(this.layoutManager);
    }

    /**
     * Does nothing until the adapter exists or when there is no background view; otherwise asks
     * the adapter to select the entry the background view currently shows.
     */
    public void highlightCurrent() {
        TemplateBgView backgroundView = this.host.getBackgroundView();
        if (this.adapter != null && backgroundView != null) {
            BackgroundEntry backgroundEntry = backgroundView.getBackgroundEntry();
            this.adapter.selectEntry(backgroundEntry);
        }
    }
}
