/*
 * Decodes images from app resources, content or file URIs, bundled assets and file paths into
 * bitmaps shrunk toward a target edge length, and shows images in an ImageView from local sources
 * before falling back to Glide for a URL. Each public loader goes through a private decode helper
 * that first reads only the bounds, picks a power-of-two sample size, then decodes. Callers wrap
 * that helper in a ladder that retries at half and then quarter size after an OutOfMemoryError.
 * URI and asset bitmaps can be kept in one process-wide LRU cache keyed by Uri, held by the lazily
 * created singleton. Lookups by key try a drawable resource, then a file, then a .webp and then a
 * .png under the material asset folder, in that order.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.util.BitmapUtils;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.PlaceholderDrawable;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built loader to
     * other threads.
     */
    private static volatile ImageLoader instance;
    /**
     * Edge length in pixels that scaledSize divides by level; nothing in this class changes it.
     */
    private int baseSize = 1080;
    private LruCache<Uri, Bitmap> cache;

    private ImageLoader() {
        // Both sides are counted in kilobytes: the budget is an eighth of the heap limit, so a 256
        // MB limit gives 262144 KB and a 32768 KB cache, and sizeOf reports each bitmap's byte
        // count in KB so the units match.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        cache = new LruCache<Uri, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Uri key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The loop halves the width and then the height, and doubles the sample only when both halves
     * still exceed baseSize, so it stops as soon as either side would fit. For 4000x3000 at 1080,
     * 2000 and 1500 both exceed it and the sample becomes 2; the next width, 1000, fits, so the
     * image decodes at 2000x1500. A baseSize of zero or less keeps the sample at 1.
     */
    private Bitmap decodeResourceSampled(Resources res, int id, int baseSize) {
        if (res == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated; only outWidth and outHeight are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);

        int w = options.outWidth;
        int h = options.outHeight;
        // Zero or negative bounds mean the resource could not be read as an image.
        if (w <= 0 || h <= 0) return null;
        int sample = 1;
        if (baseSize > 0) {
            while (true) {
                w /= 2;
                if (w <= baseSize) {
                    break;
                }
                h /= 2;
                if (h <= baseSize) {
                    break;
                }
                sample *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(res, id, options);
    }

    private Bitmap decodeUriSampled(Uri uri, int baseSize) {
        // try-with-resources closes the descriptor after decoding. Any exception, such as a
        // missing or unreadable URI, yields null, while an OutOfMemoryError is an Error and
        // reaches the caller's retry ladder.
        try (ParcelFileDescriptor pfd = StoryApp.getInstance().getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fd = pfd.getFileDescriptor();
            return decodeFileDescriptorSampled(uri, fd, baseSize);
        } catch (Exception ignore) {

        }
        return null;
    }

    private Bitmap decodeFileDescriptorSampled(Uri uri, FileDescriptor fd, int baseSize) {
        // The same descriptor is read twice, once for the bounds and once for the pixels.
        if (fd == null || !fd.valid()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Rect rect = new Rect();
        BitmapFactory.decodeFileDescriptor(fd, rect, options);

        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }

        int sample = 1;
        if (baseSize > 0) {
            // Same stop rule as decodeResourceSampled: stop as soon as either halved side fits.
            while (true) {
                w /= 2;
                if (w <= baseSize) {
                    break;
                }
                h /= 2;
                if (h <= baseSize) {
                    break;
                }
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFileDescriptor(fd, rect, options);
        // Apply the EXIF orientation, if any
        int rot = ViewUtils.getExifRotation(uri, fd);
        // Once the rotated copy exists, the decoded bitmap is recycled and only the rotated one is
        // returned.
        if (rot != 0) {
            Bitmap rotate = BitmapUtils.rotate(bmp, rot);
            BitmapUtils.recycleQuietly(bmp);
            return rotate;
        } else {
            return bmp;
        }
    }

    private Bitmap decodeStreamSampled(InputStream stream, int baseSize) {
        if (stream == null) {
            return null;
        }
        try {
            // Rewinds to the start so that a retry from the caller's OutOfMemoryError ladder,
            // which passes the same stream, reads from the beginning; a failed reset is only
            // printed.
            stream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Rect rect = new Rect();
        BitmapFactory.decodeStream(stream, rect, options);

        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }

        int sample = 1;
        if (baseSize > 0) {
            // Unlike the resource and descriptor helpers, this loop keeps halving until both
            // halves fit. For 1000x5000 at 1080, halves of 500 and 2500 continue (sample 2), 250
            // and 1250 continue (sample 4), and 125 and 625 stop, so the sample is 4.
            while (true) {
                int half = w / 2;
                int halfY = h / 2;
                if (half <= baseSize && halfY <= baseSize) {
                    break;
                }
                w = half;
                h = halfY;
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Rewinds again because the bounds pass consumed the stream.
        try {
            stream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(stream, rect, options);
    }

    private Bitmap decodePathSampled(String path, int baseSize) {
        if (ParseUtils.isBlank(path)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }

        int sample = 1;
        if (baseSize > 0) {
            // This loop stops when either half fits, the opposite of decodeStreamSampled. For
            // 1000x5000 at 1080 the first width half, 500, fits, so the file decodes at full size
            // with sample 1.
            while (true) {
                int half = w / 2;
                int halfY = h / 2;
                if (half <= baseSize || halfY <= baseSize) {
                    break;
                }
                w = half;
                h = halfY;
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        // Apply the EXIF orientation, if any
        int rot = ViewUtils.getExifRotation(path);
        if (rot != 0) {
            Bitmap rotate = BitmapUtils.rotate(bmp, rot);
            BitmapUtils.recycleQuietly(bmp);
            return rotate;
        } else {
            return bmp;
        }
    }

    /**
     * Passes a synchronous result to Glide's listener with null for the model, target and data
     * source and true for first resource, so the listener must accept those nulls.
     */
    private static void deliverBitmap(Bitmap bitmap, RequestListener<Bitmap> callback) {
        if (callback != null) {
            if (bitmap != null) {
                callback.onResourceReady(bitmap, null, null, null, true);
            } else {
                callback.onLoadFailed(null, null, null, true);
            }
        }
    }

    /**
     * Stops at the first local source that exists and returns true after setting it on the view;
     * false means none of the four exists.
     */
    private boolean setImageFromLocal(Context context, String key, File file, ImageView imageView) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no drawable has this name.
        int resId = resources.getIdentifier(key, "drawable", context.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
            return true;
        }

        if (file.exists()) {
            imageView.setImageURI(Uri.fromFile(file));
            return true;
        }

        if (AssetListCache.getInstance().containsAsset("material", key + ".webp")) {
            // loadAsset caches the bitmap, so later calls for the same key reuse it.
            imageView.setImageBitmap(loadAsset(context, "material" + File.separator + key + ".webp"));
            return true;
        }

        if (AssetListCache.getInstance().containsAsset("material", key + ".png")) {
            imageView.setImageBitmap(loadAsset(context, "material" + File.separator + key + ".png"));
            return true;
        }

        return false;
    }

    /**
     * The unsynchronized check skips the lock once the loader exists, and the second check inside
     * the lock stops two threads that both saw null from building two loaders.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a level to a target edge: with the default baseSize, levels above 9 give 360, 5 to 9
     * give 540, and anything lower gives 1080.
     */
    public int scaledSize(int level) {
        if (level > 9) {
            return baseSize / 3;
        } else if (level > 4) {
            return baseSize / 2;
        }
        return baseSize;
    }

    /**
     * Takes the larger display dimension, so the target does not depend on orientation; a null
     * context falls back to the application instance.
     */
    public int getScreenSize(Context context) {
        if (context == null) {
            context = StoryApp.getInstance();
        }
        return Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    public Bitmap loadResource(Context context, int id) {
        return loadResourceSized(context, id, getScreenSize(context));
    }

    public Bitmap loadResourceSized(Context context, int id, int size) {
        if (context == null || context.getResources() == null) {
            return null;
        }

        Bitmap bmp = null;
        Resources resources = context.getResources();
        try {
            bmp = decodeResourceSampled(resources, id, size);
        } catch (OutOfMemoryError e) {
            AnalyticsTracker.getInstance().logEvent("oom_decode_1_" + size);
            try {
                bmp = decodeResourceSampled(resources, id, size / 2);
            } catch (OutOfMemoryError e1) {
                AnalyticsTracker.getInstance().logEvent("oom_decode_2_" + size);
                bmp = decodeResourceSampled(resources, id, size / 4);
            }
        } catch (Exception ignore) {

        }
        return bmp;
    }

    public Bitmap loadUri(Context context, Uri uri, boolean cache) {
        return loadUriSized(uri, getScreenSize(context), cache);
    }

    public Bitmap loadAsset(Context context, String assetName) {
        return loadAssetSized(context, assetName, getScreenSize(context), true);
    }

    public Bitmap loadAssetSized(Context context, String assetName, int size, boolean putCache) {
        Uri uri = Uri.parse("assets://" + assetName);
        if (putCache) {
            // A cached bitmap is reused only while it is not recycled; a recycled one falls
            // through, is decoded again and replaces the entry.
            Bitmap cached = ImageLoader.getInstance().getCached(uri);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }

        if (context == null || ParseUtils.isBlank(assetName)) {
            return null;
        }

        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            return null;
        }
        Bitmap bmp = null;
        try {
            bmp = decodeStreamSampled(inputStream, size);
        } catch (OutOfMemoryError e) {
            AnalyticsTracker.getInstance().logEvent("oom_decode_1_" + size);
            try {
                bmp = decodeStreamSampled(inputStream, size / 2);
            } catch (OutOfMemoryError e1) {
                AnalyticsTracker.getInstance().logEvent("oom_decode_2_" + size);
                bmp = decodeStreamSampled(inputStream, size / 4);
            }
        } catch (Exception ignore) {

        } finally {
            // Closes the stream on every path, including a propagated OutOfMemoryError.
            FileUtils.closeQuietly(inputStream);
        }
        if (bmp != null && !bmp.isRecycled() && putCache) {
            ImageLoader.getInstance().putCache(uri, bmp);
        }
        return bmp;
    }

    public Bitmap loadDrawable(Context context, String key, File file) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(key, "drawable", context.getPackageName());
        if (resId != 0) {
            // A resource that is not a BitmapDrawable returns null, and because of the else branch
            // the file and asset sources are not tried in that case.
            Drawable drawable = context.getDrawable(resId);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        } else {
            if (file.exists()) {
                // Cached by URI, unlike the file branch of loadBitmapAsync, which passes false.
                return loadUri(context, Uri.fromFile(file), true);
            }

            if (AssetListCache.getInstance().containsAsset("material", key + ".webp")) {
                return loadAsset(context, "material" + File.separator + key + ".webp");
            }

            if (AssetListCache.getInstance().containsAsset("material", key + ".png")) {
                return loadAsset(context, "material" + File.separator + key + ".png");
            }
        }
        return null;
    }

    public Bitmap getCached(Uri uri) {
        if (uri != null) {
            return cache.get(uri);
        }
        return null;
    }

    public Bitmap loadUriSized(Uri uri, int size, boolean putCache) {
        // getCached returns null for a null URI, so a null uri passes this check and returns null
        // below.
        if (putCache) {
            Bitmap cached = ImageLoader.getInstance().getCached(uri);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }

        if (uri == null) {
            return null;
        }

        String path = uri.toString();
        if (path.startsWith("file:///android_asset/")) {
            String assetName = path.replace("file:///android_asset/", "");
            return loadAssetSized(StoryApp.getInstance(), assetName, size, true);
        }

        if (path.startsWith("assets://")) {
            String assetName = path.replace("assets://", "");
            return loadAssetSized(StoryApp.getInstance(), assetName, size, true);
        }
        Bitmap bmp = null;
        try {
            bmp = decodeUriSampled(uri, size);
        } catch (OutOfMemoryError e) {
            AnalyticsTracker.getInstance().logEvent("oom_decode_1_" + size);
            try {
                bmp = decodeUriSampled(uri, size / 2);
            } catch (OutOfMemoryError e1) {
                AnalyticsTracker.getInstance().logEvent("oom_decode_2_" + size);
                bmp = decodeUriSampled(uri, size / 4);
            }
        } catch (Exception ignore) {

        }
        if (bmp != null && !bmp.isRecycled() && putCache) {
            ImageLoader.getInstance().putCache(uri, bmp);
        }
        return bmp;

    }

    /**
     * Not cached, unlike the URI and asset loaders; a blank path gives null.
     */
    public Bitmap loadFilePath(String path, int size, boolean putCache) {
        Bitmap bmp = null;
        try {
            bmp = decodePathSampled(path, size);
        } catch (OutOfMemoryError e) {
            AnalyticsTracker.getInstance().logEvent("oom_decode_1_" + size);
            try {
                bmp = decodePathSampled(path, size / 2);
            } catch (OutOfMemoryError e1) {
                AnalyticsTracker.getInstance().logEvent("oom_decode_2_" + size);
                bmp = decodePathSampled(path, size / 4);
            }
        } catch (Exception ignore) {

        }
        return bmp;
    }

    public void warmUp() {

    }

    /**
     * Local sources are decoded synchronously on the calling thread and handed straight to the
     * callback; only the URL case runs through Glide. An OutOfMemoryError in a local decode shows
     * a toast and delivers a failure.
     */
    public void loadBitmapAsync(Context context, String key, File file, String url, RequestListener<Bitmap> callback) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(key, "drawable", context.getPackageName());
        if (resId != 0) {
            Bitmap bitmap = null;
            try {
                bitmap = loadResource(context, resId);
            } catch (OutOfMemoryError e) {
                ViewUtils.showToast(context, R.string.iw);
            }
            deliverBitmap(bitmap, callback);
        } else if (file.exists()) {
            Bitmap bitmap = null;
            try {
                // Passes false, so file bitmaps loaded this way are not cached.
                bitmap = loadUri(context, Uri.fromFile(file), false);
            } catch (OutOfMemoryError e) {
                ViewUtils.showToast(context, R.string.iw);
            }
            deliverBitmap(bitmap, callback);
        } else if (AssetListCache.getInstance().containsAsset("material", key + ".webp")) {
            Bitmap bitmap = null;
            try {
                bitmap = loadAsset(context, "material" + File.separator + key + ".webp");
            } catch (OutOfMemoryError e) {
                ViewUtils.showToast(context, R.string.iw);
            }
            deliverBitmap(bitmap, callback);
        } else if (AssetListCache.getInstance().containsAsset("material", key + ".png")) {
            Bitmap bitmap = null;
            try {
                bitmap = loadAsset(context, "material" + File.separator + key + ".png");
            } catch (OutOfMemoryError e) {
                ViewUtils.showToast(context, R.string.iw);
            }
            deliverBitmap(bitmap, callback);
        } else {
            // Uses the application context, so the request is not tied to an activity's lifecycle;
            // disk caching is off, and the callback receives the result or the failure.
            RequestManager requestManager = Glide.with(StoryApp.getInstance());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            RequestBuilder<Bitmap> requestBuilder = requestManager.asBitmap().apply(requestOptions);
            requestBuilder.load(url);
            requestBuilder.listener(callback);
            requestBuilder.submit();
        }
    }

    public void showResourceOrUrl(Context context, String key, String url, ImageView imageView) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(key, "drawable", context.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            // Remote images are requested as a 56 dp square.
            int dimension = ViewUtils.dpToPx(56);

            RequestManager requestManager = Glide.with(StoryApp.getInstance());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(dimension, dimension);
            RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable().apply(requestOptions);
            requestBuilder.load(url);
            requestBuilder.into(imageView);
        }
    }

    public void putCache(Uri uri, Bitmap bitmap) {
        if (uri != null) {
            cache.put(uri, bitmap);
        }
    }

    public boolean displayImage(Context context, String key, File file, String url, ImageView imageView, RequestOptions options) {
        // Returns true only when a Glide request was started; a local hit or a blank URL returns
        // false.
        if (!setImageFromLocal(context, key, file, imageView) && !ParseUtils.isBlank(url)) {
            if (options == null) {
                // Default options turn off disk caching and leave the size to Glide.
                options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
            }

            RequestManager requestManager = Glide.with(StoryApp.getInstance());
            RequestBuilder<Drawable> requestBuilder = requestManager.asDrawable().apply(options);
            requestBuilder.load(url);
            requestBuilder.into(imageView);
            return true;
        }
        return false;
    }

    public int getBaseSize() {
        return baseSize;
    }

    /**
     * For example, level 6 decodes toward a 540-pixel edge.
     */
    public Bitmap loadUriScaled(Uri uri, int level, boolean putCache) {
        int size = scaledSize(level);
        return loadUriSized(uri, size, putCache);
    }

    /**
     * Uses the same return rule as displayImage; when no options are given, the request is a 64 dp
     * square.
     */
    public boolean displayThumbnail(Context context, String key, File file, String url, ImageView imageView, RequestOptions options) {
        if (!setImageFromLocal(context, key, file, imageView) && !ParseUtils.isBlank(url)) {
            if (options == null) {
                int dimension = ViewUtils.dpToPx(64);
                options = new RequestOptions();
                options.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(dimension, dimension);
            }
            RequestManager requestManager = Glide.with(StoryApp.getInstance());
            RequestBuilder requestBuilder = requestManager.asDrawable().apply(options);
            requestBuilder.load(url);
            // The placeholder and error drawables are set even when the caller supplied options.
            requestBuilder.placeholder(new PlaceholderDrawable(false));
            requestBuilder.error(new PlaceholderDrawable(true));
            requestBuilder.into(imageView);
            return true;
        }
        return false;
    }
}
