/*
 * Text view that can paint its text with a shader from a ShaderEntry, draw a stroked outline
 * behind it, and bend it along a circular arc. A private second TextView, outlineView, holds the
 * same text and styling but uses a STROKE paint in the outline colour. Most setters are overridden
 * to copy their value onto it, and onDraw draws it first so the normal fill lands on top.
 * setArcProgress sets the sweep and start angles, onMeasure derives the arc radius and the view
 * size from the text bounds, and onDraw then draws both paints along a circle path. The shader is
 * reapplied on measure, on layout requests and on every draw, using the measured width.
 */
package com.landerel.storymaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.landerel.storymaker.R;
import com.landerel.storymaker.model.EditorTextInfo;
import com.landerel.storymaker.model.ShaderEntry;

public class OutLineTextView extends AppCompatTextView {

    Canvas canvas;

    private boolean outlineEnabled = true;

    /**
     * Stroke-only copy of this view, kept in step by the overridden setters and by onMeasure and
     * onLayout.
     */
    private TextView outlineView;
    private int outlineColor = 0X000000;
    /**
     * The initial 4 is replaced in initAttributes by the density-based default.
     */
    private float outlineWidth = 4;

    /**
     * Width handed to the shader; it stays 850 until onMeasure stores the measured width.
     */
    private int viewWidth = 850;

    ShaderEntry shaderEntry;

    public OutLineTextView(Context context) {
        super(context);
        outlineView = new TextView(context);
        initAttributes(context, null);
    }

    public OutLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineView = new TextView(context, attrs);
        initAttributes(context, attrs);
    }

    public OutLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineView = new TextView(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    /**
     * Sets or clears the paint shader from shaderEntry, sized to viewWidth, so the shader follows
     * the current width.
     */
    private void applyShader() {
        TextPaint paint = getPaint();
        if (paint != null && shaderEntry != null) {
            paint.setShader(shaderEntry.getShader(getContext(), viewWidth));
        } else if (paint != null) {
            paint.setShader(null);
        }
    }

    /**
     * Uses the system display density, so 5dp at density 3 gives 15px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void clearShader() {
        shaderEntry = null;
        TextPaint paint = getPaint();
        paint.setShader(null);
        invalidate();
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
        if (outlineView != null) {
            TextPaint paint = outlineView.getPaint();
            paint.setStrokeWidth(this.outlineWidth);
            postInvalidate();
        }
    }

    /**
     * Allocates a new off-screen bitmap on every call; onMeasure calls it again each time it
     * computes a curved size.
     */
    public void createBitmapCanvas(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The default stroke is 2dp in pixels, e.g. 6px at density 3, and is kept unless the
        // attributes supply a width.
        outlineWidth = 2f * metrics.density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutLineTextView);
            outlineColor = a.getColor(0, outlineColor);
            // Index 1 is read as a dimension and truncated to whole pixels, with the 2dp value as
            // the fallback.
            outlineWidth = a.getDimensionPixelOffset(1, (int) outlineWidth);
            a.recycle();
        }

        TextPaint paint = outlineView.getPaint();
        paint.setStrokeWidth(outlineWidth);
        // STROKE style makes outlineView paint only the glyph edges, which is what produces the
        // outline.
        paint.setStyle(Paint.Style.STROKE);
        outlineView.setTextColor(outlineColor);
    }

    public void setTextInfo(EditorTextInfo textInfo) {
        // Any exception while reading or setting the text is swallowed, so the view still redraws.
        try {

            setText(textInfo.getText());
        } catch (Exception e) {
        }

        invalidate();
    }


    public void setShaderEntry(ShaderEntry shaderEntry) {
        this.shaderEntry = shaderEntry;
        applyShader();
        postInvalidate();
    }

    public void setOutlineEnabled(boolean outlineEnabled) {
        this.outlineEnabled = outlineEnabled;
        postInvalidate();
    }

    /**
     * Draws this view's plain text and then the stroke copy into the off-screen canvas; it does
     * nothing until createBitmapCanvas has run.
     */
    @SuppressLint("WrongCall")
    public void drawOutline() {
        if (canvas != null) {
            super.onDraw(canvas);
            outlineView.draw(canvas);
        }
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        if (outlineView != null) {
            outlineView.setTextColor(color);
            postInvalidate();
        }
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        // Scrolls the stroke copy to the same offset so its glyphs stay aligned with the fill.
        boolean val = super.bringPointIntoView(offset);
        if (outlineView != null) {
            outlineView.bringPointIntoView(offset);
        }
        return val;
    }

    /**
     * Set by onMeasure for curved text and read by onDraw to place the circle centre; both are
     * zero until then.
     */
    int textHeight;
    int padding = 0;

    /**
     * Maps progress to 3.6 degrees per unit, so 100 is a full circle, and picks a start angle that
     * centres the arc. Progress 50 gives sweep 180 and start 180, progress -50 gives sweep -180
     * and start 180, and 0 gives sweep 0, which is drawn as straight text. requestLayout is needed
     * because onMeasure recomputes the radius and size from the sweep.
     */
    public void setArcProgress(int progress) {
        this.sweepAngle = ((float) progress * 3.6f);
        if (progress > 0) {
            this.startAngle = 270f - (float) progress * 180.0f / 100.0f;
        } else {
            this.startAngle = 90f - (float) progress * 180.0f / 100.0f;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Arc radius from onMeasure; its sign follows the sweep and decides which way the text bends.
     */
    float radius = 0;

    float sweepAngle = 0;
    float startAngle = 0;

    Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {

        applyShader();
        int centerY = 0;
        int topText;
        int xRadius = getWidth() / 2;

        // With a positive radius the circle centre sits radius plus text height plus two paddings
        // below the top, and the text runs on the path. Otherwise the centre is measured up from
        // the bottom and the text is offset by its height.
        if (radius > 0) {
            centerY = (int) (radius + textHeight + (padding * 2));
            topText = 0;
        } else {
            topText = textHeight;
            centerY = (int) (radius + getHeight() - textHeight - (padding * 2));
        }

        // Straight text: the stroke copy is drawn first and the fill on top, and a failure in the
        // outline step is ignored so the fill still draws.
        if (sweepAngle == 0) {
            try {
                if (this.outlineView != null && this.outlineEnabled != false) {
                    this.outlineView.setText(getText().toString());
                    this.outlineView.draw(canvas);
                }
            } catch (Exception e) {
            }

            super.onDraw(canvas);
        } else {
            drawOutline();
            path.reset();
            if (radius < 0) {
                // Rotating about the circle centre by startAngle sets where the text begins on the
                // circle. CW for a positive radius and CCW for a negative one flip the bend.
                canvas.rotate(startAngle, xRadius, centerY);
                path.addCircle(xRadius, centerY, Math.abs(radius), Path.Direction.CCW);
            } else {
                canvas.rotate(startAngle, xRadius, centerY);
                path.addCircle(xRadius, centerY, Math.abs(radius), Path.Direction.CW);
            }
            if (this.outlineView != null && this.outlineEnabled != false) {
                this.outlineView.setText(getText());
                // The stroke goes along the same path before the fill, so the fill covers the
                // inner half of the stroke.
                canvas.drawTextOnPath(getText().toString(), path, 0.0f, topText, outlineView.getPaint());
            }
            canvas.drawTextOnPath(getText().toString(), path, 0.0f, topText, getPaint());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (outlineView != null) {
            // The stroke copy gets the same bounds so its text wraps and aligns like this view's.
            outlineView.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (outlineView != null) {
            CharSequence text = outlineView.getText();
            // The text is copied before measuring, and only when it differs, so both views measure
            // the same string.
            if (text == null || !text.equals(getText())) {
                outlineView.setText(getText());
                postInvalidate();
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (outlineView != null) {
            try {
                outlineView.measure(widthMeasureSpec, heightMeasureSpec);
            } catch (Exception e) {

            }
        }

        this.viewWidth = getMeasuredWidth();

        if (sweepAngle == 0) {
            applyShader();
            return;
        }
        // Curved text: size the view so the arc fits
        Rect txtBound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), txtBound);
        int textwidth = txtBound.width();
        textHeight = txtBound.height();

        padding = dpToPx(5);

        int width = 0;
        int height = 0;

        // Chosen so the arc length equals the text width: the width divided by the sweep in
        // radians. For example, 314px over 180 degrees gives 100, and a negative sweep gives a
        // negative radius.
        radius = (int) (textwidth / Math.toRadians(this.sweepAngle));

        // Up to 180 degrees the width is the chord 2(r+h)sin(sweep/2) plus 14dp on each side, and
        // the height is the rise r(1-cos(sweep/2)) plus 3dp, the text height and the paddings. For
        // example, r=100, h=20 and sweep 180 give a width of 240+28dp. Beyond 180 degrees the
        // width is the full diameter.
        if (radius < 0) {
            if (!(Math.abs(sweepAngle) > 180)) {
                width = Math.abs((int) (((Math.abs(radius) + textHeight) * Math.sin(Math.toRadians((Math.abs(sweepAngle) / 2f))) * 2))) + dpToPx(14) * 2;
                height = (int) (Math.abs(radius) * (1 - Math.cos(Math.toRadians((Math.abs(sweepAngle) / 2f)))) + dpToPx(3) + textHeight + padding * 2);
            } else {
                width = (int) (2f * (Math.abs(radius) + textHeight + dpToPx(14)));
                height = (int) (Math.abs(radius) - Math.cos(Math.toRadians((Math.abs(sweepAngle) / 2f))) * (Math.abs(radius) + textHeight) + textHeight + padding * 2);
            }
        } else {
            if (!(Math.abs(sweepAngle) > 180)) {
                width = Math.abs((int) ((Math.abs(radius) + textHeight) * Math.sin(Math.toRadians((Math.abs(sweepAngle) / 2f))) * 2)) + dpToPx(14) * 2;
                height = (int) (Math.abs(radius) * (1 - Math.cos(Math.toRadians((Math.abs(sweepAngle) / 2f)))) + dpToPx(3) + textHeight + padding * 2);
            } else {
                width = (int) (2f * (Math.abs(radius) + textHeight + dpToPx(14)));
                height = (int) (radius - Math.cos(Math.toRadians((Math.abs(sweepAngle) / 2f))) * (Math.abs(radius) + textHeight) + textHeight + padding * 2);
            }
        }

        // A zero width keeps the superclass measurement; otherwise two more paddings are added to
        // the height and the off-screen canvas is resized to match.
        if (width != 0) {
            setMeasuredDimension(width, padding * 2 + height);
            createBitmapCanvas(width, height + padding * 2);

        }
        applyShader();
    }

    @Override
    public void requestLayout() {
        // The superclass constructor can call this before outlineView is assigned, hence the null
        // check; the same holds for the other mirrored setters.
        super.requestLayout();

        if (outlineView != null) {
            outlineView.requestLayout();
        }
        applyShader();
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        if (outlineView != null) {
            outlineView.setGravity(getGravity());
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (outlineView != null) {
            outlineView.setLayoutParams(params);
        }
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        super.setLetterSpacing(letterSpacing);

        if (outlineView != null) {
            outlineView.setLetterSpacing(letterSpacing);
            postInvalidate();
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);

        if (outlineView != null) {
            outlineView.setLineSpacing(add, mult);
            postInvalidate();
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (outlineView != null) {
            outlineView.setTextSize(size);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (this.outlineView != null) {
            this.outlineView.setTextSize(unit, size);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (outlineView != null) {
            outlineView.setTypeface(tf);
        }
        super.setTypeface(tf);
    }
}
