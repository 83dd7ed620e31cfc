/*
 * RelativeLayout that clips its drawing to a rectangle with individually rounded corners.
 * readCornerAttributes reads the radii, and onLayout records the size that onDraw uses to build
 * the clip path.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class RoundBgRelativeLayout extends RelativeLayout {
    float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;
    private float cornerRadius;

    float viewWidth, viewHeight;

    public RoundBgRelativeLayout(Context context) {
        super(context);
        readCornerAttributes(context, null);
    }

    public RoundBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readCornerAttributes(context, attrs);


    }

    public RoundBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readCornerAttributes(context, attrs);
    }

    private void readCornerAttributes(Context context, AttributeSet attrs) {
        // Below API 18, clipPath is not supported under hardware acceleration, so those versions
        // use a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundBgRelativeLayout);
        cornerRadius = attributes.getDimension(2, 0);
        // A non-zero single radius at index 2 overrides all four corners. Otherwise index 1 is
        // top-left, 4 top-right, 0 bottom-left and 3 bottom-right, each defaulting to 0.
        if (cornerRadius != 0) {
            topLeftRadius = cornerRadius;
            topRightRadius = cornerRadius;
            bottomLeftRadius = cornerRadius;
            bottomRightRadius = cornerRadius;
        } else {
            topLeftRadius = attributes.getDimension(1, 0);
            topRightRadius = attributes.getDimension(4, 0);
            bottomLeftRadius = attributes.getDimension(0, 0);
            bottomRightRadius = attributes.getDimension(3, 0);
        }
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping is skipped until layout gives a width of at least 12 and a height above 12, so
        // a draw before onLayout is unclipped.
        if (viewWidth >= 12 && viewHeight > 12) {
            Path path = new Path();
            // The path runs clockwise from the end of the top-left corner. Each corner is a
            // quadratic curve whose control point is the true corner.
            path.moveTo(topLeftRadius, 0);
            path.lineTo(viewWidth - topRightRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, (viewHeight - bottomLeftRadius));
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Updated on every layout so the clip follows size changes.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
