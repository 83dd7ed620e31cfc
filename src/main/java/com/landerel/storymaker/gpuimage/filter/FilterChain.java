package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another, each on the previous one's output. The slider value scales
 * the effect of the whole chain.
 */
public class FilterChain extends GpuFilter implements FloatCallback {
    private final List<GpuFilter> filters = new ArrayList<>();

    public FilterChain() {
    }

    public FilterChain(List<GpuFilter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    public void addFilter(GpuFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    @Override
    public void init() {
        super.init();
        for (GpuFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void destroy() {
        for (GpuFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GpuFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        for (GpuFilter filter : filters) {
            pixels = filter.apply(pixels, width, height);
        }
        return pixels;
    }
}
