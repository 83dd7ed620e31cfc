/*
 * Icon split into four quadrants, each filled with its own two-colour linear gradient. Only the
 * outer corner of each quadrant is rounded, so together the four read as one rounded tile. The
 * gradients are built once in init. On every pass, onDraw recomputes each quadrant's bounds from
 * the measured size and padding and draws all four.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.landerel.storymaker.model.GradientEntry;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class GradientIconView extends View {
    /**
     * Radius from a dimension resource, applied only to the outer corner of each quadrant.
     */
    private int cornerRadius;
    private GradientDrawable topLeftDrawable;
    private GradientDrawable topRightDrawable;
    private GradientDrawable bottomLeftDrawable;
    private GradientDrawable bottomRightDrawable;
    private Rect bounds = new Rect();

    public GradientIconView(Context context) {
        super(context);
        init(context);
    }

    public GradientIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradientIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        // Each entry holds a name, two colours, stops at 0 and 1, gradient type 0 (linear in
        // GradientDrawable) and a direction.
        GradientEntry entry1 = new GradientEntry("G1", new int[]{
                GradientPickerViewBg.hexColor("DDF7A5"),
                GradientPickerViewBg.hexColor("85F8F2")
        }, new float[]{0f, 1f},
                0,
                GradientDrawable.Orientation.BL_TR);

        GradientEntry entry5 = new GradientEntry("G5", new int[]{
                GradientPickerViewBg.hexColor("FAECC8"),
                GradientPickerViewBg.hexColor("FDD3FF")
        }, new float[]{0f, 1f},
                0,
                GradientDrawable.Orientation.BOTTOM_TOP);

        GradientEntry entry2 = new GradientEntry("G2", new int[]{
                GradientPickerViewBg.hexColor("F8C3F4"),
                GradientPickerViewBg.hexColor("85F8F2")
        }, new float[]{0f, 1f},
                0,
                GradientDrawable.Orientation.BOTTOM_TOP);

        GradientEntry entry18 = new GradientEntry("G18", new int[]{
                GradientPickerViewBg.hexColor("FFD141"),
                GradientPickerViewBg.hexColor("FB7396")
        }, new float[]{0f, 1f},
                0,
                GradientDrawable.Orientation.RIGHT_LEFT);

        // Each radii array holds x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Each quadrant fills only the pair for its own outer corner: the
        // bottom-right drawable uses indices 4 and 5, and the bottom-left uses 6 and 7.
        topLeftDrawable = createDrawable(entry1, new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0});
        topRightDrawable = createDrawable(entry5, new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0});
        bottomLeftDrawable = createDrawable(entry18, new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius});
        bottomRightDrawable = createDrawable(entry2, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0});
    }

    /**
     * Turns an entry into a rectangle drawable. The colours, direction and gradient type come from
     * the entry, while the shape and radii are set here.
     */
    public GradientDrawable createDrawable(GradientEntry entry, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setOrientation(entry.getOrientation());
        drawable.setColors(entry.getColorArray());
        drawable.setGradientType(entry.getGradientType());

        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the measured size minus the padding; the quadrants split this inner box.
        bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        // Halves use integer division, so an odd inner width such as 101 makes the left quadrants
        // 50px wide and the right ones 51px, with no gap between them.
        topLeftDrawable.setBounds(bounds.left,
                bounds.top,
                bounds.left + (bounds.width() / 2),
                bounds.top + (bounds.height() / 2));

        topRightDrawable.setBounds(bounds.left + (bounds.width() / 2),
                bounds.top,
                bounds.left + bounds.width(),
                bounds.top + (bounds.height() / 2));

        bottomLeftDrawable.setBounds(bounds.left,
                bounds.top + (bounds.height() / 2),
                bounds.left + (bounds.width() / 2),
                bounds.top + bounds.height());

        bottomRightDrawable.setBounds(bounds.left + (bounds.width() / 2),
                bounds.top + (bounds.height() / 2),
                bounds.left + bounds.width(),
                bounds.top + bounds.height());

        topLeftDrawable.draw(canvas);
        topRightDrawable.draw(canvas);
        bottomLeftDrawable.draw(canvas);
        bottomRightDrawable.draw(canvas);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Requests a redraw after every measure that yields a height, so the quadrant bounds
        // follow the new size.
        if (getMeasuredHeight() != 0) {
            postInvalidate();
        }
    }
}
