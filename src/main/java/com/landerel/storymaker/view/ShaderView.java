/*
 * View that draws one rounded rectangle with a drop shadow from a paint shadow layer. The shadow's
 * blur, offset and colour come from resource defaults, and the layout attributes can override them
 * along with the rectangle's size, position, corner radius and fill. setRectBounds and
 * setCornerRadius can change the rectangle later.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class ShaderView extends View {

    private Paint shadowPaint = null;
    private RectF rect = new RectF();
    private int width, height;
    private int left, top;
    private float cornerRadius = 0;
    public ShaderView(Context context) {
        super(context);
        initShadow(context,null);
    }

    public ShaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow(context,attrs);
    }

    public ShaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShadow(context,attrs);
    }

    private void initShadow(Context context, AttributeSet attrs) {
        // On hardware-accelerated versions before API 28, shadow layers on shapes need the
        // software renderer, so the layer type is forced.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint = new Paint();
        int padding = getResources().getDimensionPixelOffset(R.dimen.de);
        int dx = getResources().getDimensionPixelOffset(R.dimen.dd);
        // The default vertical offset is negated, which shifts the shadow upward.
        int dy = -getResources().getDimensionPixelOffset(R.dimen.di);
        int color = ContextCompat.getColor(context, R.color.bi);
        int backgroundColor = Color.TRANSPARENT;
        if (attrs!=null) {
            // Indexes: 8 width, 2 height, 1 blur, 3 and 4 offsets, 6 and 7 position, 5 corner
            // radius, 0 shadow colour, 9 fill. Without attributes, the size and position stay 0.
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ShaderView);
            width = a.getDimensionPixelOffset(8,0);
            height = a.getDimensionPixelOffset(2,0);
            padding = a.getDimensionPixelOffset(1, padding);
            dx = a.getDimensionPixelOffset(3, dx);
            dy = a.getDimensionPixelOffset(4, dy);
            left = a.getDimensionPixelOffset(6,left);
            top = a.getDimensionPixelOffset(7,top);
            cornerRadius = a.getDimensionPixelOffset(5,0);
            color = a.getColor(0, color);
            backgroundColor = a.getColor(9,Color.TRANSPARENT);
            a.recycle();
        }
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(backgroundColor);
        // padding serves as the shadow's blur radius, and dx and dy as its offset.
        shadowPaint.setShadowLayer(padding, dx, dy, color);
    }

    public void setCornerRadius(float cornerRadius){
        this.cornerRadius = cornerRadius;
        // postInvalidate may be called from any thread, while the invalidate in setRectBounds must
        // run on the UI thread.
        postInvalidate();
    }
    public void setRectBounds(int width, int height,int left,int top) {
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on each draw; for example, left 10, top 20, width 100 and height 50 give the
        // rectangle from (10,20) to (110,70).
        rect.set(left,top,left+width,top+height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
    }
}
