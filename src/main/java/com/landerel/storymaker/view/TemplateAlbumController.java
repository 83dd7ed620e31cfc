/*
 * Drives a sliding panel that lists media albums and shows the chosen album's fragment while a
 * template is edited. showPanel shows the panel and stores the mode passed to it in state, which
 * isPreviewMode (100) and isSelectMode (101) test; hidePanel resets state to 0 and hides the
 * panel. loadAlbums or restoreState registers this object with albumCollection, after which
 * a(Cursor) and onItemSelected turn a cursor row into an Album and hand it to applyAlbum, which
 * shows either the empty view or the album fragment. photoItems holds the frame views the panel
 * works on, and showPanel clears it each time.
 */
package com.landerel.storymaker.view;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.frame.FrameView;
import com.zhihu.matisse.internal.entity.Album;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

public class TemplateAlbumController implements com.zhihu.matisse.internal.ui.a_2.a_3, AdapterView.OnItemSelectedListener,
        com.zhihu.matisse.f.b.a_2.a_3, com.zhihu.matisse.internal.ui.c.a_2.c_2 {
    private final com.zhihu.matisse.f.b.a_2 albumCollection = new com.zhihu.matisse.f.b.a_2();
    private Album album;
    private com.zhihu.matisse.internal.ui.c.b_2 albumAdapter;
    private FrameLayout albumContainer;
    private com.zhihu.matisse.internal.ui.widget.a_2 albumPopup;
    private TemplateEditActivity activity;
    private View dismissView;
    private View emptyView;
    private View handleView;
    private com.zhihu.matisse.f.b.c_2 mediaLoader;
    private View overlayView;
    /**
     * Set through setPhotoItems and searched by indexOfUri; showPanel resets it to null, so it
     * must be set after showPanel is called.
     */
    private List<FrameView> photoItems;
    private ScrollView scrollView;
    private int state;
    private TextView titleView;

    static {
        ViewUtils.dpToPx(80);
        ViewUtils.dpToPx(360);
    }

    public TemplateAlbumController(TemplateEditActivity templateEditActivity, ScrollView scrollView, View view) {
        this.activity = templateEditActivity;
        this.scrollView = scrollView;
        this.overlayView = view;
        ViewUtils.getStatusBarHeight(templateEditActivity);
        int screenHeight = ViewUtils.getScreenHeight();
        this.dismissView = this.scrollView.findViewById(R.id.hh);
        this.handleView = this.scrollView.findViewById(R.id.hi);
        this.titleView = (TextView) this.scrollView.findViewById(R.id.hb);
        this.albumContainer = (FrameLayout) this.scrollView.findViewById(R.id.hd);
        // The album list height is the full display height less 120dp; for example, 1920px at
        // density 3 gives 1920 - 360 = 1560px.
        ViewUtils.setLayoutSize(this.albumContainer, -1, templateEditActivity.getResources().getDisplayMetrics().heightPixels - ViewUtils.dpToPx(120));
        this.emptyView = this.scrollView.findViewById(R.id.he);
        // The empty view and the dismiss area each take about half the screen height, and the
        // empty view is 52dp shorter.
        ViewUtils.setLayoutSize(this.emptyView, -1, (screenHeight / 2) - ViewUtils.dpToPx(52));
        ViewUtils.setLayoutSize(this.dismissView, -1, screenHeight / 2);
        this.mediaLoader = new com.zhihu.matisse.f.b.c_2(this.activity);
        this.albumAdapter = new com.zhihu.matisse.internal.ui.c.b_2(templateEditActivity, null, false);
        this.albumPopup = new com.zhihu.matisse.internal.ui.widget.a_2(templateEditActivity);
        // Registers this controller with the popup, then the title view (passed twice, through two
        // different overloads), then the album adapter.
        this.albumPopup.a(this);
        this.albumPopup.a(this.titleView);
        this.albumPopup.a((View) this.titleView);
        this.albumPopup.a(this.albumAdapter);
        this.scrollView.findViewById(R.id.hc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                TemplateAlbumController.this.hidePanel();
            }
        });
        // Every touch event on the area outside the panel calls undo on the activity and closes
        // the panel; returning true consumes each event.
        this.dismissView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view2, MotionEvent motionEvent) {
                if (TemplateAlbumController.this.activity != null) {
                    TemplateAlbumController.this.activity.undo();
                }
                TemplateAlbumController.this.hidePanel();
                if (view2 != null && view2.getParent() != null) {
                    // Stops ancestor views, including the scroll view, from intercepting the rest
                    // of this gesture.
                    view2.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });
    }

    /**
     * An 'all' album with no items switches to the empty view and sets album to null, which makes
     * showAlbumFragment do nothing. Any other album is stored and its fragment is shown in
     * albumContainer.
     */
    private void applyAlbum(Album selected) {
        if (selected.isAll() && selected.isEmpty()) {
            this.albumContainer.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.album = null;
        } else {
            this.albumContainer.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.album = selected;
        }
        showAlbumFragment();
    }

    /**
     * Returns the index of the first frame whose model's border currentUri equals uri. It returns
     * -1 when photoItems is unset, uri is null or nothing matches; for example, with three frames
     * where only the second holds uri, it returns 1.
     */
    public int indexOfUri(Uri uri) {
        List<FrameView> list = this.photoItems;
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            LayoutElement editModel = list.get(i).getContent().getModel();
            if (editModel != null && uri != null && uri.equals(editModel.border.currentUri)) {
                return i;
            }
        }
        return -1;
    }

    public void hidePanel() {
        // state is reset before the panel is hidden, so isPreviewMode and isSelectMode both report
        // false afterwards.
        this.state = 0;
        BaseActivity.setStatusBarColor(this.activity, R.color.l3);
        this.scrollView.clearAnimation();
        ViewUtils.setVisibility(this.scrollView, View.GONE);
        ViewUtils.setVisibility(this.overlayView, View.GONE);
        // Finds the album fragment by the same tag that showAlbumFragment uses, and calls its L()
        // when it is present.
        Fragment findFragmentByTag = this.activity.findFragmentByTag(com.zhihu.matisse.internal.ui.a_2.class.getSimpleName());
        if (findFragmentByTag instanceof com.zhihu.matisse.internal.ui.a_2) {
            ((com.zhihu.matisse.internal.ui.a_2) findFragmentByTag).L();
        }
    }

    /**
     * Shows the panel in mode i, and i2 goes to the picker builder's a(). photoItems is reset to
     * null here, so setPhotoItems has to follow this call, not precede it.
     */
    public void showPanel(int i, int i2) {
        this.photoItems = null;
        BaseActivity.createMatisseBuilder(this.activity).a(i2);
        this.state = i;
        BaseActivity.setStatusBarColor(this.activity, R.color.c8);
        ViewUtils.setVisibility(this.scrollView, View.VISIBLE);
        this.scrollView.clearAnimation();
        this.scrollView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.m));
        ViewUtils.setVisibility(this.overlayView, View.VISIBLE);
    }

    /**
     * Loads the album list cursor into the adapter. Then, on the main thread, it moves to the row
     * at albumCollection's stored position, updates the popup and applies that album, following
     * the same path onItemSelected takes.
     */
    @Override
    public void a(final Cursor cursor) {
        this.albumAdapter.swapCursor(cursor);
        this.albumAdapter.notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TemplateAlbumController.this.albumCollection != null) {
                    cursor.moveToPosition(TemplateAlbumController.this.albumCollection.a());
                    TemplateAlbumController.this.albumPopup.a(TemplateAlbumController.this.activity, TemplateAlbumController.this.albumCollection.a());
                    Album selectedAlbum = Album.valueOf(cursor);
                    // When the shared c_2 object's k flag is set, the 'all' album gets
                    // addCaptureCount before it is applied.
                    if (selectedAlbum.isAll() && com.zhihu.matisse.internal.entity.c_2.g().k) {
                        selectedAlbum.addCaptureCount();
                    }
                    TemplateAlbumController.this.applyAlbum(selectedAlbum);
                }
            }
        });
    }

    /**
     * Always builds a fresh media loader and restores it from the bundle. Only when z is true does
     * it also register this object with the collection, restore the collection from the same
     * bundle and call b().
     */
    public void restoreState(Bundle bundle, boolean z) {
        this.mediaLoader = new com.zhihu.matisse.f.b.c_2(this.activity);
        this.mediaLoader.a(bundle);
        if (z) {
            this.albumCollection.a(this.activity, this);
            this.albumCollection.a(bundle);
            this.albumCollection.b();
        }
    }

    public void setPhotoItems(List<FrameView> list) {
        this.photoItems = list;
    }

    @Override
    public void b() {
        // Swapping in null leaves the album list empty until a(Cursor) supplies a new cursor.
        this.albumAdapter.swapCursor(null);
    }

    public List<FrameView> getPhotoItems() {
        return this.photoItems;
    }

    public boolean isPreviewMode() {
        return this.state == 100;
    }

    @Override
    public com.zhihu.matisse.f.b.c_2 e() {
        return this.mediaLoader;
    }

    public boolean isSelectMode() {
        return this.state == 101;
    }

    public boolean isMultiSelectMode() {
        // True only in mode 101, and only while the shared c_2 object's g value is above 1.
        return this.state == 101 && com.zhihu.matisse.internal.entity.c_2.g().g > 1;
    }

    public boolean isVisible() {
        return ViewUtils.isVisible(this.scrollView);
    }

    @Override
    public void i() {
        this.mediaLoader.d();
    }

    /**
     * Registers this object with the collection and calls b(), the same calls restoreState makes
     * when z is true. Any exception thrown is discarded.
     */
    public void loadAlbums() {
        try {
            this.albumCollection.a(this.activity, this);
            this.albumCollection.b();
        } catch (Exception unused) {
        }
    }

    /**
     * Calls c() on the same collection that loadAlbums and restoreState register with.
     */
    public void destroyAlbums() {
        this.albumCollection.c();
    }

    /**
     * Does nothing while album is null. Otherwise it replaces whatever is in the hd container,
     * albumContainer, with a new fragment for the album, tagged with the class's simple name that
     * hidePanel looks up. commitAllowingStateLoss lets the commit run even after the activity has
     * saved its state, though the change can then be lost on restore.
     */
    public void showAlbumFragment() {
        Album current = this.album;
        if (current != null) {
            com.zhihu.matisse.internal.ui.a_2 fragment = com.zhihu.matisse.internal.ui.a_2.a(current);
            fragment.d(true);
            FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.hd, fragment, com.zhihu.matisse.internal.ui.a_2.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Records position i in the collection and reads that row of the adapter's cursor as an Album,
     * then applies it. The cursor is moved first because Album.valueOf reads the cursor's current
     * row.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        this.albumCollection.a(i);
        this.albumAdapter.getCursor().moveToPosition(i);
        Album selectedAlbum = Album.valueOf(this.albumAdapter.getCursor());
        if (selectedAlbum.isAll() && com.zhihu.matisse.internal.entity.c_2.g().k) {
            selectedAlbum.addCaptureCount();
        }
        applyAlbum(selectedAlbum);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
