/*
 * Home container with two tabs, story and feed, shown in a ViewPager2 with swiping turned off, so
 * pages change only through the tab buttons. newInstance both creates the fragment and adds it to
 * the given container. Each view creation puts a new TemplateHomeFragment and FeedTemplateFragment
 * into the pager. Every page change records the current fragment and restyles both tabs, and tab
 * clicks switch the page and log an analytics event.
 */
package com.landerel.storymaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.adapter.TabPagerAdapter;
import com.landerel.storymaker.analytics.AnalyticsTracker;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class Onboarding extends Fragment implements View.OnClickListener {

    public static final String TAG = Onboarding.class.getSimpleName();
    private ViewPager2 viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<BaseFragment> tabFragments = new ArrayList<>();
    private TextView storyTab;
    private TextView feedTab;
    /**
     * Both colours are resolved in onViewCreated before updateTabs first reads them.
     */
    private int unselectedColor;
    private int selectedColor;
    private Fragment currentFragment;

    /**
     * Index 0 highlights the story tab and 1 the feed tab, and each tab has its own pair of
     * selected and unselected backgrounds.
     */
    private void updateTabs() {
        int index = viewPager.getCurrentItem();
        storyTab.setTextColor(index == 0 ? selectedColor : unselectedColor);
        feedTab.setTextColor(index == 1 ? selectedColor : unselectedColor);
        storyTab.setBackgroundResource(index == 0 ? R.drawable.d_ : R.drawable.d9);
        feedTab.setBackgroundResource(index == 1 ? R.drawable.d8 : R.drawable.d7);
    }

    /**
     * commit is asynchronous, so the view is created only after the transaction runs, not before
     * this returns.
     */
    public static Onboarding newInstance(AppCompatActivity activity, int containerId) {
        Bundle args = new Bundle();
        Onboarding fragment = new Onboarding();
        fragment.setArguments(args);
        fragment.showIn(activity.getSupportFragmentManager(), Onboarding.TAG, containerId);
        return fragment;
    }

    private void setupViews(View view) {
        viewPager = view.findViewById(R.id.k4);
        storyTab = view.findViewById(R.id.s9);
        feedTab = view.findViewById(R.id.s7);

        // A limit of 3 is above the two pages, so both tab fragments stay built while the user
        // switches.
        viewPager.setOffscreenPageLimit(3);
        // Cleared because the list is a field and the view may be created again.
        tabFragments.clear();
        TemplateHomeFragment storyFragment = TemplateHomeFragment.newInstance();
        FeedTemplateFragment feedFragment = FeedTemplateFragment.newInstance();
        tabFragments.add(storyFragment);
        tabFragments.add(feedFragment);

        pagerAdapter = new TabPagerAdapter((AppCompatActivity) getActivity());
        pagerAdapter.setFragments(tabFragments);
        viewPager.setAdapter(pagerAdapter);
        int lastIndex = 0;
        viewPager.setCurrentItem(lastIndex);
        // disable swipe
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position is 0 or 1, matching the order the fragments were added.
                currentFragment = (Fragment) tabFragments.get(position);
                updateTabs();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }
        });

        storyTab.setOnClickListener(this);
        feedTab.setOnClickListener(this);
    }

    public void showIn(FragmentManager manager, String tag, int containerId) {
        FragmentTransaction transaction = manager.beginTransaction();
        // add keeps anything already in the container instead of replacing it.
        transaction.add(containerId, this, tag);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.s9) {
            viewPager.setCurrentItem(0);
            AnalyticsTracker.getInstance().logEvent("home_story_click");
        } else if (v.getId() == R.id.s7) {
            viewPager.setCurrentItem(1);
            AnalyticsTracker.getInstance().logEvent("home_feed_click");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unselectedColor = ContextCompat.getColor(getActivity(), R.color.cj);
        selectedColor = ContextCompat.getColor(getActivity(), R.color.ds);
        setupViews(view);
        updateTabs();
    }
}
