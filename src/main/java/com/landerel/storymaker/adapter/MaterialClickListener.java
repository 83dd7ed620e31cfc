/*
 * Click handler that passes the stored FontInfo and position, plus the clicked view, to the
 * FontAdapter's onFontClick.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.model.FontInfo;

public final class MaterialClickListener  implements View.OnClickListener {

    private final FontAdapter listener;

    private final FontInfo material;

    /**
     * Captured at construction; it does not track later moves of the row.
     */
    private final int position;

    public MaterialClickListener(FontAdapter listener, FontInfo material, int position) {
        this.listener = listener;
        this.material = material;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        listener.onFontClick(material, position, view);
    }
}
