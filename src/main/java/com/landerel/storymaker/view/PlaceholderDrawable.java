/*
 * Draws a placeholder as a solid background color that fills the canvas, with an icon drawn on top
 * when the constructor flag is true. The icon and the color are read from the application instance
 * at construction. Both setBounds overloads recompute a centered rectangle for the icon, so the
 * icon is only placed once bounds have been set.
 */
package com.landerel.storymaker.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.landerel.storymaker.StoryApp;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public final class PlaceholderDrawable extends Drawable {
    private boolean showImage;
    private Drawable icon;
    private int backgroundColor;

    public PlaceholderDrawable(boolean z) {
        this.showImage = z;
        this.icon = StoryApp.getInstance().getDrawable(R.drawable.fk);
        this.backgroundColor = ContextCompat.getColor(StoryApp.getInstance(), R.color.e3);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.drawColor(this.backgroundColor);
        if (this.showImage) {
            this.icon.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // -2 is PixelFormat.TRANSLUCENT.
        return -2;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setBounds(int i, int i2, int i3, int i4) {
        super.setBounds(i, i2, i3, i4);
        // Centering example: bounds 0,0,300,200 with a 48x48 icon give offsets 126 and 76, so the
        // icon spans 126,76 to 174,124.
        int intrinsicWidth = ((i3 - i) - this.icon.getIntrinsicWidth()) / 2;
        int intrinsicHeight = ((i4 - i2) - this.icon.getIntrinsicHeight()) / 2;
        this.icon.setBounds(intrinsicWidth, intrinsicHeight, this.icon.getIntrinsicWidth() + intrinsicWidth, this.icon.getIntrinsicHeight() + intrinsicHeight);
    }

    @Override
    public void setBounds(Rect rect) {
        super.setBounds(rect);
        int width = (rect.width() - this.icon.getIntrinsicWidth()) / 2;
        int height = (rect.height() - this.icon.getIntrinsicHeight()) / 2;
        this.icon.setBounds(width, height, this.icon.getIntrinsicWidth() + width, this.icon.getIntrinsicHeight() + height);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
