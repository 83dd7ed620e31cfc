/*
 * Horizontal strip of gradient and image swatches from which the user picks a fill. The swatch
 * list is static, built once on first use and shared by all instances. Each picker's adapter
 * copies it, binds each entry to a CircleView and tracks one selected position. A tap goes to the
 * adapter, which notifies the registered listener and rebinds the list to move the checkmark.
 * selectPosition and selectEntry change the selection from code and scroll to it.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.ShaderEntry;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class GradientPickerView extends RecyclerView {
    /**
     * Shared by the swatches of every picker; the badge is loaded and drawn only while this is
     * true.
     */
    private static boolean showNewBadge = false;
    private ShaderSelectListener listener;
    private ShaderAdapter adapter;

    public GradientPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public GradientPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GradientPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        List<ShaderEntry> dataValues = getShaderEntries();
        adapter = new ShaderAdapter(context, dataValues);
        this.setLayoutManager(new InnerLayoutManager(context, HORIZONTAL, false));
        this.setAdapter(adapter);
        // With no item animator, each notifyDataSetChanged on a selection change redraws at once
        // without a fade.
        this.setItemAnimator(null);
    }

    /**
     * Filled lazily by getShaderEntries and shared across instances, so each entry is the same
     * object wherever it is used.
     */
    static ArrayList<ShaderEntry> presets = new ArrayList<>();

    public static List<ShaderEntry> getShaderEntries() {
        // Builds the list only while it is empty, so later calls return the same list and the same
        // entry objects. The adapter's reference comparison in indexOf relies on this.
        if (presets.size() == 0) {
            int gradientSat1 = Color.parseColor("#FFB777");
            int gradientSat2 = Color.parseColor("#FE5196");

            int gradientSun1 = Color.parseColor("#F9D423");
            int gradientSun2 = Color.parseColor("#F83600");

            int gradientFresh1 = Color.parseColor("#A2F658");
            int gradientFresh2 = Color.parseColor("#00E3AE");

            int gradientPink1 = Color.parseColor("#F3DCFB");
            int gradientPink2 = Color.parseColor("#679FE4");

            int gradientBlue1 = Color.parseColor("#048FFF");
            int gradientBlue2 = Color.parseColor("#88F7F9");

            int gradientDestrucGold1 = Color.parseColor("#3F51B1");
            int gradientDestrucGold2 = Color.parseColor("#8F6AAE");
            int gradientDestrucGold3 = Color.parseColor("#CC6B8E");
            int gradientDestrucGold4 = Color.parseColor("#FFB024");

            int gradientPackBlue1 = Color.parseColor("#00DBDE");
            int gradientPackBlue2 = Color.parseColor("#FC00FF");

            int gradientLeocarp1 = Color.parseColor("#44107A");
            int gradientLeocarp2 = Color.parseColor("#FF1361");
            int gradientLeocarp3 = Color.parseColor("#FFF800");

            int gradient003Y1 = Color.parseColor("#FFE29F");
            int gradient003Y2 = Color.parseColor("#FFA99F");
            int gradient003Y3 = Color.parseColor("#FF719A");

            int gradientService1 = Color.parseColor("#F5D100");
            int gradientService2 = Color.parseColor("#50CC7F");

            int gradientJoomilaGrapefruit1 = Color.parseColor("#FFD1FF");
            int gradientJoomilaGrapefruit2 = Color.parseColor("#FAD0C4");

            int gradientPixPassionFruit1 = Color.parseColor("#FED6E3");
            int gradientPixPassionFruit2 = Color.parseColor("#A8EDEA");

            int gradientTahoeSummery1 = Color.parseColor("#2CD8D5");
            int gradientTahoeSummery2 = Color.parseColor("#C5C1FF");
            int gradientTahoeSummery3 = Color.parseColor("#FFBAC3");

            int gradientUnummm1 = Color.parseColor("#EECAFF");
            int gradientUnummm2 = Color.parseColor("#6654F1");

            int gradientWagaShine1 = Color.parseColor("#D7E9FB");
            int gradientWagaShine2 = Color.parseColor("#FFAFBD");

            int gradientInSnow1 = Color.parseColor("#A18CD1");
            int gradient50nSnow2 = Color.parseColor("#FBC2EB");


            // The first four swatches come from drawable resources and the rest from colour
            // arrays. The boolean on some entries is passed to ShaderEntry as given.
            presets.add(new ShaderEntry(R.drawable.j1, true));
            presets.add(new ShaderEntry(R.drawable.j2, true));
            presets.add(new ShaderEntry(R.drawable.iz));
            presets.add(new ShaderEntry(R.drawable.j0));


            // Each gradient pairs its colours with stops of the same length, from 0 at the start
            // to 1 at the end.
            presets.add(new ShaderEntry(new int[]{gradientWagaShine1, gradientWagaShine2}, new float[]{0f, 1f}, true));
            presets.add(new ShaderEntry(new int[]{gradientInSnow1, gradient50nSnow2}, new float[]{0f, 1f}, true));



            presets.add(new ShaderEntry(new int[]{gradientTahoeSummery1, gradientTahoeSummery2, gradientTahoeSummery3}, new float[]{0f, 0.5f, 1f}));
            presets.add(new ShaderEntry(new int[]{gradientService1, gradientService2}, new float[]{0f, 1f}));
            presets.add(new ShaderEntry(new int[]{gradientJoomilaGrapefruit1, gradientJoomilaGrapefruit2}, new float[]{0f, 1f}));


            presets.add(new ShaderEntry(new int[]{gradientUnummm1, gradientUnummm2},
                    new float[]{0f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientSat1, gradientSat2},
                    new float[]{0f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientSun1, gradientSun2},
                    new float[]{0f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientFresh1, gradientFresh2},
                    new float[]{0f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientPink1, gradientPink2},
                    new float[]{0f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientBlue1, gradientBlue2},
                    new float[]{0f, 1f}));

            // Four colours with uneven stops: the first two colours blend over the first half of
            // the length, the next pair over the third quarter, and the last pair over the final
            // quarter.
            presets.add(new ShaderEntry(new int[]{gradientDestrucGold1, gradientDestrucGold2, gradientDestrucGold3, gradientDestrucGold4},
                    new float[]{0f, 0.5f, 0.75f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientPackBlue1, gradientPackBlue2},
                    new float[]{0f, 1f}));

            presets.add(new ShaderEntry(new int[]{gradientLeocarp1, gradientLeocarp2, gradientLeocarp3},
                    new float[]{0f, 0.66f, 1f}));
        }
        return presets;
    }

    /**
     * Sets the selection even when the position is out of range (-1 clears every checkmark), but
     * scrolls only to a valid position.
     */
    public void selectPosition(int pos) {
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
            if (pos >= 0 && pos < adapter.getItemCount()) {
                this.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * When the entry is found, the selection is set inside indexOf. When it is not found, nothing
     * changes.
     */
    public void selectEntry(ShaderEntry entry) {
        if (adapter != null) {
            int index = adapter.indexOf(entry);
            if (index >= 0 && index < adapter.getItemCount()) {
                this.smoothScrollToPosition(index);
            }
        }
    }

    public void setOnShaderSelectedListener(ShaderSelectListener listener) {
        this.listener = listener;
    }

    public interface ShaderSelectListener {
        void onShaderSelected(ShaderEntry entry);
    }

    /**
     * One swatch: a small rounded rectangle filled with the entry's shader and inset 6dp from the
     * view's edges. It shows a centred check icon when selected and an optional badge at the
     * top-right corner.
     */
    public static class CircleView extends View {
        private RectF bounds;
        private Paint fillPaint;
        private Paint strokePaint;
        private boolean checked;
        /**
         * Size in pixels passed to the entry when it builds its shader; init replaces it with a
         * dimension resource.
         */
        private int shaderSize = 100;
        private Drawable checkIcon;
        private Drawable icon;
        private Drawable newBadge;
        private int iconWidth;
        private int iconHeight;

        public CircleView(Context context) {
            super(context);
            init(context);
        }

        public CircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        /**
         * Creates each paint only if it is missing, so it can run again from setEntry without
         * replacing a paint that already holds a shader.
         */
        private void initPaints() {
            int strikeSizePx = StoryApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_);
            if (fillPaint == null) {
                fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setStyle(Paint.Style.FILL);
            }
            if (strokePaint == null) {
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setStrokeWidth(strikeSizePx);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
        }

        private void init(Context context) {
            shaderSize = context.getResources().getDimensionPixelOffset(R.dimen.de);
            checkIcon = context.getDrawable(R.drawable.du);
            context.getDrawable(R.drawable.dt);
            context.getResources().getColor(R.color.dq);

            if (checkIcon != null) {
                iconWidth = checkIcon.getIntrinsicWidth();
                iconHeight = checkIcon.getIntrinsicHeight();
            }
            initPaints();
        }

        /**
         * Converts using the system display density rather than the view's own context.
         */
        public int dpToPx(int dp) {
            return Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
        }


        /**
         * Rebuilds the shader on every bind, because recycled views receive a different entry. The
         * shader is sized from shaderSize, not from the view's measured size.
         */
        public void setEntry(ShaderEntry entry) {
            if (fillPaint == null) {
                initPaints();
            }
            fillPaint.setShader(entry.getShader(getContext(), shaderSize));
            postInvalidate();
            if (entry.isNewColor() && showNewBadge) {
                newBadge = StoryApp.getInstance().getDrawable(R.drawable.dx);
            }
        }

        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                postInvalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int center = getMeasuredWidth() / 2;
            int centerY = getMeasuredHeight() / 2;
            // The bounds are set in onMeasure, so nothing is drawn before the first measure.
            if (bounds == null) {
                return;
            }
            canvas.drawRoundRect(bounds, dpToPx(2), dpToPx(2), fillPaint);
            icon = checkIcon;

            if (checked && icon != null) {
                // Centres the icon at its intrinsic size: on a 100px view with a 24px icon, left
                // is 38 and right is 100 − 38 = 62.
                int iconLeft = center - iconWidth / 2;
                int iconTop = centerY - iconHeight / 2;
                icon.setBounds(iconLeft, iconTop,
                        center * 2 - iconLeft,
                        centerY * 2 - iconTop);
                icon.draw(canvas);
            }
            if (newBadge != null && showNewBadge) {
                // Places the badge as a 12dp square against the top-right corner.
                newBadge.setBounds(center * 2 - dpToPx(12), 0, center * 2, dpToPx(12));
                newBadge.draw(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Insets 6dp on every side, recomputed each time the view is measured.
            bounds = new RectF(dpToPx(6), dpToPx(6), getMeasuredWidth() - dpToPx(6), getMeasuredHeight() - dpToPx(6));
        }
    }

    /**
     * Keeps its own copy of the entries, so the adapter cannot change the shared preset list.
     */
    class ShaderAdapter extends RecyclerView.Adapter<ShaderViewHolder> {

        private List<ShaderEntry> entries = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        /**
         * -1 means no swatch is checked. The value is unboxed and compared with each int position
         * in onBindViewHolder.
         */
        private Integer selectedPosition = -1;

        ShaderAdapter(Context context, List<ShaderEntry> entries) {
            // Keeps the application context and inflates item views from it.
            this.context = context.getApplicationContext();
            this.inflater = LayoutInflater.from(this.context);
            this.entries.clear();
            this.entries.addAll(entries);
        }

        /**
         * Matches by reference, so only an entry object from this list is found. A match also
         * becomes the selected position and refreshes the whole list.
         */
        public int indexOf(ShaderEntry entry) {
            for (int i = 0; i < entries.size(); i++) {
                ShaderEntry shaderEntry = entries.get(i);
                if (shaderEntry == entry) {
                    setSelectedPosition(i);
                    return i;
                }
            }
            return -1;
        }

        /**
         * Tells the listener first, then selects the tapped position and rebinds every swatch so
         * the old checkmark clears.
         */
        public void onItemClick(ShaderEntry entry, int pos, View v) {
            if (GradientPickerView.this.listener != null) {
                listener.onShaderSelected(entry);
            }
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ShaderViewHolder holder, final int position) {
            final ShaderEntry entry = entries.get(position);
            holder.circleView.setEntry(entry);
            holder.circleView.setChecked(selectedPosition == position);
            // Each bind creates a new click listener that captures this entry and position, so a
            // recycled view reports the item it currently shows.
            holder.itemView.setOnClickListener(new GradientSwatchClickListener(this, entry, position));
        }

        public void setSelectedPosition(Integer selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @NonNull
        @Override
        public ShaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item layout has to contain a CircleView with id er, which the holder looks up
            // once when it is created.
            View view = inflater.inflate(R.layout.ci, parent, false);
            return new ShaderViewHolder(view);
        }
    }

    class ShaderViewHolder extends RecyclerView.ViewHolder {

        private CircleView circleView;

        public ShaderViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.er);
        }
    }
}
