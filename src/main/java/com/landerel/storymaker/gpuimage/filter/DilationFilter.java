/*
 * Dilates RGB as two one-dimensional max passes, rows then columns, which together cover a square
 * of side 2 * radius + 1; each pass writes a new array.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * RGB dilation: each channel takes its largest value within the radius (1..4).
 */
public class DilationFilter extends GpuFilter {
    /**
     * Half-width of the window, not range-checked here; 1 gives a 3x3 square after both passes.
     */
    private final int radius;

    public DilationFilter() {
        this(1);
    }

    public DilationFilter(int radius) {
        this.radius = radius;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        return maxPass(maxPass(pixels, width, height, 1, 0), width, height, 0, 1);
    }

    private int[] maxPass(int[] pixels, int width, int height, int dx, int dy) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int center = pixels[y * width + x];
                // Maxima start at 0, which every channel value reaches, so the window's true
                // maximum wins.
                int r = 0;
                int g = 0;
                int b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // dx and dy pick the axis; samples past the edge repeat the border pixel.
                    int p = pixelAt(pixels, width, height, x + k * dx, y + k * dy);
                    r = Math.max(r, (p >> 16) & 0xff);
                    g = Math.max(g, (p >> 8) & 0xff);
                    b = Math.max(b, p & 0xff);
                }
                // Alpha is kept from the centre pixel, not dilated.
                out[y * width + x] = (center & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return out;
    }
}
