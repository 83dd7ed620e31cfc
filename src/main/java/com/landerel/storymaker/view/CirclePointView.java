/*
 * Fills a single circle in the middle of the view. Its color comes from the first styleable
 * attribute or a resource color, and the setters redraw only when the color actually changes.
 * onMeasure uses the height spec for both sides.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class CirclePointView extends View {


    int defaultColor, highlightColor;
    /**
     * Above 0 this acts as a diameter: onDraw draws a radius of half this value, so 20 gives a
     * radius of 10 pixels.
     */
    float radius = 0;
    private Paint paint = new Paint();

    public CirclePointView(Context context) {
        super(context);
        init(context, null);
    }

    public CirclePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CirclePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        defaultColor = ContextCompat.getColor(context, R.color.aq);
        highlightColor = ContextCompat.getColor(context, R.color.aq);
        int color = defaultColor;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, com.landerel.storymaker.R.styleable.CirclePointView);
            // Reads index 0 of the CirclePointView styleable and falls back to defaultColor when
            // the attribute is absent.
            color = array.getColor(0, defaultColor);
            array.recycle();
        }
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void resetColor() {
        // Compares against the paint's current color, so repeated calls with the same color cause
        // no redraw.
        if (paint.getColor() != defaultColor) {
            paint.setColor(defaultColor);
            invalidate();
        }
    }

    public void setColor(int color) {
        if (paint.getColor() != color) {
            paint.setColor(color);
            invalidate();
        }
    }

    public void setHighlightColor() {
        if (paint.getColor() != highlightColor) {
            paint.setColor(highlightColor);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius / 2.0f, paint);
        } else {
            // Otherwise the circle fills the smaller side, which is half the height when the
            // layout gives the view a square size.
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, Math.min(getWidth(), getHeight()) / 2.0f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is used for both dimensions
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
