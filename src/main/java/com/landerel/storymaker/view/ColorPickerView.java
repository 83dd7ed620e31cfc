/*
 * A horizontal RecyclerView that shows a palette of colour tiles and reports taps. init reads
 * optional XML attributes by index (empty tile, layout mode, radius, padding, item size, colour
 * set), builds the colour list from one of two fixed palettes, and gives it to ColorAdapter. The
 * adapter binds each entry to a CircleView inside the inflated item layout. A tap goes to
 * onItemClicked, which notifies the listener and then marks that colour selected; selectColor
 * marks a colour from code and scrolls to it. Selection is held as a colour value, so every tile
 * with an equal value draws as checked.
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
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.view.layoutmanager.CenterLayoutManager;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends RecyclerView {
    private ColorAdapter adapter;
    private OnColorSelectedListener listener;
    /**
     * 1 picks the alternate palette and any other value picks the default one. init sets it from
     * attribute index 0 before building the list, and setColorSet changes it afterwards.
     */
    private int colorSet = 0;

    public ColorPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Builds a new ArrayList on each call, so init can insert the empty entry without changing any
     * later palette. List order is tile order.
     */
    public static List<Integer> getDefaultColors(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(ContextCompat.getColor(context, R.color.dm));
        list.add(ContextCompat.getColor(context, R.color.l3));
        list.add(ContextCompat.getColor(context, R.color.dd));
        list.add(ContextCompat.getColor(context, R.color.ci));
        list.add(ContextCompat.getColor(context, R.color.c7));
        list.add(ContextCompat.getColor(context, R.color.a9));
        list.add(ContextCompat.getColor(context, R.color.f0));
        list.add(ContextCompat.getColor(context, R.color.ew));
        list.add(ContextCompat.getColor(context, R.color.e5));
        list.add(ContextCompat.getColor(context, R.color.dg));
        list.add(ContextCompat.getColor(context, R.color.eh));
        list.add(ContextCompat.getColor(context, R.color.ec));

        list.add(ContextCompat.getColor(context, R.color.er));
        list.add(ContextCompat.getColor(context, R.color.eq));
        list.add(ContextCompat.getColor(context, R.color.d_));
        list.add(ContextCompat.getColor(context, R.color.bv));
        list.add(ContextCompat.getColor(context, R.color.ev));
        list.add(ContextCompat.getColor(context, R.color.eb));
        list.add(ContextCompat.getColor(context, R.color.e2));
        list.add(ContextCompat.getColor(context, R.color.en));
        list.add(ContextCompat.getColor(context, R.color.dz));
        list.add(ContextCompat.getColor(context, R.color.cb));

        list.add(ContextCompat.getColor(context, R.color.ez));
        list.add(ContextCompat.getColor(context, R.color.ex));
        list.add(ContextCompat.getColor(context, R.color.es));
        list.add(ContextCompat.getColor(context, R.color.em));
        list.add(ContextCompat.getColor(context, R.color.ea));
        list.add(ContextCompat.getColor(context, R.color.dp));
        list.add(ContextCompat.getColor(context, R.color.da));
        list.add(ContextCompat.getColor(context, R.color.dw));
        list.add(ContextCompat.getColor(context, R.color.d3));
        list.add(ContextCompat.getColor(context, R.color.cu));

        list.add(ContextCompat.getColor(context, R.color.c9));
        list.add(ContextCompat.getColor(context, R.color.cx));
        list.add(ContextCompat.getColor(context, R.color.e0));
        list.add(ContextCompat.getColor(context, R.color.dk));
        list.add(ContextCompat.getColor(context, R.color.d4));
        list.add(ContextCompat.getColor(context, R.color.dr));
        list.add(ContextCompat.getColor(context, R.color.db));
        list.add(ContextCompat.getColor(context, R.color.cm));
        list.add(ContextCompat.getColor(context, R.color.bz));
        list.add(ContextCompat.getColor(context, R.color.br));

        list.add(ContextCompat.getColor(context, R.color.bb));
        list.add(ContextCompat.getColor(context, R.color.b2));
        list.add(ContextCompat.getColor(context, R.color.b8));
        list.add(ContextCompat.getColor(context, R.color.d7));
        list.add(ContextCompat.getColor(context, R.color.b7));
        list.add(ContextCompat.getColor(context, R.color.b5));
        list.add(ContextCompat.getColor(context, R.color.de));
        list.add(ContextCompat.getColor(context, R.color.bw));
        list.add(ContextCompat.getColor(context, R.color.cc));
        list.add(ContextCompat.getColor(context, R.color.bu));

        list.add(ContextCompat.getColor(context, R.color.b_));
        list.add(ContextCompat.getColor(context, R.color.b6));
        list.add(ContextCompat.getColor(context, R.color.dx));
        list.add(ContextCompat.getColor(context, 2131099811));
        list.add(ContextCompat.getColor(context, R.color.d0));
        list.add(ContextCompat.getColor(context, R.color.ce));
        list.add(ContextCompat.getColor(context, R.color.ch));
        list.add(ContextCompat.getColor(context, R.color.dn));
        list.add(ContextCompat.getColor(context, R.color.ct));
        list.add(ContextCompat.getColor(context, R.color.c5));
        return list;
    }

    /**
     * Second palette, built fresh on each call like the default one.
     */
    public static List<Integer> getAlternateColors(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(ContextCompat.getColor(context, R.color.cz));
        list.add(ContextCompat.getColor(context, R.color.ei));
        list.add(ContextCompat.getColor(context, R.color.ej));
        list.add(ContextCompat.getColor(context, R.color.eo));
        list.add(ContextCompat.getColor(context, R.color.ep));
        list.add(ContextCompat.getColor(context, R.color.e4));
        list.add(ContextCompat.getColor(context, R.color.dy));
        list.add(ContextCompat.getColor(context, R.color.dh));
        list.add(ContextCompat.getColor(context, R.color.d2));
        list.add(ContextCompat.getColor(context, R.color.cg));

        list.add(ContextCompat.getColor(context, R.color.by));
        list.add(ContextCompat.getColor(context, R.color.bt));
        list.add(ContextCompat.getColor(context, R.color.aw));
        list.add(ContextCompat.getColor(context, R.color.ax));
        list.add(ContextCompat.getColor(context, R.color.ay));
        list.add(ContextCompat.getColor(context, R.color.az));
        list.add(ContextCompat.getColor(context, R.color.b0));
        list.add(ContextCompat.getColor(context, R.color.b1));
        list.add(ContextCompat.getColor(context, R.color.b3));
        list.add(ContextCompat.getColor(context, R.color.cf));

        list.add(ContextCompat.getColor(context, R.color.d1));
        list.add(ContextCompat.getColor(context, R.color.dc));

        list.add(ContextCompat.getColor(context, R.color.f2));
        list.add(ContextCompat.getColor(context, R.color.f1));
        list.add(ContextCompat.getColor(context, R.color.ey));
        list.add(ContextCompat.getColor(context, R.color.eu));
        list.add(ContextCompat.getColor(context, R.color.et));
        list.add(ContextCompat.getColor(context, R.color.eq));
        list.add(ContextCompat.getColor(context, R.color.el));
        list.add(ContextCompat.getColor(context, R.color.eg));
        list.add(ContextCompat.getColor(context, R.color.e6));

        return list;
    }

    /**
     * Only colorSet 1 gives the alternate palette; 0, negative and unknown values all return the
     * default one.
     */
    public List<Integer> getColors(Context context, int colorSet) {
        if (colorSet==1) {
            return getAlternateColors(context);
        }
        if (colorSet==1) {
            return getAlternateColors(context);
        }
        return getDefaultColors(context);
    }

    /**
     * Starts from dimension resources, then lets the XML attributes override each of them when
     * attrs is given.
     */
    private void init(Context context, AttributeSet attrs) {
        int innerRadius = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        int innerPadding = context.getResources().getDimensionPixelOffset(R.dimen.di);
        int itemSize = context.getResources().getDimensionPixelOffset(R.dimen.dg);
        int layoutMode = 0;
        boolean empty = false;
        if (attrs != null) {
            // Attributes are read by their index within the ColorPickerView styleable, and each
            // index maps to the local variable it is assigned to. recycle is called only after
            // every read.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
            empty = ta.getBoolean(3, false);
            layoutMode = ta.getInt(5, 0);
            innerRadius = ta.getDimensionPixelOffset(2, innerRadius);
            innerPadding = ta.getDimensionPixelOffset(4, innerPadding);
            itemSize = ta.getDimensionPixelOffset(1, itemSize);
            colorSet = ta.getInt(0, 0);
            ta.recycle();
        }
        List<Integer> colors = getColors(context, colorSet);
        // The entry is inserted at index 0, so every palette colour shifts one position to the
        // right.
        if (empty) {
            // A zero entry is drawn as the "no colour" item
            colors.add(0, Color.TRANSPARENT);
        }
        adapter = new ColorAdapter(context, colors, itemSize);
        adapter.setItemRadius(innerRadius);
        adapter.setItemPadding(innerPadding);
        LayoutManager layoutManager;
        // Mode 0 uses InnerLayoutManager and any other value uses CenterLayoutManager. Both are
        // horizontal and not reversed.
        if (layoutMode==0) {
            layoutManager = new InnerLayoutManager(context, RecyclerView.HORIZONTAL, false);
        } else {
            layoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
        }
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // Without an item animator, the full rebinds after selection changes redraw the tiles
        // without change animations.
        setItemAnimator(null);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null value clears the selection and returns -1, so nothing scrolls. A value not in the
     * list leaves the previous selection in place, and that selection's index (or -1) decides the
     * scroll.
     */
    public void selectColor(Integer value) {
        if (adapter==null) {
            return;
        }
        int i = adapter.setSelectedColor(value);
        if (i >= 0 && i < adapter.getItemCount()) {
            smoothScrollToPosition(i);
        }
    }

    /**
     * Does nothing when the set is unchanged. Otherwise the adapter gets the bare palette from
     * getColors, without the transparent entry that init can insert.
     */
    public void setColorSet(Context context, int colorSet) {
        if (this.colorSet != colorSet) {
            this.colorSet = colorSet;
            if (adapter != null) {
                adapter.setColors(getColors(context, colorSet));
            }
        }
    }

    /**
     * onItemClicked calls it with the tapped colour before the adapter's selection changes.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * One palette tile. Fill colour 0 draws a white tile with an icon; any other colour draws a
     * rounded fill, with an outer stroke and an inset fill when checked.
     */
    public static class CircleView extends View {
        private Paint strokePaint;
        private Paint innerPaint;
        private Paint fillPaint;
        private Paint shadowPaint;
        private boolean selected;
        private Rect contentBounds = new Rect();
        private RectF contentBoundsF = new RectF();
        /**
         * Set by the adapter on each bind and read only in onDraw.
         */
        private int cornerRadius;
        /**
         * How far the fill shrinks inside the stroke when the tile is checked.
         */
        private int inset;
        /**
         * Starts at 0, which onDraw treats as the empty tile, so binding Color.TRANSPARENT (also
         * 0) is skipped by setFillColor yet still draws the empty tile.
         */
        private int fillColor;
        private Drawable backgroundIcon;
        private Drawable selectedIcon;



        public CircleView(Context context) {
            super(context);
            init();
        }

        public CircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            // Drawables and colours come from StoryApp.getInstance(), not from the constructor's context.
            Context context = StoryApp.getInstance();
            backgroundIcon = context.getDrawable(R.drawable.du);
            context.getDrawable(R.drawable.du);
            selectedIcon = context.getDrawable(R.drawable.bl);
            int lineColor = ContextCompat.getColor(context, R.color.aq);
            int colorWhite = ContextCompat.getColor(context, R.color.f0);
            int colorGrey = context.getResources().getColor(R.color.dq);
            int colorBlack = context.getResources().getColor(R.color.dm);
            int lineWeight = context.getResources().getDimensionPixelOffset(R.dimen.d_);
            inset = context.getResources().getDimensionPixelOffset(R.dimen.dd);
            if (backgroundIcon!=null) {
                backgroundIcon.getIntrinsicWidth();
                backgroundIcon.getIntrinsicHeight();
            }
            // The null checks let setFillColor call init again without replacing existing paints.
            // fillPaint takes the current fillColor when created, and innerPaint is recreated on
            // every call.
            if (fillPaint==null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(fillColor);
                fillPaint.setStyle(Paint.Style.FILL);
            }
            if (strokePaint==null) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(lineWeight);
                strokePaint.setColor(lineColor);
                strokePaint.setStyle(Paint.Style.STROKE);
            }

            innerPaint = new Paint();
            innerPaint.setAntiAlias(true);
            innerPaint.setColor(Color.WHITE);
            innerPaint.setStyle(Paint.Style.FILL);
            if (shadowPaint==null) {
                shadowPaint = new Paint();
                shadowPaint.setAntiAlias(true);
                // A mostly transparent black outline drawn over coloured tiles.
                shadowPaint.setColor(Color.parseColor("#14000000"));
                shadowPaint.setStrokeWidth(lineWeight);
                shadowPaint.setStyle(Paint.Style.STROKE);
            }
        }

        /**
         * Skips repeated binds of the same colour, so no redraw is posted. postInvalidate can be
         * called from any thread.
         */
        public void setFillColor(int value) {
            if (fillColor != value) {
                fillColor = value;
                // Rebuilds the paints if they are missing before fillPaint is used.
                if (fillPaint==null || strokePaint==null) {
                    init();
                }
                fillPaint.setColor(value);
                postInvalidate();
            }
        }

        public void acceptColor(Integer color) {
            color.intValue();
        }

        /**
         * Posts a redraw only when the checked state actually changes.
         */
        public void setChecked(boolean checked) {
            if (this.selected!=checked) {
                this.selected = checked;
                postInvalidate();
            }
        }

        /**
         * Does not invalidate; the new radius shows at the next draw, which setChecked or
         * setFillColor may post during the same bind.
         */
        public void setCornerRadius(int value) {
            this.cornerRadius = value;
        }

        public void setUniformPadding(int padding) {
            setPadding(padding, padding, padding, padding);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Right and bottom subtract the left and top padding. They match the view's own right
            // and bottom padding because the adapter always sets uniform padding. Example: width
            // 48, padding 4 gives 4..44.
            contentBounds.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getMeasuredWidth()- getPaddingLeft(),
                    getMeasuredHeight() - getPaddingTop()
            );
            contentBoundsF.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getMeasuredWidth()- getPaddingLeft(),
                    getMeasuredHeight() - getPaddingTop()
            );
            int centerX = contentBounds.left + contentBounds.width()/2;
            int centerY = contentBounds.top + contentBounds.height()/2;
            if (fillColor == 0) {
                // Empty colour: white tile with an icon on top
                canvas.drawRoundRect(contentBoundsF, cornerRadius,cornerRadius, innerPaint);
                // The icon is stretched over the whole content bounds, whatever its intrinsic
                // size.
                selectedIcon.setBounds(contentBounds);
                selectedIcon.draw(canvas);
            } else {
                // When checked, the stroke outlines the full bounds and the fill is shrunk by
                // inset. Example: bounds 4..44 with inset 6 gives a fill of 10..38.
                if (selected) {
                    canvas.drawRoundRect(contentBoundsF, cornerRadius,cornerRadius, strokePaint);
                    contentBoundsF.left += inset;
                    contentBoundsF.top += inset;
                    contentBoundsF.right -= inset;
                    contentBoundsF.bottom -= inset;
                    canvas.drawRoundRect(contentBoundsF, cornerRadius,cornerRadius, fillPaint);
                } else {
                    canvas.drawRoundRect(contentBoundsF, cornerRadius,cornerRadius, fillPaint);
                }
                // Drawn on the rectangle used last: the inset one when checked, the full one
                // otherwise.
                canvas.drawRoundRect(contentBoundsF, cornerRadius,cornerRadius, shadowPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Finds the CircleView in the inflated item and forces its width to the item size chosen in
     * init.
     */
    static class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleView circleView;

        public ColorViewHolder(View itemView, int itemWidth) {
            super(itemView);
            circleView = itemView.findViewById(R.id.er);
            // Changes the inflated layout params in place; requestLayout makes the new width
            // apply.
            circleView.getLayoutParams().width = itemWidth;
            circleView.requestLayout();
        }
    }

    /**
     * Non-static so onItemClicked can reach the outer view's listener.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private int itemWidth;
        private LayoutInflater inflater;
        private Context appContext;
        /**
         * The adapter owns this list; setColors copies entries into it, so later changes to the
         * caller's list do not show.
         */
        private List<Integer> colors = new ArrayList<>();
        /**
         * null means no tile is selected. Tiles compare against it with equals.
         */
        private Integer selectedColor = null;
        private int highlightColor = 0;
        private int itemRadius = 0;
        private int itemPadding = 0;

        ColorAdapter(Context context, List<Integer> colors, int itemWidth) {
            this.appContext = context.getApplicationContext();
            this.inflater = LayoutInflater.from(this.appContext);
            this.itemWidth = itemWidth;
            setColors(colors);
        }

        /**
         * Example: colors [0, red] with value red selects red and returns 1. A value not in the
         * list changes nothing, sends no notify, and returns the index of the old selection, or -1
         * if there is none.
         */
        public int setSelectedColor(Integer value) {
            if (value == null) {
                this.selectedColor = null;
                notifyDataSetChanged();
                return -1;
            }
            for (Integer color : colors) {
                if (color.equals(value)) {
                    this.selectedColor = value;
                    notifyDataSetChanged();
                    break;
                }
            }
            return colors.indexOf(selectedColor);
        }

        public void setItemRadius(int value) {
            this.itemRadius = value;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // Holders are recycled, so every tile property is set again on each bind, and a new
            // click listener carries this position's colour.
            Integer color = colors.get(position);
            holder.circleView.setUniformPadding(itemPadding);
            holder.circleView.setCornerRadius(itemRadius);
            holder.circleView.acceptColor(highlightColor);
            holder.circleView.setChecked(color.equals(selectedColor));
            holder.circleView.setFillColor(color);
            holder.itemView.setOnClickListener(new ColorPickerClickListener(this, color));
        }

        /**
         * The listener runs while selectedColor still holds the old value. The full rebind
         * afterwards unchecks the old tile and checks the new one.
         */
        public void onItemClicked(Integer color, View itemView) {
            if (listener!=null) {
                listener.onColorSelected(color);
            }
            selectedColor = color;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        /**
         * Replaces the contents but keeps selectedColor, so a selected colour that is also in the
         * new list stays checked.
         */
        public void setColors(List<Integer> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
            notifyDataSetChanged();
        }

        public void setItemPadding(int itemPadding) {
            this.itemPadding = itemPadding;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself, while the
            // parent still supplies the layout params.
            View v = inflater.inflate(R.layout.b2, parent, false);
            return new ColorViewHolder(v, itemWidth);
        }
    }
}
