package com.landerel.storymaker.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;

import com.landerel.storymaker.filter.adjust.ColorAdjuster;

public class AngleUtils {

    private static final float[] RIGHT_ANGLES = {0f, 90f, -90f, 180f, -180f, 270f, -270f, 360f, -360f};

    /**
     * The angle that rotates the matrix back to upright, in degrees: a matrix rotated by 30
     * gives -30.
     */
    public static float getRotation(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
    }

    /**
     * The right angle within tolerance of angle, or -1 when there is none: 3 gives 0, 92 gives 90.
     */
    public static float snapAngle(float angle, float tolerance) {
        for (float right : RIGHT_ANGLES) {
            if (Math.abs(angle - right) < tolerance) {
                return right;
            }
        }
        return -1f;
    }

    /**
     * Brightness, contrast and saturation run 0..100 with 50 as no change.
     */
    public static ColorMatrixColorFilter createColorFilter(ColorAdjuster adjuster) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(adjuster.getSaturation() / 50f);
        float contrast = adjuster.getContrast() / 50f;
        float offset = 128f * (1f - contrast) + (adjuster.getBrightness() - 50f) * 2f;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }
}
