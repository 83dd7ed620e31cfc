/*
 * Shows the home feed tab as a two-column staggered grid of templates and keyword entries, both
 * taken from the shared TemplateManager. onViewCreated builds the adapter and registers the
 * fragment for template updates. onUpdate then reloads the "feed" list into that same adapter
 * until onDestroyView unregisters it. Tapping a template opens the editor and logs several
 * analytics events, while tapping a keyword opens the template list for that keyword. Impression
 * tracking is armed when the view is created and attached at the next onResume, once the grid has
 * its adapter.
 */
package com.landerel.storymaker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landerel.storymaker.adapter.KeywordAdapter2;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplateFragment extends BaseTemplateFragment implements ItemSelectListener<TemplateEntry>, UpdateListener {

    private RecyclerView recyclerView;
    private KeywordAdapter2 keywordAdapter;
    /**
     * Set in onViewCreated and cleared in onResume, so impression tracking is attached once per
     * created view rather than on every resume.
     */
    private boolean pendingImpressionTrack;
    /**
     * Identifiers already reported by impression tracking, handed to ViewUtils for each new view
     * and emptied only in onDestroy.
     */
    private ArrayList<String> trackedIds = new ArrayList<>();

    public static FeedTemplateFragment newInstance() {
        FeedTemplateFragment fragment = new FeedTemplateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemSelected(TemplateEntry entry, int position) {
        ResourceConfigManager.log(" onItemClick item = " + entry + "  " + position);
        // A null entry is still logged above but is neither opened nor counted.
        if (entry == null) {
            return;
        }

        openTemplate(getActivity(), entry, "home");
        AnalyticsTracker.getInstance().logEvent("home_feed_template_click");
        AnalyticsTracker.getInstance().logEvent("home_operatetotal_click");
        AnalyticsTracker.getInstance().logEvent("template_click_before_edit");
        AnalyticsTracker.getInstance().logMultiDetailEvent("template_click", entry.getTab(), entry.getIdentify(), "home");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c8, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        trackedIds.clear();
    }

    /**
     * The grid is read again once TemplateManager has a new template list.
     */
    @Override
    public void onUpdate() {
        // Relies on keywordAdapter being set; the listener is registered only after the adapter
        // exists and is removed in onDestroyView.
        keywordAdapter.replaceEntries(TemplateManager.getInstance().getEntriesForTab("feed"));
        keywordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated so onUpdate stops reaching an adapter whose
        // view is gone.
        TemplateManager.getInstance().removeUpdateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingImpressionTrack) {
            ViewUtils.addImpressionTracking(recyclerView, trackedIds, "home");
            pendingImpressionTrack = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.sj);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        keywordAdapter = new KeywordAdapter2(getActivity(), 2.0f);
        keywordAdapter.setKeywords(TemplateManager.getInstance().buildKeywords(getActivity()));

        List<TemplateEntry> entries = TemplateManager.getInstance().getEntriesForTab("feed");
        keywordAdapter.replaceEntries(entries);
        keywordAdapter.setItemCallback(this);
        keywordAdapter.setListener(new ItemSelectListener<KeywordEntry>() {
            @Override
            public void onItemSelected(KeywordEntry entry, int position) {
                Intent intent = new Intent();
                intent.putExtra("keyword_entry", entry);
                intent.putExtra("tab", "feed");
                // activity is an inherited field, not declared in this class.
                BaseActivity.openTemplateList(activity, intent);
                AnalyticsTracker.getInstance().logKeywordsClick("feed", entry.getIdentify());
            }
        });

        recyclerView.setAdapter(keywordAdapter);
        // Registered after the adapter is attached, so any onUpdate call finds keywordAdapter
        // already set.
        TemplateManager.getInstance().addUpdateListener(this);
        // Consumed by the next onResume, when the RecyclerView already has its adapter.
        pendingImpressionTrack = true;
    }
}
