/*
 * Shows a star rating as five image views inside this LinearLayout. The stars are created by
 * setStarLevel, not by the constructors.
 */
package polaris.ad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import polaris.ad.R;

public class StarLevelLayoutView extends LinearLayout {

    /**
     * This is the constructor used when the view is inflated from XML. It delegates with a default
     * style of 0.
     */
    public StarLevelLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public StarLevelLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setStarLevel(int starLevel) {
        // A level of 0 shows all stars selected
        if (0 == starLevel) {
            starLevel = 5;
        }

        // The row always has five stars. A level above five selects them all, and a negative level
        // selects none. For example, level 3 gives selected stars at indices 0 to 2 and normal
        // stars at 3 and 4.
        int starCount = 5;
        for (int i = 0; i < starCount; ++i) {
            ImageView starImg = new ImageView(getContext());
            LinearLayout.LayoutParams lp = 
            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (i < starLevel) {
                starImg.setImageResource(R.drawable.star_sel);
            } else {
                starImg.setImageResource(R.drawable.star_nor);
            }

            // Each call appends five new views and keeps any children already present.
            addView(starImg, lp);
        }

    }

}
