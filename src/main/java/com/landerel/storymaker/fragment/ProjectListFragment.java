/*
 * Shows the saved projects from ProjectCache in a two-column staggered grid. A tap opens a
 * preview, and a long press turns on a check-box selection mode. onViewCreated builds the views,
 * then the adapter, then a pull-to-refresh and load-more layout, and both of those simply reload
 * the cache. The base page hooks (canPopBack, onPageSelected, getPageType, onPageDeselected,
 * needsRefresh) are forwarded to the adapter's selection operations, so a tab host can drive
 * select-all, clear, count, delete and all-checked queries through them. A ReadyListener set by
 * the owner is told each time a check box toggles.
 */
package com.landerel.storymaker.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landerel.storymaker.activity.MineActivity;
import com.landerel.storymaker.adapter.ProjectListAdapter;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.listener.IndexedListener;
import com.landerel.storymaker.listener.ReadyListener;
import com.landerel.storymaker.resource.ProjectCache;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.util.ViewUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectListFragment extends BaseTemplateFragment implements ItemSelectListener<ProjectEntry>, IndexedListener<ProjectEntry> {
    /**
     * Stays null until onViewCreated runs setupAdapter, so every page hook checks it and does
     * nothing, or returns false or 0, before the view exists.
     */
    private ProjectListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Owner-supplied callback, fired after each check toggle in selection mode so the owner can
     * refresh whatever shows the selection.
     */
    private ReadyListener listener;

    /**
     * Takes no arguments; the list content always comes from ProjectCache, never from the bundle.
     */
    public static ProjectListFragment newInstance() {
        ProjectListFragment fragment = new ProjectListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs recyclerView from setupViews, which is why onViewCreated calls setupViews first; the
     * entries are a snapshot of the cache taken at this moment.
     */
    private void setupAdapter() {
        adapter = new ProjectListAdapter(activity, 2.0f);

        adapter.setEntries(ProjectCache.getInstance().getAllProjects());

        recyclerView.setAdapter(adapter);
        // The fragment serves as both the click listener (onItemSelected) and the long-click
        // listener (onIndexedSelected).
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    private void setupViews(View rootView) {
        emptyView = rootView.findViewById(R.id.nm);
        ((TextView) rootView.findViewById(R.id.nn)).setText(R.string.du);
        recyclerView = rootView.findViewById(R.id.sj);

        // Two vertical columns; gap strategy 0 is GAP_HANDLING_NONE, so the manager never shuffles
        // items to close gaps, and that can leave holes near the top after scrolling back.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(0);
        recyclerView.setLayoutManager(layoutManager);
        ViewUtils.disableItemAnimations(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (adapter != null && manager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager lineManager = (StaggeredGridLayoutManager) manager;
                    // Returns one position per span, so the array has two entries; at the very top
                    // it is [0, 1], and either value triggers a full redraw that reflows the
                    // columns.
                    int[] visibleItems = lineManager.findFirstVisibleItemPositions(null);
                    if (visibleItems == null) {
                        return;
                    }
                    // redraw the list once one of the first two items is back in view
                    for (int index : visibleItems) {
                        if (index == 0 || index == 1) {
                            // Uses the fragment's field rather than the callback parameter, and
                            // stops after the first match so the list is redrawn at most once per
                            // state change.
                            if (ProjectListFragment.this.recyclerView != null && ProjectListFragment.this.recyclerView.getAdapter() != null) {
                                ProjectListFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Back handling is passed to the adapter's toggleSelectAll and its result returned; before the
     * adapter exists the answer is false.
     */
    @Override
    public boolean canPopBack() {
        if (adapter != null) {
            return adapter.toggleSelectAll();
        }
        return false;
    }

    /**
     * Selecting this page drops any leftover check marks.
     */
    @Override
    public void onPageSelected() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Despite its name this reports the adapter's checked count; the tab host reads it to show how
     * many are chosen.
     */
    @Override
    public int getPageType() {
        if (adapter != null) {
            return adapter.getCheckedCount();
        }
        return 0;
    }

    /**
     * Deletes the checked entries, then recomputes the empty view from ProjectCache; the
     * empty-view update runs even if there is no adapter yet.
     */
    @Override
    public void onPageDeselected() {
        if (adapter != null) {
            adapter.deleteChecked();
        }
        updateEmptyView();
    }

    /**
     * True only when the adapter says every entry is checked.
     */
    @Override
    public boolean needsRefresh() {
        if (adapter != null) {
            return adapter.isAllChecked();
        }
        return false;
    }

    /**
     * Falls back to a fresh cache read while the view has not been built, so callers always get a
     * list.
     */
    public ArrayList<ProjectEntry> getProjectEntries() {
        if (adapter != null) {
            return adapter.getEntries();
        }
        return ProjectCache.getInstance().getAllProjects();
    }

    /**
     * Replaces the adapter's entries with a new cache snapshot and redraws everything; does
     * nothing before onViewCreated.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.setEntries(ProjectCache.getInstance().getAllProjects());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the cache rather than the adapter, so with 0 projects the empty view shows, and with 3
     * it hides.
     */
    public void updateEmptyView() {
        if (emptyView != null) {
            List<ProjectEntry> entries = ProjectCache.getInstance().getAllProjects();
            emptyView.setVisibility(entries.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * In selection mode a tap flips the entry's check, redraws just that row and notifies the
     * owner; otherwise it opens a preview.
     */
    @Override
    public void onItemSelected(ProjectEntry item, int index) {
        if (adapter != null && adapter.isSelectionMode()) {
            item.checked = !item.checked;
            adapter.notifyItemChanged(index);
            if (listener != null) {
                listener.onReady();
            }
        } else {
            ResourceConfigManager.log(" onItemClick item = " + item + "  " + index);
            if (item == null) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("preview_from_project", true);
            intent.putExtra("project_entry", item);
            // The whole current list travels with the tapped entry, so the preview can page
            // through every project.
            intent.putExtra("project_entry_list", getProjectEntries());
            BaseActivity.openPreview(getActivity(), intent);
        }
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    /**
     * The host must be a MineActivity or the cast throws; the long press reveals its toolbar and
     * switches the adapter into selection mode.
     */
    @Override
    public void onIndexedSelected(ProjectEntry item, int index) {
        if (getActivity() != null && adapter != null) {
            MineActivity mine = (MineActivity) getActivity();
            mine.getToolbar().setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);
        }
    }

    /**
     * Redraws all rows after a configuration change; any exception from the redraw is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cf, container, false);
    }

    /**
     * Reloading on every resume picks up projects saved or removed while another screen was in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        updateEmptyView();
    }

    /**
     * Order matters: the views first, then the adapter that needs recyclerView, then the refresh
     * layout whose listeners call refreshData.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        setupAdapter();


        RefreshLayout layout = (RefreshLayout) view.findViewById(R.id.pa);
        layout.setRefreshHeader(new ClassicsHeader(activity));
        layout.setRefreshFooter(new ClassicsFooter(activity));
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
                // The reload is synchronous; finishRefresh(1000) only keeps the header visible for
                // a further 1000 ms before closing it.
                refreshLayout.finishRefresh(1000);
            }
        });
        // There is no paging, so load-more reloads the full list just as refresh does.
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshData();
                refreshLayout.finishLoadMore(1000);
            }
        });
    }
}
