/*
 * Draws a centered row of page dots. The dot at selectedIndex is filled white with a radius of
 * half the view height, and the others use a resource color at 5/7 of that radius. Both setters
 * trigger a redraw, and nothing is drawn for fewer than two dots.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class CircleIndicatorView extends View {
    private float selectedRadius = 7;
    private float unselectedRadius = 5;
    private float spacing;
    private Paint selectedPaint = new Paint();
    private Paint unselectedPaint = new Paint();
    private int selectedIndex;

    private float count;

    public CircleIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        spacing = context.getResources().getDimensionPixelOffset(R.dimen.di);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.cy));
        unselectedPaint.setStyle(Paint.Style.FILL);
    }

    public void setCount(int count) {
        // Negative counts become 0.
        this.count = count >= 0 ? count : 0;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 1) {
            final float maxSize = getHeight() / 2.0f;
            final float minSize = getHeight() / 2.0f * unselectedRadius / selectedRadius;
            // Row width: for a height of 28 the radii are 14 and 10, so three dots with spacing s
            // need 2*20 + 28 + 2s = 68 + 2s pixels.
            final float dw = (count - 1) * minSize * 2 + maxSize * 2 + (count - 1) * spacing;
            final float centerY = getHeight() / 2.0f;
            float left = (getWidth() - dw) / 2.0f;
            for (int i = 0; i < count; i++) {
                // An index outside 0..count-1 draws every dot small, while the row width still
                // makes room for one large dot.
                float size = i == selectedIndex ? maxSize : minSize;
                canvas.drawCircle(left + size, centerY, size, i == selectedIndex ? selectedPaint : unselectedPaint);
                left += size * 2 + spacing;
            }
        }
    }
}
