/*
 * A ScrollView subclass that adds no behaviour; it only provides the constructors that take
 * attributes, so it can be inflated from XML but not built from a context alone.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MediaScrollView extends ScrollView {
  public MediaScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MediaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
