/*
 * prepareTemplate parses the pack's data.json into a TemplateResEntry, while the bitmap and font
 * loaders check the asset folder listing before falling back to the downloaded file. Placement
 * scales a template location into canvas pixels with the canvas-to-template ratios. It then
 * translates the view so its centre lands on the location's centre, measured from the canvas
 * centre. Rotation and scale strings are applied last, with 0 and 1 as defaults.
 */
package com.landerel.storymaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.SizeF;
import android.view.View;

import com.google.gson.Gson;
import com.landerel.storymaker.activity.BaseTemplateActivity;
import com.landerel.storymaker.entry.TemplateBackground;
import com.landerel.storymaker.entry.TemplateElement;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.entry.TemplateResEntry;
import com.landerel.storymaker.model.FontInfo;
import com.landerel.storymaker.resource.AssetListCache;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.view.TemplateBgView;

import java.io.File;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * Reads a template pack (the asset folder template/resource/&lt;id&gt; first, else the downloaded
 * folder) and places its backgrounds and elements on the canvas. Locations are "w,h,x,y" in template
 * pixels, as the masks' areas.
 */
public class TemplateViewUtils {

    /**
     * Loads the pack's data.json into the entry when it has none yet; the entry counts as downloaded
     * exactly when its pack data is there.
     */
    public static void prepareTemplate(TemplateEntry entry) {
        // A missing entry or identify leaves the entry untouched, including its downloaded flag.
        if (entry == null || entry.getIdentify() == null) return;
        if (entry.getTemplateResEntry() == null) {
            String identify = entry.getIdentify();
            String json;
            if (AssetListCache.getInstance().containsAsset(TemplateManager.resolveResourcePath(identify), "data.json")) {
                json = FileUtils.readAssetFile(TemplateManager.resolveResourceFilePath(identify, "data.json"), true);
            } else {
                json = FileUtils.readFileText(TemplateManager.getTemplateFile(identify, "data.json"), true);
            }
            // Blank text or a Gson failure leaves the res entry null, so the line below marks the
            // entry as not downloaded.
            if (!ParseUtils.isBlank(json)) {
                try {
                    entry.setTemplateResEntry(new Gson().fromJson(json, TemplateResEntry.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This also runs when data was loaded earlier, so an entry that already has parsed data is
        // always flagged as downloaded.
        entry.setDownloaded(entry.getTemplateResEntry() != null);
    }

    /**
     * True when every mask picture of the template resolves to a file or asset.
     */
    public static boolean isPicsDownloaded(TemplateEntry entry) {
        // True requires three things: no missing mask picture, a non-null entry and its parsed
        // pack data.
        return !BaseTemplateActivity.isMaskPictureMissing(entry) && entry != null && entry.getTemplateResEntry() != null;
    }

    public static Bitmap loadBitmap(Context context, String identify, String fileName) {
        if (ParseUtils.isBlank(fileName)) return null;
        if (AssetListCache.getInstance().containsAsset(TemplateManager.resolveResourcePath(identify), fileName)) {
            return ImageLoader.getInstance().loadAsset(context, TemplateManager.resolveResourceFilePath(identify, fileName));
        }
        File file = TemplateManager.getTemplateFile(identify, fileName);
        // A file that is neither a listed asset nor on disk gives null.
        if (!file.exists()) return null;
        return ImageLoader.getInstance().loadFilePath(file.getAbsolutePath(), ImageLoader.getInstance().getScreenSize(context), true);
    }

    /**
     * The font file shipped in the template pack, or null when the pack has none.
     */
    public static FontInfo loadFont(String identify, String fontName) {
        if (ParseUtils.isBlank(fontName)) return null;
        if (AssetListCache.getInstance().containsAsset(TemplateManager.resolveResourcePath(identify), fontName)) {
            // An asset font carries only its path; no typeface is built here.
            return new FontInfo(fontName, TemplateManager.resolveResourceFilePath(identify, fontName));
        }
        File file = TemplateManager.getTemplateFile(identify, fontName);
        if (!file.exists()) return null;
        // A downloaded font gets no path, only a typeface created from the file right away.
        FontInfo fontInfo = new FontInfo(fontName, (String) null);
        fontInfo.setTypeface(Typeface.createFromFile(file));
        return fontInfo;
    }

    /**
     * Sizes and places a background view added centred on the canvas. A free-style page (no
     * template size) keeps the full canvas.
     */
    public static void applyBackground(TemplateBgView bgView, SizeF templateSize, SizeF canvasSize) {
        TemplateBackground background = bgView.getTemplateBackground();
        bgView.setBorderSize(canvasSize);
        // Returning here skips the transform and radius, so the view keeps its current rotation,
        // scale and corner.
        if (background == null || templateSize == null) return;
        // Width and height use separate ratios, and the corner radius uses the width ratio only.
        // For example, a 360*640 template on a 720x1280 canvas gives sx 2, and a location starting
        // "100,50" becomes 200x100 px.
        float sx = canvasSize.getWidth() / templateSize.getWidth();
        RectF location = ParseUtils.parseRectF(background.getLocation());
        // An unparsable location leaves size and translation as they were, but angle, scale and
        // radius still apply.
        if (location != null) {
            bgView.setSize(Math.round(location.left * sx), Math.round(location.top * canvasSize.getHeight() / templateSize.getHeight()));
            placeCenter(bgView, location, templateSize, canvasSize);
        }
        applyTransform(bgView, background.getAngle(), background.getScale());
        bgView.setCornerRadius(ParseUtils.parseFloat(background.getRadius(), 0f) * sx);
    }

    public static void applyElement(View view, TemplateElement element, SizeF templateSize, SizeF canvasSize) {
        RectF location = ParseUtils.parseRectF(element.getLocation());
        // Without a template size there is nothing to scale against, so only rotation and scale
        // are applied.
        if (location != null && templateSize != null) {
            placeCenter(view, location, templateSize, canvasSize);
        }
        applyTransform(view, element.getAngle(), element.getScale());
    }

    /**
     * The sticker image takes the location's size (else the bitmap's, scaled to the canvas).
     */
    public static void applyElementWithBitmap(View view, TemplateElement element, Bitmap bitmap, SizeF templateSize, SizeF canvasSize) {
        View content = view.findViewById(R.id.kl);
        RectF location = ParseUtils.parseRectF(element.getLocation());
        // A layout without the R.id.kl child, or a page with no template size, skips sizing and
        // goes straight to placement.
        if (content != null && templateSize != null) {
            float sx = canvasSize.getWidth() / templateSize.getWidth();
            float sy = canvasSize.getHeight() / templateSize.getHeight();
            if (location != null) {
                ViewUtils.setLayoutSize(content, Math.round(location.left * sx), Math.round(location.top * sy));
            } else {
                // The bitmap is read only on this branch, when the location fails to parse, so it
                // must be non-null in that case.
                ViewUtils.setLayoutSize(content, Math.round(bitmap.getWidth() * sx), Math.round(bitmap.getHeight() * sy));
            }
        }
        // Placement and transform act on the outer view, after its image child has been sized.
        applyElement(view, element, templateSize, canvasSize);
    }

    private static void placeCenter(View view, RectF location, SizeF templateSize, SizeF canvasSize) {
        // The centre is multiplied by the canvas size, so it is used as a fraction of the
        // template. For example, x 0.75 on a 720 px canvas gives 540 - 360 = 180 px right of the
        // centre.
        PointF center = ViewUtils.getNormalizedCenter(location, templateSize);
        view.setTranslationX(center.x * canvasSize.getWidth() - canvasSize.getWidth() / 2f);
        view.setTranslationY(center.y * canvasSize.getHeight() - canvasSize.getHeight() / 2f);
    }

    private static void applyTransform(View view, String angle, String scale) {
        // Bad or blank strings fall back to 0 degrees of rotation and a scale of 1, applied
        // equally on both axes.
        view.setRotation(ParseUtils.parseFloat(angle, 0f));
        float s = ParseUtils.parseFloat(scale, 1f);
        view.setScaleX(s);
        view.setScaleY(s);
    }
}
