/*
 * Callbacks for free-style image views: an image added, removed or made current, plus index,
 * view-change and reset events. isFreeStyleEnabled lets the sender ask whether the mode is on
 * before it reports anything.
 */
package com.landerel.storymaker.listener;

import android.view.View;

import com.landerel.storymaker.view.FreeStyleImageView;

public interface FreeStyleImageListener {

    void onFreeStyleReset();

    void onFreeStyleIndex(int index);

    void onFreeStyleViewChanged(View template, String tag);

    void onFreeStyleImageAdded(FreeStyleImageView freeStyleImageView);

    void onFreeStyleImageRemoved(FreeStyleImageView freeStyleImageView);

    void onFreeStyleImageChanged(FreeStyleImageView newCurrentView);

    boolean isFreeStyleEnabled();
}
