/*
 * Peeks neighbouring ViewPager2 pages in beside the current one and shrinks them with distance, so
 * the centred page is full size and side pages sit at 90 percent.
 */
package com.landerel.storymaker.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ViewUtils;

public class ScaledPeekTransformer implements ViewPager2.PageTransformer {

    private ViewPager2 viewPager;
    private int screenWidth;
    private AspectLayout sizer;

    public ScaledPeekTransformer(ViewPager2 viewPager, String size) {
        this.viewPager = viewPager;
        viewPager.getScrollState();
        sizer = new AspectLayout(size);
        screenWidth = ViewUtils.getScreenWidth(StoryApp.getInstance());
    }

    @Override
    public void transformPage(View view, float position) {
        int containerWidth = viewPager.getWidth() - ViewUtils.dpToPx(30) * 2;
        int containerHeight = viewPager.getHeight() - ViewUtils.dpToPx(16) * 2;
        int[] videoSize = sizer.fitSize(containerWidth, containerHeight);
        float translationX = (screenWidth - videoSize[0]) / 2f;
        // Insets are 30dp on each side and 16dp at top and bottom; dividing the half gap by 0.9
        // enlarges the shift by about 11 percent, matching the 0.9 scale below.
        translationX = -(translationX / 0.9f + ViewUtils.dpToPx(20)) * position
                * (viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1 : -1);

        if (position > 0) {
            view.setTranslationX(translationX);
        } else if (position <= 0) {
            view.setTranslationX(translationX);
        }

        if (position == 0) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            // Scale drops by 0.1 per unit of position: 0.5 gives 0.95, 1 gives 0.9 and 2 gives
            // 0.8, with no lower bound.
            float scale = 1 - Math.abs(position) * (1 - 0.9f);
            scale = scale > 1 ? 1 : scale;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

}
