package com.landerel.storymaker.gpuimage.filter;

import android.graphics.PointF;

/**
 * Fades the image toward the colour with the distance from the centre (in 0..1 image
 * coordinates), from start (no fade) to end (full colour), times the strength.
 */
public class RadialVignetteFilter extends GpuFilter {
    private final PointF center;
    protected final float[] color;
    private final float start;
    private final float end;
    protected float strength = 1.0f;

    public RadialVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        float[] rgba = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - center.x;
                float dy = (y + 0.5f) / height - center.y;
                float percent = strength * smoothstep(start, end, (float) Math.sqrt(dx * dx + dy * dy));
                int i = y * width + x;
                unpack(pixels[i], rgba);
                for (int c = 0; c < 3; c++) {
                    rgba[c] = mix(rgba[c], color[c], percent);
                }
                pixels[i] = pack(rgba);
            }
        }
        return pixels;
    }
}
