/*
 * Background panel built around a ViewPager2. The constructor finds the pager and gives it an
 * OptionsAdapter loaded with the list from createItems and the background's corner radius. It also
 * wires the adapter's SelectionListener to the host. bind reloads the items and marks the one
 * whose collage image id matches the background view's current item. Item picks go to the host's
 * applyItem and index changes to its selectColor, while selectFirstPage and selectSecondPage let
 * callers switch pages.
 */
package com.landerel.storymaker.background;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.ui.adapter.OptionsAdapter;
import com.landerel.storymaker.background.callback.BackgroundCallback;
import com.landerel.storymaker.model.ItemInfo;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.TemplateBgView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class PagerHolder extends BackgroundHolder {
    private ViewPager2 pager;
    private OptionsAdapter adapter;

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView child, so each RecyclerView child found
     * here is passed to ViewUtils.disableItemAnimations.
     */
    private void setupChildRecyclers(ViewPager2 viewPager) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View childAt = viewPager.getChildAt(i);
            if (childAt instanceof RecyclerView) {
                ViewUtils.disableItemAnimations((RecyclerView) childAt);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.a2;
    }

    @Override
    public void bind(int position) {
        List<ItemInfo> createItems = createItems();
        this.adapter.setItems(createItems);
        int i = -1;
        ItemInfo itemInfo = this.host.getBackgroundView() != null ? this.host.getBackgroundView().getItemInfo() : null;
        int i2 = 0;
        while (true) {
            if (i2 >= createItems.size()) {
                break;
            }
            ItemInfo itemInfo2 = createItems.get(i2);
            if (itemInfo != null && itemInfo.collageImageEntry.id == itemInfo2.collageImageEntry.id) {
                i = i2;
                break;
            }
            i2++;
        }
        this.adapter.setSelectedPosition(i);
        host.onItemClick(this.item, position, this.view);
    }

    /**
     * Callbacks the adapter uses to report an item pick and an index change.
     */
    public interface SelectionListener {
        void onIndexChanged(int i);

        void onItemSelected(ItemInfo itemInfo, int i);
    }

    public PagerHolder(BackgroundCallback baseActivity, ActionItem actionItem) {
        super(baseActivity, actionItem);
        // findViews must run first, since setupPager uses the pager it finds.
        findViews();
        setupPager();
    }

    public void setupPager() {
        TemplateBgView backgroundView = this.host.getBackgroundView();
        // Without a background view the adapter starts with a corner radius of 0.
        int cornerRadius = backgroundView != null ? backgroundView.getCornerRadius() : 0;
        OptionsAdapter optionsAdapter = new OptionsAdapter(this.context);
        this.adapter = optionsAdapter;
        optionsAdapter.setItems(createItems());
        this.adapter.setValue(cornerRadius);
        this.pager.setAdapter(this.adapter);
        setupChildRecyclers(this.pager);
        this.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
            }
        });
        this.adapter.setListener(new SelectionListener() {
            public void onItemSelected(ItemInfo itemInfo, int i) {
                PagerHolder.this.host.applyItem(itemInfo);
            }

            public void onIndexChanged(int i) {
                PagerHolder.this.host.selectColor(i);
            }
        });
    }

    public void findViews() {
        this.pager = (ViewPager2) this.view.findViewById(R.id.cg);
    }

    public List<ItemInfo> createItems() {
        return new ArrayList<>();
    }

    /**
     * Switches to the page at index 1; does nothing if the pager was not found.
     */
    public void selectSecondPage() {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 != null) {
            viewPager2.setCurrentItem(1);
        }
    }

    /**
     * Switches back to index 0, with the same null guard.
     */
    public void selectFirstPage() {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 != null) {
            viewPager2.setCurrentItem(0);
        }
    }
}
