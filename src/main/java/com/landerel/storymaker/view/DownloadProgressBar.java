/*
 * Progress indicator drawn in one of two styles, chosen once from the layout attribute. Style 0 is
 * a ring whose arc grows with progress, and style 1 is a rounded bar filled from the left with the
 * percentage printed in its centre. init sets up the paints for the chosen style, setProgress
 * stores the value and requests a redraw, and onDraw reads both. Any other style value draws
 * nothing.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;


import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class DownloadProgressBar extends View {
    /**
     * A percentage: 100 fills the whole ring or the whole bar.
     */
    private int progress = 0;
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    /**
     * These starting values are replaced by dimension resources in init, and then by layout
     * attributes when those are present.
     */
    private int strokeWidth = 12;
    private RectF arcBounds = new RectF();
    private RectF barBounds = new RectF();
    private RectF progressBounds = new RectF();
    private TextPaint textPaint = new TextPaint();
    private int style = 0;
    private int cornerRadius = 8;

    public DownloadProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int progressColor = ContextCompat.getColor(context, R.color.aq);
        int bkgColor = ContextCompat.getColor(context, R.color.cs);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.di);
        cornerRadius = getResources().getDimensionPixelOffset(R.dimen.dd);

        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressBar);
            // Attributes are read by position in the styleable: 0 is stroke width, 1 progress
            // colour, 2 background colour, 3 style and 4 corner radius. Each one defaults to the
            // resource value loaded above.
            strokeWidth = styledAttrs.getDimensionPixelOffset(0, strokeWidth);

            progressColor = styledAttrs.getColor(1, progressColor);
            bkgColor = styledAttrs.getColor(2, bkgColor);
            style = styledAttrs.getInt(3, 0);
            cornerRadius = styledAttrs.getDimensionPixelOffset(4, cornerRadius);
            styledAttrs.recycle();
        }

        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);

        progressPaint.setColor(progressColor);
        backgroundPaint.setColor(bkgColor);

        // The ring uses stroked paints, so stroke width matters only here. The bar uses filled
        // paints and also sets up the label paint.
        if (style == 0) {
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStyle(Paint.Style.STROKE);

            backgroundPaint.setStrokeWidth(strokeWidth);
            backgroundPaint.setStyle(Paint.Style.STROKE);

        } else if (style == 1) {
            progressPaint.setStyle(Paint.Style.FILL);

            backgroundPaint.setStyle(Paint.Style.FILL);

            textPaint.setAntiAlias(true);

            float sp = 12.0f;
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int color = Color.WHITE;
            textPaint.setColor(color);
            // Converts 12sp to pixels, so the label follows the user's font scale.
            float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
            textPaint.setTextSize(textSizePx);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public void setProgress(int progress) {
        // Setting the same value again skips the redraw. postInvalidate also allows calls from a
        // non-UI thread.
        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (style == 0) {
            // Insets the oval by half the stroke on each side, so the stroke, which is centred on
            // the oval's edge, stays inside the view.
            arcBounds.set(strokeWidth / 2.0f, strokeWidth / 2.0f, getWidth() - strokeWidth / 2.0f, getHeight() - strokeWidth / 2.0f);
            canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);

            // For example, a progress of 25 sweeps 90 degrees, starting at the 3 o'clock position
            // and running clockwise over the full background ring.
            float sweepAngle = progress * 360.0f / 100.0f;
            canvas.drawArc(arcBounds, 0, sweepAngle, false, progressPaint);

        } else if (style == 1) {
            barBounds.set(0, 0, getWidth(), getHeight());
            // The fill width scales with progress: a 200px bar at 40 fills 80px. Both rectangles
            // share the same corner radius.
            progressBounds.set(0, 0, getWidth() * this.progress / 100.0f, getHeight());
            canvas.drawRoundRect(barBounds, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawRoundRect(progressBounds, cornerRadius, cornerRadius, progressPaint);

            String valueText = this.progress + "%";
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Shifts the baseline so the text box, from top to bottom, is centred on the bar's
            // middle line. Top is negative and bottom is positive relative to the baseline.
            float baseline = barBounds.centerY() + (((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom);
            canvas.drawText(valueText, barBounds.centerX(), baseline, textPaint);
        }
    }
}
