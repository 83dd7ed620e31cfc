package com.landerel.storymaker.view.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The linear layout manager of the lists nested inside the editor's panels and pagers.
 */
public class InnerLayoutManager extends LinearLayoutManager {

    public InnerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
