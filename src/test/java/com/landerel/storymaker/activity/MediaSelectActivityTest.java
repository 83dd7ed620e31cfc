/*
 * Robolectric tests that walk from the home screen into the image picker and on to the editor,
 * against a fake media provider. setUp grants storage permissions, registers the fake provider
 * under the MediaStore authority and inserts seven PNG rows through the content resolver.
 * openPickerFromHome clicks through Home's size chooser, captures the intent Home starts and
 * builds the picker from it, because Robolectric does not launch started activities itself. grid
 * and check idle the main looper after each step, so loading and selection changes land before any
 * assertion reads the views.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Home's size chooser opens the picker over MediaStore's images; picked photos go on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {

    /** MediaStore's image table as the media provider serves it (Robolectric has none). */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so every provider instance starts with an
            // empty table and nothing persists between tests.
            db = SQLiteDatabase.create(null);
            // The columns match the MediaStore keys that setUp puts, so a ContentValues row
            // inserts without unknown-column errors.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!uri.getPath().startsWith(Media.EXTERNAL_CONTENT_URI.getPath())) {
                return null; // no thumbnails table
            }
            // A URI ending in a numeric segment is a single-item lookup, and the caller's
            // selection is replaced by an id match; for example, …/images/media/7 queries _id=7.
            // The collection URI ends in "media", which is not all digits, so it keeps the
            // caller's selection.
            if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id that SQLite assigns is appended to the URI. Ids count up from 1, so the
            // seventh insert is …/7, which is the URI the editor-intent assertion builds.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider must be registered before the inserts below, since they go through the
        // content resolver to reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Rows 1–4 go into bucket "1" (Camera) and rows 5–7 into bucket "2" (Download).
        // DATE_MODIFIED equals the row number, so row 7 is the newest.
        for (int i = 1; i <= 7; i++) {
            ContentValues values = new ContentValues();
            values.put(Media.BUCKET_ID, i <= 4 ? "1" : "2");
            values.put(Media.BUCKET_DISPLAY_NAME, i <= 4 ? "Camera" : "Download");
            values.put(Media.MIME_TYPE, "image/png");
            values.put(Media.SIZE, 1000);
            values.put(Media.DATA, "/sdcard/DCIM/" + i + ".png");
            values.put(Media.DATE_MODIFIED, i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /** Home -> size button -> "story" in the size chooser -> the picker it starts. */
    private MediaSelectActivity openPickerFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.k1).performClick();
        // Idling lets the size chooser opened by the first click appear before its "story" option
        // is clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.oy).performClick();
        // Home starts the picker for a result. Only the recorded intent is available, so the
        // picker is built from it and checked to be the right class first.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaSelectActivity.class.getName(), intent.getComponent().getClassName());
        MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, intent).setup().get();
        // Lets the picker's initial query and grid population run before the caller looks at the
        // views.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static RecyclerView grid(MediaSelectActivity picker) {
        // Advances the main looper by 100 ms so delayed posts also run. The grid is the first
        // child of the qo container.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (RecyclerView) ((ViewGroup) picker.findViewById(R.id.qo)).getChildAt(0);
    }

    /**
     * Clicks child 1 of the cell's root view, which these tests use as the pick control, then
     * idles so the change is shown.
     */
    private static void check(RecyclerView grid, int position) {
        ((ViewGroup) grid.findViewHolderForAdapterPosition(position).itemView).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void picksTwoPhotosAndGoesOnToTheEditor() {
        MediaSelectActivity picker = openPickerFromHome();
        RecyclerView grid = grid(picker);
        // All seven rows from both buckets show up in one grid.
        assertEquals(7, grid.getAdapter().getItemCount());
        check(grid, 0);
        check(grid, 1);
        // With at least one pick, qv shows and qw is hidden; the other test checks the reverse
        // when nothing is picked.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.qv).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.qw).getVisibility());

        picker.findViewById(R.id.qv).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(TemplateEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("story", next.getStringExtra("tab"));
        // Positions 0 and 1 are expected to be rows 7 and 6, the two highest DATE_MODIFIED values,
        // in the order they were picked. The paths must follow the same order as the URIs.
        assertEquals(Arrays.asList(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 7),
                ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 6)), next.getParcelableArrayListExtra("image_uris"));
        assertEquals(Arrays.asList("/sdcard/DCIM/7.png", "/sdcard/DCIM/6.png"), next.getStringArrayListExtra("image_paths"));
    }

    @Test
    public void offersNoNextWithNonePickedAndRefusesASeventh() {
        MediaSelectActivity picker = openPickerFromHome();
        assertEquals(View.GONE, picker.findViewById(R.id.qv).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.qw).getVisibility());

        RecyclerView grid = grid(picker);
        // Clicks all seven cells, one more than the six that the following assertion expects.
        for (int i = 0; i < 7; i++) {
            check(grid, i);
        }
        assertEquals(6, picker.e().d());
    }
}
