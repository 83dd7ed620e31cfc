/*
 * Image view that clips its content to a rounded rectangle inside the padding and can size itself
 * from a width-to-height ratio. The corner radii come from the layout attribute or the setters and
 * are read on every onDraw, where the clip path is rebuilt from the current size. The aspect
 * values and the fixed-size flag take effect only in the next onMeasure.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;


import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class CustomRoundAngleImageView extends AppCompatImageView {
    private int maxHeight;
    float cornerRadius;
    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    private float[] cornerRadii;
    private int aspectWidth;
    private int aspectHeight;
    private Path roundPath;
    private RectF bounds = new RectF();
    private boolean showPlaceholder;
    private boolean fixedSize;
    private int placeholderColor;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        placeholderColor = ContextCompat.getColor(context, R.color.bo);

        cornerRadii = new float[8];
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundAngleImageView);
        // Read from the first attribute of the styleable, in pixels; without that attribute the
        // corners stay square.
        cornerRadius = styledAttrs.getDimensionPixelOffset(0, 0);
        styledAttrs.recycle();
        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = cornerRadius;
        }

        roundPath = new Path();
    }

    /**
     * Uses one radius for both axes of all four corners, replacing any per-corner array set
     * earlier, and then schedules a redraw.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        for (int i = 0; i < 8; i++) {
            cornerRadii[i] = cornerRadius;
        }
        postInvalidate();
    }

    public void setAspectRatio(int aspectWidth, int aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }

    public void setCornerRadii(float[] radii) {
        this.cornerRadii = radii;
    }

    public void setFixedSize(boolean isFixedSize) {
        this.fixedSize = isFixedSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip covers only the content box inside the padding, so nothing is drawn in the
        // padding.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        roundPath.rewind();
        roundPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        // The clip is applied before the placeholder fill and before the image, so both get the
        // rounded corners.
        canvas.clipPath(roundPath);
        if (showPlaceholder && getDrawable() == null) {
            canvas.drawColor(placeholderColor);
        }

        super.onDraw(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If either aspect value is zero or below, measuring falls back to the normal ImageView
        // rules.
        if (aspectWidth > 0 && aspectHeight > 0) {
            // Compute with respect to our aspectWidth and aspectHeight
            if (fixedSize) {
                // In fixed mode the two aspect values are taken as the pixel width and height,
                // whatever the parent offers.
                setMeasuredDimension(aspectWidth, aspectHeight);
            } else {
                // Only the sizes of the specs are read, not their modes.
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                // Height follows width: a width of 1080 with aspect 9:16 gives a ratio of 1.777…
                // and a height of 1920. When the width is 0, the offered height is used unchanged.
                float ratio = (float) aspectHeight / (float) aspectWidth;
                int targetHeight;
                if (width > 0) {
                    targetHeight = (int) (width * ratio);
                } else {
                    targetHeight = height;
                }
                int measuredWidth = width;

                // Caps the height and shrinks the width by the same factor: 1080×1920 with a
                // maxHeight of 960 becomes 540×960.
                if (maxHeight > 0 && targetHeight > maxHeight) {
                    measuredWidth = (int) ((float) (width * maxHeight) / targetHeight);
                    targetHeight = maxHeight;
                }

                setMeasuredDimension(measuredWidth, targetHeight);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
