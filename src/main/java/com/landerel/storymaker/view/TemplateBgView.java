/*
 * Renders a template's background in one of six modes chosen by an integer type: a bitmap, shown
 * filtered when a filter result exists (types 1 and 2), a solid color (3), a gradient (4), a
 * bitmap tiled from a BackgroundEntry (5), or a TemplateBackground driven by its mode string (6).
 * Most setters only store inputs; the view changes when setBackgroundType, refresh or reapply
 * runs, clears the fields the chosen type does not use and installs a drawable. Bitmaps pass
 * through sourceBitmap, filteredBitmap and previousBitmap, and the older filter result is recycled
 * once a newer one is shown. saveState and restoreState keep one snapshot of these fields, and
 * onDraw adds an optional border stroke.
 */
package com.landerel.storymaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.widget.ImageView;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.entry.TemplateBackground;
import com.landerel.storymaker.gpuimage.FilterParser;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.GradientEntry;
import com.landerel.storymaker.model.ItemInfo;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.PictureSaver;
import com.landerel.storymaker.util.TemplateViewUtils;
import com.landerel.storymaker.util.ViewUtils;

public class TemplateBgView extends CustomRoundAngleImageView {
    private GradientEntry gradientEntry;
    private BackgroundEntry backgroundEntry;
    private TemplateBackground templateBackground;
    /**
     * Starts as white, but types other than 3 set it to null, so type 3 needs setColor with a
     * non-null value first because it is unboxed into a ColorDrawable.
     */
    private Integer color = Color.WHITE;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private ItemInfo itemInfo;
    /**
     * Set by setSize and used only as the radius of a radial gradient; it stays 0 until setSize is
     * called.
     */
    private int height;

    /**
     * Read only through getCornerRadius and copied by saveState and restoreState.
     */
    private int cornerRadius2 = 12;
    private Bitmap sourceBitmap;
    private Bitmap filteredBitmap;
    /**
     * Holds the filter result being replaced until applyTileMode shows the new one and recycles
     * this one.
     */
    private Bitmap previousBitmap;
    /**
     * The saved fields form the single snapshot written by saveState; previousBitmap, height and
     * borderSize are not part of it.
     */
    private Bitmap savedSourceBitmap;
    private Bitmap savedFilteredBitmap;
    private GradientEntry savedGradientEntry;
    private Integer savedColor;
    private int savedBackgroundType;
    private int savedCornerRadius = 12;
    private ItemInfo savedItemInfo;
    private BackgroundEntry savedBackgroundEntry;
    private TemplateBackground savedTemplateBackground;

    private SizeF borderSize;
    private Paint borderPaint;


    /**
     * Defaults to the template-background mode, so a new view draws nothing until a
     * TemplateBackground is set.
     */
    private int backgroundType = 6;

    /**
     * Re-runs the current type's branch, so changes stored by the setters become visible.
     */
    public void refresh() {
        setBackgroundType(getBackgroundType());
    }


    public void reapply() {
        setBackgroundType(getBackgroundType());
    }


    public BackgroundEntry getBackgroundEntry() {
        return backgroundEntry;
    }

    /**
     * Stores the type first, because applyFilterSync and applyFilterAsync only run while the type
     * is 2.
     */
    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
        switch (backgroundType) {
            case 1:
                itemInfo = null;
                color = null;
                gradientEntry = null;
                backgroundEntry = null;
                templateBackground = null;

                applyTileMode(null);
                break;
            // Unlike type 1, this branch keeps itemInfo, so the item and its bitmap stay together
            // for filtering.
            case 2:
                color = null;
                gradientEntry = null;
                backgroundEntry = null;
                templateBackground = null;

                applyTileMode(null);
                break;
            case 3:
                itemInfo = null;
                sourceBitmap = null;
                filteredBitmap = null;
                gradientEntry = null;
                backgroundEntry = null;
                templateBackground = null;

                setBackground(null);
                setImageDrawable(new ColorDrawable(color));
                BitmapUtils.recycleAll(new Bitmap[]{sourceBitmap, filteredBitmap, previousBitmap});
                break;
            // Requires gradientEntry to be non-null, since its fields are read without a check.
            case 4:
                itemInfo = null;
                color = null;
                sourceBitmap = null;
                filteredBitmap = null;
                backgroundEntry = null;
                templateBackground = null;

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setOrientation(gradientEntry.getOrientation());
                gradientDrawable.setColors(gradientEntry.getColorArray());
                gradientDrawable.setGradientType(gradientEntry.getGradientType());
                if (gradientEntry.getGradientType() == GradientDrawable.RADIAL_GRADIENT) {
                    gradientDrawable.setGradientCenter(gradientEntry.getRadiusCenterX(), gradientEntry.getRadiusCenterY());
                    // Uses the view height as the radius; for example, with setSize(1080, 1920) a
                    // radial gradient spreads 1920 pixels from its center.
                    gradientDrawable.setGradientRadius(height);
                }
                setBackground(null);
                setImageDrawable(gradientDrawable);
                BitmapUtils.recycleAll(new Bitmap[]{sourceBitmap, filteredBitmap, previousBitmap});
                break;
            case 5:
                itemInfo = null;
                color = null;
                gradientEntry = null;
                templateBackground = null;

                // Tiles according to the entry's "WxH" string; with no entry the bitmap is shown
                // untiled, as in types 1 and 2.
                applyTileMode(backgroundEntry != null ? backgroundEntry.getTileMode() : null);
                break;
            case 6:
                itemInfo = null;
                color = null;
                gradientEntry = null;
                backgroundEntry = null;

                // With no TemplateBackground the previous drawable stays in place.
                if (templateBackground != null) {
                    applyBackgroundMode();
                }
                break;
        }
    }

    public void init(Context context) {
        this.context = context;
        // Called from every constructor, so the first snapshot holds the defaults: white color,
        // type 6 and no bitmaps.
        saveState();
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Clears the old filter result so applyTileMode, which prefers filteredBitmap, does not
        // show it over the new source.
        filteredBitmap = null;
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Acts only in "image" mode with a non-blank mask id and a non-null uri; the new bitmap is
     * stored as the source but shown only when a type is applied.
     */
    public void loadImage(Uri imageUri) {
        if (templateBackground == null) return;

        String mode = templateBackground.getMode();
        if ("image".equalsIgnoreCase(mode)) {
            if (!ParseUtils.isBlank(templateBackground.getMaskId()) && imageUri != null) {
                Bitmap bitmap = ImageLoader.getInstance().loadUri(context, imageUri, true);

                applyBitmapBackground(bitmap, templateBackground);

                // The async filter runs only if the view is already of type 2 when it is queued.
                if (!ParseUtils.isBlank(templateBackground.filterCmd)) {
                    FilterInfo filterInfo = new FilterInfo(templateBackground.filterId, templateBackground.filterCmd);
                    applyFilterAsync(filterInfo.getImageFilter());
                }
            }
        } else if ("color".equalsIgnoreCase(mode)) {

        }
    }

    public void setBorderSize(SizeF sizeF) {
        this.borderSize = sizeF;
    }

    public void setBackgroundEntry(BackgroundEntry backgroundEntry) {
        this.backgroundEntry = backgroundEntry;
    }

    public void setTemplateBackground(TemplateBackground templateBackground) {
        this.templateBackground = templateBackground;
    }

    /**
     * Filters on the calling thread, then posts a task to the main-thread handler;
     * savedFilteredBitmap is updated too, so restoreState brings back the newest filter result.
     */
    public void applyFilterSync(GpuFilter gpuFilter) {
        if (sourceBitmap != null && getBackgroundType() == 2 && gpuFilter != null) {
            previousBitmap = filteredBitmap;
            filteredBitmap = FilterParser.applyFilter(sourceBitmap, gpuFilter);

            savedFilteredBitmap = filteredBitmap;

            handler.post(new TemplateBgReleaseTask(this));
        }
    }

    public void setGradientEntry(GradientEntry entry) {
        gradientEntry = entry;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    /**
     * Like loadImage, loadFile only stores the bitmap as the source; mode "color" does nothing
     * here, because applyBackgroundMode handles it.
     */
    public void loadFile(String resourceId) {
        if (templateBackground == null) return;

        String mode = templateBackground.getMode();
        if ("image".equalsIgnoreCase(mode)) {
            String saveName = templateBackground.getFileName();
            Bitmap bitmap = TemplateViewUtils.loadBitmap(context, resourceId, saveName);
            applyBitmapBackground(bitmap, templateBackground);
        } else if ("color".equalsIgnoreCase(mode)) {

        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setSize(int width, int height) {
        this.height = height;
        ViewUtils.setLayoutSize(this, width, height);
    }

    /**
     * The guards are checked when the task is queued, not when it runs on the executor.
     */
    public void applyFilterAsync(final GpuFilter filter) {
        if (sourceBitmap != null && getBackgroundType() == 2 && filter != null) {
            ExecutorProvider.getSerialExecutor().execute(new TemplateBgBitmapTask(this, filter));
        }
    }

    /**
     * Blurs only when blur is above 0, then maps the alpha string to 0–255; for example "0.5"
     * gives (int) 127.5 = 127, and 1.0f is the fallback passed to parseFloat.
     */
    private void applyBitmapBackground(Bitmap bitmap, TemplateBackground templateBackground) {
        if (bitmap == null) return;

        Bitmap blurredBitmap = bitmap;
        int blur = templateBackground.getBlur();
        if (blur > 0) {
            blurredBitmap = PictureSaver.blurBitmap(blurredBitmap, blur);
        }

        float imageAlpha = ParseUtils.parseFloat(templateBackground.getAlpha(), 1.0f);

        setImageAlpha((int) (255 * imageAlpha));
        setSourceBitmap(blurredBitmap);
    }


    private void applyTileMode(String tileModeString) {
        if (!ParseUtils.isBlank(tileModeString)) {
            // "WxH" holds the indices of the x and y tile modes
            Shader.TileMode xTileMode = Shader.TileMode.REPEAT;
            Shader.TileMode yTileMode = Shader.TileMode.REPEAT;
            try {
                Size size = Size.parseSize(tileModeString);
                // Indices follow Shader.TileMode order (CLAMP 0, REPEAT 1, MIRROR 2), so "1x2"
                // gives REPEAT across and MIRROR down; for "0x9" the x mode is already CLAMP when
                // the y lookup throws, so y keeps REPEAT.
                xTileMode = Shader.TileMode.values()[size.getWidth()];
                yTileMode = Shader.TileMode.values()[size.getHeight()];
            } catch (Exception e) {
            }

            BitmapDrawable bitmapDrawable = null;

            // A filter result is preferred over the source, and recycled bitmaps are skipped so
            // they are never drawn.
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                bitmapDrawable = new BitmapDrawable(StoryApp.getInstance().getResources(), filteredBitmap);
            } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                bitmapDrawable = new BitmapDrawable(StoryApp.getInstance().getResources(), sourceBitmap);
            }

            if (bitmapDrawable != null) {
                bitmapDrawable.setTileModeXY(xTileMode, yTileMode);
                bitmapDrawable.setDither(true);
            }

            // The tiled bitmap is the view background, so the image is cleared to keep it from
            // drawing on top.
            setImageBitmap(null);
            setBackground(bitmapDrawable);

            BitmapUtils.recycleQuietly(previousBitmap);
        } else {
            setBackground(null);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                setImageBitmap(filteredBitmap);

                BitmapUtils.recycleQuietly(previousBitmap);
            } else if (sourceBitmap == null) {
                setImageBitmap(null);
            } else if (!sourceBitmap.isRecycled()) {
                setImageBitmap(sourceBitmap);

                BitmapUtils.recycleQuietly(previousBitmap);
            }
        }
    }

    public Integer getColor() {
        return color;
    }

    /**
     * Unlike applyFilterSync, this has no guards on the source, the type or the filter.
     */
    public void applyFilter(GpuFilter filter) {
        previousBitmap = filteredBitmap;
        filteredBitmap = FilterParser.applyFilter(sourceBitmap, filter);

        savedFilteredBitmap = filteredBitmap;

        handler.post(new TemplateBgLoadTask(this));
    }

    private void applyBackgroundMode() {
        String mode = templateBackground.getMode();
        if (ParseUtils.isBlank(mode)) {
            return;
        }
        // Compared ignoring case, as in loadImage and loadFile.
        if (mode.equalsIgnoreCase("image")) {
            applyTileMode(templateBackground.getTileMode());
        } else if (mode.equalsIgnoreCase("color")) {
            String colorString = templateBackground.getColor();
            if (ParseUtils.isBlank(colorString)) {
                return;
            }

            int color = Color.TRANSPARENT;
            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
            }
            setBackground(null);
            setImageDrawable(new ColorDrawable(color));
            // Bitmaps that are still in the snapshot are dropped from the recycle list, so
            // restoreState can bring them back; the fields are cleared either way.
            Bitmap[] unused = new Bitmap[]{sourceBitmap, filteredBitmap, previousBitmap};
            for (int i = 0; i < unused.length; i++) {
                if (unused[i] == savedSourceBitmap || unused[i] == savedFilteredBitmap) {
                    unused[i] = null;
                }
            }
            sourceBitmap = null;
            filteredBitmap = null;
            previousBitmap = null;
            BitmapUtils.recycleAll(unused);
        }
    }

    public GradientEntry getGradientEntry() {
        return gradientEntry;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public TemplateBgView(Context context) {
        super(context);
        init(context);
    }

    public TemplateBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TemplateBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getCornerRadius() {
        return cornerRadius2;
    }
    public TemplateBackground getTemplateBackground() {
        return templateBackground;
    }

    /**
     * Puts the snapshot back and then re-renders through setBackgroundType, which clears whatever
     * the saved type does not use.
     */
    public void restoreState() {
        gradientEntry = savedGradientEntry;
        color = savedColor;
        sourceBitmap = savedSourceBitmap;
        filteredBitmap = savedFilteredBitmap;
        cornerRadius2 = savedCornerRadius;
        itemInfo = savedItemInfo;
        backgroundEntry = savedBackgroundEntry;
        templateBackground = savedTemplateBackground;

        setBackgroundType(savedBackgroundType);
    }

    public void saveState() {
        savedColor = color;
        savedSourceBitmap = sourceBitmap;
        savedFilteredBitmap = filteredBitmap;
        savedGradientEntry = gradientEntry;
        savedBackgroundType = backgroundType;
        savedCornerRadius = cornerRadius2;
        savedItemInfo = itemInfo;
        savedBackgroundEntry = backgroundEntry;
        savedTemplateBackground = templateBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is built once on first draw and reused; only its width and color change per
        // frame.
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        if (templateBackground != null && borderSize != null) {
            float borderWidthPercent = templateBackground.getBorderWidthPercent();
            Integer borderColor = ParseUtils.parseColor(templateBackground.getBorderColor(), null);
            if (borderWidthPercent > 0 && borderColor != null) {
                // Width is a fraction of borderSize's width, for example 0.02 × 1080 = 21.6
                // pixels; the stroke is centered on the view edge, so about half of it falls
                // outside the bounds.
                borderPaint.setStrokeWidth(borderWidthPercent * borderSize.getWidth());
                borderPaint.setColor(borderColor);

                canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            }
        }
    }
}
