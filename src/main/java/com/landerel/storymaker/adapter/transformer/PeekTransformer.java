/*
 * Shifts each ViewPager2 page sideways so neighbours peek in beside the current one, with no
 * fading or scaling.
 */
package com.landerel.storymaker.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ViewUtils;

public class PeekTransformer implements ViewPager2.PageTransformer {

    private ViewPager2 viewPager;
    private int screenWidth;
    private AspectLayout sizer;

    public PeekTransformer(ViewPager2 viewPager, String size) {
        this.viewPager = viewPager;
        viewPager.getScrollState();
        sizer = new AspectLayout(size);
        screenWidth = ViewUtils.getScreenWidth(StoryApp.getInstance());
    }

    @Override
    public void transformPage(View view, float position) {
        // The fit box loses 120dp of width and 64dp of height in total, and the shift is half the
        // leftover screen width plus 20dp per unit of position.
        int containerWidth = viewPager.getWidth() - ViewUtils.dpToPx(30) * 4;
        int containerHeight = viewPager.getHeight() - ViewUtils.dpToPx(16) * 4;
        int[] videoSize = sizer.fitSize(containerWidth, containerHeight);
        float translationX = (screenWidth - videoSize[0]) / 2f;
        // The direction factor flips the sign in right-to-left layouts, so a page at position 1
        // moves toward the leading edge either way.
        translationX = -(1f / 1f * translationX + ViewUtils.dpToPx(20)) * position
                * (viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1 : -1);

        if (position > 0) {
            view.setTranslationX(translationX);
        } else if (position <= 0) {
            view.setTranslationX(translationX);
        }
    }

}
