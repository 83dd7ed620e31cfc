/*
 * Builds one FrameView per LayoutElement in setFrameData. Each view is placed with margins and
 * half-spacing padding, computed from the element's fractional bounds and the frame size in
 * pixels. An edge drag arrives through onPhotoScaled and is posted as a PhotoScaleTask;
 * adjustPhotoScale then moves the edge in the shared photos list, and relayoutPhotos resizes every
 * view. A long press starts a drag that carries the FrameView; the drop listener finds the item
 * under the drop point and reports a swap. applyFilters filters on a serial executor and reports
 * progress through FilterListener. Only the three-argument constructor sets photos and items,
 * which setFrameData and the other methods rely on.
 */
package com.landerel.storymaker.view.frame;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.landerel.storymaker.concurrent.CancellableTask;
import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.listener.FilterListener;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.view.PhotoBorderView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays out one FrameView per LayoutElement. Element bounds are fractions of the frame, from
 * 0 to 1, and are turned into pixels using frameWidth and frameHeight.
 */
public class FramePhotoLayout extends RelativeLayout implements PhotoFrameView.TouchCallback, FrameView.FrameItemListener {
    /**
     * May stay null; every call through it is guarded.
     */
    private FrameLayoutListener listener;

    /**
     * Frame size in pixels, set by setFrameData. It is zero until then, and while it is zero
     * adjustPhotoScale does nothing.
     */
    private int frameWidth;
    private int frameHeight;

    private float photoScale = 1.0f;

    /**
     * Passed to every FrameView built here.
     */
    private boolean interactive = false;

    /**
     * Model elements whose bounds adjustPhotoScale changes in place. After setFrameData, items
     * holds their views in the same order, so later items are drawn on top.
     */
    private List<LayoutElement> photos;
    private List<FrameView> items;

    /**
     * Set only on content views, and only when there is more than one photo. It returns true for
     * every event, including ACTION_DRAG_STARTED, which Android requires before the view can
     * receive the later drop.
     */
    OnDragListener dragListener = new OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                // v is the content view the listener was set on; its bounds give the frame offset
                // of the drop point.
                PhotoFrameView targetContent = (PhotoFrameView) v;
                PhotoFrameView target = findDropTarget(targetContent, event);
                if (target != null) {
                    // The local state is the FrameView passed to the drag in onLongPress2.
                    PhotoFrameView content = ((FrameView) event.getLocalState()).getContent();

                    // A swap is reported only when both sides have a model and show different
                    // cells, compared by cell index (shape).
                    if (target.getModel() != null
                            && content != null
                            && content.getModel() != null
                            && target.getModel().shape != content.getModel().shape) {

                        if (listener != null) {
                            listener.onItemsSwapped(content, target);
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Scratch values that every computePadding call overwrites, so they must be read before the
     * next call.
     */
    private PaddingValues paddingValues = new PaddingValues();

    public FramePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FramePhotoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FramePhotoLayout(Context context, List<LayoutElement> photos, boolean interactive) {
        super(context);
        items = new ArrayList<>();

        this.photos = photos;
        this.interactive = interactive;

        // Children are not clipped at this layout, so whatever a FrameView draws outside its own
        // bounds still shows.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Width and height are the rounded fractional size, except that an element touching the right
     * or bottom border takes all remaining pixels, so rounding leaves no gap. Example: frameWidth
     * 1080 with bounds.left 0.5 and right 1 gives x 540 and width 540; bounds from 0 to 0.333 give
     * (int)(359.64 + 0.5) = 360. Padding is added around that size and subtracted from the margin,
     * so the content area still starts at x.
     */
    private FrameView addPhotoView(FrameView sourceView, LayoutElement photo, float photoScale, float rotate, float flip) {
        FrameView view = new FrameView(getContext(), photo, interactive, photo.enabled);
        view.setTouchListener(this);

        int x = (int) (frameWidth * photo.bounds.left);
        int y = (int) (frameHeight * photo.bounds.top);

        int width = photo.bounds.right == 1 ? (frameWidth - x) : (int) (frameWidth * photo.bounds.width() + 0.5f);
        int height = photo.bounds.bottom == 1 ? (frameHeight - y) : (int) (frameHeight * photo.bounds.height() + 0.5f);

        // Takes the transform, items and bitmap of the matching view in the previous layout, if
        // there is one, before the new size is applied.
        view.copyContentFrom(sourceView);
        view.getContent().setViewState(width, height, photoScale, rotate, flip);
        view.getContent().setCurrentIndex(x, y);
        view.getContent().setItemSize(frameWidth, frameHeight);
        view.getContent().setTouchCallback(this);

        // Dragging needs a second photo to swap with.
        if (photos.size() > 1) {
            view.getContent().setOnDragListener(dragListener);
        }

        computePadding(paddingValues, photo);
        view.setPadding(paddingValues.left, paddingValues.top, paddingValues.right, paddingValues.bottom);

        LayoutParams params = new RelativeLayout.LayoutParams(
                paddingValues.left + width + paddingValues.right,
                paddingValues.top + height + paddingValues.bottom);

        params.leftMargin = x - paddingValues.left;
        params.topMargin = y - paddingValues.top;

        addView(view, params);
        return view;
    }

    // Topmost item under the drop point; null when it is the dragged item itself.
    private PhotoFrameView findDropTarget(PhotoFrameView targetContent, DragEvent event) {
        PhotoFrameView content = ((FrameView) event.getLocalState()).getContent();
        int targetX = (int) (frameWidth * targetContent.getModel().bounds.left);
        int targetY = (int) (frameHeight * targetContent.getModel().bounds.top);

        // Event coordinates are local to the view that received the drop, so adding its offset
        // gives frame coordinates; each item's offset is then subtracted to test the point in that
        // item's own coordinates. Example: a drop at x 100 on a view whose left is 0.5 of a 1080
        // frame gives frame x 640, and an item at left 0 tests 640.
        float x = targetX + event.getX();
        float y = targetY + event.getY();
        // Searching from the last item reaches the one drawn on top first.
        for (int i = items.size()-1; i >= 0; i--) {
            FrameView item = items.get(i);
            PhotoFrameView view = item.getContent();
            if (view.containsPoint(x - frameWidth * view.getModel().bounds.left,
                    y - frameHeight * view.getModel().bounds.top)) {
                return (view == content) ? null : view;
            }
        }
        return null;
    }

    // Inner edges get half the spacing; edges on the frame border get none.
    private void computePadding(PaddingValues values, LayoutElement photo) {
        // Example: if d6 is 12 pixels, an element at left 0.5 gets a left padding of 6, and one at
        // left 0 gets 0.
        int value = getResources().getDimensionPixelOffset(R.dimen.d6);
        values.left = photo.bounds.left == 0 ? 0 : value / 2;
        values.top = photo.bounds.top == 0 ? 0 : value / 2;
        values.right = photo.bounds.right == 1 ? 0 : value / 2;
        values.bottom = photo.bounds.bottom == 1 ? 0 : value / 2;
    }

    /**
     * Re-applies sizes and positions to the existing views after an edge move, using the same
     * rules as addPhotoView. Every element must already have a view with the same cell index.
     */
    private void relayoutPhotos(List<LayoutElement> elements, float width, float height, boolean leftOrRight) {
        for (int i = 0; i < elements.size(); i++) {
            LayoutElement photo = elements.get(i);

            FrameView view = findFrameOf(photo);

            int x = (int) (width * photo.bounds.left);
            int y = (int) (height * photo.bounds.top);
            // Same rounding as addPhotoView, with the frame size given as floats.
            int itemWidth = (int) (photo.bounds.right == 1 ? (width - x) : (photo.bounds.width() * width + 0.5f));
            int itemHeight = (int) (photo.bounds.bottom == 1 ? (height - y) : (photo.bounds.height() * height + 0.5f));

            LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            computePadding(paddingValues, photo);
            // A view without layout params gets new ones; otherwise its existing params are
            // changed in place.
            if (params == null) {
                params = new LayoutParams(
                        paddingValues.left + itemWidth + paddingValues.right,
                        paddingValues.top + itemHeight + paddingValues.bottom);
            } else {
                params.width = paddingValues.left + itemWidth + paddingValues.right;
                params.height = paddingValues.top + itemHeight + paddingValues.bottom;
            }

            view.setPadding(paddingValues.left, paddingValues.top, paddingValues.right, paddingValues.bottom);

            params.leftMargin = x - paddingValues.left;
            params.topMargin = y - paddingValues.top;
            view.setLayoutParams(params);
            PhotoFrameView content = view.getContent();
            // Read before the new params take effect at the next layout, so these are the sizes
            // from before the edge moved; fitToView receives them together with the drag axis.
            float oldWidth = content.getWidth();
            float oldHeight = content.getHeight();
            content.setModel(photo);
            content.setItemSize(width, height);
            content.setBaseSize(itemWidth, itemHeight);
            content.setCurrentIndex(x, y);
            content.fitToView(leftOrRight, oldWidth, oldHeight);
            view.requestLayout();
        }
    }

    /**
     * Matches by cell index (shape), not by instance, so it also finds views of another layout built from
     * the same photos. Returns null for a null photo or when nothing matches.
     */
    public FrameView findFrameOf(LayoutElement photo) {
        if (photo != null) {
            for (FrameView item : items) {
                PhotoFrameView content = item.getContent();
                LayoutElement element = content.getModel();
                if (element != null) {
                    if (photo.shape == element.shape) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A touch on a photo's content reports that editing has started.
     */
    @Override
    public void onTouchDown() {
        if (listener != null) {
            listener.onEditStarted();
        }
    }

    /**
     * Filters run on the serial executor, one job after another. A filter in itemFilters, keyed
     * by the picture's rotation (filter key), overrides the frame filter for that photo; otherwise
     * the frame filter is used, which may be null.
     */
    public void applyFilters(final FilterInfo frameFilter, final SparseArray<FilterInfo> itemFilters,
                             final FilterListener listener, final boolean reset) {
        // The content views are captured now, so a later setFrameData does not change which views
        // this job filters. The list is read on the executor thread.
        final List<PhotoFrameView> views = Collections.synchronizedList(new ArrayList<PhotoFrameView>());
        for (FrameView item : items) {
            views.add(item.getContent());
        }

        // A new FilterInfo built from frameFilter; the job and onFilterSelected use it instead of
        // the caller's instance.
        final FilterInfo defaultFilterInfo = frameFilter == null ? null : new FilterInfo(frameFilter);
        ExecutorProvider.getSerialExecutor().execute(new CancellableTask() {
            @Override
            public void run() {
                // If the job is cancelled before it starts, or the layout is no longer attached,
                // it only makes the final onFilterToggled call. A full run calls onFilterApplied,
                // filters each photo, calls onFilterSelected, and then calls
                // onFilterToggled(false).
                if (!isCancelled() && isAttachedToWindow()) {
                    if (listener != null) {
                        listener.onFilterApplied();
                    }
                    for (PhotoFrameView view : views) {
                        // A cancel between photos stops at once with onFilterReset; photos already
                        // processed keep their new bitmap.
                        if (isCancelled()) {
                            if (listener != null) {
                                listener.onFilterReset();
                            }
                            return;
                        }
                        FilterInfo photoInfo = itemFilters != null ? itemFilters.get(view.getModel().border.rotation) : null;
                        if (photoInfo == null) {
                            photoInfo = defaultFilterInfo;
                        }
                        // The bitmap is filtered and set on the executor thread; the redraw is
                        // requested later with postInvalidate.
                        view.setBitmapAndRefresh(view.applyFilterToBitmap(photoInfo), false);
                        view.setFilterInfo(photoInfo, reset);
                    }

                    if (isCancelled()) {
                        if (listener != null) {
                            listener.onFilterReset();
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onFilterSelected(defaultFilterInfo);
                    }

                    // postInvalidate is used because this runs off the UI thread. The parent
                    // FrameView is invalidated too, since its dispatchDraw draws the content.
                    for (PhotoFrameView view : views) {
                        view.postInvalidate();
                        ViewGroup vg = (ViewGroup) view.getParent();
                        vg.postInvalidate();
                    }
                }
                // Always called last, with true when the job was cancelled.
                if (listener != null) {
                    listener.onFilterToggled(isCancelled());
                }
            }
        });
    }

    /**
     * Same job with no per-photo filters, so every photo gets filterInfo.
     */
    public void applyFilter(final FilterInfo filterInfo, FilterListener listener, final boolean reset) {
        applyFilters(filterInfo, null, listener, reset);
    }

    @Override
    public void onPhotoScaled(LayoutElement photo, float scale, int edge) {
        // Runs later through postPhotoScale, not inside the touch event that reported it.
        postPhotoScale(photo, scale, edge);
    }

    /**
     * scale arrives as a pixel distance. Dividing it by the frame width for a left or right edge,
     * or by the height otherwise, turns it into a fraction of the bounds: a 54-pixel drag of a
     * left edge in a 1080-wide frame moves the edge by 0.05. moveEdgeBy changes the bounds in the
     * photos list, and then every view is resized. Photos without autoSnap, and a frame that has
     * no size yet, are left unchanged.
     */
    public void adjustPhotoScale(LayoutElement photo, int edge, float scale) {
        if (photo != null && photo.autoSnap) {
            float width = frameWidth;
            float height = frameHeight;
            if (height > 0 && width > 0) {
                boolean leftOrRight = photo.isLeftOrRightEdge(edge);
                scale = leftOrRight ? scale / width : scale / height;
                photo.moveEdgeBy(photos, scale, edge);
                relayoutPhotos(photos, width, height, leftOrRight);
            }
        }
    }

    public void setFrameData(PhotoBorderView borderView, FramePhotoLayout source, int w, int h, float scale,
                             float rotate, float flip, boolean selectable) {
        // A size below one pixel is ignored, and the current views stay.
        if (w < 1 || h < 1) {
            return;
        }
        frameWidth = w;
        frameHeight = h;
        photoScale = scale;

        if (items == null) {
            items = new ArrayList<>();
        }
        List<FrameView> itemViews = new ArrayList<>();
        for (LayoutElement photo : photos) {
            // Snap flags are refreshed against all elements before each view is built.
            photo.updateSnapFlags(photos);
            // source may be this layout, another layout, or null.
            FrameView sourceView = source != null ? source.findFrameOf(photo) : null;
            FrameView view = addPhotoView(sourceView, photo, scale, rotate, flip);
            view.setBorderView(borderView);
            view.setSelectable(selectable);
            itemViews.add(view);
        }
        // The list is replaced only after all views exist, so source may be this layout and still
        // find its previous items. Those previous views then leave the layout.
        for (FrameView item : items) {
            removeView(item);
        }
        items.clear();
        items.addAll(itemViews);
    }

    public void setListener(FrameLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(FrameView item, boolean select) {
        updateSelection(item, select);
    }

    /**
     * Dragging needs more than one photo. The FrameView goes along as local state, which the
     * drop listener casts back to find the dragged content.
     */
    @Override
    public void onLongPress2(PhotoFrameView content) {
        ViewParent parent = content.getParent();
        LayoutElement photo = content.getModel();
        if (parent instanceof FrameView) {
            FrameView view = (FrameView) parent;
            if (photos.size() > 1 && photo != null) {
                // The tag text serves as both the ClipData label and its item text.
                view.setTag("index=" + photo.shape + ",path=" + photo.border.currentUri);
                final ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                final ClipData data = new ClipData(view.getTag().toString(), mimeTypes, item);
                final View.DragShadowBuilder shadowBuilder = new DragShadowBuilder(view);
                // startDragAndDrop exists from API 24 (N); older versions use startDrag with the
                // same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                } else {
                    view.startDrag(data, shadowBuilder, view, 0);
                }
            }
        }
    }

    public void setAllContentSelected(boolean selected) {
        for (FrameView item : items) {
            item.updateSelected(selected);
        }
    }

    @Override
    public void onDragStart() {
        if (listener != null) {
            listener.onLayoutChanged();
        }
    }

    /**
     * Posting defers the relayout to the UI thread queue, after the current touch event finishes.
     */
    public void postPhotoScale(final LayoutElement photo, final float scale, final int edge) {
        post(new PhotoScaleTask(this, photo, edge, scale));
    }

    /**
     * On select, the listener is told about that item and its content is brought to the front,
     * only when a listener is set; every other item is asked not to be in front. On deselect,
     * every item is cleared.
     */
    public void updateSelection(FrameView item, boolean selected) {
        if (selected) {
            for (FrameView itemView : items) {
                if (itemView == item && listener != null) {
                    listener.onFrameSelected(itemView);
                    itemView.getContent().bringToFrontIfNeeded(true);
                } else {
                    itemView.getContent().bringToFrontIfNeeded(false);
                }
            }
        } else {
            clearSelection();
        }
    }

    public void setAllEditable(boolean flag) {
        for (FrameView frame : items) {
            frame.getContent().setPlaceholderVisible(flag);
        }
    }

    @Override
    public void onZoomStart() {
        if (listener != null) {
            listener.onEditFinished();
        }
    }

    public void setAllSelectable(boolean selectable) {
        for (FrameView item : items) {
            item.setSelectable(selectable);
        }
    }

    /**
     * Unselects every item and then reports onAllCleared.
     */
    public void clearSelection() {
        for (FrameView itemView : items) {
            itemView.updateSelected(false);
        }
        if (listener != null) {
            listener.onAllCleared();
        }
    }

    /**
     * The live list, which setFrameData refills in place.
     */
    public List<FrameView> getItems() {
        return items;
    }

    /**
     * Per-side padding in pixels, filled by computePadding.
     */
    class PaddingValues {
        int left, right;
        int top, bottom;
    }

    /**
     * onItemsSwapped receives the dragged content first and the drop target second.
     */
    public interface FrameLayoutListener {
        void onFrameSelected(FrameView frameTextView);

        void onItemsSwapped(PhotoFrameView view1, PhotoFrameView view2);

        void onEditStarted();

        void onEditFinished();

        void onLayoutChanged();

        void onAllCleared();
    }
}
