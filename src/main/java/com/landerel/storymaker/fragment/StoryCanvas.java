/*
 * Drives the story editor canvas. It turns either a parsed template or the activity's photo URIs
 * into a TemplateItem, lays that item out in the container views, and keeps filters, selection and
 * text overlays in step with the edit toolbar. Items are built on ExecutorPools.cachedPool and
 * shown through runOnUiThread, with a progress view visible meanwhile. A null template takes the
 * free-style path (layoutTemplate), and a template takes the frame path (layoutTemplateFrames).
 * Filters live in a per-photo cache keyed by border.rotation and in a default filter that applies
 * to all photos when no item toolbar is shown.
 */
package com.landerel.storymaker.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.SizeF;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.entry.TemplateBackground;
import com.landerel.storymaker.entry.TemplateElement;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.entry.TemplateMask;
import com.landerel.storymaker.entry.TemplateResEntry;
import com.landerel.storymaker.listener.FreeStyleImageListener;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.model.EditorTextInfo;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.FontInfo;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.model.PhotoMaterial;
import com.landerel.storymaker.model.ShaderEntry;
import com.landerel.storymaker.model.TemplateItem;
import com.landerel.storymaker.resource.AssetListCache;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.MatrixUtil;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.PictureSaver;
import com.landerel.storymaker.util.TemplateViewUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.templates.TemplateFactory;
import com.landerel.storymaker.view.FreeStyleImageView;
import com.landerel.storymaker.view.OutLineTextView;
import com.landerel.storymaker.view.PhotoBorderView;
import com.landerel.storymaker.view.ShaderView;
import com.landerel.storymaker.view.TemplateBgView;
import com.landerel.storymaker.view.frame.FrameContainerLayout;
import com.landerel.storymaker.view.frame.FramePhotoLayout;
import com.landerel.storymaker.view.frame.FrameView;
import com.landerel.storymaker.view.frame.FrameViewManager;
import com.landerel.storymaker.view.frame.PhotoFrameView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to free-style images, photo frames and container clicks, so selection and edit events
 * from those views land here and update selectedFrame and freeStyleImage.
 */
public class StoryCanvas implements FreeStyleImageListener,
        FramePhotoLayout.FrameLayoutListener, View.OnClickListener {

    private TemplateEditActivity activity;
    private int containerWidth;
    private int containerHeight;
    private AspectLayout sizeCalculator;

    /**
     * Top of the canvas inside photoContainer, set on each layout and used to place the edit
     * toolbar below the selected item.
     */
    private int offsetTop;
    private int offsetLeft;
    private TemplateEntry templateEntry;
    private TemplateItem templateItem;
    /**
     * Frame the item toolbar acts on; both layout methods and clearSelection reset it to null.
     */
    private FrameView selectedFrame; // 当前选中照片容器
    /**
     * Free-style image the item toolbar acts on; set by onFreeStyleImageRemoved and reset to null
     * when a layout is rebuilt.
     */
    private FreeStyleImageView freeStyleImage; // 当前选中自由图片
    private RelativeLayout photoContainer;
    public FrameContainerLayout frameContainer;
    private ShaderView shaderView;
    private FramePhotoLayout framePhotoLayout;
    private FrameViewManager frameOperator;
    /**
     * Photos to place, copied from the activity in the constructor and replaced by
     * collectPhotoUris; its size also picks the free-style image scale through getScaleForCount.
     */
    private ArrayList<Uri> photoUris = new ArrayList<>();
    /**
     * Per-photo filters keyed by a photo's border.rotation value, which this class sets from the
     * incremented activity.photoCounter on each picture load, so the key changes every time a
     * picture is reloaded.
     */
    private SparseArray<FilterInfo> filterCache = new SparseArray<>();
    /**
     * Returned by isFreeStyleEnabled and reapplied to each new FramePhotoLayout, so a hidden
     * border state survives a relayout.
     */
    private boolean borderEnabled = true;
    /**
     * Filter applied to every photo while no item toolbar is shown; buildTemplateItem sets it to
     * the filter all photos share, or null when they differ.
     */
    private FilterInfo defaultFilter;
    /**
     * Intensity of defaultFilter as last applied; getIntensity returns it when no item toolbar is
     * shown.
     */
    private float intensity;
    /**
     * Restore point recorded by undoFilter(true) and by setTemplate, and brought back by
     * undoFilter(false).
     */
    private FilterInfo lastFilter;
    private float savedIntensity; // 恢复滤镜强度

    /**
     * Set to true by refreshEditMode only when every photo still shows its original picture;
     * toggleEditMode flips it and reloads photos to match.
     */
    private boolean editMode = false; // 重编辑模式

    private View progressView;
    private View loadingView;
    private ImageView previewImage;
    public boolean dirty;

    /**
     * Finds the child views of container, makes frameOperator the touch handler of frameContainer
     * with this as its frame listener, and copies the activity's image URIs; taps on the container
     * or the ds view reach onClick.
     */
    public StoryCanvas(TemplateEditActivity activity, View container, String tplId) {
        this.activity = activity;
        photoContainer = container.findViewById(R.id.ob);
        frameContainer = container.findViewById(R.id.fi);
        shaderView = container.findViewById(R.id.r2);
        loadingView = container.findViewById(R.id.oc);
        previewImage = container.findViewById(R.id.fj);
        progressView = container.findViewById(R.id.sr);
        sizeCalculator = new AspectLayout(tplId);

        frameOperator = new FrameViewManager(this.activity, frameContainer);
        frameOperator.setFrameListener(this);
        frameContainer.setTouchListener(frameOperator);
        photoContainer.setOnClickListener(this);
        container.findViewById(R.id.ds).setOnClickListener(this);

        photoUris.clear();
        photoUris.addAll(this.activity.getImageUris());
    }

    /**
     * Builds the free-style item on a worker thread: TemplateFactory supplies items sized for the
     * photo count, and the first one receives the photos in order.
     */
    private TemplateItem createFilledTemplateItem() {
        List<TemplateItem> items = TemplateFactory.createItems(activity, photoUris.size());
        TemplateItem item = items.get(0);
        // Only as many photos as both lists hold are placed; with 5 URIs and 4 slots, the first 4
        // are placed and the fifth is ignored.
        int picCount = Math.min(photoUris.size(), item.getPhotoItemList().size());
        for (int i = 0; i < picCount; i++) {
            LayoutElement photoItem = item.getPhotoItemList().get(i);
            Uri uri = photoUris.get(i);
            // Each placed photo takes a fresh value from activity.photoCounter, which becomes its
            // key in filterCache.
            photoItem.border.setPictureAndScale(uri, ++activity.photoCounter, picCount);
            // Loads the bitmap here so the later layout on the UI thread finds it already loaded.
            ImageLoader.getInstance().loadUri(StoryApp.getInstance(), uri, true);
        }
        return item;
    }

    /**
     * Asks the activity to show the edit toolbar just below the selected frame, using the blank
     * space between the frame and the container bottom.
     */
    private void adjustScrollForFrame() {
        if (activity == null || selectedFrame == null) return;
        float contentHeight = selectedFrame.getBottom();
        int margin = selectedFrame.getPaddingBottom();
        // Example: containerHeight 1600, offsetTop 200, frame bottom 900 and bottom padding 10
        // leave 490 px, and 22 dp is added on top of that.
        float blankSpace = containerHeight - offsetTop - contentHeight - margin;
        float y = blankSpace + ViewUtils.dpToPx(22);
        activity.showEditToolbar(y);
    }

    /**
     * editMode becomes true only when the list holds no null entry and every border reports
     * isOriginal; an empty list also gives true.
     */
    private void refreshEditMode() {
        if (templateItem == null) return;
        boolean status = true;
        for (LayoutElement photoItem : templateItem.getPhotoItemList()) {
            if (photoItem == null || !photoItem.border.isOriginal()) {
                status = false;
            }
        }
        // The activity refreshes its collect state only when the value actually changes.
        if (editMode != status) {
            editMode = status;
            if (activity != null) {
                activity.refreshCollectState();
            }
        }
    }

    /**
     * Picks the filter for a photo and moves its cache entry from oldRotation to newRotation,
     * because each picture load assigns the photo a new key.
     */
    private FilterInfo resolveFilter(PhotoMaterial material, int oldRotation, int newRotation) {

        FilterInfo cacheInfo = filterCache.get(oldRotation);
        // Without the move, the entry would stay under a key no photo uses and the next lookup
        // under the new key would miss.
        if (oldRotation != newRotation) {
            filterCache.remove(oldRotation);
            filterCache.put(newRotation, cacheInfo);
        }

        // For an original picture a cached filter marked isOrigin is dropped, so such a photo
        // falls back to defaultFilter; any other cached filter is kept.
        if (material.isOriginal()) {
            if (cacheInfo == null || !cacheInfo.isOrigin) {
                // 这是个非滤镜图
            } else {
                // 这是个滤镜图
                cacheInfo = null;
            }

        } else {
            // For an edited picture with nothing cached, the filter stored on the material is
            // used.
            if (cacheInfo == null) {
                cacheInfo = material.filterInfo;
            }
        }

        // defaultFilter is the last fallback and may itself be null.
        return cacheInfo != null ? cacheInfo : defaultFilter;
    }

    /**
     * Creates one LayoutElement per mask of the template, scaled to templateBounds; masks for
     * which createPhotoItem returns null are skipped, so the item may hold fewer photos than the
     * template has masks.
     */
    private TemplateItem createTemplateItem(TemplateEntry templateEntry, SizeF templateBounds) {
        String templateId = templateEntry.getIdentify();
        TemplateViewUtils.prepareTemplate(templateEntry);
        TemplateResEntry resEntry = templateEntry.getTemplateResEntry();
        TemplateItem templateItem = new TemplateItem();

        if (resEntry != null) {
            List<TemplateMask> masks = resEntry.getMasks();
            if (masks != null) {
                String configRoot = TemplateManager.getResourceRoot();
                // streamLoad tells createPhotoItem whether this template's files are listed in the
                // asset cache under the resource root.
                boolean streamLoad = AssetListCache.getInstance().containsAsset(configRoot, templateId);
                for (int i = 0; i < masks.size(); i++) {
                    TemplateMask tplMask = masks.get(i);
                    LayoutElement item = tplMask.createPhotoItem(activity, templateId, i, tplMask, streamLoad, templateBounds);
                    if (item != null) {
                        templateItem.getPhotoItemList().add(item);
                    }
                }
            }
        }

        templateItem.templateEntry = templateEntry;
        return templateItem;
    }

    /**
     * Runs on a worker thread from setTemplate: builds the template item, assigns pictures and
     * keys to its slots, sets defaultFilter, and creates the background and foreground views.
     */
    private TemplateItem buildTemplateItem(TemplateEntry templateEntry, ArrayList<Uri> uris) {
        try {
            String templateSize = templateEntry.getSize();
            SizeF templateBoundSizeF = ParseUtils.parseSizeF(templateSize);
            TemplateItem item = createTemplateItem(templateEntry, templateBoundSizeF);
            List<LayoutElement> photoItems = item.getPhotoItemList();
            int photoCount = photoItems.size();
            FilterInfo commonFilter = null;
            FilterInfo filterSum = null;
            for (int i = 0; i < photoCount; i++) {

                LayoutElement photoItem = photoItems.get(i);

                // In edit mode each slot keeps the picture already on its border and gets a new
                // key; filters are not scanned on this path, so commonFilter stays null and
                // defaultFilter becomes null.
                if (editMode) {
                    Uri currentUri = photoItem.border.pictureUri;
                    if (currentUri != null) {
                        photoItem.border.setPictureAndScale(currentUri, ++activity.photoCounter, photoCount);
                        ImageLoader.getInstance().loadUriScaled(currentUri, photoCount, true);
                    }

                } else {
                    // The i-th URI fills slot i and is also stored as originalUri, which
                    // reloadFramePhotos uses later; slots past the end of uris keep any picture
                    // the template supplied and only get a new key.
                    if (uris != null && i < uris.size()) {
                        photoItem.border.originalUri = uris.get(i);
                        photoItem.border.setPictureAndScale(uris.get(i), ++activity.photoCounter, photoCount);
                        // 图像加载器预加载图片
                        ImageLoader.getInstance().loadUriScaled(uris.get(i), photoCount, true);
                    } else {
                        Uri currentUri = photoItem.border.currentUri;
                        if (currentUri != null) {
                            photoItem.border.setRotation(++activity.photoCounter);
                            // 图像加载器预加载图片
                            ImageLoader.getInstance().loadUriScaled(currentUri, photoCount, true);
                        }
                    }

                    // A cached filter for the slot's current key takes priority over the filter
                    // stored on the border.
                    FilterInfo filterInfo = filterCache.get(photoItem.border.rotation);
                    if (filterInfo == null) {
                        filterInfo = photoItem.border.filterInfo;
                    }

                    if (filterInfo != null) {

                        // commonFilter stays the first filter found only while each later filter
                        // has the same filter entry as that first one, and one mismatch clears it
                        // for good. Example: A, A, B gives null; A, none, A gives A, because
                        // photos without a filter are skipped.
                        if (filterSum == null) {
                            commonFilter = filterInfo;
                            filterSum = commonFilter;

                        } else if (filterSum.getFilterEntry() == null
                                || !filterSum.getFilterEntry().equals(filterInfo.getFilterEntry())) {
                            commonFilter = null;
                        }
                    }
                }
            }

            defaultFilter = commonFilter;

            TemplateResEntry res = templateEntry.getTemplateResEntry();
            List<TemplateBackground> backgrounds = res.getBackgrounds();
            List<TemplateBackground> foregrounds = res.getForegrounds();

            List<TemplateBgView> bgViewList = createBackgroundViews(item, templateEntry, backgrounds);
            List<TemplateBgView> fgViewList = createBackgroundViews(item, templateEntry, foregrounds);
            item.templateBgViewList = bgViewList;
            item.templateFgViewList = fgViewList;
            return item;

        } catch (Exception ex) {
            ex.printStackTrace();
            activity.finish();
        }

        return null;
    }

    /**
     * Adds background views under the photos and foreground views over them, then fits each to the
     * canvas from the template size.
     */
    private void layoutTemplateViews(TemplateItem templateItem, int width, int height) {
        if (templateItem == null) return;
        // 显示背景图和相框
        TemplateEntry templateEntry = templateItem.templateEntry;

        // With no template entry the bounds are null; this is the case for the single colour
        // background of the free-style path.
        SizeF templateBoundSizeF = (templateEntry == null)
                ? null : ParseUtils.parseSizeF(templateEntry.getSize());
        SizeF canvasSizeF = new SizeF(width, height);

        List<TemplateBgView> bgViewList = templateItem.templateBgViewList;
        if (bgViewList != null) {
            for (TemplateBgView bgView : bgViewList) {
                // The view is attached before applyBackground positions, scales and rotates it
                // against the canvas size.
                frameContainer.addToContent(bgView, width, height);
                // 在这里按 模板里的数据，调整bgView的位置和缩放、旋转
                TemplateViewUtils.applyBackground(bgView, templateBoundSizeF, canvasSizeF);
                bgView.setBackgroundType(6);
            }
        }

        List<TemplateBgView> fgViewList = templateItem.templateFgViewList;
        if (fgViewList != null) {
            for (TemplateBgView fgView : fgViewList) {
                frameContainer.addToOverlay(fgView, width, height);
                TemplateViewUtils.applyBackground(fgView, templateBoundSizeF, canvasSizeF);
                fgView.setBackgroundType(6);
            }
        }
    }

    /**
     * Shows a built item once photoContainer has a size, using the free-style layout when isFull
     * is true and the frame layout otherwise.
     */
    private void showTemplateItem(final TemplateItem item, final boolean isFull) {
        activity.refreshToolbar();
        activity.hideToolbar(false);

        int width = photoContainer.getWidth();
        int height = photoContainer.getHeight();
        // Before the first layout pass the container reports 0 by 0, so the layout is deferred
        // until the view tree has been laid out.
        if (height == 0 || width == 0) {
            photoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first makes the listener run once instead of on every later
                    // layout pass.
                    photoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (isFull) {
                        layoutTemplate(item);
                    } else {
                        layoutTemplateFrames(item);
                    }
                }
            });

        } else {
            if (isFull) {
                layoutTemplate(item);
            } else {
                layoutTemplateFrames(item);
            }
        }

        shaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the template's stickers and text boxes through frameOperator and positions each one
     * from the template size to the canvas size.
     */
    private void drawTemplateElements(TemplateItem templateItem, int width, int height) {
        if (templateItem == null) return;
        TemplateEntry templateEntry = templateItem.templateEntry;
        if (templateEntry == null) return;
        SizeF templateBoundSizeF = ParseUtils.parseSizeF(templateEntry.getSize());
        SizeF canvasSizeF = new SizeF(width, height);
        TemplateResEntry res = templateItem.templateEntry.getTemplateResEntry();
        String identify = templateItem.templateEntry.getIdentify();
        List<TemplateElement> elements = res.getElements();

        if (elements == null) return;
        for (TemplateElement element : elements) {

            // Stickers whose bitmap cannot be loaded are skipped.
            if (element.isSticker()) {
                Bitmap bitmap = TemplateViewUtils.loadBitmap(activity, templateItem.templateEntry.getIdentify(), element.getStickerName());
                if (bitmap != null) {

                    View stickerView = frameOperator.addDecoration(bitmap, true);
                    TemplateViewUtils.applyElementWithBitmap(stickerView, element, bitmap, templateBoundSizeF, canvasSizeF);
                }

            } else if (element.isText()) {

                // Text elements with blank content are skipped.
                if (ParseUtils.isBlank(element.getContent())) continue;

                EditorTextInfo textInfo = element.createEditTextInfo();
                try {
                    float density = ViewUtils.getDensity(StoryApp.getInstance());
                    // Converts a template pixel size into dp at canvas scale. Example: size 60,
                    // canvas width 900, density 3 and template width 1080 give 60*900/3/1080 =
                    // 16.67 dp, which createTextView turns back into 50 px, that is 60 scaled by
                    // 900/1080.
                    float textSize = element.getTextSize() * canvasSizeF.getWidth() / density / templateBoundSizeF.getWidth();
                    textInfo.setTextSize(textSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FontInfo font = TemplateViewUtils.loadFont(identify,  element.getFontName());
                View textView = createTextView(textInfo, font, true);
                TemplateViewUtils.applyElement(textView, element, templateBoundSizeF, canvasSizeF);
            }
        }
    }

    /**
     * Size factor for free-style images by photo count: 1 gives 0.75, 2 to 4 give 0.45, 5 to 9
     * give one third, and any other count, including 0 and counts above 9, gives 0.2777778.
     */
    public static float getScaleForCount(int count) {
        if (count == 1) {
            return 0.75f;

        } else if (count >= 2 && count <= 4) {
            return 0.45f;

        } else if (count >= 5 && count <= 9) {
            return 0.33333334f;

        } else {
            return 0.2777778f;
        }
    }

    /**
     * Returns the frames that still have no picture (model present, currentUri null), which the
     * activity offers as targets for new photos.
     */
    public List<FrameView> getSelectableFrames() {
        List<FrameView> frameViewList = new ArrayList<>();
        List<FrameView> allFrames = framePhotoLayout.getItems();
        for (int i = 0; i < allFrames.size(); i++) {
            FrameView frameView = allFrames.get(i);
            LayoutElement photoItem = frameView.getContent().getModel();
            if (photoItem == null || photoItem.border.currentUri != null) continue;
            frameViewList.add(frameView);
        }
        return frameViewList;
    }

    /**
     * Covers the canvas with a still capture of frameContainer shown in previewImage together with
     * the loading view; hideLoading undoes both.
     */
    public void saveThumbnail() {
        try {
            ViewUtils.setLayoutSize(previewImage, frameContainer.getWidth(), frameContainer.getHeight());
            previewImage.setImageBitmap(captureContainer());
            ViewUtils.setVisibility(loadingView, View.VISIBLE);
        } catch (Exception ex) {
            // Ignored.
        }
    }

    /**
     * Shows the picture each frame's updatePictureUri selects, with a new key and a resolved
     * filter; toggleEditMode calls it when editMode becomes true.
     */
    public void applyPhotoFilters() {
        if (framePhotoLayout == null) return;
        final List<FrameView> items = framePhotoLayout.getItems();
        showProgress();
        ExecutorPools.cachedPool.execute(new Runnable() {
            @Override
            public void run() {
                for (FrameView frameView : items) {
                    LayoutElement item = frameView.getContent().getModel();
                    // Off the UI thread each border updates its pictureUri and the bitmap is
                    // loaded before any view is touched.
                    item.border.updatePictureUri();
                    PhotoMaterial material = item.border;
                    ImageLoader.getInstance().loadUriScaled(material.pictureUri, material.scale, true);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FrameView frameView : items) {
                            PhotoFrameView photoFrame = frameView.getContent();
                            PhotoMaterial material = frameView.getContent().getModel().border;
                            int oldRotation = material.rotation;
                            // A new key per frame makes resolveFilter move that frame's cached
                            // filter along with the reload.
                            int newRotation = ++activity.photoCounter;
                            photoFrame.loadImage(material.pictureUri, newRotation);
                            material.setPicture(material.pictureUri, newRotation);
                            FilterInfo filterInfo = resolveFilter(material, oldRotation, newRotation);
                            photoFrame.applyFilterInBackground(filterInfo, true);
                        }
                        hideProgress();
                    }
                });
            }
        });
    }

    public void showProgress() {
        ViewUtils.setVisibility(progressView, View.VISIBLE);
    }

    /**
     * Flips editMode and reloads all frame photos to match: applyPhotoFilters when it becomes
     * true, reloadFramePhotos when it becomes false.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        if (editMode) {
            applyPhotoFilters();
        } else {
            reloadFramePhotos();
        }
    }

    /**
     * Flips the collected state of the current template; a toast is shown only when it becomes
     * collected. Nothing happens on the free-style path, which has no template entry.
     */
    public void toggleCollect() {
        if (templateItem == null || templateItem.templateEntry == null) return;
        TemplateEntry templateEntry = templateItem.templateEntry;
        boolean collected = templateEntry.isCollect();
        TemplateManager.getInstance().setCollected(templateItem.templateEntry, !collected);
        if (!collected) {
            ViewUtils.showToastWithGravity(activity, R.string.c4, Gravity.CENTER);
        }
    }

    /**
     * Creates a text sticker through frameOperator and copies every style field of textInfo onto
     * its OutLineTextView.
     */
    public View createTextView(EditorTextInfo textInfo, FontInfo eff, boolean isTemplate) {
        View textView = frameOperator.addText(textInfo.getInputText(), isTemplate);
        OutLineTextView outLineTextView = (OutLineTextView) textView.findViewById(R.id.u4);
        if (eff != null) outLineTextView.setTypeface(eff.getTypeface());

        outLineTextView.setArcProgress(textInfo.getCurveProgress());
        ShaderEntry shaderEntry = textInfo.getShaderEntry();
        if (shaderEntry == null) {
            outLineTextView.clearShader();
        } else {
            outLineTextView.setShaderEntry(shaderEntry);
        }

        outLineTextView.setTextInfo(textInfo);
        float textSize = textInfo.getTextSize();
        // A size of zero or less falls back to 36 dp.
        textSize = (textSize <= 0) ? 36 : textSize;
        outLineTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        outLineTextView.setTextColor(textInfo.getTextColor());

        outLineTextView.setOutlineColor(textInfo.getBorderColor());
        outLineTextView.setOutlineEnabled(textInfo.isBorderEnable());
        outLineTextView.setOutlineWidth(ViewUtils.dpToPxFloat(textInfo.getBorderWidth()));

        final float letterSpace = textInfo.getLetterSpace();
        // Letter spacing is only set for positive values, so zero leaves the view's own spacing.
        if (letterSpace > 0) {
            outLineTextView.setLetterSpacing(ViewUtils.dpToPxFloat(letterSpace));
        }

        outLineTextView.setLineSpacing(ViewUtils.dpToPxFloat(textInfo.getLineSpace()), 1.0f);
        outLineTextView.setGravity(textInfo.getGravity());
        setRoundedBackground(outLineTextView, textInfo.getBackgroundColor(), textInfo.getBackgroundRadius());

        // The info and font are kept as view tags so onFreeStyleViewChanged can reopen the editor
        // with them.
        outLineTextView.setTag(R.id.fd, textInfo);
        outLineTextView.setTag(R.id.u5, eff);
        outLineTextView.setArcProgress(textInfo.getCurveProgress());

        return textView;
    }

    /**
     * Creates one TemplateBgView per background entry; a view bound to a mask shows the photo of
     * that mask, and any other view loads a static image from the template's folder.
     */
    public List<TemplateBgView> createBackgroundViews(TemplateItem templateItem, TemplateEntry templateEntry, final List<TemplateBackground> backgrounds) {
        try {
            String folder = templateEntry.getIdentify();
            List<TemplateBgView> bgViewList = new ArrayList<>();
            for (TemplateBackground background : backgrounds) {
                TemplateBgView tbv = new TemplateBgView(activity);
                tbv.setTemplateBackground(background);
                bgViewList.add(tbv);

                final String maskId = background.getMaskId();
                // A mask id links the view to each photo whose label equals it: the view joins
                // that photo's bgViewList, takes its filter command and unique name, and loads its
                // current picture.
                if (!ParseUtils.isBlank(maskId)) {
                    // 绑定到同一遮罩的照片上
                    List<LayoutElement> items = templateItem.getPhotoItemList();
                    for (LayoutElement item : items) {

                        if (maskId.equals(item.label)) {
                            item.border.bgViewList.add(tbv);
                            if (item.border.filterInfo != null) {
                                background.filterCmd = item.border.filterInfo.getCmd();
                                background.filterId = item.border.filterInfo.getUniqueName();
                            }
                            tbv.loadImage(item.border.currentUri);
                        }
                    }

                } else {
                    // 这是个静态背景
                    tbv.loadFile(folder);
                }
            }

            return bgViewList;

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onFreeStyleReset() {
        // A reset of free-style images closes an open edit toolbar.
        if (activity != null && activity.isToolbarShown()) {
            activity.closeToolbar();
        }
    }

    /**
     * With the item toolbar shown, changes the filter intensity of the selected frame and
     * free-style image and caches their filters; otherwise changes defaultFilter and reapplies it
     * to all photos.
     */
    public void applyIntensity(float intensity) {
        if (activity.isToolbarShown()) {
            if (selectedFrame != null) {
                FilterInfo filterInfo = selectedFrame.getContent().getFilterInfo();
                // Nothing is redrawn when the requested intensity equals the current one.
                if (filterInfo != null && intensity != filterInfo.getIntensity()) {
                    filterInfo.setIntensity(intensity);
                    selectedFrame.getContent().setFilter(filterInfo);

                    LayoutElement photoItem = selectedFrame.getContent().getModel();
                    if (photoItem != null) {
                        filterCache.put(photoItem.border.rotation, filterInfo);
                    }
                }

            }
            if (freeStyleImage != null) {
                FilterInfo filterInfo = freeStyleImage.getFilterInfo();
                if (filterInfo != null && intensity != filterInfo.getIntensity()) {
                    filterInfo.setIntensity(intensity);
                    freeStyleImage.applyFilter(filterInfo);

                    LayoutElement photoItem = freeStyleImage.getEditModel();
                    if (photoItem != null) {
                        filterCache.put(photoItem.border.rotation, filterInfo);
                    }
                }
            }

        } else {
            // Returns at once when there is no default filter or its intensity is already the
            // requested value.
            if (defaultFilter == null || intensity == defaultFilter.getIntensity()) {
                return;
            }
            defaultFilter.setIntensity(intensity);
            this.intensity = intensity;
            applyFilterInfo(defaultFilter);
            // Free-style canvases are filtered through frameContainer and template canvases
            // through framePhotoLayout.
            if (templateEntry == null)
            {
                if (frameContainer != null)
                {
                    frameContainer.applyFilter(defaultFilter, activity);
                }
            }
            else
            {
                if (framePhotoLayout != null)
                {
                    framePhotoLayout.applyFilter(defaultFilter, activity, false);
                }
            }
        }
    }

    @Override
    public void onFreeStyleIndex(int newIndex) {
        // Only indices 4 and 2 mark the work as edited.
        if (activity != null && (newIndex == 4 || newIndex == 2)) {
            activity.setEditedFlag(true);
        }
    }

    /**
     * Only the free-style path, whose item has no template entry, takes a custom background
     * picture; recycled or missing bitmaps are ignored.
     */
    public void setBackgroundImage(Uri uri) {
        if (templateItem == null
                || templateItem.templateEntry != null) return;
        TemplateBgView bgView = getBackgroundView();
        if (bgView == null) return;
        Bitmap bmp = ImageLoader.getInstance().loadUri(activity, uri, true);
        if (bmp != null && !bmp.isRecycled()) {
            bgView.setSourceBitmap(bmp);
            bgView.setBackgroundType(1);
        }
    }

    /**
     * Position -1 places uri into the first frame that has no picture and does nothing when every
     * frame has one.
     */
    public void applyUriToFrame(Uri uri, int position, List<FrameView> frameViews) {
        if (frameViews == null) return;
        if (position == -1) {

            for (FrameView frameView : frameViews) {
                LayoutElement photoItem = frameView.getContent().getModel();
                if (photoItem != null && photoItem.border.currentUri == null) {
                    fillFrame(frameView, uri);
                    break;
                }
            }

        } else if (position >= 0 && position < frameViews.size()) {
            // For a valid index fillFrame is called with a null picture, so uri is not used on
            // this path; an index out of range does nothing.
            FrameView frameView = frameViews.get(position);
            fillFrame(frameView, null);
        }
    }

    /**
     * Gives v a solid rounded background in bgColor with a radius given in dp.
     */
    public void setRoundedBackground(View v, int bgColor, int radius) {
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.co);
        if (shape != null) {
            // mutate gives this view its own drawable state, so changing the colour does not
            // change other drawables loaded from the same resource.
            shape = (GradientDrawable) shape.mutate();
            shape.setColor(bgColor);
            shape.setCornerRadius(ViewUtils.dpToPx(radius));
            v.setBackground(shape);
        }
    }

    /**
     * Opens the text editor for the tapped text sticker, reading its current info and font from
     * the view tags, and hides the sticker until the editor confirms or closes.
     */
    @Override
    public void onFreeStyleViewChanged(View freeStyleImage, String tag) {
        final View freeStyleView = freeStyleImage;
        final OutLineTextView text = freeStyleImage.findViewById(R.id.u4);
        Object textInfo = text.getTag(R.id.fd);
        Object textFont = text.getTag(R.id.u5);

        FontInfo fontInfo = null;
        if (textFont instanceof FontInfo) {
            fontInfo = (FontInfo) textFont;
        }

        // A sticker without stored info is edited from a new, empty EditorTextInfo.
        if (!(textInfo instanceof EditorTextInfo)) {
            textInfo = new EditorTextInfo();
        }

        EditorTextInfo editTextInfo = (EditorTextInfo) textInfo;
        editTextInfo.setTextAreaWidth(getTextAreaWidth());
        TextEditorFragment fragment = TextEditorFragment.newInstance(editTextInfo, fontInfo);
        activity.replaceFragmentWithBackStack(fragment, TextEditorFragment.TAG, R.id.h_);
        activity.hideChrome();
        freeStyleView.setVisibility(View.GONE);
        fragment.setEditorCallback(new TextEditorFragment.EditorCallback() {

            // Copies every style field of the edited info back onto the view and stores the new
            // info and font in the tags, so the next edit starts from them.
            @Override
            public void onTextConfirmed(EditorTextInfo editTextInfo, FontInfo fontInfo) {
                if (fontInfo != null) text.setTypeface(fontInfo.getTypeface());
                setRoundedBackground(text, editTextInfo.getBackgroundColor(), editTextInfo.getBackgroundRadius());
                text.setGravity(editTextInfo.getGravity());
                text.setOutlineColor(editTextInfo.getBorderColor());
                text.setOutlineEnabled(editTextInfo.isBorderEnable());
                text.setArcProgress(editTextInfo.getCurveProgress());
                ShaderEntry shaderEntry = editTextInfo.getShaderEntry();
                if (shaderEntry == null) {
                    text.clearShader();
                } else {
                    text.setShaderEntry(shaderEntry);
                }
                text.setTextInfo(editTextInfo);
                text.setTextColor(editTextInfo.getTextColor());
                text.setOutlineColor(editTextInfo.getBorderColor());
                text.setOutlineEnabled(editTextInfo.isBorderEnable());
                text.setGravity(editTextInfo.getGravity());
                setRoundedBackground(text, editTextInfo.getBackgroundColor(), editTextInfo.getBackgroundRadius());
                text.setTag(R.id.fd, editTextInfo);
                text.setTag(R.id.u5, fontInfo);
                freeStyleView.setVisibility(View.VISIBLE);
                if (activity != null) {
                    activity.showChrome();
                    activity.setEditedFlag(true);
                }
            }

            @Override
            public void onEditorClosed() {
                // On cancel the sticker is shown again unchanged.
                freeStyleView.setVisibility(View.VISIBLE);
                if (activity != null) {
                    activity.showChrome();
                }
            }
        });

        refreshFilterState(false);
    }

    /**
     * Loads a template, or the free-style layout when templateEntry is null; the item is built on
     * a worker thread and shown on the UI thread.
     */
    public void setTemplate(final TemplateEntry templateEntry) {
        // Edit mode is left when the activity reports that this template is missing a mask
        // picture.
        if (editMode
                && activity != null
                && activity.isMaskPictureMissing(templateEntry)) {
            editMode = false;
            activity.refreshToolbar();
        }

        sizeCalculator.setCorner(0);
        this.templateEntry = templateEntry;
        // Free-style path: the photos are placed on a single grey colour background with 4 dp
        // corners.
        if (templateEntry == null) {

            // 如果是原创模板
            frameContainer.clearAll();
            showProgress();
            ExecutorPools.cachedPool.execute(new Runnable() {
                @Override
                public void run() {
                    final TemplateItem item = createFilledTemplateItem();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            TemplateBackground temBg = new TemplateBackground();
                            temBg.setColor("#D5DEE5");
                            temBg.setRadius("4");
                            temBg.setMode("color");
                            item.templateBgViewList = new ArrayList<>();
                            TemplateBgView tbv = new TemplateBgView(activity);
                            tbv.setTemplateBackground(temBg);
                            item.templateBgViewList.add(tbv);
                            tbv.setCornerRadius((float) ViewUtils.dpToPx(4));
                            tbv.setBackgroundType(6);
                            // templateItem is replaced only once the new item is complete, on the
                            // UI thread.
                            templateItem = item;
                            showTemplateItem(item, true);
                        }
                    });
                }
            });

            return;
        }

        sizeCalculator.applyTemplate(templateEntry);

        // 如果是模板
        showProgress();
        ExecutorPools.cachedPool.execute(new Runnable() {
            @Override
            public void run() {
                // On the template path templateItem is assigned on the worker thread, before the
                // UI runnable reads it.
                templateItem = buildTemplateItem(templateEntry, photoUris);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showTemplateItem(templateItem, false);
                        // A shared filter found while building is applied to all photos and
                        // recorded as the restore point for undoFilter.
                        if (defaultFilter != null) {
                            applyFilter(defaultFilter, true);
                            lastFilter = defaultFilter;
                            if (defaultFilter != null) {
                                intensity = defaultFilter.getIntensity();
                                savedIntensity = intensity;
                            } else {
                                intensity = 1;
                                savedIntensity = 1;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes filterInfo the default and stores a separate FilterInfo built from it under each
     * photo's key, so later per-photo intensity changes do not reach the other photos; null clears
     * every entry and sets intensity to 1.
     */
    public void applyFilterInfo(FilterInfo filterInfo) {
        this.defaultFilter = filterInfo;
        intensity = filterInfo != null ? filterInfo.getIntensity() : 1.0f;
        if (templateItem == null) return;
        for (LayoutElement item : templateItem.getPhotoItemList()) {
            filterCache.put(item.border.rotation, filterInfo != null ? new FilterInfo(filterInfo) : null);
        }
    }

    /**
     * With the item toolbar shown, applies info only to the selected frame and free-style image;
     * otherwise applies it to every photo as the new default.
     */
    public void applyFilter(FilterInfo info, boolean isTemplate) {
        // A new FilterInfo is built from info, so the caller's object is not changed by later
        // intensity edits.
        final FilterInfo filterInfo = info != null ? new FilterInfo(info) : null;
        if (activity.isToolbarShown()) {

            if (selectedFrame != null) {
                selectedFrame.getContent().applyFilterInBackground(filterInfo, isTemplate);
                LayoutElement photoItem = selectedFrame.getContent().getModel();
                if (photoItem != null) {
                    filterCache.put(photoItem.border.rotation, filterInfo);
                }
            }

            if (freeStyleImage != null) {
                freeStyleImage.applyFilterAsync(filterInfo, isTemplate);
                LayoutElement photoItem = freeStyleImage.getEditModel();
                if (photoItem != null) {
                    filterCache.put(photoItem.border.rotation, filterInfo);
                }
            }

        } else {
            applyFilterInfo(filterInfo);
            if (templateEntry == null)
            {
                if (frameContainer != null)
                {
                    frameContainer.applyFilter(filterInfo, activity);
                }
            }
            else
            {
                if (framePhotoLayout != null)
                {
                    framePhotoLayout.applyFilter(filterInfo, activity, isTemplate);
                }
            }
        }
    }

    /**
     * Free-style layout: sizes the canvas to fit the container, places each photo as a
     * free-floating image, and adds the background views.
     */
    protected void layoutTemplate(TemplateItem templateItem) {
        selectedFrame = null;       // 清除选中的图形元素
        freeStyleImage = null;      // 清除选中的自由照片
        containerWidth = photoContainer.getWidth();
        containerHeight = photoContainer.getHeight();

        int[] size = sizeCalculator.fitSize(containerWidth, containerHeight);
        int bw = size[0];
        int bh = size[1];

        // Half the vertical slack plus 16 dp. Example: container height 1500 and canvas height
        // 1200 give 150 px plus 16 dp.
        int margin = (containerHeight - bh) / 2 + ViewUtils.dpToPx(16);
        offsetTop = margin;

        // x0 holds the same vertical margin and y0 centres the canvas on the screen width; they go
        // to setRectBounds in the same order layoutTemplateFrames passes offsetLeft and offsetTop.
        int x0 = (containerHeight - bh) / 2 + ViewUtils.dpToPx(16);
        int y0 = (ViewUtils.getScreenWidth(activity) - bw) / 2;
        shaderView.setRectBounds(bw, bh, y0, x0);
        shaderView.setCornerRadius(ViewUtils.dpToPx(4));

        //// 显示背景图和相框
        frameContainer.clearAll();

        // This layout has no frame grid, so frame-only actions such as applyPhotoFilters and
        // clearSelection find null and skip their work.
        framePhotoLayout = null;
        int photoCount = frameContainer.countImages();
        // With no images in the container each photo is added as a new free-style image; otherwise
        // the existing images are refitted to the new canvas size.
        if (photoCount == 0) {
            List<LayoutElement> photoItems = templateItem.getPhotoItemList();
            float scale = getScaleForCount(photoUris.size());
            for (LayoutElement item : photoItems) {
                frameOperator.addFreeStyleImage(activity, item, bw, bh, scale, 1.0f);
            }
        } else {
            frameContainer.fitAllImages(activity, bw, bh, getScaleForCount(photoUris.size()));
        }

        frameContainer.resizeBrushView(bw, bh);

        // The container is resized to the fitted canvas so its children and later captures use
        // that size.
        ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
        params.width = bw;
        params.height = bh;
        frameContainer.setLayoutParams(params);
        frameContainer.requestLayout();

        layoutTemplateViews(templateItem, bw, bh);
    }

    @Override
    public void onFreeStyleImageAdded(FreeStyleImageView freeStyleImageView) {
        // Adding a free-style image closes an open edit toolbar.
        if (activity.isToolbarShown()) {
            activity.closeToolbar();
        }
    }

    /**
     * Moves the selection to frameView: an empty frame opens the photo picker with all empty
     * frames, and a filled frame shows the edit toolbar below it.
     */
    @Override
    public void onFrameSelected(FrameView frameView) {
        if (selectedFrame != null && selectedFrame != frameView) {
            selectedFrame.updateSelected(false);
        }

        selectedFrame = frameView;
        if (selectedFrame != null) {
            LayoutElement photoItem = frameView.getContent().getModel();
            // This assumes a selected frame always has a model; getSelectableFrames, by contrast,
            // skips frames without one.
            if (photoItem.border.currentUri == null) {
                List<FrameView> frameList = getSelectableFrames();
                activity.showCollageItems(frameList);
                if (activity.isFromTemplate()) {
                    AnalyticsTracker.getInstance().logEvent("tp_edit_imageplus_click");
                }
            } else {
                adjustScrollForFrame();
            }
        }

        if (frameOperator != null) {
            // Free-style items are deselected so only the frame stays selected.
            frameOperator.deselectAll();
        }
    }

    /**
     * Loads picUri into the frame under a new key, moves its cached filter to that key, reapplies
     * the filter and marks the work as edited.
     */
    public void fillFrame(FrameView frameView, Uri picUri) {
        if (frameView == null || this.activity == null) return;
        LayoutElement photoItem = frameView.getContent().getModel();
        int oldRotation = photoItem.border.rotation;
        int newRotation = ++activity.photoCounter;
        frameView.getContent().loadImage(picUri, newRotation);
        photoItem.border.setPicture(picUri, newRotation);
        FilterInfo filterInfo = resolveFilter(photoItem.border, oldRotation, newRotation);
        frameView.getContent().applyFilterInBackground(filterInfo, true);
        activity.setEditedFlag(true);
    }

    @Override
    public void onItemsSwapped(PhotoFrameView photoFrame, PhotoFrameView droppable) {
        // Dropping one frame on another swaps their contents.
        photoFrame.swapContentWith(droppable);
    }

    /**
     * Drops the frame selection; with notifyListener true and a frame layout present, every frame
     * becomes selectable again and frame selection is cleared.
     */
    public void clearSelection(boolean notifyListener) {
        if (framePhotoLayout != null && notifyListener) {
            setBorderVisible(true, false);
        }
        selectedFrame = null;
    }

    /**
     * Sets whether frames can be selected; content selection is cleared only when selected is
     * false and left alone when it is true.
     */
    public void setBorderVisible(boolean visible, boolean selected) {
        borderEnabled = visible;
        if (framePhotoLayout != null) {
            framePhotoLayout.setAllSelectable(visible);
            if (!selected) {
                framePhotoLayout.setAllContentSelected(selected);
            }
        }
    }

    /**
     * Renders the canvas into a bitmap whose shorter side is maxLen: the scale works out to maxLen
     * divided by the smaller of width and height.
     */
    public Bitmap captureBitmap(int maxLen) {
        final int bw = frameContainer.getWidth();
        final int bh = frameContainer.getHeight();

        // Example: a 1080 by 1920 canvas with maxLen 540 gives -0.5 and -0.28125; the minimum is
        // -0.5, so the scale is 0.5 and the bitmap is 540 by 960.
        final float xs = -maxLen / (float) bw;
        final float ys = -maxLen / (float) bh;
        final float scale = -Math.min(xs, ys);

        final int sw = (int) (bw * scale);
        final int sh = (int) (bh * scale);

        Bitmap bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The translation keeps the scaled children, which grow around their own pivots, centred
        // in the output bitmap.
        canvas.translate((sw - bw) / 2f, (sh - bh) / 2f);
        final int childCount = frameContainer.getChildCount();
        // Children are scaled in place for the draw and divided back afterwards, so the on-screen
        // scale is restored.
        for (int i = 0; i < childCount; i++) {
            View child = frameContainer.getChildAt(i);
            child.setScaleX(child.getScaleX() * scale);
            child.setScaleY(child.getScaleY() * scale);
        }

        // A draw failure is held until the scales are restored and then rethrown, so the views are
        // never left scaled.
        RuntimeException error = null;
        try {
            frameContainer.draw(canvas);
        } catch (RuntimeException e) {
            error = e;
        }

        for (int i = 0; i < childCount; i++) {
            View child = frameContainer.getChildAt(i);
            child.setScaleX(child.getScaleX() / scale);
            child.setScaleY(child.getScaleY() / scale);
        }

        if (error != null) {
            throw error;
        }

        return bitmap;
    }

    @Override
    public void onEditStarted() {
        // Starting an edit in the frame layout deselects every free-style item.
        if (frameOperator != null) {
            frameOperator.deselectAll();
        }
    }

    /**
     * Replaces the picture of the current selection with uri, then refreshes photoUris and
     * editMode.
     */
    public void setPhotoUri(final Uri uri) {
        if (templateEntry == null) {
            if (freeStyleImage == null || activity == null) return;
            // Free-style path: the work waits until frameContainer is laid out, because placeImage
            // fits the image to the container's width and height.
            ViewUtils.runWhenLaidOut(frameContainer, new Runnable() {
                @Override
                public void run() {
                    LayoutElement photoItem = freeStyleImage.getEditModel();
                    int oldRotation = photoItem.border.rotation;
                    int newRotation = ++activity.photoCounter;
                    photoItem.border.setPicture(uri, newRotation);
                    // The old bitmap is cleared before the new picture is placed.
                    freeStyleImage.setImageBitmap(null);
                    FrameContainerLayout.placeImage(
                            activity, freeStyleImage, frameContainer.getWidth(), frameContainer.getHeight(), getScaleForCount(photoUris.size()));
                    FilterInfo filterInfo = resolveFilter(photoItem.border, oldRotation, newRotation);
                    freeStyleImage.applyFilter(filterInfo);
                    activity.setEditedFlag(true);
                    if (activity.isToolbarShown()) {
                        activity.closeToolbar();
                    }
                }
            });
        } else if (selectedFrame != null && activity != null) {
            fillFrame(selectedFrame, uri);
            if (activity.isToolbarShown()) {
                activity.closeToolbar();
            }
        }
        // On the free-style path this runs before the deferred runnable has set the new picture.
        collectPhotoUris(templateItem);
        refreshEditMode();
    }


    /**
     * Frame layout: sizes the canvas, builds a FramePhotoLayout from the item's photos, then adds
     * backgrounds, foregrounds, stickers and text at that size.
     */
    protected void layoutTemplateFrames(TemplateItem templateItem) {
        if (templateItem == null) return;
        selectedFrame = null;       // 清除选中的图形元素
        freeStyleImage = null;      // 清除选中的自由照片
        containerWidth = photoContainer.getWidth();
        containerHeight = photoContainer.getHeight();

        int[] size = sizeCalculator.fitSize(containerWidth, containerHeight);
        int bw = size[0];
        int bh = size[1];

        // Example: container height 1500 and canvas height 1200 give a top of 150 px plus 16 dp;
        // screen width 1080 and canvas width 960 give a left of 60.
        int margin = (containerHeight - bh) / 2 + ViewUtils.dpToPx(16);
        offsetTop = margin;
        offsetLeft = (ViewUtils.getScreenWidth(activity) - bw) / 2;

        shaderView.setRectBounds(bw, bh, offsetLeft, offsetTop);
        shaderView.setCornerRadius(sizeCalculator.getCorner());

        // Scale passed to the frame layout for the canvas size; it is used with the template's
        // spacing and corner radius.
        float scale = MatrixUtil.computeScale(bw, bh);

        //// 显示背景图和相框
        frameContainer.clearAll();

        // 添加自定义相册部分（照片墙区域）
        framePhotoLayout = new FramePhotoLayout(activity, templateItem.getPhotoItemList(), false);
        framePhotoLayout.setListener(this);
        PhotoBorderView borderView = frameContainer.getBorderView();
        borderView.setBorderSize(bw, bh);
        borderView.setFrameView(null);
        borderView.postInvalidate();
        framePhotoLayout.setFrameData(borderView, null, bw, bh, scale, sizeCalculator.getSpace(), sizeCalculator.getCorner(), true);
        // A border state hidden before the relayout is reapplied to the new frames.
        if (!borderEnabled) {
            framePhotoLayout.setAllSelectable(borderEnabled);
        }
        frameContainer.addPhotoLayout(framePhotoLayout, bw, bh);

        frameContainer.resizeBrushView(bw, bh);
        ViewGroup.LayoutParams params = frameContainer.getLayoutParams();
        params.width = bw;
        params.height = bh;
        frameContainer.setLayoutParams(params);
        frameContainer.requestLayout();

        layoutTemplateViews(templateItem, bw, bh);
        // Stickers and text are added last so they sit above the photos and backgrounds.
        drawTemplateElements(templateItem, bw, bh);
    }

    @Override
    public void onFreeStyleImageRemoved(FreeStyleImageView view) {
        // Makes view the current free-style image and opens the edit toolbar just below it.
        freeStyleImage = view;
        if (freeStyleImage != null) {
            PointF center = freeStyleImage.getCenter();
            float size = freeStyleImage.getBitmapHeight();
            // Space under the image: container height minus the canvas top, the image centre and
            // half the image height, plus 8 dp.
            float dy = (float) containerHeight - (float) offsetTop - center.y - size / 2;
            dy += ViewUtils.dpToPx(8);
            activity.showEditToolbar((int) dy);
        }
    }

    /**
     * With the item toolbar shown, isUndo true calls syncFilterFromPending or saveFilter on the
     * selection, and false calls applyPendingFilter or restoreFilter and reapplies on success.
     * Without the toolbar, true records the default filter and intensity as a restore point, and
     * false returns to it.
     */
    public void undoFilter(boolean isUndo) {
        if (activity.isToolbarShown()) {
            boolean succeed = false;
            FilterInfo filterInfo = null;
            LayoutElement photoItem = null;
            if (selectedFrame != null) {
                if (isUndo) {
                    selectedFrame.getContent().syncFilterFromPending();
                } else {
                    succeed = selectedFrame.getContent().applyPendingFilter();
                }
                filterInfo = selectedFrame.getContent().getFilterInfo();
                photoItem = selectedFrame.getContent().getModel();
                if (succeed) {
                    selectedFrame.getContent().setFilter(filterInfo);
                }
            }

            // When both a frame and a free-style image are set, the free-style values replace the
            // frame's in filterInfo and photoItem.
            if (freeStyleImage != null) {
                if (isUndo) {
                    freeStyleImage.saveFilter();
                } else {
                    succeed = freeStyleImage.restoreFilter();
                }
                filterInfo = freeStyleImage.getFilterInfo();
                photoItem = freeStyleImage.getEditModel();
                if (succeed) {
                    freeStyleImage.applyFilter(filterInfo);
                }
            }

            // succeed is only set on the isUndo false path, so the true path never writes the
            // cache.
            if (photoItem != null && succeed) {
                filterCache.put(photoItem.border.rotation, filterInfo);
            }
        } else {
            boolean done;
            // Records the restore point and applies nothing.
            if (isUndo) {
                lastFilter = defaultFilter;
                done = false;
                if (lastFilter != null) {
                    intensity = lastFilter.getIntensity();
                    savedIntensity = intensity;
                } else {
                    intensity = 1;
                    savedIntensity = 1;
                }
            } else {
                // A reapply is needed only when the default object or the intensity differs from
                // the restore point.
                done = lastFilter != defaultFilter || savedIntensity != intensity;
                defaultFilter = lastFilter;
                intensity = savedIntensity;
                if (lastFilter != null) {
                    // The saved intensity is written back into the filter object, because
                    // applyIntensity changes defaultFilter in place and it may be the same object
                    // as lastFilter.
                    lastFilter.setIntensity(savedIntensity);
                } else {
                    intensity = 1;
                    savedIntensity = 1;
                }

            }

            if (done)
            {
                applyFilterInfo(defaultFilter);
                if (templateEntry == null)
                {
                    if (frameContainer != null)
                    {
                        frameContainer.applyFilter(defaultFilter, activity);
                    }
                }
                else
                {
                    if (framePhotoLayout != null)
                    {
                        framePhotoLayout.applyFilter(defaultFilter, activity, false);
                    }
                }
            }
        }
    }

    /**
     * Returns a square crop of the selected frame's bitmap of size cropSize, or null when no frame
     * is selected or it has no bitmap.
     */
    public Bitmap cropBitmap(int cropSize) {
        if (selectedFrame != null) {
            Bitmap bitmap = selectedFrame.getContent().getBitmap();
            if (bitmap != null) {
                return BitmapUtils.cropToAspect(cropSize, cropSize, bitmap);
            }

        }
        return null;
    }

    /**
     * Rebuilds photoUris from the filled slots: a slot whose currentUri differs from pictureUri
     * contributes currentUri, and otherwise its originalUri when that is set.
     */
    public void collectPhotoUris(TemplateItem templateItem) {
        if (templateItem == null) return;
        List<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < templateItem.getPhotoItemList().size(); i++) {
            LayoutElement item = templateItem.getPhotoItemList().get(i);
            PhotoMaterial bdr = item.border;
            Uri currentUri = bdr.currentUri;
            if (currentUri != null) {
                if (!currentUri.equals(bdr.pictureUri)) {
                    uriList.add(bdr.currentUri);
                } else if (bdr.originalUri != null) {
                    uriList.add(bdr.originalUri);
                }
            }
        }

        // An empty result keeps the previous list, so removing the last photo does not clear
        // photoUris.
        if (!uriList.isEmpty()) {
            photoUris.clear();
            photoUris.addAll(uriList);
        }
    }

    @Override
    public void onFreeStyleImageChanged(FreeStyleImageView freeStyleImageView) {
        // Changing a free-style image closes an open edit toolbar.
        if (activity.isToolbarShown()) {
            activity.closeToolbar();
        }
    }

    /**
     * Shows or hides the photo borders drawn by frameContainer.
     */
    public void setContainerVisible(boolean visible) {
        if (frameContainer != null) {
            frameContainer.setPhotoBorders(visible);
        }
    }

    @Override
    public boolean isFreeStyleEnabled() {
        return borderEnabled;
    }

    @Override
    public void onEditFinished() {
        if (activity != null) {
            activity.setEditedFlag(true);
        }
    }

    /**
     * The toolbar state is passed as the selected flag, so frame content selection is cleared only
     * while no toolbar is shown.
     */
    public void refreshFilterState(boolean notifyListener) {
        setBorderVisible(notifyListener, activity.isToolbarShown());
    }

    @Override
    public void onLayoutChanged() {
        if (activity != null) {
            activity.setEditedFlag(true);
        }
    }

    @Override
    public void onAllCleared() {
        if (activity.isToolbarShown()) {
            activity.closeToolbar();
        }
    }

    /**
     * Only an empty selected frame loses its highlight; a filled one stays highlighted.
     */
    public void clearFrameFilter() {
        if (selectedFrame != null && selectedFrame.getContent().getModel().border.currentUri == null) {
            selectedFrame.updateSelected(false);
        }
    }

    /**
     * Resets the photos in frameContainer and deselects every free-style item.
     */
    public void resetFrameContainer() {
        if (frameContainer != null) {
            frameContainer.resetPhotos();
        }
        if (frameOperator != null) {
            frameOperator.deselectAll();
        }
    }

    /**
     * Puts each frame's originalUri back under a new key and reapplies its resolved filter;
     * toggleEditMode calls it when editMode becomes false.
     */
    public void reloadFramePhotos() {
        if (framePhotoLayout == null) return;
        final List<FrameView> items = framePhotoLayout.getItems();
        showProgress();
        ExecutorPools.cachedPool.execute(new Runnable() {
            @Override
            public void run() {
                for (FrameView frameView : items) {
                    LayoutElement item = frameView.getContent().getModel();
                    PhotoMaterial material = item.border;
                    ImageLoader.getInstance().loadUriScaled(material.pictureUri, material.scale, true);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FrameView frameView : items) {
                            PhotoFrameView photoFrame = frameView.getContent();
                            PhotoMaterial material = frameView.getContent().getModel().border;
                            int oldRotation = material.rotation;
                            int newRotation = ++activity.photoCounter;
                            // A frame without an original picture is emptied, and its border
                            // picture is set to null.
                            if (material.originalUri != null) {
                                photoFrame.loadImage(material.originalUri, newRotation);
                            } else {
                                photoFrame.setBitmap((Bitmap) null);
                            }
                            material.setPicture(material.originalUri, newRotation);
                            FilterInfo filterInfo = resolveFilter(material, oldRotation, newRotation);
                            photoFrame.applyFilterInBackground(filterInfo, true);
                        }
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Hides the loading cover and drops the preview bitmap that saveThumbnail set.
     */
    public void hideLoading() {
        ViewUtils.setVisibility(loadingView, View.GONE);
        previewImage.setImageBitmap(null);
    }

    /**
     * Draws frameContainer at its on-screen size into a new bitmap, offset by the container's
     * scroll position.
     */
    public Bitmap captureContainer() {
        int bw = frameContainer.getWidth();
        int bh = frameContainer.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.translate(frameContainer.getScrollX(), frameContainer.getScrollY());
        frameContainer.draw(canvas);

        return bitmap;
    }

    /**
     * Empties the selected frame and removes its cached filter, and removes the selected
     * free-style image; both can happen in one call.
     */
    public void removeFramePhoto() {
        if (selectedFrame != null) {
            selectedFrame.updateSelected(false);
            LayoutElement photoItem = selectedFrame.getContent().getModel();
            filterCache.remove(photoItem.border.rotation);
            // The key is reset to -1 after its cache entry is removed, and both URIs are cleared,
            // so getSelectableFrames and isPhotoEmpty treat the slot as empty.
            photoItem.border.rotation = -1;
            photoItem.border.currentUri = null;
            photoItem.border.originalUri = null;
            selectedFrame.getContent().setBitmap((Bitmap) null);
            collectPhotoUris(templateItem);
        }

        if (freeStyleImage != null) {
            frameOperator.removeItem(freeStyleImage, FrameViewManager.FrameItemType.IMAGE_FREE_STYLE);
        }
        refreshEditMode();
    }

    /**
     * Frames take code 1 here and code 2 in flipHorizontal; free-style images have named methods.
     */
    public void flipVertical() {
        if (selectedFrame != null) {
            selectedFrame.flip(1);
        }
        if (freeStyleImage != null) {
            freeStyleImage.flipVertical();
        }
    }

    public void flipHorizontal() {
        if (selectedFrame != null) {
            selectedFrame.flip(2);
        }
        if (freeStyleImage != null) {
            freeStyleImage.flipHorizontal();
        }
    }

    /**
     * Turns the brush off and marks the work as edited when the brush has strokes to undo or redo.
     */
    public void recycleFrameState() {
        if (frameOperator != null) {
            frameOperator.isBrushDrawing();
            frameOperator.setBrushEnabled(false);
            if ((activity != null && frameOperator.isBrushUndoable()) ||
                    frameOperator.isBrushRedoable()) {
                activity.setEditedFlag(true);
            }
        }
    }

    /**
     * With the item toolbar shown, returns the selected frame's or free-style image's filter,
     * passing the same key twice so resolveFilter moves nothing; otherwise returns defaultFilter.
     */
    public FilterInfo currentFilter() {
        if (activity.isToolbarShown() && selectedFrame != null) {
            PhotoMaterial material = selectedFrame.getContent().getModel().border;
            int rotation = material.rotation;
            return resolveFilter(material, rotation, rotation);
        }
        if (activity.isToolbarShown() && freeStyleImage != null) {
            PhotoMaterial material = freeStyleImage.getEditModel().border;
            int rotation = material.rotation;
            return resolveFilter(material, rotation, rotation);
        }
        return defaultFilter;
    }

    public void onPause() {
        // Hands the selected frame to PictureSaver and pauses the free-style image; onResume
        // undoes both.
        PictureSaver.activateFrame(selectedFrame);
        if (freeStyleImage != null) {
            freeStyleImage.pause();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty container or on the ds view asks the activity to reset the canvas.
        if (v.getId() == R.id.ob || v.getId() == R.id.ds) {
            if (activity != null) {
                activity.resetCanvas();
            }
        }
    }

    public void onResume() {
        PictureSaver.deactivateFrame(selectedFrame);
        if (freeStyleImage != null) {
            freeStyleImage.resume();
        }
    }

    /**
     * Width text boxes may use, which is the canvas width, or 0 when there is no container.
     */
    public int getTextAreaWidth() {
        if (frameContainer != null) {
            return frameContainer.getWidth();
        }

        return 0;
    }

    /**
     * Only the free-style path has a replaceable background, the first view of its background
     * list; template items return null.
     */
    public TemplateBgView getBackgroundView() {
        if (templateItem == null || templateItem.templateEntry != null) return null;
        List<TemplateBgView> bgViewList = templateItem.templateBgViewList;
        if (bgViewList != null && bgViewList.size() > 0) {
            return bgViewList.get(0);
        }
        return null;
    }

    public TemplateEntry getTemplateEntry() {
        return templateEntry;
    }

    /**
     * With the item toolbar shown, returns the intensity of the selected frame, or of the
     * free-style image when no frame is selected; otherwise returns the default filter's
     * intensity.
     */
    public float getIntensity() {
        if (activity.isToolbarShown()) {
            if (selectedFrame != null) {
                return selectedFrame.getContent().getIntensity();
            }
            if (freeStyleImage != null) {
                return freeStyleImage.getIntensity();
            }
        }

        return intensity;
    }

    public FrameViewManager getFrameOperator() {
        return frameOperator;
    }

    public TemplateItem getTemplateItem() {
        return templateItem;
    }

    /**
     * Identifier of the current template, or an empty string on the free-style path or before any
     * item exists.
     */
    public String getIdentify() {
        if (templateItem != null) {
            TemplateEntry templateEntry = templateItem.templateEntry;
            if (templateEntry != null) {
                return templateEntry.getIdentify();
            }
        }
        return "";
    }

    public void hideProgress() {
        ViewUtils.setVisibility(progressView, View.GONE);
    }

    /**
     * True when the selected frame, or else the free-style image, has no current picture; false
     * when nothing is selected.
     */
    public boolean isPhotoEmpty() {
        if (selectedFrame != null) {
            return selectedFrame.getContent().getModel().border.currentUri == null;
        }

        if (freeStyleImage != null) {
            return freeStyleImage.getEditModel().border.currentUri == null;
        }

        return false;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
