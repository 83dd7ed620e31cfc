/*
 * FrameLayout that watches touches on their way to its children and, once a drag moves further
 * vertically than horizontally, asks its parents to stop intercepting until the finger lifts.
 * onInterceptTouchEvent recomputes the flag for each gesture and passes it to the parent on every
 * event, and onTouchEvent reuses it.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewPager2ItemLayout extends FrameLayout {
    private boolean disallowIntercept;
    private float startX;
    private float startY;

    private float deltaX;
    private float deltaY;


    public ViewPager2ItemLayout(@NonNull Context context) {
        super(context);
    }

    public ViewPager2ItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2ItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //1.记录手指按下时的坐标
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts with parents allowed to intercept again.
                disallowIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //2.计算手指移动的距离
                deltaX = ev.getX() - startX;
                deltaY = ev.getY() - startY;
                // Once set, the flag stays true for the rest of the gesture; a move of dx 5, dy 30
                // sets it, while dx 30, dy 5 leaves it false.
                if (Math.abs(deltaX) < Math.abs(deltaY) && !disallowIntercept){
                    disallowIntercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                disallowIntercept = false;
                break;
        }
        // Sent on every event, including down and up, so parents are released again when the flag
        // is false.
        ViewParent parent = getParent();
        if (parent != null){
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consumes events that reach this layout only after a mostly vertical drag has been detected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return disallowIntercept;
    }


}
