/*
 * Click handler for a keyword row that passes the stored KeywordEntry and position, plus the
 * clicked view, to the KeywordAdapter's onKeywordClick.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.entry.KeywordEntry;

public final class KeywordClickListener  implements View.OnClickListener{

    private final KeywordAdapter listener;

    private final KeywordEntry keyword;

    /**
     * Captured at construction, so it is the row's position when the listener was made.
     */
    private final int position;

    public KeywordClickListener(KeywordAdapter listener, KeywordEntry keyword, int position) {
        this.listener = listener;
        this.keyword = keyword;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        listener.onKeywordClick(keyword, position, view);
    }

}
