// Stand-in for Matisse's AlbumsSpinner (obfuscated internal.ui.widget.a_2, not served): a label showing the
// current album that opens the album list; choosing a row tells the listener.
package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.ui.c.b_2;

public class a_2 {
    private final ListPopupWindow popup;
    private b_2 adapter;
    private TextView label;
    private AdapterView.OnItemSelectedListener listener;

    public a_2(final Context context) {
        popup = new ListPopupWindow(context);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(context, position);
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }
        });
    }

    /** setOnItemSelectedListener */
    public void a(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** setSelectedTextView: the label, which opens the list when tapped */
    public void a(TextView label) {
        this.label = label;
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /** setPopupAnchorView */
    public void a(View anchor) {
        popup.setAnchorView(anchor);
    }

    /** setAdapter */
    public void a(b_2 adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
    }

    /** setSelection */
    public void a(Context context, int position) {
        popup.setSelection(position);
        select(context, position);
    }

    private void select(Context context, int position) {
        popup.dismiss();
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        label.setText(Album.valueOf(cursor).getDisplayName() + " \u25BE");
    }
}
