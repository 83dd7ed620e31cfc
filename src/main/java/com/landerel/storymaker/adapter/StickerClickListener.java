/*
 * Click handler for a sticker row that passes the stored StickerEntry and position, plus the
 * clicked view, to the StickerEntryAdapter's onEntryClick.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.entry.StickerEntry;

public final class StickerClickListener  implements View.OnClickListener {

    private final StickerEntryAdapter adapter;

    private final StickerEntry sticker;

    /**
     * Captured at construction, so it is the row's position when the listener was made.
     */
    private final int position;

    public StickerClickListener(StickerEntryAdapter adapter, StickerEntry sticker, int position) {
        this.adapter = adapter;
        this.sticker = sticker;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.onEntryClick(sticker, position, view);
    }

}
