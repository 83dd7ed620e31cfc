package com.landerel.storymaker.gpuimage.filter;

/**
 * RGB-split glitch: one channel is shifted forward and another backward along the direction (0
 * horizontal, 1 vertical, 2 diagonal) by up to 5% of the image (offset 0..1). The colour mode
 * (1..6) picks the forward/backward pair: R/B, R/G, G/B, G/R, B/R, B/G.
 */
public class RgbShiftFilter extends GpuFilter {
    private static final int[][] PAIRS = {{0, 2}, {0, 1}, {1, 2}, {1, 0}, {2, 0}, {2, 1}};
    private int direction = 0;
    private int colorMode = 1;
    private float offset = 0.5f;

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        int shift = Math.round(offset * 0.05f * Math.max(width, height));
        int dx = direction == 1 ? 0 : shift;
        int dy = direction == 0 ? 0 : shift;
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = split(pixels, width, height, x, y, dx, dy, colorMode);
            }
        }
        return out;
    }

    /**
     * The pixel at (x, y) with the mode's forward channel taken from (x - dx, y - dy) and its
     * backward channel from (x + dx, y + dy).
     */
    static int split(int[] pixels, int width, int height, int x, int y, int dx, int dy, int colorMode) {
        int[] pair = PAIRS[Math.max(0, Math.min(PAIRS.length - 1, colorMode - 1))];
        int color = pixels[y * width + x];
        int forward = pixelAt(pixels, width, height, x - dx, y - dy);
        int backward = pixelAt(pixels, width, height, x + dx, y + dy);
        int forwardShift = 16 - 8 * pair[0];
        int backwardShift = 16 - 8 * pair[1];
        color = (color & ~(0xff << forwardShift)) | (forward & (0xff << forwardShift));
        return (color & ~(0xff << backwardShift)) | (backward & (0xff << backwardShift));
    }
}
