/*
 * Shifts each ViewPager2 page sideways by a distance set from the fitted page size and shrinks
 * pages away from the centre, so neighbours show at the edges at reduced size.
 */
package com.landerel.storymaker.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ViewUtils;

public class ZoomPeekTransformer implements ViewPager2.PageTransformer {

    private ViewPager2 viewPager;
    private AspectLayout sizer;
    private int screenWidth;

    public ZoomPeekTransformer(ViewPager2 viewPager, String size) {
        this.viewPager = viewPager;
        sizer = new AspectLayout(size);
        screenWidth = ViewUtils.getScreenWidth(StoryApp.getInstance());
    }

    @Override
    public void transformPage(View view, float position) {
        // Insets here total 80dp across and 84dp down, and the shift adds 24dp after dividing the
        // half gap by 0.9.
        int containerWidth = viewPager.getWidth() - ViewUtils.dpToPx(80);
        int containerHeight = viewPager.getHeight() - ViewUtils.dpToPx(84);
        int[] videoSize = sizer.fitSize(containerWidth, containerHeight);
        float translationX = (screenWidth - videoSize[0]) / 2f;
        translationX = -(translationX / 0.9f + ViewUtils.dpToPx(24)) * position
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
            // A page at position -1 or 1 draws at 0.9 and one at 0.5 draws at 0.95, while position
            // 0 is pinned to exactly 1.
            float scale = 1 - Math.abs(position) * (1 - 0.9f);
            scale = scale > 1 ? 1 : scale;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

}
