/*
 * A single shared, stateless click listener: each click is handed with its view to the static
 * TextEditorFragment.handleViewClick, so one INSTANCE can serve any number of views.
 */
package com.landerel.storymaker.fragment;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {

    public static final ViewClickListener INSTANCE = new ViewClickListener();

    //
    // Constructor
    //----------------------------------------------------

    private ViewClickListener() {
    }

    //
    // Implementation of the View.OnClickListener
    //----------------------------------------------------

    @Override
    public final void onClick(View v) {
        TextEditorFragment.handleViewClick(v);
    }
}
