package com.landerel.storymaker.adapter.transformer;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Pages scale down and rotate around Y as they leave centre. Positions are mirrored for
 * right-to-left layouts.
 */
public class ScaleTransformer implements ViewPager2.PageTransformer {

    private ViewPager2 viewPager;

    public ScaleTransformer(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {
        int rtl = viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1 : -1; // Determine the direction
        position = position * rtl; // Flip the position when RTL

        final float MIN_SCALE = 0.85f; // The view to the very left and very right should be a little smaller than the view at the center
        final float MAX_ROTATION = 20f; // It will rotate by X degrees
        // The scale bottoms out at 0.85 once |position| reaches 0.15. Position 0.1 gives 0.9 scale
        // and 2 degrees of rotation.
        final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        final float rotationAngle = Math.abs(position) * MAX_ROTATION;

        // Pages beyond -1 are left untouched, so they keep their last scale and rotation.
        if (position < -1) { // [-Infinity,-1)
            // Left view out of screen boundary
        } else if (position < 0) { // [-1,0)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setRotationY(rotationAngle); // Figure out the right sign for RTL
        } else if (position >= 0 && position < 1) { // [0,1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setRotationY(-rotationAngle); // Figure out the right sign for RTL
        } else if (position >= 1) { // [1,+Infinity)
            // Right view out of screen boundary
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setRotationY(-rotationAngle); // Figure out the right sign for RTL
        }
    }

}
