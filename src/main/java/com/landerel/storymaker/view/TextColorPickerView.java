/*
 * Horizontal RecyclerView of colour swatches that loads a fixed preset palette, may put a
 * transparent empty entry first, and lets ColorAdapter bind one TextCircleView per colour. The
 * adapter's selectedColor holds the selection; clicks or setSelectedColor change it and rebind
 * every swatch, and clicks also report the colour through OnColorChangedListener. While drawing,
 * the selected swatch records itself in the static selectedCircle and writes its on-screen box
 * into highlightRect, which every swatch shares by reference. dispatchDraw then paints that
 * rectangle with the selected colour and an outline, and onScrolled keeps it in step or clears it.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.view.layoutmanager.CenterLayoutManager;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class TextColorPickerView extends RecyclerView {

    /**
     * Receives the int colour of the swatch the user tapped; the empty entry reports 0.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private ColorAdapter adapter;
    private OnColorChangedListener colorChangedListener;

    private LinearLayoutManager layoutManager;
    /**
     * Separate State object passed to smoothScrollToPosition in setSelectedColor; the
     * RecyclerView's own layout passes do not use it.
     */
    private RecyclerView.State state = new RecyclerView.State();

    /**
     * Fill for the highlight rectangle in dispatchDraw; the adapter sets its colour to the
     * selection each time the selection changes.
     */
    private Paint fillPaint;

    /**
     * Outline drawn over the highlight; its colour is set once in init from the resource that also
     * gives the palette's second entry.
     */
    private Paint strokePaint;
    private int strokeColor;

    /**
     * Every swatch gets this object as its screenBounds, so updateScreenBounds on the selected
     * swatch writes straight into it; dispatchDraw paints it and onScrolled zeroes it when no
     * selected swatch is visible.
     */
    private Rect highlightRect = new Rect();
    /**
     * Every swatch gets this object as its hitInsets: left and top come from dimension resources
     * in init, and right is the picker's x position in the window, recorded in onMeasure.
     */
    private Rect pickerBounds = new Rect();

    public TextColorPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Builds a new mutable list on each call, so init can insert the empty entry at index 0
     * without touching any other caller's list; the order here fixes the positions that
     * setSelectedColor returns and scrolls to.
     */
    public static List<Integer> getPresetColors(Context context) {
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(context, R.color.dm));
        colors.add(ContextCompat.getColor(context, R.color.l3));
        colors.add(ContextCompat.getColor(context, R.color.dd));
        colors.add(ContextCompat.getColor(context, R.color.ci));
        colors.add(ContextCompat.getColor(context, R.color.c7));
        colors.add(ContextCompat.getColor(context, R.color.a9));
        colors.add(ContextCompat.getColor(context, R.color.f0));
        colors.add(ContextCompat.getColor(context, R.color.ew));
        colors.add(ContextCompat.getColor(context, R.color.e5));
        colors.add(ContextCompat.getColor(context, R.color.dg));
        colors.add(ContextCompat.getColor(context, R.color.eh));
        colors.add(ContextCompat.getColor(context, R.color.ec));
        colors.add(ContextCompat.getColor(context, R.color.er));
        colors.add(ContextCompat.getColor(context, R.color.eq));
        colors.add(ContextCompat.getColor(context, R.color.d_));
        colors.add(ContextCompat.getColor(context, R.color.bv));
        colors.add(ContextCompat.getColor(context, R.color.ev));
        colors.add(ContextCompat.getColor(context, R.color.eb));
        colors.add(ContextCompat.getColor(context, R.color.e2));
        colors.add(ContextCompat.getColor(context, R.color.en));
        colors.add(ContextCompat.getColor(context, R.color.dz));
        colors.add(ContextCompat.getColor(context, R.color.cb));
        colors.add(ContextCompat.getColor(context, R.color.ez));
        colors.add(ContextCompat.getColor(context, R.color.ex));
        colors.add(ContextCompat.getColor(context, R.color.es));
        colors.add(ContextCompat.getColor(context, R.color.em));
        colors.add(ContextCompat.getColor(context, R.color.ea));
        colors.add(ContextCompat.getColor(context, R.color.dp));
        colors.add(ContextCompat.getColor(context, R.color.da));
        colors.add(ContextCompat.getColor(context, R.color.dw));
        colors.add(ContextCompat.getColor(context, R.color.d3));
        colors.add(ContextCompat.getColor(context, R.color.cu));
        colors.add(ContextCompat.getColor(context, R.color.c9));
        colors.add(ContextCompat.getColor(context, R.color.cx));
        colors.add(ContextCompat.getColor(context, R.color.e0));
        colors.add(ContextCompat.getColor(context, R.color.dk));
        colors.add(ContextCompat.getColor(context, R.color.d4));
        colors.add(ContextCompat.getColor(context, R.color.dr));
        colors.add(ContextCompat.getColor(context, R.color.db));
        colors.add(ContextCompat.getColor(context, R.color.cm));
        colors.add(ContextCompat.getColor(context, R.color.bz));
        colors.add(ContextCompat.getColor(context, R.color.br));
        colors.add(ContextCompat.getColor(context, R.color.bb));
        colors.add(ContextCompat.getColor(context, R.color.b2));
        colors.add(ContextCompat.getColor(context, R.color.b8));
        colors.add(ContextCompat.getColor(context, R.color.d7));
        colors.add(ContextCompat.getColor(context, R.color.b7));
        colors.add(ContextCompat.getColor(context, R.color.b5));
        colors.add(ContextCompat.getColor(context, R.color.de));
        colors.add(ContextCompat.getColor(context, R.color.bw));
        colors.add(ContextCompat.getColor(context, R.color.cc));
        colors.add(ContextCompat.getColor(context, R.color.bu));
        colors.add(ContextCompat.getColor(context, R.color.b_));
        colors.add(ContextCompat.getColor(context, R.color.b6));
        colors.add(ContextCompat.getColor(context, R.color.dx));
        colors.add(ContextCompat.getColor(context, R.color.e4));
        colors.add(ContextCompat.getColor(context, R.color.d0));
        colors.add(ContextCompat.getColor(context, R.color.ce));
        colors.add(ContextCompat.getColor(context, R.color.ch));
        colors.add(ContextCompat.getColor(context, R.color.dn));
        colors.add(ContextCompat.getColor(context, R.color.ct));
        colors.add(ContextCompat.getColor(context, R.color.c5));
        return colors;
    }

    /**
     * Reads the ColorPickerView styleable attributes by index (1 size, 2 corner radius, 3
     * empty-swatch flag, 4 padding, 5 gravity), builds the adapter and layout manager, then
     * prepares the highlight paints; with no attributes the size falls back to dimension de and
     * the rest to 0 or false.
     */
    private void init(Context ctx, AttributeSet attrs) {
        ctx.getResources().getDimensionPixelOffset(R.dimen.dd);
        ctx.getResources().getDimensionPixelOffset(R.dimen.di);
        int defaultSwatchSize = ctx.getResources().getDimensionPixelOffset(R.dimen.de);
        boolean hasEmptySwatch = false;
        int swatchCornerRadius = 0;
        int swatchPadding = 0;
        int swatchSize = defaultSwatchSize;
        int horizontalGravity = 0;
        if (attrs != null) {
            TypedArray ta = ctx.obtainStyledAttributes(attrs, com.landerel.storymaker.R.styleable.ColorPickerView);
            hasEmptySwatch = ta.getBoolean(3, false);
            swatchCornerRadius = ta.getDimensionPixelOffset(2, 0);
            swatchPadding = ta.getDimensionPixelOffset(4, 0);
            swatchSize = ta.getDimensionPixelOffset(1, defaultSwatchSize);
            horizontalGravity = ta.getInt(5, 0);
            // The TypedArray must be recycled once its values have been copied into locals.
            ta.recycle();
        }

        List<Integer> colors = getPresetColors(ctx);
        // Colour 0 equals Color.TRANSPARENT, the adapter's starting selection, so with this entry
        // present an unmatched setSelectedColor returns position 0 instead of -1;
        // TextCircleView.onDraw draws it as the empty swatch.
        if (hasEmptySwatch) {
            colors.add(0, 0);
        }
        adapter = new ColorAdapter(ctx, colors, swatchSize);
        adapter.setCornerRadius(swatchCornerRadius);
        adapter.setSwatchPadding(swatchPadding);

        // Gravity 0 picks InnerLayoutManager and any other value picks CenterLayoutManager, both
        // horizontal and not reversed.
        if(horizontalGravity == 0) {
            layoutManager = new InnerLayoutManager(ctx, HORIZONTAL, false);
        } else {
            layoutManager = new CenterLayoutManager(ctx, HORIZONTAL, false);
        }
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // With no item animator, the full rebinds from notifyDataSetChanged on each selection
        // change redraw swatches in place, without change animations.
        setItemAnimator(null);

        int strokeWidth = ctx.getResources().getDimensionPixelOffset(R.dimen.d_);

        pickerBounds.left = ctx.getResources().getDimensionPixelOffset(R.dimen.dd);
        pickerBounds.top = ctx.getResources().getDimensionPixelOffset(R.dimen.di);
        strokeColor = ContextCompat.getColor(ctx, R.color.l3);

        // Paints are built only once; the fill colour is left unset here and is set by the adapter
        // when a colour is selected or clicked.
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        if(strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Passes a colour to the registered listener, and does nothing when no listener is set.
     */
    public void notifyColorChanged(int newColor) {
        if (colorChangedListener != null)
            colorChangedListener.onColorChanged(newColor);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        colorChangedListener = l;
    }

    /**
     * Selects the palette entry equal to color and smooth-scrolls to it. A null colour clears the
     * selection and returns -1, so no scroll follows; an unmatched colour keeps the old selection
     * and scrolls to that entry's position if it is in the list.
     */
    public void setSelectedColor(Integer color) {
        if (adapter != null) {
            int pos = adapter.setSelectedColor(color);
            if (pos >= 0 && pos < adapter.getItemCount()) {
                layoutManager.smoothScrollToPosition(this, state, pos);
            }
        }
    }

    /**
     * Drawing after the children puts the highlight above the swatches; it is skipped while the
     * selection is 0, that is, when nothing or the empty entry is selected.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (adapter != null) {
            Integer color = adapter.getSelectedColor();
            if (color != 0) {
                canvas.drawRect(highlightRect, fillPaint);
                canvas.drawRect(highlightRect, strokePaint);
            }
        }
    }

    /**
     * Stores the picker's x position in the window as pickerBounds.right, which each swatch reads
     * as its right hit inset in updateScreenBounds.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int location[] = new int[2];
        getLocationInWindow(location);
        pickerBounds.right = location[0];
    }

    /**
     * One swatch, drawn as a rounded rectangle in its colour: for colour 0 an empty white box with
     * a border, when selected a filled box with an outline, and otherwise a plain fill with an
     * optional contrast stroke. Its screenBounds and hitInsets are Rect references handed in by
     * the picker.
     */
    static public class TextCircleView extends View {

        private Paint fillPaint;
        private Paint strokePaint;
        private Paint selectionPaint;
        private Paint whitePaint;
        private Drawable currentDrawable;
        private Drawable darkCheckDrawable;
        private Drawable lightCheckDrawable;
        private Drawable borderDrawable;

        private int color;
        private int targetColor;
        private boolean selected;
        private int darkColor;
        private int lightColor;
        private int shadowColor;

        private int drawableWidth;
        private int drawableHeight;

        private Rect circleBounds = new Rect();
        private RectF circleRect = new RectF();
        /**
         * Inset for the selected fill; it stays 0 in this class, so the fill and the outline share
         * one rect.
         */
        private int strokeInset = 0;

        private int cornerRadius;
        private Rect screenBounds = new Rect();
        private Rect hitInsets = new Rect();
        /**
         * Reused buffer for getLocationOnScreen in updateScreenBounds.
         */
        int[] screenLocation = new int[2];

        public TextCircleView(Context context) {
            super(context);
            initPaints();
        }

        public TextCircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaints();
        }

        public TextCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initPaints();
        }

        /**
         * Loads resources through StoryApp.getInstance() rather than the view's context. Every
         * paint except whitePaint is built only while still null, so a later call keeps the
         * existing ones; the check icon size comes from the dark drawable alone and serves both
         * icons.
         */
        private void initPaints() {
            Context context = StoryApp.getInstance();
            darkCheckDrawable = context.getDrawable(R.drawable.du);
            lightCheckDrawable = context.getDrawable(R.drawable.dt);
            borderDrawable = context.getDrawable(R.drawable.bl);

            darkColor = ContextCompat.getColor(context, R.color.f0);
            shadowColor = context.getResources().getColor(R.color.dq);
            lightColor = context.getResources().getColor(R.color.dm);
            int width = context.getResources().getDimensionPixelOffset(R.dimen.d_);
            context.getResources().getDimensionPixelOffset(R.dimen.dd);
            if (darkCheckDrawable != null) {
                drawableWidth = darkCheckDrawable.getIntrinsicWidth();
                drawableHeight = darkCheckDrawable.getIntrinsicHeight();
            }

            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(color);
                fillPaint.setStyle(Paint.Style.FILL);
            }
            if(selectionPaint == null) {
                selectionPaint = new Paint();
                selectionPaint.setAntiAlias(true);
                selectionPaint.setColor(color);
                selectionPaint.setStrokeWidth(width);
                selectionPaint.setStyle(Paint.Style.STROKE);
            }
            whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setColor(Color.WHITE);
            whitePaint.setStyle(Paint.Style.FILL);
            if(strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setColor(Color.BLACK);
                strokePaint.setStrokeWidth(width);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
        }

        /**
         * Writes this swatch's highlight box into screenBounds: x comes from the on-screen
         * location shifted by the hit insets, and y from the vertical centring offset within the
         * parent shifted by the top inset. Example: parent height 60, measured 40x40, screen x
         * 100, left padding 4, insets left 10, top 5, right 20 give offsetY 10 and the rect (74,
         * 5, 130, 55).
         */
        public void updateScreenBounds() {
            int parentHeight = ((View)getParent()).getHeight();
            int offsetY = ((parentHeight - getMeasuredHeight()) / 2);
            getLocationOnScreen(screenLocation);
            Rect src = screenBounds;
            // When set through SwatchViewHolder, screenBounds is the picker's highlightRect, so
            // this set moves the picker's highlight directly.
            if(src != null) {
                int insetLeft = hitInsets.left;
                int insetTop = hitInsets.top;
                int insetRight = hitInsets.right;
                src.set(screenLocation[0] + getPaddingLeft() - insetRight - insetLeft, offsetY - insetTop,
                        screenLocation[0] + getMeasuredWidth() - insetRight + insetLeft, offsetY + insetTop + getMeasuredHeight());
            }
        }

        /**
         * Acts only on a real change: it puts the fill and the selection outline in the new colour
         * and schedules a redraw, and postInvalidate also works off the UI thread.
         */
        public void setColor(int c) {
            if (color != c) {
                color = c;
                if(fillPaint == null)
                    initPaints();
                else {
                    fillPaint.setColor(color);
                    selectionPaint.setColor(color);
                }
                postInvalidate();
            }
        }

        /**
         * Stores the Rect itself rather than a copy, so later writes to the picker's pickerBounds
         * are seen here.
         */
        public void setOffsets(Rect rect) {
            hitInsets = rect;
        }

        /**
         * onDraw compares this with color to decide whether a black or white swatch gets its
         * contrast stroke.
         */
        public void setTargetColor(Integer targetColor) {
            this.targetColor = targetColor;
        }

        /**
         * Schedules a redraw only when the flag actually changes.
         */
        public void setSwatchSelected(boolean s) {
            if (selected != s) {
                selected = s;
                postInvalidate();
            }
        }

        public void setCornerRadius(int r) {
            cornerRadius = r;
        }

        public void setScreenBounds(Rect r) {
            screenBounds = r;
        }

        /**
         * Uses one value for all four sides, which onDraw relies on when it mirrors the left
         * padding on the right and the top padding on the bottom.
         */
        public void setPaddingAll(int radius) {
            setPadding(radius, radius, radius, radius);
        }

        /**
         * The box is the view size minus the padding on each side; for example, width 48 with
         * padding 6 spans 6 to 42.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            circleBounds.set(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            circleRect.set(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingLeft(), getMeasuredHeight() - getPaddingTop());
            int centerX = circleBounds.left + circleBounds.width()/2;
            int centerY = circleBounds.top + circleBounds.height()/2;
            if (color == 0) { // draw empty swatch
                canvas.drawRoundRect(circleRect, cornerRadius, cornerRadius, whitePaint);
                borderDrawable.setBounds(circleBounds);
                borderDrawable.draw(canvas);
            } else if(selected) {
                // Recording this swatch here lets the picker's onScrolled find it; the static
                // field holds the most recently drawn selected swatch across all pickers.
                selectedCircle = this;
                // Recomputing the bounds on each draw keeps the picker's highlight on the swatch's
                // current position.
                updateScreenBounds();
                canvas.drawRoundRect(circleRect.left + strokeInset, circleRect.top + strokeInset,
                        circleBounds.right - strokeInset, circleBounds.bottom - strokeInset, cornerRadius, cornerRadius, fillPaint);
                // The outline uses selectionPaint, which carries the swatch colour, over the same
                // rect as the fill.
                canvas.drawRoundRect(circleRect.left, circleRect.top,
                        circleBounds.right, circleBounds.bottom, cornerRadius, cornerRadius, selectionPaint);
            } else {
                // Fill swatch
                canvas.drawRoundRect(circleRect, cornerRadius, cornerRadius, fillPaint);

                // Draw stroke
                float strokeWidth = strokePaint.getStrokeWidth();
                // Half the stroke width insets the path, so a stroke centred on it stays inside
                // the swatch; a width of 4 moves each edge in by 2.
                float strokeOffset = strokeWidth / (float) 2;
                // Black on a black target gets a translucent white stroke and white on a white
                // target gets the shadow colour; every other pairing gets no stroke.
                if(color == Color.BLACK && targetColor == Color.BLACK) {
                    strokePaint.setColor(Color.parseColor("#42FFFFFF"));
                    canvas.drawRoundRect(circleRect.left + strokeOffset, circleRect.top + strokeOffset,
                            circleBounds.right - strokeOffset, circleBounds.bottom - strokeOffset, cornerRadius, cornerRadius, strokePaint);
                } else if(color == Color.WHITE && targetColor == Color.WHITE) {
                    strokePaint.setColor(shadowColor);
                    canvas.drawRoundRect(circleRect.left + strokeOffset, circleRect.top + strokeOffset,
                            circleBounds.right - strokeOffset, circleBounds.bottom - strokeOffset, cornerRadius, cornerRadius, strokePaint);
                }

                // Decide on a current drawable
                currentDrawable = (color == Color.WHITE || color == darkColor || color == lightColor) ? lightCheckDrawable : darkCheckDrawable;
                if (selected && currentDrawable != null) {
                    int boundsLeft = centerX - drawableWidth / 2;
                    int boundsTop = centerY - drawableHeight / 2;
                    int boundsRight = centerX * 2 - boundsLeft;
                    int boundsBottom = centerY * 2 - boundsTop;
                    currentDrawable.setBounds(boundsLeft, boundsTop, boundsRight, boundsBottom);
                    currentDrawable.draw(canvas);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Clears the static reference when this swatch holds it, so onScrolled stops updating a
         * detached view.
         */
        @Override
        protected void onDetachedFromWindow() {
            if (selectedCircle == this) {
                selectedCircle = null;
            }
            super.onDetachedFromWindow();
        }
    }

    /**
     * A single slot for the whole process, shared by every picker; TextCircleView.onDraw sets it
     * and onDetachedFromWindow clears it.
     */
    static private TextCircleView selectedCircle;
    /**
     * Finds the swatch with id er in the item layout and hands it the picker's highlightRect and
     * pickerBounds as shared references.
     */
    static class SwatchViewHolder extends RecyclerView.ViewHolder {
        private TextCircleView swatch;

        public SwatchViewHolder(View v, int swatchSize, Rect assign, Rect offset) {
            super(v);
            swatch = (TextCircleView) v.findViewById(R.id.er);
            swatch.setScreenBounds(assign);
            swatch.setOffsets(offset);
        }

    }

    /**
     * Keeps the highlight on the selected swatch while scrolling: a visible swatch that is still
     * selected rewrites highlightRect, and if the swatch is off screen, deselected or absent, the
     * highlight shrinks to an empty rect.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if(selectedCircle != null && selectedCircle.getGlobalVisibleRect(visibleRect)) {
            if(selectedCircle.selected) {
                selectedCircle.updateScreenBounds();
            } else {
                highlightRect.set(0,0, 0, 0);
            }
        } else {
            highlightRect.set(0,0, 0, 0);
        }
    }

    /**
     * Invalidates after scrolling so dispatchDraw repaints the highlight at its new place.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        this.invalidate();
    }

    /**
     * Scratch rect for getGlobalVisibleRect in onScrolled; only the true or false result is read.
     */
    Rect visibleRect = new Rect();
    /**
     * A non-static inner adapter, so it reaches the picker's fillPaint, listener and shared rects;
     * the selection is a colour value matched with equals, not a position.
     */
    class ColorAdapter extends RecyclerView.Adapter<SwatchViewHolder> {
        private Context context;
        private LayoutInflater inflater;

        private List<Integer> colors = new ArrayList<Integer>();
        /**
         * Starts at transparent (0), which dispatchDraw treats as no highlight.
         */
        private Integer selectedColor = Color.TRANSPARENT;
        private int swatchSize;
        /**
         * Handed to every swatch as its target colour in onBindViewHolder.
         */
        private int defaultColor = 0;
        private int cornerRadius = 0;
        private int swatchPadding = 0;

        /**
         * Copies the given colours into its own list and keeps the application context for
         * inflating.
         */
        ColorAdapter(Context ctx, List<Integer> aColors, int sSize) {
            context = ctx.getApplicationContext();
            inflater = LayoutInflater.from(context);
            colors.clear();
            colors.addAll(aColors);
            swatchSize = sSize;
        }

        /**
         * Returns the index of the selection as it stands after the call; a match updates
         * selectedColor and the highlight fill and rebinds all swatches, and the loop stops at the
         * first equal entry.
         */
        public int setSelectedColor(Integer color) {
            if (color == null) {
                selectedColor = Color.TRANSPARENT;
                notifyDataSetChanged();
                return -1;
            }

            for (Integer c : colors) {
                if (c.equals(color)) {
                    selectedColor = color;
                    fillPaint.setColor(selectedColor);
                    notifyDataSetChanged();
                    break;
                }
            }
            // indexOf also finds the first equal entry, and with no match it looks up the
            // unchanged earlier selection.
            return colors.indexOf(selectedColor);
        }

        public void setCornerRadius(int radius) {
            this.cornerRadius = radius;
        }

        /**
         * Sets padding and radius before the colour, so the redraw that setColor schedules uses
         * them; every entry equal to selectedColor is marked selected, and a new click listener
         * carries this adapter and the entry's colour.
         */
        @Override
        public void onBindViewHolder(SwatchViewHolder holder, int position) {
            Integer color = colors.get(position);
            holder.swatch.setPaddingAll(swatchPadding);
            holder.swatch.setCornerRadius(cornerRadius);
            holder.swatch.setTargetColor(defaultColor);
            holder.swatch.setSwatchSelected(color.equals(selectedColor));
            holder.swatch.setColor(color);
            holder.itemView.setOnClickListener(new TextColorClickListener(this, color));
        }

        /**
         * The listener hears the new colour before the selection is stored; the fill is updated
         * and every swatch rebound even when the same colour is tapped again.
         */
        public void onItemClicked(Integer color, View v) {
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(color);
            }
            selectedColor = color;
            fillPaint.setColor(selectedColor);
            notifyDataSetChanged();
        }

        public void setSwatchPadding(int padding) {
            swatchPadding = padding;
        }

        public Integer getSelectedColor() {
            return selectedColor;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        /**
         * Each holder gets references to highlightRect and pickerBounds, not copies, so every
         * swatch writes to and reads from the picker's own rects.
         */
        @Override
        public SwatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = inflater.inflate(R.layout.fn, viewGroup, false);
            SwatchViewHolder holder = new SwatchViewHolder(v, swatchSize, TextColorPickerView.this.highlightRect, TextColorPickerView.this.pickerBounds);
            return holder;
        }

    }

}
