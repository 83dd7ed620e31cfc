/*
 * Draws a thin circular outline and then the image on top of it. The outline is one
 * density-independent pixel wide in a color from resources. The circle is centered on the view,
 * moved by half the display density in x and y, with a radius that fits inside the padding.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class BorderImageView extends AppCompatImageView {
    private Paint borderPaint;
    DisplayMetrics displayMetrics;
    private int borderColor;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(displayMetrics.density);
        borderColor = ContextCompat.getColor(context, R.color.b9);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setShadowLayer(0.5f, 0.5f, 0.5f, borderColor);
        // The radius is the smaller half of the padded content box: a 100x80 view without padding
        // gives px 50 and py 40, so the circle has radius 40.
        float px = (getWidth() - getPaddingStart() - getPaddingEnd()) / (2.0f);
        float py = (getHeight() - getPaddingTop() - getPaddingBottom()) / (2.0f);
        canvas.drawCircle(getWidth() / 2.0f + displayMetrics.density * 0.5f, getHeight() / 2.0f + displayMetrics.density * 0.5f, Math.min(px, py), borderPaint);
        // super.onDraw runs after the circle, so the image covers the outline wherever the two
        // overlap.
        super.onDraw(canvas);
    }

}
