package com.landerel.storymaker.gpuimage.filter;

/**
 * Slice glitch: the image is cut into bands across the direction (0 rows, 1 columns), mode * 4 of
 * them (mode 1..6). A share of the bands given by the level (0..1) is displaced, up to 10% of the
 * image times the strength (0..1), with the colour mode's RGB split (see RgbShiftFilter). Which
 * bands move and how far is fixed per band.
 */
public class ColorFilter2 extends GpuFilter {
    private int direction = 0;
    private int colorMode = 1;
    private int mode = 1;
    private float level = 0.5f;
    private float strength = 0.5f;

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        boolean columns = direction == 1;
        int length = columns ? width : height;
        int bands = Math.max(1, Math.min(6, mode)) * 4;
        int maxShift = Math.round(strength * 0.1f * (columns ? height : width));
        int[] out = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int band = (columns ? x : y) * bands / length;
                if (random(band, 1) >= level) {
                    continue;
                }
                int shift = Math.round((random(band, 2) * 2.0f - 1.0f) * maxShift);
                int sx = columns ? x : x - shift;
                int sy = columns ? y - shift : y;
                sx = Math.max(0, Math.min(width - 1, sx));
                sy = Math.max(0, Math.min(height - 1, sy));
                int split = Math.abs(shift) / 2;
                out[y * width + x] = RgbShiftFilter.split(pixels, width, height, sx, sy,
                        columns ? 0 : split, columns ? split : 0, colorMode);
            }
        }
        return out;
    }

    /**
     * A fixed pseudo-random number in 0..1 for the band and seed.
     */
    private static float random(int band, int seed) {
        int h = band * 374761393 + seed * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xffff) / 65535.0f;
    }
}
