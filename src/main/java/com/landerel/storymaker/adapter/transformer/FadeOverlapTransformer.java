/*
 * Lays the pages of a ViewPager2 over one another as they slide. Each page is shifted by a
 * distance worked out from the gap beside a size-fitted page, and pages at negative positions
 * fade.
 */
package com.landerel.storymaker.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ViewUtils;

public class FadeOverlapTransformer implements ViewPager2.PageTransformer {

    private ViewPager2 viewPager;
    private AspectLayout sizer;
    private int screenWidth;

    public FadeOverlapTransformer(ViewPager2 viewPager, String size) {
        this.viewPager = viewPager;
        viewPager.getScrollState();
        sizer = new AspectLayout(size);
        screenWidth = ViewUtils.getScreenWidth(StoryApp.getInstance());
    }

    @Override
    public void transformPage(View view, float position) {
        // The fit box leaves 30dp on each side. With a 1080px screen and a fitted first value of
        // 600 the half gap is 240, so at position 1, with 48dp as 144px, the page moves -384 and
        // then 36dp more.
        int containerWidth = viewPager.getWidth() - ViewUtils.dpToPx(30) * 2;
        int containerHeight = viewPager.getHeight();
        int[] videoSize = sizer.fitSize(containerWidth, containerHeight);
        float translationX = (screenWidth - videoSize[0]) / 2f;
        translationX = -(1f / 1f * translationX + ViewUtils.dpToPx(48)) * position
                * (viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1 : -1);

        // Both branches apply the same shift, so the page at position 0 also moves by the extra
        // 36dp.
        if (position > 0) {
            view.setTranslationX(translationX - ViewUtils.dpToPx(36));
        } else if (position <= 0) {
            view.setTranslationX(translationX - ViewUtils.dpToPx(36));
        }

        // Pages at -1 or further left keep whatever alpha they last had.
        if (position > -1 && position < 0) {
            // A cubic fade: -0.5 gives 0.875, and values near -1 approach 0. Pages at 0 or to the
            // right are fully opaque.
            float alphaScale = position * position * position + 1;
            view.setAlpha(alphaScale);
        } else if (position >= 0) {
            view.setAlpha(1f);
        }
    }

}
