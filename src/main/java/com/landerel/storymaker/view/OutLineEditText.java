/*
 * Draws outlined text by keeping a hidden second EditText whose paint strokes the glyphs in the
 * outline colour. onDraw draws this copy beneath the view's normal filled text. The size, spacing,
 * gravity, typeface and layout-param setters forward their values to the copy, and measure and
 * layout are mirrored so both render the same glyph positions. An optional ShaderEntry builds a
 * shader sized to the measured width, which is applied to this view's paint on draw, measure and
 * requestLayout.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.landerel.storymaker.R;
import com.landerel.storymaker.model.EditorTextInfo;
import com.landerel.storymaker.model.ShaderEntry;

public class OutLineEditText extends AppCompatEditText {
  private int outlineColor = Color.TRANSPARENT;
  /**
   * The default of 4 is overwritten in init, either by 2 dp or by the attribute value.
   */
  private float outlineWidth = 4;
  private EditText outlineText;

  ShaderEntry shaderEntry;
  /**
   * Used as the shader width until the first measure replaces it.
   */
  private int measuredWidth = 850;

  public OutLineEditText(Context context) {
    super(context);
    // The copy is created before init because init configures its paint. Each constructor passes
    // the copy the same attributes, so it picks up the same XML styling.
    outlineText = new EditText(context);
    init(context, null);
  }

  public OutLineEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    outlineText = new EditText(context, attrs);
    init(context, attrs);
  }

  public OutLineEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    outlineText = new EditText(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Does nothing when there is no shader entry, so a shader set earlier stays on the paint until
   * clearShader removes it.
   */
  private void applyShader() {
    TextPaint paint = getPaint();
    if (paint != null) {
      if (shaderEntry != null) {
        Shader shader = shaderEntry.getShader(getContext(), measuredWidth);
        paint.setShader(shader);
      }
    }
  }

  /**
   * Clearing the paint's shader is needed as well as clearing the entry, because applyShader never
   * removes a shader.
   */
  public void clearShader() {
    shaderEntry = null;

    TextPaint paint = getPaint();
    paint.setShader(null);

    invalidate();
  }

  /**
   * When false, onDraw skips the copy and only the filled text is drawn.
   */
  private boolean outlineEnabled = true;

  /**
   * Sets the stroke width directly on the copy's paint, since only the copy draws the outline.
   */
  public void setOutlineWidth(float strokeWidth) {
    this.outlineWidth = strokeWidth;
    if (outlineText != null) {
      outlineText.getPaint().setStrokeWidth(outlineWidth);
      postInvalidate();
    }
  }

  public void setOutlineColor(int color) {
    outlineColor = color;
    if (outlineText != null) {
      outlineText.setTextColor(outlineColor);
      postInvalidate();
    }
  }

  public void init(Context context, AttributeSet attrs) {
    // The value is cast to an int, so at density 2.75 the width is 5.5, stored as 5 px. Attribute
    // index 1 can then override it.
    outlineWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
    int padding = (int) (1 * context.getResources().getDisplayMetrics().density);
    padding = outlineText.getPaddingLeft();
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutLineEditText);

      outlineColor = a.getColor(0, outlineColor);
      outlineWidth = a.getDimensionPixelOffset(1, (int) outlineWidth);
      a.recycle();
    }

    TextPaint paint = outlineText.getPaint();
    paint.setStrokeWidth(outlineWidth);
    // The STROKE style makes the copy draw only glyph outlines. Turning off focus and clicks keeps
    // it from taking input.
    paint.setStyle(Paint.Style.STROKE);
    outlineText.setTextColor(outlineColor);
    outlineText.setFocusable(false);
    outlineText.setFocusableInTouchMode(false);
    outlineText.setClickable(false);
  }

  /**
   * The spannable text is used when present so its spans are kept; otherwise the plain input text
   * is used.
   */
  public void setTextInfo(EditorTextInfo attr) {
    Spannable spannableString = attr.getSpannableString();
    if (attr.getSpannableString() != null) {
      setText(spannableString);
    } else {
      setText(attr.getInputText());
    }
  }

  /**
   * The new shader takes effect on the next draw or measure, because this setter does not
   * invalidate.
   */
  public void setShaderEntry(ShaderEntry shaderEntry) {
    this.shaderEntry = shaderEntry;
  }

  public void setOutlineEnabled(boolean outlineEnabled) {
    this.outlineEnabled = outlineEnabled;
    postInvalidate();
  }

  /**
   * The copy is scrolled to the same offset so the outline stays aligned when the text scrolls.
   */
  @Override public boolean bringPointIntoView(int offset) {
    boolean result = super.bringPointIntoView(offset);
    if (outlineText != null) {
      outlineText.bringPointIntoView(offset);
    }

    return result;
  }

  /**
   * The shader is applied first. The outline copy is drawn before super.onDraw, so the fill is
   * painted over the inner half of the stroke. toString() passes the copy plain text without
   * spans.
   */
  @Override protected void onDraw(Canvas canvas) {
    applyShader();
    if (outlineText != null && outlineEnabled) {
      outlineText.setText(getText().toString());
      outlineText.draw(canvas);
    }

    super.onDraw(canvas);
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (outlineText != null) {
      // The copy is given the same bounds this view receives.
      outlineText.layout(left, top, right, bottom);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Keep the outline copy's text in sync with this view's text
    if (outlineText != null) {
      Editable outText = outlineText.getText();
      if (outText == null || !outText.equals(getText())) {
        outlineText.setText(getText());
        postInvalidate();
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (outlineText != null) {
      // The copy is measured with the same specs so its lines wrap at the same width.
      outlineText.measure(widthMeasureSpec, heightMeasureSpec);
    }
    // The width is stored before applyShader so the shader spans the width just measured.
    measuredWidth = getMeasuredWidth();
    applyShader();
  }

  @Override public void requestLayout() {
    super.requestLayout();

    if (outlineText != null) {
      outlineText.requestLayout();
    }
    applyShader();
  }

  /**
   * The null checks in these overrides matter because an override invoked during the superclass
   * constructor runs before outlineText is assigned.
   */
  @Override public void setGravity(int gravity) {
    super.setGravity(gravity);

    if (outlineText != null) {
      outlineText.setGravity(getGravity());
    }
  }

  @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
    super.setLayoutParams(params);

    if (outlineText != null) {
      outlineText.setLayoutParams(params);
    }
  }

  @Override public void setLetterSpacing(float letterSpacing) {
    super.setLetterSpacing(letterSpacing);

    if (outlineText != null) {
      outlineText.setLetterSpacing(letterSpacing);
      postInvalidate();
    }
  }

  @Override public void setLineSpacing(float add, float mult) {
    super.setLineSpacing(add, mult);

    if (outlineText != null) {
      outlineText.setLineSpacing(add, mult);
      postInvalidate();
    }
  }

  @Override public void setTextSize(float size) {
    super.setTextSize(size);

    if (outlineText != null) {
      outlineText.setTextSize(size);
    }
  }

  @Override public void setTextSize(int unit, float size) {
    super.setTextSize(unit, size);

    if (outlineText != null) {
      outlineText.setTextSize(unit, size);
    }
  }

  /**
   * The copy receives the typeface before this view does, so both use the same glyph shapes.
   */
  @Override public void setTypeface(Typeface tf) {
    if (outlineText != null) {
      outlineText.setTypeface(tf);
    }
    super.setTypeface(tf);
  }
}
