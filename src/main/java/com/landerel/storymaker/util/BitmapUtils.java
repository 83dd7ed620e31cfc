/*
 * Static helpers for working with Bitmaps: centre-crop to an aspect ratio, rotate, fit-inside
 * scaling onto a fixed canvas, bounds-only validity checks on content URIs, and recycling that
 * ignores errors. Each transform creates a new ARGB_8888 or matrix-transformed bitmap. Only
 * scaleBitmap, and only when asked, recycles its input.
 */
package com.landerel.storymaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.landerel.storymaker.StoryApp;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.Collection;

public class BitmapUtils {

    /**
     * 根据目标比例裁剪Bitmap
     *
     * @return 当传入的比例是0时，复制传入的bitmap
     */
    public static Bitmap cropToAspect(int ratioWidth, int ratioHeight, Bitmap bitmap) {
        if (ratioWidth == 0 || ratioHeight == 0) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Example for the crop: with a 16:9 target on a 1000x1000 bitmap, ratio is 1.78 and
            // bitmapRatio is 1, so the first branch gives clipHeight 562 and copies rows 219 to
            // 781.
            float ratio = (float) ratioWidth / ratioHeight;
            float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // When the ratios are equal, the original bitmap object is returned, not a copy, so
            // callers must not recycle it as if it were new.
            if (Float.compare(ratio, bitmapRatio) != 0) {
                Bitmap clipBitmap;
                if (ratio > bitmapRatio) {
                    //取目标的高
                    int clipHeight = (int) ((float) bitmapWidth / ratio);
                    clipBitmap = Bitmap.createBitmap(bitmapWidth, clipHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(clipBitmap);
                    canvas.drawBitmap(
                            bitmap, new Rect(0, (bitmap.getHeight() - clipHeight) / 2, bitmap.getWidth(), (bitmap.getHeight() - clipHeight) / 2 + clipHeight),
                            new Rect(0, 0, bitmapWidth, clipHeight), null);

                } else {
                    //取目标的宽
                    int clipWidth = (int) ((float) bitmapHeight * ratio);
                    clipBitmap = Bitmap.createBitmap(clipWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(clipBitmap);
                    canvas.drawBitmap(
                            bitmap, new Rect((bitmap.getWidth() - clipWidth) / 2, 0, (bitmap.getWidth() - clipWidth) / 2 + clipWidth, bitmap.getHeight()),
                            new Rect(0, 0, clipWidth, bitmapHeight), null);
                }
                bitmap = clipBitmap;
            }

            return bitmap;
        }
    }

    /**
     * Rotates about the origin with filtering on; createBitmap fits the rotated bounds, so a
     * 90-degree turn swaps width and height.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotateBitmap;
    }

    /**
     * Scales the bitmap to fit inside dstWidth x dstHeight while keeping its aspect ratio, and
     * centres it on a canvas of exactly that size, leaving the unused area transparent.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean recycle) {
        int targetWidth, targetHeight;
        // The side with the larger shrink factor decides the scale. Example: 400x200 into 100x100
        // gives factors 4 and 2, so the target is 100x50.
        if (bitmap.getWidth() / (float) dstWidth >= bitmap.getHeight() / (float) dstHeight) {
            targetWidth = dstWidth;
            targetHeight = (int) (dstWidth / (float) bitmap.getWidth() * bitmap.getHeight());
        } else {
            targetHeight = dstHeight;
            targetWidth = (int) (dstHeight / (float) bitmap.getHeight() * bitmap.getWidth());
        }

        Bitmap newBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        final float ratioX = targetWidth / (float) bitmap.getWidth();
        final float ratioY = targetHeight / (float) bitmap.getHeight();
        final float scaledX = dstWidth / 2.0f;
        final float scaledY = dstHeight / 2.0f;
        Matrix transform = new Matrix();
        // Scaling about the canvas centre, after drawing the bitmap centred, lands it centred. In
        // the example the bitmap is drawn at (-150, -50) and scaled by 0.25 about (50, 50), so it
        // spans x 0 to 100 and y 25 to 75.
        transform.setScale(ratioX, ratioY, scaledX, scaledY);

        Canvas targetCanvas = new Canvas(newBitmap);
        targetCanvas.setMatrix(transform);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        targetCanvas.drawBitmap(bitmap, scaledX - (bitmap.getWidth() / 2), scaledY - (bitmap.getHeight() / 2), paint);
        // newBitmap is always freshly created, so the recycle flag alone decides whether the input
        // is freed.
        if (recycle && newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Decodes only the image bounds, without pixel memory. It returns true when both dimensions
     * are positive and false for a null URI, any exception, or a non-image, optionally showing a
     * toast in those two failure cases.
     */
    public static boolean isValidImage(Context context, Uri uri,  boolean showErrorToast) {
        if(uri == null) {
            return false;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The file is opened through the application's content resolver; the context argument
            // is used only for the toast.
            parcelFileDescriptor = StoryApp.getInstance().getContentResolver().openFileDescriptor(uri, "r");
            Rect rect = new Rect();
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), rect, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                return true;
            }else {
                if(showErrorToast) {
                    ViewUtils.showToast(context, R.string.g_);
                }
                return false;
            }

        } catch (Exception e) {
            if(showErrorToast) {
                ViewUtils.showToast(context, R.string.g_);
            }
            return false;
        } finally {
            // Runs on every path, including when opening failed and the descriptor is still null.
            FileUtils.closeQuietly(parcelFileDescriptor);
        }
    }

    /**
     * Skips null or already recycled bitmaps, and swallows any exception from recycle.
     */
    public static void recycleQuietly(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }

    }

    /**
     * recycle all bitmaps quietly
     */
    public static void recycleAll(Collection<Bitmap> bitmaps) {
        // A null or empty collection is a no-op, and each element goes through recycleQuietly, so
        // null entries are skipped.
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                recycleQuietly(bitmap);
            }
        }

    }

    /**
     * recycle all bitmaps quietly
     */
    public static void recycleAll(Bitmap... bitmaps) {
        if (bitmaps != null && bitmaps.length > 0) {
            for (Bitmap bitmap : bitmaps) {
                recycleQuietly(bitmap);
            }
        }

    }
}
