package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another, each on the previous one's output. The slider value scales
 * the effect of the whole chain. The chain is drawn, not its filters, so only its own init and
 * destroy count.
 */
public class FilterChain extends GpuFilter implements FloatCallback {
    private final List<GpuFilter> filters = new ArrayList<>();

    public FilterChain() {
    }

    public FilterChain(List<GpuFilter> filters) {
        this.filters.addAll(filters);
    }

    public void addFilter(GpuFilter filter) {
        filters.add(filter);
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        for (GpuFilter filter : filters) {
            pixels = filter.apply(pixels, width, height);
        }
        return pixels;
    }
}
