/*
 * Overlay that draws the handles of a frame's content as if the frame sat in a border area of
 * borderWidth by borderHeight centred in this view. onDraw centres that area, adds the frame's
 * RelativeLayout margins and padding, rotates the canvas about the frame's centre by the frame's
 * rotation, and passes the point to drawHandles. Nothing is drawn before setFrameView.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.landerel.storymaker.view.frame.FrameView;
import com.landerel.storymaker.view.frame.PhotoFrameView;

public class PhotoBorderView extends View {

    private int borderWidth;
    private int borderHeight;

    private FrameView frameView;

    public PhotoBorderView(Context context) {
        super(context);
        initView(context);
    }

    public PhotoBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }

    public void setBorderSize(int borderWidth, int borderHeight) {
        this.borderWidth = borderWidth;
        this.borderHeight = borderHeight;
    }

    public void setFrameView(FrameView frameView) {
        this.frameView = frameView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.frameView != null) {
            // For example, a view 1080 wide with a 900-wide border gives x = 90; a border size of
            // 0 puts x at the view's centre.
            int x = (getWidth() - this.borderWidth) / 2;
            int y = (getHeight() - this.borderHeight) / 2;

            // The frame's layout params must be RelativeLayout.LayoutParams, or this cast throws.
            RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) this.frameView.getLayoutParams();
            PhotoFrameView frame = this.frameView.getContent();

            int frameX = x + frameLayoutParams.leftMargin + this.frameView.getPaddingLeft();
            int frameY = y + frameLayoutParams.topMargin + this.frameView.getPaddingTop();
            canvas.rotate(frameView.getRotation(), x + frameLayoutParams.leftMargin + frameView.getWidth() / 2f, y + frameLayoutParams.topMargin + frameView.getHeight() / 2f);
            frame.drawHandles(canvas, frameX, frameY);
        }
    }
}
