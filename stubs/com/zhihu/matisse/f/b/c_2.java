// Stand-in for Matisse's SelectedItemCollection (obfuscated f.b.c_2, not served): the picked images, in pick
// order, kept across recreation through a Bundle.
package com.zhihu.matisse.f.b;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";
    /** collection type of a selection holding images */
    public static final int COLLECTION_IMAGE = 1;

    private final Context context;
    private ArrayList<Item> items = new ArrayList<>();
    private int collectionType;

    public c_2(Context context) {
        this.context = context;
    }

    /** onCreate: restores a saved selection, or starts empty. */
    public void a(Bundle bundle) {
        if (bundle == null || bundle.getParcelableArrayList(STATE_SELECTION) == null) {
            items = new ArrayList<>();
        } else {
            items = bundle.getParcelableArrayList(STATE_SELECTION);
            collectionType = bundle.getInt(STATE_COLLECTION_TYPE, 0);
        }
    }

    /** onSaveInstanceState */
    public void b(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        outState.putInt(STATE_COLLECTION_TYPE, collectionType);
    }

    /** getDataWithBundle */
    public Bundle e() {
        Bundle bundle = new Bundle();
        b(bundle);
        return bundle;
    }

    /** overwrite */
    public void a(ArrayList<Item> items, int collectionType) {
        this.collectionType = items.isEmpty() ? 0 : collectionType;
        this.items = new ArrayList<>(items);
    }

    /** asList */
    public List<Item> a() {
        return items;
    }

    /** asListOfUri */
    public ArrayList<Uri> c() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Item item : items) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    /** asListOfString: the file paths of the picked images. */
    public ArrayList<String> b() {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : items) {
            paths.add(com.zhihu.matisse.f.c.c_2.a(context, item.getContentUri()));
        }
        return paths;
    }

    /** count */
    public int d() {
        return items.size();
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    /** 1-based pick order of item, 0 when not picked. */
    public int checkedNumOf(Item item) {
        return items.indexOf(item) + 1;
    }

    public boolean maxSelectableReached() {
        return items.size() >= com.zhihu.matisse.internal.entity.c_2.g().g;
    }

    public void add(Item item) {
        items.add(item);
        collectionType = COLLECTION_IMAGE;
    }

    public void remove(Item item) {
        items.remove(item);
        if (items.isEmpty()) {
            collectionType = 0;
        }
    }
}
