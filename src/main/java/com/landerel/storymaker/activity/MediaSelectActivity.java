/*
 * Lets the user pick media from device albums, using a shared selection spec read in onCreate.
 * a(Cursor) and onItemSelected both move the album cursor to a row, build an Album from it and
 * show a grid fragment tagged with its class name, or show the empty view when the "all" album is
 * empty. The grid and the bottom bar open preview screens under one request code. onActivityResult
 * then either ends the screen with parallel URI and path lists or replaces the selection and
 * refreshes the grid. Next and skip hand the selection on in one of three ways, chosen by two
 * intent flags.
 */
package com.landerel.storymaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.base.BaseActivity;
import com.landerel.storymaker.util.ViewUtils;
import com.zhihu.matisse.f.c.f_2;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.AlbumPreviewActivity;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;

public class MediaSelectActivity extends BaseActivity implements com.zhihu.matisse.f.b.a_2.a_3,
        AdapterView.OnItemSelectedListener, com.zhihu.matisse.internal.ui.a_2.a_3, View.OnClickListener,
        com.zhihu.matisse.internal.ui.c.a_2.c_2, com.zhihu.matisse.internal.ui.c.a_2.e_2,
        com.zhihu.matisse.internal.ui.c.a_2.f_2 {

    /**
     * Result extra keys. The URI list and the parallel path list go under the first two in the
     * apply, capture and R.id.dl paths; the apply flag and the bundle are read back from preview
     * results.
     */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    /**
     * Shared by the album preview opened from a(Album, Item, int) and the selected preview opened
     * from R.id.dn, so onActivityResult handles both results the same way.
     */
    private static final int REQUEST_CODE_PREVIEW = 23;
    /**
     * Used by l() when starting capture; a RESULT_OK under this code ends the screen with the
     * single captured item.
     */
    private static final int REQUEST_CODE_CAPTURE = 24;
    private final com.zhihu.matisse.f.b.a_2 albumLoader = new com.zhihu.matisse.f.b.a_2();
    private com.zhihu.matisse.internal.ui.c.b_2 mediaAdapter;
    private com.zhihu.matisse.internal.ui.widget.a_2 albumSpinner;
    private com.zhihu.matisse.f.b.c_2 selectedItems = new com.zhihu.matisse.f.b.c_2(this);
    private View mediaContainer;
    private View emptyView;
    private View skipButton;
    private View nextButton;
    /**
     * Read once from the launching intent. They choose where next and skip send the selection, and
     * selectForTemplate wins when both are true.
     */
    private boolean selectForTemplate, selectForNone;
    /**
     * Created only when spec k is set, so l() does nothing otherwise; onActivityResult reads the
     * captured URI and path from it.
     */
    private com.zhihu.matisse.f.c.b_2 captureManager;
    private com.zhihu.matisse.internal.entity.c_2 selectionSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme comes from the spec and is set before super.onCreate, so the window and every
        // view inflated later use it.
        selectionSpec = com.zhihu.matisse.internal.entity.c_2.g();
        setTheme(selectionSpec.d);
        ViewUtils.applyStatusBarDarkMode(this);
        super.onCreate(savedInstanceState);
        // When spec q is false the screen ends canceled before any layout is set, and the rest of
        // onCreate does not run.
        if (!selectionSpec.q) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.ap);

        selectForTemplate = getIntent().getBooleanExtra("select_for_template", false);
        selectForNone = getIntent().getBooleanExtra("select_for_none", false);

        if (selectionSpec.a()) {
            setRequestedOrientation(selectionSpec.e);
        }

        // With spec k set, a capture strategy l is required, and a null one throws here.
        if (selectionSpec.k) {
            captureManager = new com.zhihu.matisse.f.c.b_2(this);
            if (selectionSpec.l != null) {
                captureManager.a(selectionSpec.l);
            } else {
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            }
        }
        Toolbar toolbar = findViewById(R.id.qt);
        setSupportActionBar(toolbar);

        mediaContainer = findViewById(R.id.qo);
        emptyView = findViewById(R.id.qr);
        skipButton = findViewById(R.id.qw);
        nextButton = findViewById(R.id.qv);

        // One OnClickListener, onClick below, serves the back control, skip and next.
        findViewById(R.id.qu).setOnClickListener(this);
        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The saved-state bundle, which is null on a first start, goes both to the selection here
        // and to the loader below; onSaveInstanceState writes both into that same bundle.
        selectedItems.a(savedInstanceState);
        mediaAdapter = new com.zhihu.matisse.internal.ui.c.b_2(this, null, false);
        albumSpinner = new com.zhihu.matisse.internal.ui.widget.a_2(this);
        albumSpinner.a(this);
        albumSpinner.a((TextView) findViewById(R.id.qz));
        albumSpinner.a((View) findViewById(R.id.qn));
        albumSpinner.a(mediaAdapter);
        albumLoader.a(this, this);
        albumLoader.a(savedInstanceState);
        albumLoader.b();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar home arrow through onBackPressed, so it also sets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // albumLoader.c() runs first; spec fields v and r are then set to null, and r is the
        // listener that i() notifies.
        albumLoader.c();
        selectionSpec.v = null;
        selectionSpec.r = null;
    }

    /**
     * Only the "all" album shows the empty view when it is empty; any other empty album still gets
     * a grid fragment. The fragment is replaced under its class simple name, which
     * onActivityResult uses to find it again.
     */
    private void showAlbumFragment(Album album) {
        if (album.isAll() && album.isEmpty()) {
            mediaContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mediaContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            com.zhihu.matisse.internal.ui.a_2 fragment = com.zhihu.matisse.internal.ui.a_2.a(album);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.qo, fragment, com.zhihu.matisse.internal.ui.a_2.class.getSimpleName());
            // This can run from a posted Runnable after onSaveInstanceState.
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw
            // then, at the cost of losing this change if state is later restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void a(Cursor cursor) {
        // The adapter gets the new cursor at once. Moving the cursor, updating the spinner and
        // swapping the fragment are posted to the main looper and run in a later message.
        mediaAdapter.swapCursor(cursor);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The same index from albumLoader.a() positions both the cursor and the spinner,
                // so the fragment shown matches the spinner. When the row is the "all" album and
                // spec k is set, addCaptureCount is applied, as in onItemSelected.
                cursor.moveToPosition(albumLoader.a());
                albumSpinner.a(MediaSelectActivity.this, albumLoader.a());
                Album album = Album.valueOf(cursor);
                if (album.isAll() && com.zhihu.matisse.internal.entity.c_2.g().k) {
                    album.addCaptureCount();
                }
                showAlbumFragment(album);
            }
        });
    }

    @Override
    public void b() {
        // Drops the adapter's cursor, so it stops reading from the cursor handed over by
        // a(Cursor).
        mediaAdapter.swapCursor(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The picked spinner position goes to albumLoader.a(int) before the adapter's cursor moves
        // to the same row, so the Album built from it is the one picked.
        albumLoader.a(position);
        mediaAdapter.getCursor().moveToPosition(position);
        Album album = Album.valueOf(mediaAdapter.getCursor());
        if (album.isAll() && com.zhihu.matisse.internal.entity.c_2.g().k) {
            album.addCaptureCount();
        }
        showAlbumFragment(album);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void a(Album album, Item item, int adapterPosition) {
        // The preview gets the album, the tapped item and the bundle from selectedItems.e(); its
        // result comes back under REQUEST_CODE_PREVIEW.
        Intent intent = new Intent(this, AlbumPreviewActivity.class);
        intent.putExtra("extra_album", album);
        intent.putExtra("extra_item", item);
        intent.putExtra("extra_default_bundle", selectedItems.e());
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    @Override
    public com.zhihu.matisse.f.b.c_2 e() {
        return selectedItems;
    }

    @Override
    public void i() {
        // Skip and next swap places. A count of 0 shows skip and hides next, and any positive
        // count, say 2, does the reverse. When a listener is set, it gets the same c() and b()
        // lists that onClick sends as image_uris and image_paths.
        final int count = selectedItems.d();
        boolean hasSelection = count > 0;
        com.zhihu.matisse.g.c_2 listener = selectionSpec.r;
        if (listener != null) {
            listener.a(selectedItems.c(), selectedItems.b());
        }
        ViewUtils.setVisibility(skipButton, hasSelection ? View.GONE : View.VISIBLE);
        ViewUtils.setVisibility(nextButton, hasSelection ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMediaPicked(Item item) {
    }

    @Override
    public void l() {
        // captureManager is null unless spec k was set in onCreate, so a capture request is
        // ignored in that case.
        if (captureManager != null) {
            captureManager.a(this, REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With selectForNone, spec field g is set to 6 on every resume, not only the first. The
        // show event is logged each time the screen comes back to the front.
        if (selectForNone) {
            com.zhihu.matisse.internal.entity.c_2.g().g = 6;
        }
        AnalyticsTracker.getInstance().logEvent("selectpic_show");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels and any other non-OK result from preview or capture leave the selection as it
        // was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PREVIEW) {
            Bundle resultBundle = data.getBundleExtra(EXTRA_RESULT_BUNDLE);
            ArrayList<Item> selected = resultBundle.getParcelableArrayList("state_selection");
            int collectionType = resultBundle.getInt("state_collection_type", 0);
            // Apply ends this screen with the preview's items. Otherwise those items replace this
            // screen's selection, M() is called on the grid fragment found by its tag, and i()
            // shows skip or next for the new count.
            if (data.getBooleanExtra(EXTRA_RESULT_APPLY, false)) {
                Intent result = new Intent();
                ArrayList<Uri> selectedUris = new ArrayList<>();
                ArrayList<String> selectedPaths = new ArrayList<>();
                // A null list still produces an apply result, with two empty lists. Both lists are
                // filled in one loop, so index i of the paths belongs to index i of the URIs.
                if (selected != null) {
                    for (Item item : selected) {
                        selectedUris.add(item.getContentUri());
                        selectedPaths.add(com.zhihu.matisse.f.c.c_2.a(this, item.getContentUri()));
                    }
                }
                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris);
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths);
                setResult(RESULT_OK, result);
                finish();
            } else {
                selectedItems.a(selected, collectionType);
                Fragment mediaSelectionFragment = getSupportFragmentManager().findFragmentByTag(
                        com.zhihu.matisse.internal.ui.a_2.class.getSimpleName());
                if (mediaSelectionFragment instanceof com.zhihu.matisse.internal.ui.a_2) {
                    ((com.zhihu.matisse.internal.ui.a_2) mediaSelectionFragment).M();
                }
                i();
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE) {
            // The capture result carries exactly one URI and one path, both read from
            // captureManager.
            Uri contentUri = captureManager.b();
            String path = captureManager.a();
            ArrayList<Uri> selected = new ArrayList<>();
            selected.add(contentUri);
            ArrayList<String> selectedPath = new ArrayList<>();
            selectedPath.add(path);
            Intent result = new Intent();
            result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selected);
            result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPath);
            setResult(RESULT_OK, result);
            // Before Lollipop, the read and write grants on contentUri are revoked once the result
            // is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                revokeUriPermission(contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            new f_2(getApplicationContext(), path, new f_2.a_2() {
                @Override
                public void a() {
                }
            });
            // finish runs right after f_2 is constructed with the captured path and a callback
            // with an empty body.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the bundle that onCreate passes to selectedItems and albumLoader when the
        // activity is recreated.
        selectedItems.b(outState);
        albumLoader.b(outState);
    }

    @Override
    public void onBackPressed() {
        // The canceled result is set before super.onBackPressed finishes the activity, because a
        // result set after finishing is not delivered.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent result;
        switch (v.getId()) {
            // The back control; the toolbar arrow reaches the same path through
            // onOptionsItemSelected.
            case R.id.qu:
                onBackPressed();
                break;
            case R.id.nz:
                // Only warns: a positive count shows a dialog with the count and spec u, and
                // changes nothing else.
                int count = countOversizedItems();
                if (count > 0) {
                    com.zhihu.matisse.internal.ui.widget.b_2.a("", getString(R.string.ch, count, selectionSpec.u))
                            .show(getSupportFragmentManager(), com.zhihu.matisse.internal.ui.widget.b_2.class.getName());
                }
                break;
            case R.id.dn:
                // Opens the preview of the current selection under the shared request code. An
                // apply there ends this screen; otherwise the previewed selection replaces this
                // one.
                Intent intent = new Intent(this, SelectedPreviewActivity.class);
                intent.putExtra("extra_default_bundle", selectedItems.e());
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
            case R.id.qv:
                // Next is only visible while something is selected (see i()). Template mode also
                // forwards the launching intent's template_entry and none mode forwards its tab;
                // otherwise openTemplateEdit gets no selection.
                if (selectForTemplate) {
                    result = new Intent(this, TemplateEditActivity.class);
                    result.putStringArrayListExtra("image_paths", selectedItems.b());
                    result.putParcelableArrayListExtra("image_uris", selectedItems.c());
                    result.putExtra("template_entry", (Parcelable) getIntent().getParcelableExtra("template_entry"));
                    BaseActivity.openTemplateEditWithIntent(this, result);
                } else if (selectForNone) {
                    result = new Intent(this, TemplateEditActivity.class);
                    result.putExtra("tab", getIntent().getStringExtra("tab"));
                    result.putStringArrayListExtra("image_paths", selectedItems.b());
                    result.putParcelableArrayListExtra("image_uris", selectedItems.c());
                    BaseActivity.openTemplateEditWithIntent(this, result);
                } else {
                    BaseActivity.openTemplateEdit(this);
                }
                AnalyticsTracker.getInstance().logEvent("selectpic_next_click");
                break;
            case R.id.qw:
                // Skip is only visible while nothing is selected, so the lists sent here come from
                // the current, possibly empty, selection. The three branches follow the same flag
                // order as next.
                if (selectForTemplate) {
                    result = new Intent();
                    result.putStringArrayListExtra("image_paths", selectedItems.b());
                    result.putParcelableArrayListExtra("image_uris", selectedItems.c());
                    result.putExtra("template_entry", (Parcelable) getIntent().getParcelableExtra("template_entry"));
                    BaseActivity.openTemplateEditWithIntent(this, result);
                } else if (selectForNone) {
                    result = new Intent();
                    result.putExtra("tab", getIntent().getStringExtra("tab"));
                    result.putStringArrayListExtra("image_paths", selectedItems.b());
                    result.putParcelableArrayListExtra("image_uris", selectedItems.c());
                    BaseActivity.openTemplateEditWithIntent(this, result);
                } else {
                    BaseActivity.openTemplateEdit(this);
                }
                AnalyticsTracker.getInstance().logEvent("selectpic_skip_click");
                break;
            case R.id.dl:
                // Ends the screen with the current selection under the same keys that the apply
                // path uses.
                result = new Intent();
                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedItems.c());
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedItems.b());
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }

    /**
     * Walks the first selectedItems.d() entries of selectedItems.a() and counts images whose size,
     * after d_2.a, is above spec u; non-images never count. Example: three selected images, two of
     * them above u, give 2, and onClick shows that number in the dialog.
     */
    private int countOversizedItems() {
        int count = 0;
        int selectedCount = selectedItems.d();
        for (int i = 0; i < selectedCount; i++) {
            Item item = selectedItems.a().get(i);
            if (item.isImage() && com.zhihu.matisse.f.c.d_2.a(item.size) > selectionSpec.u) {
                count++;
            }
        }
        return count;
    }

}
