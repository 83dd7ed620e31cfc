/*
 * Draws a row of equal-width bars separated by a fixed gap. The bar at selectedIndex is white and
 * the rest use a colour resource. Nothing is drawn when the count is below two. setCount and
 * setSelectedIndex store their value and redraw.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class LineIndicatorView extends View {
  private float count;
  private int selectedIndex;
  private Paint selectedPaint = new Paint();
  private Paint normalPaint = new Paint();
  private float spacing;
  private RectF segmentRect = new RectF();

  public LineIndicatorView(Context context) {
    super(context);
    init(context);
  }

  public LineIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LineIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    spacing = context.getResources().getDimensionPixelOffset(R.dimen.dd);
    selectedPaint.setAntiAlias(true);
    selectedPaint.setColor(Color.WHITE);
    selectedPaint.setStyle(Paint.Style.FILL);
    normalPaint.setAntiAlias(true);
    normalPaint.setColor(ContextCompat.getColor(context, R.color.cy));
    normalPaint.setStyle(Paint.Style.FILL);
  }

  public void setCount(int count) {
    // Negative counts are clamped to 0. The count is stored as a float so the width division in
    // onDraw is done in floating point.
    this.count = (count < 0 ? 0 : count);
    invalidate();
  }

  public void setSelectedIndex(int index) {
    selectedIndex = index;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float gap = spacing;
    float width = getWidth();
    // For example, width 300, count 3 and gap 6 give (300 − 12) / 3 = 96, so the bars start at 0,
    // 102 and 204. For a count of 0 or 1 the result is not used, because bars are drawn only when
    // count > 1.
    float segmentWidth = (width - (count - 1) * gap) / count;
    float height = getHeight();

    if (count > 1) {
      int i = 0;
      while (i < count) {
        float left = i * segmentWidth + i * gap;
        segmentRect.set(left, 0, left + segmentWidth, height);
        canvas.drawRect(segmentRect, selectedIndex == i ? selectedPaint : normalPaint);
        i++;
      }
    }
  }
}
