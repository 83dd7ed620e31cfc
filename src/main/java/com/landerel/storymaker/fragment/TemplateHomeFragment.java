/*
 * Home tab that lists template categories as vertical rows, each row holding an inner
 * RecyclerView, together with a keyword strip. onViewCreated fills a TemplateCategoryAdapter from
 * TemplateManager and registers for template updates, which onDestroyView undoes. It wires three
 * click paths: a keyword opens the template list for that keyword, a template opens the editor and
 * a category opens its template list, and each path logs analytics. When scrolling settles, the
 * visible rows are tracked; the same tags list goes to the adapter and the tracker, and it is
 * cleared in onDestroy.
 */
package com.landerel.storymaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.adapter.TemplateCategoryAdapter;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateHomeFragment extends BaseTemplateFragment implements UpdateListener {

    /**
     * This one list is passed both to setKeywordData and to trackVisibleTemplates under the "home"
     * label.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private RecyclerView recyclerView;
    private TemplateCategoryAdapter adapter;

    public static TemplateHomeFragment newInstance() {
        TemplateHomeFragment fragment = new TemplateHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These three overrides only pass through to BaseTemplateFragment.
     */
    @Override
    public void onItemProgress(TemplateEntry entry) {
        super.onItemProgress(entry);
    }

    @Override
    public void onItemResult(TemplateEntry entry, boolean result, String path) {
        super.onItemResult(entry, result, path);
    }

    @Override
    public void onItemSelected(TemplateEntry entry) {
        super.onItemSelected(entry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ce, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy, not on onDestroyView, so the list lasts across view rebuilds of the
        // same fragment.
        tags.clear();
    }

    /**
     * The rows are read again once TemplateManager has a new template list, such as the one the
     * first launch seeds in the background.
     */
    @Override
    public void onUpdate() {
        // Needs the adapter, which exists because the fragment registers for updates only after
        // creating it in onViewCreated; categories are rebuilt in full, not patched.
        adapter.setCategories(TemplateManager.buildCategories(getActivity()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addUpdateListener in onViewCreated, so updates stop reaching an adapter whose
        // view is gone.
        TemplateManager.getInstance().removeUpdateListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TemplateCategoryAdapter(getActivity());

        adapter.setKeywordData("home", tags);
        List<TemplateCategory> categories = TemplateManager.buildCategories(getActivity());
        adapter.setCategories(categories);
        // Registered after the first category list is set, so a later onUpdate always replaces an
        // existing list.
        TemplateManager.getInstance().addUpdateListener(this);
        List<KeywordEntry> items = TemplateManager.getInstance().buildKeywordsWithHighlight(getActivity());
        adapter.setKeywordEntries(items);
        adapter.setOnKeywordClickListener(new ItemSelectListener<KeywordEntry>() {
            @Override
            public void onItemSelected(KeywordEntry item, int index) {
                Intent intent = new Intent();
                intent.putExtra("keyword_entry", item);
                // The keyword list always opens on the "story" tab, and the click is logged under
                // "story" with the keyword's identifier.
                intent.putExtra("tab", "story");
                BaseActivity.openTemplateList(activity, intent);
                AnalyticsTracker.getInstance().logKeywordsClick("story", item.getIdentify());
            }
        });
        adapter.setOnTemplateClickListener(new ItemSelectListener<TemplateEntry>() {
            @Override
            public void onItemSelected(TemplateEntry item, int index) {
                ResourceConfigManager.log(" onItemClick item = " + item + "  " + index);
                // A null template is logged above and then ignored, with no navigation or
                // analytics.
                if (item == null) {
                    return;
                }
                // "home" marks the source both for openTemplate and for the detail event below.
                openTemplate(getActivity(), item, "home");
                AnalyticsTracker.getInstance().logEvent("home_story_template_click");
                AnalyticsTracker.getInstance().logEvent("home_operatetotal_click");
                AnalyticsTracker.getInstance().logEvent("template_click_before_edit");
                AnalyticsTracker.getInstance().logMultiDetailEvent("template_click", item.getTab(), item.getIdentify(), "home");
            }
        });
        adapter.setOnCategoryClickListener(new ItemSelectListener<TemplateCategory>() {
            @Override
            public void onItemSelected(TemplateCategory item, int index) {
                Intent intent = new Intent();
                // The category itself travels in the intent, and the list screen is opened with no
                // tab extra.
                intent.putExtra("template_category", item);
                BaseActivity.openTemplateList(activity, intent);
                AnalyticsTracker.getInstance().logEvent("home_story_more_click");
            }
        });

        recyclerView = view.findViewById(R.id.sh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // Runs on every scroll-state change, idle included, and only while the list is
                // visible and laid out linearly.
                if (adapter != null && manager != null && recyclerView.getVisibility() == View.VISIBLE && manager instanceof LinearLayoutManager) {
                    LinearLayoutManager lineManager = (LinearLayoutManager) manager;
                    int first = lineManager.findFirstVisibleItemPosition();
                    int last = lineManager.findLastVisibleItemPosition();
                    // track the templates shown in each category row on screen
                    if (first >= 0 && first <= last) {
                        for (int index = first; index <= last; index++) {
                            View child = manager.findViewByPosition(index);
                            // findViewByPosition may return null for a row not laid out, so such
                            // rows are skipped.
                            if (child != null) {
                                View item = child.findViewById(R.id.dv);
                                if (item instanceof RecyclerView) {
                                    ViewUtils.trackVisibleTemplates((RecyclerView) item, tags, "home");
                                }
                            }
                        }
                    }
                    System.out.println(last + "   " + first);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
}
