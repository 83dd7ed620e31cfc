/*
 * Shows templates in a two-column staggered grid whose source is fixed when the view is created.
 * The source is the user's collection, a keyword search within a tab, a given list such as a
 * category's, or else every visible template. The static factories set that mode before the
 * fragment is attached, and onViewCreated reads it through setupAdapter. Taps open a template
 * through BaseTemplateFragment.openTemplate and log analytics. The adapter's long-click callback,
 * in MineActivity, switches to a selection mode where taps toggle each entry's checked flag and
 * notify a ReadyListener. Download progress and results reach the adapter, and impression tracking
 * is attached on the first onResume after the view is created.
 */
package com.landerel.storymaker.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landerel.storymaker.activity.MineActivity;
import com.landerel.storymaker.adapter.TemplateGridAdapter;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.IndexedListener;
import com.landerel.storymaker.listener.ReadyListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.ViewUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateListFragment extends BaseTemplateFragment implements ItemSelectListener<TemplateEntry>, IndexedListener<TemplateEntry> {

    /**
     * Used as the fragment tag when newInstanceInContainer adds the fragment.
     */
    public static final String TAG = TemplateListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private View emptyView;
    private boolean isCollection;
    private TemplateGridAdapter adapter;
    private KeywordEntry keywordEntry;
    private ReadyListener listener;
    /**
     * Entries given by newListInstance or newCategoryInstance. setTemplates copies into this list,
     * so later changes to the caller's list do not reach it.
     */
    private List<TemplateEntry> templates = new ArrayList<>();
    private String tab;
    private TemplateCategory category;
    /**
     * Set when a view is created and cleared by the next onResume, so impression tracking is
     * attached once per view. It is separate from needsRefresh(), which reports the adapter's
     * all-selected state.
     */
    private boolean needsRefresh;
    /**
     * Handed to impression tracking and emptied in onDestroy.
     */
    private ArrayList<String> tabIds = new ArrayList<>();

    /**
     * Chooses the grid's source by precedence: collection mode, then a keyword, then a non-empty
     * templates list, then all visible entries. For example, a category with 12 templates and no
     * keyword shows those 12, while a category with an empty list falls through to every visible
     * template. Requires recyclerView, so initViews must run first.
     */
    private void setupAdapter() {
        adapter = new TemplateGridAdapter(activity, 2f);
        if (isCollection) {
            adapter.replaceEntries(TemplateManager.getInstance().getCollectedEntries());
        } else if (keywordEntry != null) {
            adapter.replaceEntries(TemplateManager.getInstance().getKeywordEntries(keywordEntry.getIdentify(), tab));
        } else if (templates.size() > 0) {
            adapter.replaceEntries(templates);
        } else {
            adapter.replaceEntries(TemplateManager.getInstance().getVisibleEntries());
        }
        recyclerView.setAdapter(adapter);
        adapter.setItemCallback(this);
        adapter.setLongClickListener(this);
    }

    /**
     * Follows the same precedence as setupAdapter, using the label "collection" or "list". The
     * fallback of all visible entries gets no tracking.
     */
    private void reportExposure() {
        if (isCollection) {
            ViewUtils.addImpressionTracking(recyclerView, tabIds, "collection");
        } else if (keywordEntry != null) {
            ViewUtils.addImpressionTracking(recyclerView, tabIds, "list");
        } else if (templates.size() > 0) {
            ViewUtils.addImpressionTracking(recyclerView, tabIds, "list");
        }
    }

    /**
     * Unlike the other factories, this one also attaches the fragment, committing an add into
     * layoutId under TAG.
     */
    public static TemplateListFragment newInstanceInContainer(AppCompatActivity activity, int layoutId) {
        Bundle args = new Bundle();
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setArguments(args);
        fragment.showInFragmentManager(activity.getSupportFragmentManager(), TAG, layoutId);
        return fragment;
    }

    /**
     * Fragments from this and the other non-container factories are returned unattached, so the
     * caller must add them.
     */
    public static TemplateListFragment newKeywordInstance(KeywordEntry entry, String tab) {
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setKeywordEntry(entry);
        fragment.setTab(tab);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The category's entries are copied at this point, so entries added to the category later are
     * not shown.
     */
    public static TemplateListFragment newCategoryInstance(TemplateCategory category) {
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setTemplates(category.getTemplateEntryList());
        fragment.setCategory(category);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static TemplateListFragment newListInstance(List<TemplateEntry> templateEntries) {
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setTemplates(templateEntries);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * emptyView is only toggled in collection mode, by updateEmptyState.
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.nm);
        TextView text = view.findViewById(R.id.nn);
        text.setText(R.string.dt);

        recyclerView = view.findViewById(R.id.sj);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 0 is GAP_HANDLING_NONE, so the layout manager does not move items to close gaps between
        // columns.
        layoutManager.setGapStrategy(0);
        recyclerView.setLayoutManager(layoutManager);
        ViewUtils.disableItemAnimations(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (adapter != null && layoutManager instanceof StaggeredGridLayoutManager) {
                    // Passing null makes the manager return a new array holding one first visible
                    // position per column, and this runs on every scroll state change. With {0, 1}
                    // or {1, 4} the whole adapter is redrawn once and the loop stops. With {6, 7}
                    // the grid is left as it is.
                    int first[] = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) (null));
                    // Redraw the grid once one of its first two positions is reached
                    if (first != null) {
                        for (int i : first) {
                            if (i == 0 || i == 1) {
                                if (TemplateListFragment.this.recyclerView != null && TemplateListFragment.this.recyclerView.getAdapter() != null) {
                                    TemplateListFragment.this.recyclerView.getAdapter().notifyDataSetChanged();
                                }
                                return;
                            }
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

    public static TemplateListFragment newCollectionInstance(boolean collection) {
        TemplateListFragment fragment = new TemplateListFragment();
        fragment.setCollectionMode(collection);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setCollectionMode(boolean collection) {
        isCollection = collection;
    }

    /**
     * Returns whatever toggleSelectAll reports, or false before the adapter exists.
     */
    @Override
    public boolean canPopBack() {
        if (adapter != null) {
            return adapter.toggleSelectAll();
        }
        return false;
    }

    @Override
    public void onPageSelected() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Returns the adapter's count of selected entries, or 0 without an adapter.
     */
    @Override
    public int getPageType() {
        if (adapter != null) {
            return adapter.countSelected();
        }
        return 0;
    }

    /**
     * Removes the selected entries through the adapter, then rechecks whether the collection is
     * now empty.
     */
    @Override
    public void onPageDeselected() {
        if (adapter != null) {
            adapter.removeSelected();
        }
        updateEmptyState();
    }

    /**
     * Reports whether every entry is selected. It has nothing to do with the needsRefresh field.
     */
    @Override
    public boolean needsRefresh() {
        if (adapter != null) {
            return adapter.isAllSelected();
        }
        return false;
    }

    /**
     * In collection mode only, shows emptyView when TemplateManager has no collected entries and
     * hides it otherwise. It reads the manager, not the adapter.
     */
    public void updateEmptyState() {
        if (!isCollection || emptyView == null) {
            return;
        }
        List<TemplateEntry> collections = TemplateManager.getInstance().getCollectedEntries();
        if (collections.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * commit() schedules the add rather than running it at once, so the fragment has no view yet
     * when newInstanceInContainer returns.
     */
    public void showInFragmentManager(FragmentManager fragmentManager, String tag, int id) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(id, this, tag);
        transaction.commit();
    }

    public void setKeywordEntry(KeywordEntry keywordEntry) {
        this.keywordEntry = keywordEntry;
    }

    public void setCategory(TemplateCategory category) {
        this.category = category;
    }

    @Override
    public void onItemProgress(TemplateEntry entry) {
        super.onItemProgress(entry);
        if (adapter != null) {
            adapter.updateProgress(entry);
        }
    }

    /**
     * In selection mode a tap only flips the entry's checked flag, redraws that position and
     * notifies the ReadyListener; nothing is opened. Otherwise a null entry is ignored, and the
     * template opens with mode "collection" or "list", followed by two analytics events.
     */
    @Override
    public void onItemSelected(TemplateEntry entry, int position) {
        if (adapter != null && adapter.isSelectionMode()) {
            entry.checked = !entry.checked;
            adapter.notifyItemChanged(position);
            if (listener != null) {
                listener.onReady();
            }
            return;
        }

        ResourceConfigManager.log(" onItemClick item = " + entry + "  " + position);
        if (entry == null) {
            return;
        }
        openTemplate(getActivity(), entry, isCollection ? "collection" : "list");
        if (isCollection) {
            AnalyticsTracker.getInstance().logMultiDetailEvent("template_click",
                    entry.getTab(), entry.getIdentify(), "collection");
        } else {
            AnalyticsTracker.getInstance().logMultiDetailEvent("template_click",
                    entry.getTab(), entry.getIdentify(), "list");
        }
        AnalyticsTracker.getInstance().logEvent("template_click_before_edit");
    }

    /**
     * After the download is marked finished, the whole grid is redrawn, not only the affected
     * item.
     */
    @Override
    public void onItemResult(TemplateEntry templateEntry, boolean success, String message) {
        super.onItemResult(templateEntry, success, message);
        if (adapter != null) {
            adapter.finishDownload(templateEntry, success);
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectionListener(ReadyListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the previous entries stay; any other list replaces them with a
     * copy.
     */
    public void setTemplates(List<TemplateEntry> templateEntries) {
        if (templateEntries != null) {
            templates.clear();
            templates.addAll(templateEntries);
        }
    }

    /**
     * Single-argument overload: after the base class handles the entry, the adapter starts showing
     * a download for it.
     */
    @Override
    public void onItemSelected(TemplateEntry templateEntry) {
        super.onItemSelected(templateEntry);
        if (adapter != null) {
            adapter.startDownload(templateEntry);
        }
    }

    /**
     * Selection mode is entered only when the host is MineActivity, whose toolbar is made visible.
     * In any other host the callback does nothing.
     */
    @Override
    public void onIndexedSelected(TemplateEntry entry, int position) {
        FragmentActivity activity = getActivity();
        if (adapter != null && activity instanceof MineActivity) {
            ((MineActivity) activity).getToolbar().setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);
        }
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    /**
     * Redraws the grid for the new configuration, and any exception from the redraw is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cf, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabIds.clear();
    }

    /**
     * In collection mode the adapter is reloaded from TemplateManager on every resume, so entries
     * collected or removed in the meantime appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isCollection && adapter != null) {
            adapter.replaceEntries(TemplateManager.getInstance().getCollectedEntries());
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
        // The fragment lifecycle runs onViewCreated before onResume, so this attaches tracking
        // once after each new view, and later resumes skip it.
        if (needsRefresh) {
            reportExposure();
            needsRefresh = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first because setupAdapter sets the adapter on the recyclerView that
        // initViews finds.
        initViews(view);
        setupAdapter();

        RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.pa);
        ClassicsHeader classicsHeader = new ClassicsHeader(activity);
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(activity);
        refreshLayout.setRefreshFooter(classicsFooter);
        // Both callbacks only finish the refresh or the load-more after a 2000 ms delay; the
        // adapter is neither reloaded nor extended here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
            }
        });
        needsRefresh = true;
    }
}
