/*
 * LinearLayout that intercepts every touch aimed at its children unless bypassVip is set or
 * AppPrefs.isAlreadyBuy() returns true, in which case normal LinearLayout interception applies.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landerel.storymaker.util.AppPrefs;

public class VipLinearLayout extends LinearLayout {
    private boolean bypassVip = false;

    public VipLinearLayout(@NonNull Context context) {
        super(context);
    }

    public VipLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VipLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the purchase check is false, super is not called and each event goes to this
        // layout's own onTouchEvent instead of the children.
        if (bypassVip)
            return super.onInterceptTouchEvent(ev);
        else return !AppPrefs.isAlreadyBuy() || super.onInterceptTouchEvent(ev);
    }

}
