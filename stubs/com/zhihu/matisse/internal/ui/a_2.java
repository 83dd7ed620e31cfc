// Stand-in for Matisse's MediaSelectionFragment (obfuscated internal.ui.a_2, not served): shows one album's
// photos in a grid. The host activity provides the selection (a_3) and hears of checks (CheckStateListener),
// taps (OnMediaClickListener) and capture (OnPhotoCapture) when it implements them.
package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.c_2;

public class a_2 extends Fragment {
    private static final String EXTRA_ALBUM = "extra_album";
    private static final String EXTRA_PICK_ON_TAP = "extra_pick_on_tap";

    /** SelectionProvider */
    public interface a_3 {
        /** provideSelectedItemCollection */
        com.zhihu.matisse.f.b.c_2 e();
    }

    private a_3 selectionProvider;
    private com.zhihu.matisse.internal.ui.c.a_2 adapter;

    /** newInstance */
    public static a_2 a(Album album) {
        a_2 fragment = new a_2();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ALBUM, album);
        fragment.setArguments(args);
        return fragment;
    }

    /** Pick-on-tap mode: a tap hands the photo to the host's onMediaPicked instead of previewing it. */
    public void d(boolean pickOnTap) {
        getArguments().putBoolean(EXTRA_PICK_ON_TAP, pickOnTap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        selectionProvider = (a_3) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Album album = getArguments().getParcelable(EXTRA_ALBUM);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, c_2.g().spanCount));
        adapter = new com.zhihu.matisse.internal.ui.c.a_2(album,
                com.zhihu.matisse.f.b.a_2.loadItems(context, album), selectionProvider.e(),
                getArguments().getBoolean(EXTRA_PICK_ON_TAP),
                context instanceof com.zhihu.matisse.internal.ui.c.a_2.c_2 ? (com.zhihu.matisse.internal.ui.c.a_2.c_2) context : null,
                context instanceof com.zhihu.matisse.internal.ui.c.a_2.e_2 ? (com.zhihu.matisse.internal.ui.c.a_2.e_2) context : null,
                context instanceof com.zhihu.matisse.internal.ui.c.a_2.f_2 ? (com.zhihu.matisse.internal.ui.c.a_2.f_2) context : null);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** refreshMediaGrid */
    public void M() {
        adapter.notifyDataSetChanged();
    }

    /** refreshSelection */
    public void L() {
        adapter.notifyDataSetChanged();
    }
}
