/*
 * Background work item that applies one filter to the adapter's current source bitmap, stores the
 * result as the item's icon, and posts a NotifyItemRunnable to the adapter's main-thread handler
 * so the row at the captured position is rebound.
 */
package com.landerel.storymaker.adapter;

import android.graphics.Bitmap;

import com.landerel.storymaker.gpuimage.FilterParser;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.model.FilterInfo;

class FilterIconTask implements Runnable {
    final FilterAdapter adapter;
    final GpuFilter imageFilter;
    final FilterInfo info;
    final int position;

    FilterIconTask(FilterAdapter adapter, GpuFilter imageFilter, FilterInfo info, int position) {
        this.adapter = adapter;
        this.imageFilter = imageFilter;
        this.info = info;
        this.position = position;
    }

    @Override
    public void run() {
        final Bitmap bitmap = FilterParser.applyFilter(adapter.sourceBitmap, imageFilter);
        info.setIconBitmap(bitmap);
        adapter.handler.post(new NotifyItemRunnable(this));
    }
}
