package com.landerel.storymaker.gpuimage.filter;

import android.graphics.Bitmap;

import com.landerel.storymaker.gpuimage.util.GlHelper;

import java.nio.FloatBuffer;

/**
 * Base filter with the renderer's init / onDraw / destroy shape. There is no GPU here, so onDraw
 * takes the texture's bitmap, computes the effect on its pixels and draws the result as the frame.
 * The plain filter passes the image through unchanged. Subclasses override mapColor (one colour at
 * a time, channels 0..1) or process (the whole ARGB pixel array).
 */
public class GpuFilter {
    private static final float[] W = {0.2125f, 0.7154f, 0.0721f};
    /**
     * Weights of the centre and of the samples 1..4 steps away, for nine-sample blurs.
     */
    protected static final float[] BLUR_WEIGHTS = {0.18f, 0.15f, 0.12f, 0.09f, 0.05f};

    private boolean isInitialized;
    /**
     * Share of the effect kept in the output: 1 draws the filtered image, 0 the source.
     */
    private float effectScale = 1.0f;

    public void init() {
        isInitialized = true;
    }

    public void destroy() {
        isInitialized = false;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * No GL program is built: the effect is computed on the CPU.
     */
    public int getProgram() {
        return 0;
    }

    /**
     * The effect is computed at the texture's own size, so the output size is not needed.
     */
    public void onOutputSizeChanged(int width, int height) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized) {
            return;
        }
        Bitmap source = GlHelper.getTexture(textureId);
        if (source == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.setPixels(apply(pixels, width, height), 0, width, 0, 0, width, height);
        GlHelper.drawFrame(frame);
    }

    /**
     * The slider value of the filters that implement FloatCallback: how much of the effect is
     * kept.
     */
    public void onValue(float value) {
        effectScale = value;
    }

    /**
     * Returns the filtered pixels, mixed back toward the source by the effect scale. The source
     * array is left as it is.
     */
    int[] apply(int[] pixels, int width, int height) {
        int[] out = process(pixels.clone(), width, height);
        if (effectScale < 1.0f) {
            float[] a = new float[4];
            float[] b = new float[4];
            for (int i = 0; i < out.length; i++) {
                unpack(pixels[i], a);
                unpack(out[i], b);
                for (int c = 0; c < 4; c++) {
                    b[c] = mix(a[c], b[c], Math.max(0.0f, effectScale));
                }
                out[i] = pack(b);
            }
        }
        return out;
    }

    /**
     * Filters the pixels (ARGB, row by row) and returns the result; the array may be changed in
     * place. The default maps each colour with mapColor.
     */
    protected int[] process(int[] pixels, int width, int height) {
        float[] rgba = new float[4];
        for (int i = 0; i < pixels.length; i++) {
            unpack(pixels[i], rgba);
            mapColor(rgba);
            pixels[i] = pack(rgba);
        }
        return pixels;
    }

    /**
     * Maps one colour {r, g, b, a} in place; the plain filter keeps it.
     */
    protected void mapColor(float[] rgba) {
    }

    protected static void unpack(int color, float[] rgba) {
        rgba[0] = ((color >> 16) & 0xff) / 255.0f;
        rgba[1] = ((color >> 8) & 0xff) / 255.0f;
        rgba[2] = (color & 0xff) / 255.0f;
        rgba[3] = (color >>> 24) / 255.0f;
    }

    protected static int pack(float[] rgba) {
        return (channel(rgba[3]) << 24) | (channel(rgba[0]) << 16) | (channel(rgba[1]) << 8) | channel(rgba[2]);
    }

    private static int channel(float value) {
        return Math.round(clamp(value) * 255.0f);
    }

    private static float clamp(float value) {
        return value < 0.0f ? 0.0f : (value > 1.0f ? 1.0f : value);
    }

    protected static float mix(float from, float to, float amount) {
        return from + (to - from) * amount;
    }

    /**
     * Overlay blend of one channel: multiplies where the base is dark, screens where it is light.
     */
    protected static float overlay(float base, float over) {
        return base < 0.5f ? 2.0f * base * over : 1.0f - 2.0f * (1.0f - base) * (1.0f - over);
    }

    protected static float screen(float base, float over) {
        return 1.0f - (1.0f - base) * (1.0f - over);
    }

    /**
     * Multiplies the colour by a 4x4 matrix stored column by column: output j is column j times
     * the colour.
     */
    protected static void multiply(float[] rgba, float[] matrix) {
        float[] in = rgba.clone();
        for (int j = 0; j < 4; j++) {
            rgba[j] = in[0] * matrix[j * 4] + in[1] * matrix[j * 4 + 1] + in[2] * matrix[j * 4 + 2] + in[3] * matrix[j * 4 + 3];
        }
    }

    /**
     * The value (0..1) rounded to the nearest of the given number of steps.
     */
    protected static float quantize(float value, float levels) {
        return (float) Math.floor(value * levels + 0.5f) / levels;
    }

    protected static float smoothstep(float edge0, float edge1, float x) {
        float t = clamp((x - edge0) / (edge1 - edge0));
        return t * t * (3.0f - 2.0f * t);
    }

    protected static float luminance(float[] rgba) {
        return rgba[0] * W[0] + rgba[1] * W[1] + rgba[2] * W[2];
    }

    /**
     * The pixel at (x, y), with coordinates clamped to the image edge.
     */
    protected static int pixelAt(int[] pixels, int width, int height, int x, int y) {
        return pixels[index(width, height, x, y)];
    }

    private static int index(int width, int height, int x, int y) {
        x = x < 0 ? 0 : (x >= width ? width - 1 : x);
        y = y < 0 ? 0 : (y >= height ? height - 1 : y);
        return y * width + x;
    }

    /**
     * Luminance (0..1) of every pixel.
     */
    protected static float[] luminancePlane(int[] pixels) {
        float[] lum = new float[pixels.length];
        float[] rgba = new float[4];
        for (int i = 0; i < pixels.length; i++) {
            unpack(pixels[i], rgba);
            lum[i] = luminance(rgba);
        }
        return lum;
    }

    /**
     * Sobel gradient magnitude of the luminance plane at (x, y), sampling step pixels apart.
     */
    protected static float sobel(float[] lum, int width, int height, int x, int y, int step) {
        float tl = lumAt(lum, width, height, x - step, y - step);
        float t = lumAt(lum, width, height, x, y - step);
        float tr = lumAt(lum, width, height, x + step, y - step);
        float l = lumAt(lum, width, height, x - step, y);
        float r = lumAt(lum, width, height, x + step, y);
        float bl = lumAt(lum, width, height, x - step, y + step);
        float b = lumAt(lum, width, height, x, y + step);
        float br = lumAt(lum, width, height, x + step, y + step);
        float h = -tl - 2.0f * t - tr + bl + 2.0f * b + br;
        float v = -bl - 2.0f * l - tl + br + 2.0f * r + tr;
        return (float) Math.sqrt(h * h + v * v);
    }

    private static float lumAt(float[] lum, int width, int height, int x, int y) {
        return lum[index(width, height, x, y)];
    }

    /**
     * Box blur of the given radius, one horizontal then one vertical pass.
     */
    protected static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        return blurPass(blurPass(pixels, width, height, radius, 1, 0), width, height, radius, 0, 1);
    }

    private static int[] blurPass(int[] pixels, int width, int height, int radius, int dx, int dy) {
        int[] out = new int[pixels.length];
        float[] rgba = new float[4];
        float[] sum = new float[4];
        int count = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum[0] = sum[1] = sum[2] = sum[3] = 0.0f;
                for (int k = -radius; k <= radius; k++) {
                    unpack(pixelAt(pixels, width, height, x + k * dx, y + k * dy), rgba);
                    for (int c = 0; c < 4; c++) {
                        sum[c] += rgba[c];
                    }
                }
                for (int c = 0; c < 4; c++) {
                    sum[c] /= count;
                }
                out[y * width + x] = pack(sum);
            }
        }
        return out;
    }
}
