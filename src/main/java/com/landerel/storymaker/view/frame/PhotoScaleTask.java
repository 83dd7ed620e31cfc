/*
 * Carries one edge-drag step posted by FramePhotoLayout.postPhotoScale and applies it through
 * adjustPhotoScale when the UI thread runs it. index holds the edge code, and scale holds the
 * pixel distance.
 */
package com.landerel.storymaker.view.frame;

import com.landerel.storymaker.model.LayoutElement;

public final class PhotoScaleTask implements Runnable {
    private final FramePhotoLayout layout;
    private final LayoutElement photo;
    private final int index;
    private final float scale;

    public PhotoScaleTask(FramePhotoLayout layout, LayoutElement photo, int index, float scale) {
        this.layout = layout;
        this.photo = photo;
        this.index = index;
        this.scale = scale;
    }

    @Override
    public final void run() {
        layout.adjustPhotoScale(photo, index, scale);
    }
}
