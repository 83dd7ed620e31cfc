/*
 * A horizontal RecyclerView that shows a fixed set of gradient swatches and reports which one the
 * user taps. The constructors fill `entries` from one of two built-in lists, chosen by a layout
 * attribute. The adapter and layout manager are only created on the first measure pass with a
 * non-zero height, so a selection set before then is stored and handed to the adapter at that
 * point. Each row's CircleView paints its entry's gradient as a rounded rectangle and, when
 * checked, a centred checkmark. A tap notifies the listener, stores the index and rebinds every
 * row, so only the tapped row shows the mark.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.model.GradientEntry;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class GradientPickerViewBg extends RecyclerView {
  /**
   * Passed only to smoothScrollToPosition in setSelectedIndex.
   */
  private RecyclerView.State state = new RecyclerView.State();

  /**
   * Swatch cell that draws a shared GradientDrawable configured from its entry. Its onMeasure
   * makes it square, with the side taken from the height constraint.
   */
  public static class CircleView extends View {
    /**
     * The default of 8 is replaced in init by a dimension resource.
     */
    private int cornerRadius = 8;
    private GradientEntry entry;
    private boolean selected;
    private int checkmarkWidth;
    private int checkmarkHeight;
    private Drawable checkmark;
    /**
     * Reassigned to checkmark at the start of every draw.
     */
    private Drawable drawnCheckmark;
    private Paint fillPaint;
    private Paint strokePaint;
    private GradientDrawable gradientDrawable = new GradientDrawable();

    private Rect bounds = new Rect();

    public CircleView(Context context) {
      super(context);
      init(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
    }

    /**
     * Each paint is created only if it is still null, so a repeat call keeps the existing paints.
     * The stroke width comes from the application-wide resources via StoryApp rather than from the
     * view's context.
     */
    private void initPaints() {
      int strokeWidth =
          StoryApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_);
      if (fillPaint == null) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
      }

      if (strokePaint == null) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
      }
    }

    /**
     * Caches the checkmark's intrinsic size so onDraw can centre it without querying it again. If
     * the drawable is null, both sizes stay 0 and onDraw skips the checkmark.
     */
    private void init(Context context) {
      Resources resources = context.getResources();
      cornerRadius = resources.getDimensionPixelOffset(R.dimen.di);
      resources.getDimensionPixelOffset(R.dimen.de);
      checkmark = context.getDrawable(R.drawable.du);
      context.getDrawable(R.drawable.dt);
      context.getDrawable(R.drawable.bl);
      resources.getColor(R.color.dq);
      if (checkmark != null) {
        checkmarkWidth = checkmark.getIntrinsicWidth();
        checkmarkHeight = checkmark.getIntrinsicHeight();
      }

      initPaints();
    }

    /**
     * Must be called before the first draw, because onDraw reads entry.getGradientType() with no
     * null check. A recycled row reuses the same GradientDrawable, so every property is set again
     * here rather than only the ones that differ.
     */
    public void setEntry(GradientEntry entry) {
      this.entry = entry;
      gradientDrawable.setCornerRadius(cornerRadius);
      gradientDrawable.setShape(GradientDrawable.RECTANGLE);
      gradientDrawable.setOrientation(entry.getOrientation());
      gradientDrawable.setColors(entry.getColorArray());
      gradientDrawable.setGradientType(entry.getGradientType());
      gradientDrawable.setGradientCenter(entry.getRadiusCenterX(), entry.getRadiusCenterY());
      postInvalidate();
    }

    /**
     * Invalidates only when the state changes, so rebinding a row with an unchanged check does not
     * redraw it.
     */
    public void setChecked(boolean selected) {
      if (this.selected != selected) {
        this.selected = selected;
        postInvalidate();
      }
    }

    @Override protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Half of the measured size, which is the centre point used to place the checkmark.
      int w = getMeasuredWidth() / 2;
      int h = getMeasuredHeight() / 2;

      // The right and bottom insets reuse the left and top padding. For example, a 100×100 view
      // with 10 px padding gives bounds (10, 10, 90, 90).
      bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(),
          getMeasuredHeight() - getPaddingTop());
      gradientDrawable.setBounds(bounds);
      // For a radial entry the radius follows the bounds height. G12 sets its centre to (0.5,
      // 1.0), so with bounds 80 px tall the gradient spreads from the middle of the bottom edge up
      // to the top edge. The inequality check avoids resetting an unchanged radius on every frame.
      if (entry.getGradientType() == GradientDrawable.RADIAL_GRADIENT) {
        if (gradientDrawable.getGradientRadius() != bounds.height()) {
          gradientDrawable.setGradientRadius(bounds.height());
        }
      }

      // The OR is zero only when both scroll offsets are zero. Otherwise the canvas is shifted by
      // the scroll so the gradient stays fixed to the view, then shifted back before the checkmark
      // is drawn.
      int sx = getScrollX(), sy = getScrollY();
      if ((sx | sy) == 0) {
        gradientDrawable.draw(canvas);
      } else {
        canvas.translate(sx, sy);
        gradientDrawable.draw(canvas);
        canvas.translate(-sx, -sy);
      }

      drawnCheckmark = checkmark;
      if (selected && (drawnCheckmark != null)) {
        // The bounds are symmetric around the centre: right = 2w − left = w + width/2. For
        // example, a 100 px view with a 24 px checkmark gives left 38 and right 62.
        int left = w - checkmarkWidth / 2;
        int top = h - checkmarkHeight / 2;
        drawnCheckmark.setBounds(left, top, w * 2 - left, h * 2 - top);
        drawnCheckmark.draw(canvas);
      }
    }

    /**
     * Both arguments are the height spec, so the width constraint is ignored and the view comes
     * out square. The bounds are recomputed from the new size.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(heightMeasureSpec, heightMeasureSpec);
      bounds.set(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft(),
          getMeasuredHeight() - getPaddingTop());
    }
  }

  /**
   * Copies the given list into its own entries, so later changes to the caller's list do not reach
   * the adapter. It holds the application context, not the view's context.
   */
  class GradientAdapter extends RecyclerView.Adapter<GradientViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<GradientEntry> entries = new ArrayList<>();
    /**
     * −1 means no row is checked; each bind compares this value with the row position.
     */
    private Integer selectedIndex = -1;

    GradientAdapter(Context context, List<GradientEntry> entries) {
      this.context = context.getApplicationContext();
      inflater = LayoutInflater.from(this.context);
      this.entries.clear();
      this.entries.addAll(entries);
    }

    /**
     * The listener is called before the selection changes. notifyDataSetChanged then rebinds all
     * rows, which moves the checkmark to the tapped row.
     */
    public void onItemClicked(GradientEntry entry, int index, View view) {
      if (listener != null) {
        listener.onGradientSelected(entry);
      }
      selectedIndex = index;
      notifyDataSetChanged();
    }

    @Override public void onBindViewHolder(GradientViewHolder holder, int position) {
      GradientEntry entry = entries.get(position);
      holder.circleView.setEntry(entry);
      holder.circleView.setChecked(selectedIndex == position);
      // The lambda captures the entry and position as they are at bind time. Every click causes a
      // full rebind, so the captured values are refreshed.
      holder.itemView.setOnClickListener(view -> onItemClicked(entry, position, view));
    }

    /**
     * An index outside 0..size−1 matches no position, so every row becomes unchecked.
     */
    public void setSelectedIndex(Integer index) {
      selectedIndex = index;
      notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, which setSelectedEntry searches with indexOf, relying on
     * GradientEntry.equals.
     */
    public List<GradientEntry> getEntries() {
      return entries;
    }

    @Override public int getItemCount() {
      return entries.size();
    }

    @Override public GradientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The inflated layout must contain a CircleView with id er; the cast in GradientViewHolder
      // depends on it.
      final View view = inflater.inflate(R.layout.cj, parent, false);
      return new GradientViewHolder(view);
    }
  }

  /**
   * Filled by loadAttributes during construction and copied into the adapter on the first
   * qualifying measure. Changes after that copy do not reach the adapter.
   */
  List<GradientEntry> entries = new ArrayList<>();

  class GradientViewHolder extends RecyclerView.ViewHolder {
    private CircleView circleView;

    public GradientViewHolder(View itemView) {
      super(itemView);
      circleView = (CircleView) itemView.findViewById(R.id.er);
    }
  }

  /**
   * Called on a tap, before the selection is updated.
   */
  public interface OnGradientSelectedListener {
    void onGradientSelected(GradientEntry entry);
  }

  private OnGradientSelectedListener listener;
  private GradientAdapter adapter;
  /**
   * Holds a selection made before the adapter exists; onMeasure passes it to the adapter when it
   * creates it.
   */
  private Integer selectedIndex = -1;
  private LinearLayoutManager layoutManager;

  public GradientPickerViewBg(Context context) {
    super(context);
    loadAttributes(context, null);
  }

  public GradientPickerViewBg(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs);
  }

  public GradientPickerViewBg(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadAttributes(context, attrs);
  }

  /**
   * Adds the '#' prefix, so callers pass "RRGGBB" or "AARRGGBB". Color.parseColor throws
   * IllegalArgumentException on any other format.
   */
  public static int hexColor(String color) {
    return Color.parseColor("#" + color);
  }

  /**
   * Builds the 22 background gradients as new objects on every call. Each positions array has one
   * entry per colour: {0, 1} for two colours and {0, .66, 1} for three. G12 is the only radial
   * entry.
   */
  public static List<GradientEntry> buildGradientList() {
    ArrayList<GradientEntry> gradients = new ArrayList<>();

    gradients.add(
        new GradientEntry("G1", new int[] { hexColor("DDF7A5"), hexColor("85F8F2") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BL_TR));
    gradients.add(
        new GradientEntry("G2", new int[] { hexColor("F8C3F4"), hexColor("85F8F2") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));
    gradients.add(
        new GradientEntry("G3", new int[] { hexColor("F8C3F4"), hexColor("6EC1FD") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));
    gradients.add(
        new GradientEntry("G4", new int[] { hexColor("027DB4"), hexColor("F2F2F2") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G5", new int[] { hexColor("FAECC8"), hexColor("FDD3FF") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G6", new int[] { hexColor("555555"), hexColor("F2F2F2") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("G7", new int[] { hexColor("81D3F8"), hexColor("06BFBF") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G8", new int[] { hexColor("CFF9BC"), hexColor("FDD3FF") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BR_TL));

    gradients.add(
        new GradientEntry("G9", new int[] { hexColor("8B8EE5"), hexColor("6FE5D9") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G10", new int[] { hexColor("8B8EE5"), hexColor("FB7396") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.RIGHT_LEFT));

    gradients.add(
        new GradientEntry("G11", new int[] { hexColor("EC808D"), hexColor("F2F2F2") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    GradientEntry gradientEntry = new GradientEntry("G12",
        new int[] { hexColor("6955EF"), hexColor("C280FF"), hexColor("80FFFF") },
        new float[] { 0f, .66f, 1f }, GradientDrawable.RADIAL_GRADIENT,
        GradientDrawable.Orientation.BOTTOM_TOP);
    // The centre is given as fractions of the bounds, so (0.5, 1.0) is the middle of the bottom
    // edge.
    gradientEntry.setRadiusCenterX(0.5f);
    gradientEntry.setRadiusCenterY(1.0f);
    gradients.add(gradientEntry);

    gradients.add(
        new GradientEntry("G13",
            new int[] { hexColor("56D487"), hexColor("D7CC8C"), hexColor("FF53CA") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.TL_BR));

    gradients.add(
        new GradientEntry("G14",
            new int[] { hexColor("8084F0"), hexColor("0BFFFF"), hexColor("FFFF80") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BL_TR));

    gradients.add(
        new GradientEntry("G15",
            new int[] { hexColor("6955EF"), hexColor("C280FF"), hexColor("80FFFF") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G16", new int[] { hexColor("A2ECE4"), hexColor("4925EE") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BL_TR));

    gradients.add(
        new GradientEntry("G17", new int[] { hexColor("F679FB"), hexColor("7187FB") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BL_TR));

    gradients.add(
        new GradientEntry("G18", new int[] { hexColor("FFD141"), hexColor("FB7396") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.RIGHT_LEFT));

    gradients.add(
        new GradientEntry("G19",
            new int[] { hexColor("F7D6A5"), hexColor("85F8F2"), hexColor("779ADF") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G20", new int[] { hexColor("E4646A"), hexColor("85F8F2") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BL_TR));

    gradients.add(
        new GradientEntry("G21",
            new int[] { hexColor("E4646A"), hexColor("0B47C0"), hexColor("D7D7D7") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    gradients.add(
        new GradientEntry("G22",
            new int[] { hexColor("FACD91"), hexColor("81D3F8"), hexColor("F7E7E7") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.BOTTOM_TOP));

    return gradients;
  }

  /**
   * Reads index 0 of the GradientPickerView styleable. A value of 1 selects the text list; any
   * other value, or no attributes at all, selects the background list. The item animator is
   * removed so the full rebinds from notifyDataSetChanged do not run change animations.
   */
  private void loadAttributes(Context context, AttributeSet attrs) {
    int type = 0; // background
    if (attrs != null) {
      TypedArray a =
          context.obtainStyledAttributes(attrs, com.landerel.storymaker.R.styleable.GradientPickerView);
      type = a.getInt(0, 0);
      a.recycle();
    }
    setItemAnimator(null);

    entries.clear();
    if (type == 1) {
      entries.addAll(buildTextGradientList());
    } else {
      entries.addAll(buildGradientList());
    }
  }

  /**
   * Builds the eight text gradients, all linear and running left to right. text_G6 is the only one
   * with four colour stops.
   */
  public static List<GradientEntry> buildTextGradientList() {
    ArrayList<GradientEntry> gradients = new ArrayList<>();

    gradients.add(
        new GradientEntry("text_G1", new int[] { hexColor("FFB777"), hexColor("FE5196") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G2", new int[] { hexColor("F9D423"), hexColor("F83600") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G3", new int[] { hexColor("A2F658"), hexColor("00E3AE") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G4", new int[] { hexColor("F3DCFB"), hexColor("679FE4") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G5", new int[] { hexColor("048FFF"), hexColor("88F7F9") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G6",
            new int[] {
                hexColor("3F51B1"), hexColor("8F6AAE"), hexColor("CC6B8E"), hexColor("FFB024")
            }, new float[] { 0f, .5f, .75f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G7", new int[] { hexColor("00DBDE"), hexColor("FC00FF") },
            new float[] { 0f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    gradients.add(
        new GradientEntry("text_G8",
            new int[] { hexColor("44107A"), hexColor("FF1361"), hexColor("FFF800") },
            new float[] { 0f, .66f, 1f }, GradientDrawable.LINEAR_GRADIENT,
            GradientDrawable.Orientation.LEFT_RIGHT));

    return gradients;
  }

  /**
   * Before the adapter exists this only stores the index. Scrolling happens only for an in-range
   * index. For example, with 22 entries, index 22 or −1 unchecks every row without scrolling. The
   * listener is not called here.
   */
  public void setSelectedIndex(int index) {
    selectedIndex = index;

    if (adapter != null) {
      adapter.setSelectedIndex(selectedIndex);

      if ((index >= 0) && (index < adapter.getItemCount())) {
        layoutManager.smoothScrollToPosition(this, state, index);
      }
    }
  }

  /**
   * indexOf returns −1 for an entry not in the list, which clears the selection. If the adapter
   * does not exist yet, the call does nothing and the entry is not stored, unlike
   * setSelectedIndex.
   */
  public void setSelectedEntry(GradientEntry entry) {
    if (adapter != null) {
      int index = adapter.getEntries().indexOf(entry);
      setSelectedIndex(index);
    }
  }

  /**
   * The adapter reads this field at click time, so the listener can be set at any point.
   */
  public void setOnGradientSelectedListener(OnGradientSelectedListener listener) {
    this.listener = listener;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  /**
   * Creates the adapter on the first measure that yields a non-zero height; later measures skip
   * this block because the adapter already exists. The list is laid out horizontally and not
   * reversed.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int height = getMeasuredHeight();
    if (height != 0 && adapter == null) {
      adapter = new GradientAdapter(getContext(), entries);
      adapter.setSelectedIndex(selectedIndex);
      layoutManager = new InnerLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      setLayoutManager(layoutManager);
      setAdapter(adapter);
    }
  }
}
