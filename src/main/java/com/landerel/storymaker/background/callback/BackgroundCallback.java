/*
 * Methods an implementer provides: two getters hand out the activity and the TemplateBgView, and
 * the rest receive a chosen gradient, item, background, color, tab index or clicked action item.
 */
package com.landerel.storymaker.background.callback;

import android.view.View;

import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.model.GradientEntry;
import com.landerel.storymaker.model.ItemInfo;
import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.view.TemplateBgView;

public interface BackgroundCallback {
    BaseActivity getActivity2();

    TemplateBgView getBackgroundView();

    void applyGradient(GradientEntry gradientItem);

    void applyItem(ItemInfo itemInfo);

    void applyBackground(BackgroundEntry backgroundEntry);

    void selectColor(int color);

    void selectTab(int tabIndex);

    void onItemClick(ActionItem actionItem, int position, View itemView);
}
