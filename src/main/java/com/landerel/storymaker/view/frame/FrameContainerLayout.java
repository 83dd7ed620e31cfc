/*
 * Builds the story canvas from stacked layers (background, photo frames, free-style images,
 * overlay and frame), found by id in onFinishInflate, plus a brush view that is created hidden in
 * code. Callers place content in a given layer through addToContent, addPhotoLayout and
 * addToOverlay, and each of these centers the child at the requested size. placeImage and
 * fitAllImages size and position the free-style images inside the container. applyFilters renders
 * filtered bitmaps for those images on an executor and reports progress through a FilterListener.
 * Touches that reach the container itself clear photo selections and tell the FrameViewManager to
 * deselect everything.
 */
package com.landerel.storymaker.view.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.landerel.storymaker.listener.FilterListener;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.concurrent.CancellableTask;
import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.BrushDrawingView;
import com.landerel.storymaker.view.FreeStyleImageView;
import com.landerel.storymaker.view.PhotoBorderView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrameContainerLayout extends RelativeLayout {
    protected RelativeLayout backgroundLayer;
    protected RelativeLayout photoLayer;
    protected RelativeLayout imageLayer;
    protected RelativeLayout overlayLayer;
    protected RelativeLayout frameLayer;
    protected BrushDrawingView brushView;
    /**
     * Set through setTouchListener and may be null; onTouchEvent calls deselectAll on it.
     */
    private FrameViewManager touchListener;
    private PhotoBorderView borderView;

    public FrameContainerLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    public FrameContainerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateLayout(context);
    }

    public FrameContainerLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        inflateLayout(context);
    }

    /**
     * Sizes and places one free-style image inside a container f wide and f2 high. Its bitmap is
     * fitted into a box scaled by f3, then padded by the dd offset on every side. The image is
     * centered on the model's pivot, which is given as fractions of the container, and then moved
     * back inside any edge it crosses. If no bitmap can be obtained, the method returns without
     * changing anything.
     */
    public static void placeImage(Context context, FreeStyleImageView freeStyleImageView, float f, float f2, float f3) {
        Bitmap bitmap;
        LayoutElement editModel = freeStyleImageView.getEditModel();
        // Reuses the view's current bitmap unless it is missing or recycled; in that case the
        // bitmap is loaded again from the border's currentUri.
        if (freeStyleImageView.getBitmap2() != null && !freeStyleImageView.getBitmap2().isRecycled()) {
            bitmap = freeStyleImageView.getBitmap2();
        } else {
            bitmap = ImageLoader.getInstance().loadUri(context, editModel.border.currentUri, true);
        }
        if (bitmap == null) {
            return;
        }
        // The fit box is f*f3 by f2*f3; for example, a 1000x800 container with f3 of 0.5 gives a
        // 500x400 box.
        Size fitSizeWithin = ViewUtils.fitSizeWithin(bitmap, f * f3, f3 * f2);
        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.dd);
        int dimensionPixelOffset2 = context.getResources().getDimensionPixelOffset(R.dimen.d6);
        // Padded size: a fitted 400x300 bitmap with a 10px dd offset gives 420x320.
        int width = fitSizeWithin.getWidth() + (dimensionPixelOffset * 2);
        int height = fitSizeWithin.getHeight() + (dimensionPixelOffset * 2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) freeStyleImageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            freeStyleImageView.setLayoutParams(layoutParams);
        }
        // Center of the image in pixels: pivotX 0.1 in a 1000px-wide container gives 100, so a
        // 420px-wide image has its left edge f7 at -110 and its right edge f10 at 310.
        float f4 = editModel.pivotX * f;
        float f5 = editModel.pivotY * f2;
        float f6 = ((float) width) / 2.0f;
        float f7 = f4 - f6;
        float f8 = ((float) height) / 2.0f;
        float f9 = f5 - f8;
        float f10 = f4 + f6;
        float f11 = f5 + f8;
        // Shift the image back inside the container when it overflows an edge
        if (f7 < 0.0f) {
            // A left overflow of 110 moves the center to 210, which puts the left edge exactly at
            // 0.
            f4 += Math.abs(f7);
        } else if (f10 > f) {
            // Example: a center of 900 with a half-width of 210 gives a right edge of 1110 in a
            // 1000px container. The center then moves by 1000 - 1110 - 10 = -120, to 780, which
            // ends the image 10px inside the edge. Only one edge per axis is corrected, the left
            // or top one first.
            f4 += (f - f10) - 10.0f;
        }
        if (f9 < 0.0f) {
            f5 += Math.abs(f9);
        } else if (f11 > f2) {
            f5 += (f2 - f11) - 10.0f;
        }
        // The scale is the padded width divided by the bitmap width. The last argument is the
        // smaller of two ratios: container width minus twice the d6 offset, over bitmap width, and
        // the same for height.
        freeStyleImageView.setTransform(new PointF(f4, f5), ((float) width) / ((float) bitmap.getWidth()), editModel.skew, Math.min((f - ((float) (dimensionPixelOffset2 * 2))) / ((float) bitmap.getWidth()), (f2 - ((float) (dimensionPixelOffset2 * 2))) / ((float) bitmap.getHeight())));
        freeStyleImageView.setImageBitmap(bitmap);
    }

    /**
     * Clears the selection on every FramePhotoLayout child of the photo layer and skips other
     * children. It does nothing while the photo layer is null.
     */
    public void resetPhotos() {
        if (this.photoLayer != null) {
            for (int i = 0; i < this.photoLayer.getChildCount(); i++) {
                View childAt = this.photoLayer.getChildAt(i);
                if (childAt instanceof FramePhotoLayout) {
                    ((FramePhotoLayout) childAt).clearSelection();
                }
            }
        }
    }

    /**
     * Sets the brush view's frame size, then removes it and adds it again so that it fills this
     * layout and is centered. Re-adding it also makes it the last child, so it draws above the
     * layers.
     */
    public void resizeBrushView(int i, int i2) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // 13 is CENTER_IN_PARENT and -1 is RelativeLayout.TRUE.
        layoutParams.addRule(13, -1);
        this.brushView.setFrameSize(i, i2);
        removeView(this.brushView);
        addView(this.brushView, layoutParams);
    }

    /**
     * Inflates the layer layout into this view and creates the brush view hidden. The brush view
     * only becomes a child once resizeBrushView runs.
     */
    void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.c0, this, true);
        this.brushView = new BrushDrawingView(context);
        this.brushView.setVisibility(View.GONE);
    }

    /**
     * Runs placeImage on every FreeStyleImageView in the image layer, using a container of i by i2
     * and the scale f; other children are left alone.
     */
    public void fitAllImages(Context context, int i, int i2, float f) {
        RelativeLayout relativeLayout = this.imageLayer;
        if (relativeLayout != null) {
            int childCount = relativeLayout.getChildCount();
            for (int i3 = 0; i3 < childCount; i3++) {
                View childAt = this.imageLayer.getChildAt(i3);
                if (childAt instanceof FreeStyleImageView) {
                    placeImage(context, (FreeStyleImageView) childAt, (float) i, (float) i2, f);
                }
            }
        }
    }

    /**
     * Adds view to the background layer at size i by i2, centered by rule 13 (CENTER_IN_PARENT).
     */
    public void addToContent(View view, int i, int i2) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i2);
        layoutParams.addRule(13);
        this.backgroundLayer.addView(view, layoutParams);
    }

    /**
     * Collects the image layer's FreeStyleImageViews on the calling thread, then on the executor
     * builds one filtered bitmap per image and assigns them in the same order. The listener gets
     * onFilterApplied before the work starts, onFilterSelected(filterInfo) once every bitmap
     * exists, and onFilterToggled with the cancel flag at the end. A cancel during the loop
     * instead calls onFilterReset, recycles the bitmaps made so far and returns without calling
     * onFilterToggled.
     */
    public void applyFilters(final FilterInfo filterInfo, final SparseArray<FilterInfo> sparseArray, final FilterListener filterListener) {
        final List<FreeStyleImageView> imageViews = new ArrayList<>();
        RelativeLayout relativeLayout = this.imageLayer;
        if (relativeLayout != null) {
            int childCount = relativeLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.imageLayer.getChildAt(i);
                if (childAt instanceof FreeStyleImageView) {
                    imageViews.add((FreeStyleImageView) childAt);
                }
            }
        }
        ExecutorProvider.getSerialExecutor().execute(new CancellableTask() {
            @Override
            public void run() {
                // The block is skipped when the task is cancelled before it starts or the view is
                // no longer attached; onFilterToggled below still fires in that case.
                if (!isCancelled() && FrameContainerLayout.this.isAttachedToWindow()) {
                    if (filterListener != null) {
                        filterListener.onFilterApplied();
                    }
                    List<Bitmap> bitmaps = new ArrayList<>();
                    Iterator<FreeStyleImageView> it = imageViews.iterator();
                    while (it.hasNext()) {
                        FreeStyleImageView freeStyleImageView = it.next();
                        if (isCancelled()) {
                            if (filterListener != null) {
                                filterListener.onFilterReset();
                            }
                            BitmapUtils.recycleAll(bitmaps);
                            return;
                        }
                        FilterInfo info = null;
                        if (sparseArray != null) {
                            // A per-image filter keyed by the border's rotation (filter key) wins, with
                            // filterInfo as the fallback.
                            info = sparseArray.get(freeStyleImageView.getEditModel().border.rotation);
                        }
                        if (info == null) {
                            info = filterInfo;
                        }
                        // bitmaps stays index-aligned with imageViews, one entry per image,
                        // whatever createFilteredBitmap returns.
                        bitmaps.add(freeStyleImageView.createFilteredBitmap(info));
                    }
                    if (filterListener != null) {
                        filterListener.onFilterSelected(filterInfo);
                    }
                    Iterator<FreeStyleImageView> it2 = imageViews.iterator();
                    int i = 0;
                    while (it2.hasNext()) {
                        FreeStyleImageView next = it2.next();
                        int i2 = i + 1;
                        Bitmap bitmap = bitmaps.get(i);
                        // Null entries are skipped, so an image whose filtering produced nothing
                        // keeps its current bitmap.
                        if (bitmap != null) {
                            next.setImageBitmap(bitmap);
                        }
                        i = i2;
                    }
                }
                if (filterListener != null) {
                    filterListener.onFilterToggled(isCancelled());
                }
            }
        });
    }

    public void applyFilter(FilterInfo filterInfo, FilterListener filterListener) {
        // Applies the same filter to every image, because no per-image map is passed.
        applyFilters(filterInfo, null, filterListener);
    }

    /**
     * Adds a frame photo layout to the photo layer at size i by i2, centered.
     */
    public void addPhotoLayout(FramePhotoLayout framePhotoLayout, int i, int i2) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i2);
        layoutParams.addRule(13);
        this.photoLayer.addView(framePhotoLayout, layoutParams);
    }

    public void setTouchListener(FrameViewManager frameViewManager) {
        this.touchListener = frameViewManager;
    }

    /**
     * Passes z to setAllEditable on every FramePhotoLayout in the photo layer. It does nothing
     * while the photo layer is null.
     */
    public void setPhotoBorders(boolean z) {
        if (this.photoLayer != null) {
            for (int i = 0; i < this.photoLayer.getChildCount(); i++) {
                View childAt = this.photoLayer.getChildAt(i);
                if (childAt instanceof FramePhotoLayout) {
                    ((FramePhotoLayout) childAt).setAllEditable(z);
                }
            }
        }
    }

    public BrushDrawingView getBrushView() {
        return this.brushView;
    }

    /**
     * Adds view to the overlay layer at size i by i2, centered.
     */
    public void addToOverlay(View view, int i, int i2) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i2);
        layoutParams.addRule(13);
        this.overlayLayer.addView(view, layoutParams);
    }

    public RelativeLayout getFrameLayer() {
        return this.frameLayer;
    }

    /**
     * Counts only the FreeStyleImageView children of the image layer, and returns 0 while that
     * layer is null.
     */
    public int countImages() {
        RelativeLayout relativeLayout = this.imageLayer;
        int i = 0;
        if (relativeLayout != null) {
            int childCount = relativeLayout.getChildCount();
            int i2 = 0;
            for (int i3 = 0; i3 < childCount; i3++) {
                if (this.imageLayer.getChildAt(i3) instanceof FreeStyleImageView) {
                    i2++;
                }
            }
            i = i2;
        }
        return i;
    }

    public RelativeLayout getImageLayer() {
        return this.imageLayer;
    }

    public PhotoBorderView getBorderView() {
        return this.borderView;
    }

    /**
     * Empties the five layer layouts. The brush view, which resizeBrushView adds directly to this
     * layout, is not removed.
     */
    public void clearAll() {
        this.backgroundLayer.removeAllViews();
        this.photoLayer.removeAllViews();
        this.imageLayer.removeAllViews();
        this.overlayLayer.removeAllViews();
        this.frameLayer.removeAllViews();
    }

    /**
     * Looks up the layers and the border view by id. They stay null until this runs, which is why
     * the layer loops check the layer first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.backgroundLayer = (RelativeLayout) findViewById(R.id.ca);
        this.photoLayer = (RelativeLayout) findViewById(R.id.iy);
        this.imageLayer = (RelativeLayout) findViewById(R.id.iz);
        this.overlayLayer = (RelativeLayout) findViewById(R.id.iu);
        this.frameLayer = (RelativeLayout) findViewById(R.id.fu);
        this.borderView = (PhotoBorderView) findViewById(R.id.oa);
    }

    /**
     * Every touch event that reaches the container itself, rather than being taken by a child,
     * clears all photo selections and asks touchListener to deselect everything. Returning true
     * claims the gesture, so its later events come here too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        resetPhotos();
        FrameViewManager frameViewManager = this.touchListener;
        if (frameViewManager != null) {
            frameViewManager.deselectAll();
        }
        return true;
    }
}
