/*
 * Hosts two pages in a ViewPager2: the project list and a collection-mode template list, under a
 * MagicIndicator tab strip. newInstance adds the fragment to the given container itself.
 * onViewCreated builds the pager and then the indicator, and the page-change callback moves the
 * indicator through indicatorHelper. currentPage follows the selected page. The public selection
 * methods forward to it only while it is added, and otherwise return false or 0. The ReadyListener
 * given at creation is handed to both pages.
 */
package com.landerel.storymaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.adapter.TabPagerAdapter;
import com.landerel.storymaker.listener.ReadyListener;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class StoryTabFragment extends Fragment {
    public static final String TAG = StoryTabFragment.class.getSimpleName();

    /**
     * Index matches tab index: 0 is the project list, 1 the collection; the title list and
     * getCount rely on this order.
     */
    private List<BaseFragment> pages = new ArrayList<>();

    private FragmentContainerHelper indicatorHelper;
    private TabPagerAdapter tabAdapter;
    private ViewPager2 viewPager;
    /**
     * Starts as the project list because the pager opens on item 0, and is updated by the
     * page-change callback.
     */
    private BaseFragment currentPage;

    private ReadyListener listener;

    /**
     * The listener is stored before attachTo commits, so it is already set when setupPager later
     * passes it to the pages.
     */
    public static StoryTabFragment newInstance(AppCompatActivity parent, int id, ReadyListener listener) {
        Bundle args = new Bundle();
        StoryTabFragment fragment = new StoryTabFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        fragment.attachTo(parent.getSupportFragmentManager(), TAG, id);
        return fragment;
    }

    /**
     * Must run after setupPager, because title clicks call viewPager.
     */
    private void setupIndicator(View container) {
        MagicIndicator indicator = container.findViewById(R.id.lw);
        indicatorHelper = new FragmentContainerHelper(indicator);
        CommonNavigator indicatorNav = new CommonNavigator(getActivity());
        indicatorNav.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Fixed at 2 to match the two pages added in setupPager.
                return 2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In MODE_EXACTLY the line is the 40dp set below rather than the title width; it
                // is 3dp high, lifted 3dp from the bottom, with a 1.5 radius.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight((float) ViewUtils.dpToPx(3));
                indicator.setRoundRadius(1.5f);
                indicator.setColors(new Integer[]{ContextCompat.getColor(StoryApp.getInstance(), R.color.aq)});
                indicator.setLineWidth(ViewUtils.dpToPx(40));
                indicator.setYOffset(ViewUtils.dpToPx(3));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                int selectableColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.ir);
                int unselectableColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.iq);
                // Titles in page order: index 0 gets R.string.dx and index 1 gets R.string.dw.
                List<Integer> titles = new ArrayList<Integer>() {{
                    add(R.string.dx);
                    add(R.string.dw);
                }};

                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles.get(index));
                titleView.setTextSize(16);
                titleView.setNormalColor(unselectableColor);
                titleView.setSelectedColor(selectableColor);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A title tap only moves the pager; the pager's callback then updates
                        // currentPage and the indicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(indicatorNav);
    }

    private void setupPager(View container) {
        viewPager = container.findViewById(R.id.ml);
        // A limit of 3 is above the page count, so both pages stay created while the other is
        // shown.
        viewPager.setOffscreenPageLimit(3);

        // Cleared first so a rebuilt view does not append a second pair of pages.
        pages.clear();
        ProjectListFragment projectList = ProjectListFragment.newInstance();
        TemplateListFragment collectionFragment = TemplateListFragment.newCollectionInstance(true);
        projectList.setListener(listener);
        collectionFragment.setSelectionListener(listener);
        pages.add(projectList);
        pages.add(collectionFragment);
        currentPage = projectList;

        // The host must be an AppCompatActivity or this cast throws.
        tabAdapter = new TabPagerAdapter((AppCompatActivity) getActivity());
        tabAdapter.setFragments(pages);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);

        // The callback uses indicatorHelper, which setupIndicator assigns right after this in the
        // same onViewCreated call.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = pages.get(position);
                indicatorHelper.handlePageSelected(position);
            }
        });

    }

    /**
     * On the project page this calls canPopBack, which toggles select-all and returns the
     * adapter's answer.
     */
    public boolean handleBackPressed() {
        if (currentPage != null && currentPage.isAdded()) {
            return currentPage.canPopBack();
        }
        return false;
    }

    /**
     * On the project page onPageSelected clears the current selection.
     */
    public void refreshPage() {
        if (currentPage != null && currentPage.isAdded()) {
            currentPage.onPageSelected();
        }
    }

    /**
     * On the project page getPageType returns the number of checked projects.
     */
    public int getCurrentCount() {
        if (currentPage != null && currentPage.isAdded()) {
            return currentPage.getPageType();
        }
        return 0;
    }

    /**
     * On the project page onPageDeselected deletes the checked projects and updates the empty
     * view.
     */
    public void exitSelection() {
        if (currentPage != null && currentPage.isAdded()) {
            currentPage.onPageDeselected();
        }
    }

    /**
     * On the project page needsRefresh reports whether every project is checked.
     */
    public boolean isSelecting() {
        if (currentPage != null && currentPage.isAdded()) {
            return currentPage.needsRefresh();
        }
        return false;
    }

    /**
     * Skips the add when the fragment is already added; commit() schedules the transaction rather
     * than running it at once.
     */
    public void attachTo(FragmentManager fm, String tag, int containerId) {
        if (!isAdded()) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(containerId, this, tag);
            trans.commit();
        }
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager(view);
        setupIndicator(view);
    }
}
