package com.landerel.storymaker.util;

import android.graphics.Matrix;

import com.landerel.storymaker.resource.ImageLoader;

/**
 * Matrices that place a bitmap of imgW x imgH into an area centred in a view.
 */
public class MatrixUtil {

    /**
     * Scale from the shown canvas to the export size, as captureBitmap scales: the shorter side
     * becomes the loader's base size.
     */
    public static float computeScale(int w, int h) {
        float base = ImageLoader.getInstance().getBaseSize();
        return Math.max(base / w, base / h);
    }

    public static float fillScale(float w, float h, float imgW, float imgH) {
        return Math.max(w / imgW, h / imgH);
    }

    public static Matrix fitMatrix(float viewW, float viewH, float areaW, float areaH, int bmpW, int bmpH) {
        return centreMatrix(viewW, viewH, Math.min(areaW / bmpW, areaH / bmpH), bmpW, bmpH);
    }

    public static Matrix fillMatrix(float viewW, float viewH, float areaW, float areaH, int bmpW, int bmpH) {
        return centreMatrix(viewW, viewH, fillScale(areaW, areaH, bmpW, bmpH), bmpW, bmpH);
    }

    public static Matrix createFitMatrix(float viewW, float viewH, float imgW, float imgH) {
        return centreMatrix(viewW, viewH, Math.min(viewW / imgW, viewH / imgH), imgW, imgH);
    }

    private static Matrix centreMatrix(float viewW, float viewH, float scale, float imgW, float imgH) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewW - imgW * scale) / 2f, (viewH - imgH * scale) / 2f);
        return matrix;
    }
}
