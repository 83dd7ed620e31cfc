// Stand-in for Matisse's AlbumCollection (obfuscated f.b.a_2, not served): reads the image albums from
// MediaStore ("All" first, then one per bucket) and hands them to its callbacks; also lists an album's images.
package com.zhihu.matisse.f.b;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.c_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    private static final String BUCKET_ID = MediaStore.Images.Media.BUCKET_ID;
    private static final String BUCKET_NAME = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

    /** AlbumCallbacks */
    public interface a_3 {
        /** onAlbumLoad */
        void a(Cursor cursor);

        /** onAlbumReset */
        void b();
    }

    private Context context;
    private a_3 callbacks;
    private int currentSelection;

    /** onCreate */
    public void a(FragmentActivity activity, a_3 callbacks) {
        this.context = activity;
        this.callbacks = callbacks;
    }

    /** onRestoreInstanceState */
    public void a(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    /** onSaveInstanceState */
    public void b(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    /** loadAlbums */
    public void b() {
        // Real Matisse loads albums through a LoaderManager loader and hands the cursor to the
        // callbacks later; this stub queries MediaStore on the calling thread and calls back
        // before returning.
        callbacks.a(queryAlbums(context));
    }

    /** onDestroy */
    public void c() {
        if (callbacks != null) {
            callbacks.b();
        }
        callbacks = null;
    }

    /** getCurrentSelection */
    public int a() {
        return currentSelection;
    }

    /** setStateCurrentSelection */
    public void a(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    private static Cursor queryImages(Context context, String[] projection, String bucketId) {
        List<String> args = new ArrayList<>();
        for (MimeType type : c_2.g().mimeTypes) {
            args.add(type.getMimeType());
        }
        String selection = MediaStore.Images.Media.MIME_TYPE + " IN ("
                + TextUtils.join(",", java.util.Collections.nCopies(args.size(), "?")) + ") AND "
                + MediaStore.Images.Media.SIZE + ">0";
        if (bucketId != null) {
            selection += " AND " + BUCKET_ID + "=?";
            args.add(bucketId);
        }
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, args.toArray(new String[0]), MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    /** One row per album: "All" with every image first, then each bucket. */
    static Cursor queryAlbums(Context context) {
        MatrixCursor albums = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, BUCKET_ID, BUCKET_NAME,
                Album.COLUMN_COUNT});
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        int total = 0;
        Cursor cursor = queryImages(context, new String[]{BUCKET_ID, BUCKET_NAME}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex(BUCKET_ID));
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    row = new Object[]{buckets.size() + 1, bucketId, cursor.getString(cursor.getColumnIndex(BUCKET_NAME)), 0};
                    buckets.put(bucketId, row);
                }
                row[3] = (int) row[3] + 1;
                total++;
            }
            cursor.close();
        }
        albums.addRow(new Object[]{0, Album.ALBUM_ID_ALL, "All", total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }

    /** The images of one album, newest first. */
    public static List<Item> loadItems(Context context, Album album) {
        List<Item> items = new ArrayList<>();
        Cursor cursor = queryImages(context, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE}, album.isAll() ? null : album.getId());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(Item.valueOf(cursor));
            }
            cursor.close();
        }
        return items;
    }
}
