/*
 * Limits the list's height to the screen width in pixels by replacing the height spec with an
 * AT_MOST spec on every measure.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
  private int screenWidth;

  public MaxHeightRecyclerView(Context context) {
    super(context);
    init(context, null);
  }

  public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // The screen width is read once, when the view is constructed.
    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // The parent's height spec is discarded entirely, including an exact height. For example, on a
    // screen 1080 px wide the list grows with its content up to 1080 px tall.
    if (screenWidth > 0) {
      heightSpec =
          MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST);
    }
    super.onMeasure(widthSpec, heightSpec);
  }
}
