package com.landerel.storymaker.gpuimage.filter;

/**
 * Coloured glow vignette: the edges fade toward the mode's colour (1 black, 2 red, 3 green,
 * 4 blue, 5 magenta, 6 cyan) by the strength (0..1).
 */
public class VignetteFilter extends GpuFilter {
    private static final float[][] COLORS = {
            {0.0f, 0.0f, 0.0f}, {1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f},
            {0.0f, 0.0f, 1.0f}, {1.0f, 0.0f, 1.0f}, {0.0f, 1.0f, 1.0f}
    };
    private int mode = 1;
    private float strength = 0.5f;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        float[] color = COLORS[Math.max(0, Math.min(COLORS.length - 1, mode - 1))];
        float[] rgba = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - 0.5f;
                float dy = (y + 0.5f) / height - 0.5f;
                float amount = strength * smoothstep(0.3f, 0.75f, (float) Math.sqrt(dx * dx + dy * dy));
                int i = y * width + x;
                unpack(pixels[i], rgba);
                for (int c = 0; c < 3; c++) {
                    rgba[c] = mix(rgba[c], color[c], amount);
                }
                pixels[i] = pack(rgba);
            }
        }
        return pixels;
    }
}
