/*
 * Puts a loaded bitmap on the editor's background view on whatever thread runs it. A 400 by 400
 * source with a tile mode is first scaled by a density-based factor. The bitmap and its entry then
 * go to the background view, and the fragment is told that the entry was applied.
 */
package com.landerel.storymaker.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.view.TemplateBgView;

class ApplyBitmapRunnable implements Runnable {
    final BackgroundLoadListener listener;
    final Bitmap source;

    ApplyBitmapRunnable(BackgroundLoadListener listener, Bitmap source) {
        this.listener = listener;
        this.source = source;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.source;
        try {
            String tileMode = this.listener.entry.getTileMode();
            int height = this.source.getHeight();
            int width = this.source.getWidth();
            // Only a 400 by 400 source with a non-blank tile mode is rescaled; any other size, or
            // a blank mode, keeps the source as it is.
            if (!ParseUtils.isBlank(tileMode) && width == 400 && height == 400)
            {
                Matrix matrix = new Matrix();
                float density = this.listener.fragment.getResources().getDisplayMetrics().density;
                // The factor is density divided by four: at density 2.0 it is 0.5, so 400 by 400
                // becomes 200 by 200; at density 4.0 the size is unchanged.
                matrix.postScale(density/4f, density/4f);
                bitmap = Bitmap.createBitmap(this.source,0,0, width, height,  matrix, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TemplateBgView backgroundView = this.listener.fragment.getBackgroundView();
        // Nothing is applied and the fragment is not told when the view is gone or the bitmap is
        // null or recycled.
        if (backgroundView != null && bitmap != null && !bitmap.isRecycled()) {
            backgroundView.setBackgroundEntry(this.listener.entry);
            backgroundView.setSourceBitmap(bitmap);
            backgroundView.setBackgroundType(5);
            this.listener.fragment.onEntryApplied(this.listener.entry);
        }
    }
}
