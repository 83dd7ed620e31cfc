/*
 * Turns a rendered story canvas into a PNG image and registers it with the device media store, by
 * one of two routes. exportStoryToDirectory captures the canvas, writes the file itself under
 * Pictures/iStory with saveBitmapToFile, then adds a media row pointing at that path through
 * insertImageIntoGallery. exportStoryToGallery captures the canvas the same way, but
 * savePictureToMediaStore creates the row first and streams the PNG into it. Both export methods
 * fill a MediaItem with the bitmap size, the project identifier and the resulting uri, and they
 * report failures as text appended to the item's builder instead of throwing.
 */
package com.landerel.storymaker.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.entry.MediaItem;
import com.landerel.storymaker.fragment.StoryCanvas;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.view.frame.FrameView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PictureSaver {

    public static Bitmap blurBitmap(Bitmap bitmap, float progress) {
        dauroi.photoeditor.blur.b_2 blur = new dauroi.photoeditor.blur.b_2(bitmap);
        return blur.a((int) progress * 3);
    }

    /**
     * Writes the bitmap as a PNG into folder and returns the gallery uri from
     * insertImageIntoGallery. If an IOException occurs, it appends the message to errorInfo and
     * returns null. The stream is closed in every case.
     */
    public static Uri saveBitmapToFile(Bitmap expProject, File folder, StringBuilder errorInfo) {


        Bitmap.CompressFormat format;
        // PNG is lossless, so Bitmap.compress ignores the quality value for this format.
        int quality = 100;

        format = Bitmap.CompressFormat.PNG;


        // The millisecond timestamp gives each save a new name, so an earlier export is not
        // overwritten.
        String fileName = "story_maker_" + System.currentTimeMillis() + ".png";

        // The folder is created here as well, so this method works even when the caller has not
        // prepared it.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        OutputStream fOut = null;
        File file = new File(folder, fileName);

        try {
            fOut = new FileOutputStream(file);
            expProject.compress(format, quality, fOut);
            // The bitmap is fully written before the media row is inserted, so the row never
            // points at a missing file.
            return insertImageIntoGallery(file.getAbsolutePath(), StoryApp.getInstance());
        } catch (IOException e) {
            e.printStackTrace();
            errorInfo.append("saveAsFile ").append(e.getMessage());
            return null;
        } finally {
            FileUtils.closeQuietly(fOut);
        }

    }


    /***
     * 将图片存入android图片库
     * */
    public static Uri insertImageIntoGallery(String imagePath, Context context) {
        try {
            // Adds a row whose DATA column points at a file that already exists, instead of
            // copying the bytes. The resolver may return null, and that null is passed back
            // unchanged.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN,
                    System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.DATA, imagePath);
            Uri insertedUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return insertedUri;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the caller still gets a usable reference: a plain file uri built
            // from the same path.
            return Uri.fromFile(new File(imagePath));
        }
    }


    /**
     * Scoped-storage route: the resolver creates the entry first and the bitmap is then written
     * into the stream it opens. The uri is returned even when writing threw, so the appended log
     * text is the only sign that the write failed.
     */
    @TargetApi(29)
    public static Uri savePictureToMediaStore(String fileName, Bitmap bmp,
                                              StringBuilder log) {

        ContentResolver resolver = StoryApp.getInstance().getContentResolver();
        OutputStream outputStream = null;
        Uri url = null;
        try {
            ContentValues values;
            values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            String local = Environment.DIRECTORY_PICTURES + File.separator
                    + "iStory";
            // RELATIVE_PATH places the entry under Pictures/iStory without this code building a
            // filesystem path.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, local);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/PNG");
            url = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null insert means no entry was created, so nothing is written and null is
            // returned.
            if (url == null) {
                return url;
            }
            outputStream = resolver.openOutputStream(url);
            if (outputStream != null) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
        } catch (Exception e) {
            log.append("savePicture ").append(e.getMessage());
        } finally {
            FileUtils.closeQuietly(outputStream);
        }
        return url;
    }


    /***
     * 将创建的图片(故事)存到 Pictures/iStory 文件夹
     * @return 包含图片尺寸和保存路径的 MediaItem，图片已被添加到gallery
     */
    public static MediaItem exportStoryToDirectory(Context context, StoryCanvas project) {
        MediaItem item = new MediaItem();
        int expSize = ImageLoader.getInstance().getBaseSize();
        Bitmap processedBitmap;
        // If rendering at the base size runs out of memory, the code calls warmUp, logs an event
        // tagged with the size (for example "oom_save_1080" for 1080), and tries once more. An
        // error on that second try is not caught here.
        try {

            processedBitmap = project.captureBitmap(expSize);
        } catch (OutOfMemoryError e) {
            ImageLoader.getInstance().warmUp();
            AnalyticsTracker.getInstance().logEvent("oom_save_" + expSize);
            processedBitmap = project.captureBitmap(expSize);
        }

        // Pictures on primary external storage. The iStory subfolder is appended below and created
        // by saveBitmapToFile.
        final String folderPath = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_PICTURES;
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Width and height are set only for a usable bitmap, so a null or recycled capture leaves
        // the item's size fields unset.
        if (processedBitmap != null && !processedBitmap.isRecycled()) {
            item.setWidth(processedBitmap.getWidth());
            item.setHeight(processedBitmap.getHeight());
        }
        item.setLabel(project.getIdentify());
        folder = new File(folder, "iStory");
        // Save errors go into the item's own builder, so the caller finds them on the returned
        // MediaItem.
        Uri uri = saveBitmapToFile(processedBitmap, folder, item.getBuilder());
        item.setUri(uri);
        return item;
    }



    /***
     * 将创建的图片(故事)存入系统图库
     * @return 包含图片尺寸和保存路径的 MediaItem
     */
    public static MediaItem exportStoryToGallery(StoryCanvas project) {
        MediaItem item = new MediaItem();
        int expSize = ImageLoader.getInstance().getBaseSize();
        Bitmap processedBitmap;
        try {

            processedBitmap = project.captureBitmap(expSize);
        } catch (OutOfMemoryError e) {
            ImageLoader.getInstance().warmUp();
            AnalyticsTracker.getInstance().logEvent("oom_save_" + expSize);
            processedBitmap = project.captureBitmap(expSize);
        }

        if (processedBitmap != null && !processedBitmap.isRecycled()) {
            item.setWidth(processedBitmap.getWidth());
            item.setHeight(processedBitmap.getHeight());
        }
        item.setLabel(project.getIdentify());


        // No extension is added; the MIME type passed with the entry identifies the format.
        String fileName = "story_maker_" + System.currentTimeMillis();
        item.setUri(savePictureToMediaStore(fileName, processedBitmap,
                item.getBuilder()));

        return item;
    }


    /**
     * Null-safe wrapper that sets content flag 2, while deactivateFrame sets 1.
     */
    public static void activateFrame(FrameView frameView) {
        if (frameView != null) {
            frameView.setContentFlag(2);
        }
    }

    public static void deactivateFrame(FrameView frame) {
        if (frame != null) {
            frame.setContentFlag(1);
        }
    }


}
