/*
 * Static helpers for screen metrics, unit conversion, image orientation and sizing, view layout
 * changes, toasts, status-bar styling and template impression analytics. Most view helpers return
 * early when given null. applyStatusBarDarkMode tries the status-bar options in order: two
 * reflection-based vendor hooks, then the standard light-status-bar flag. Its return code tells
 * the caller which one took effect. Impression tracking pairs a scroll listener and a one-shot
 * layout listener with trackVisibleTemplates, which logs each template identifier only once for
 * each list passed in.
 */
package com.landerel.storymaker.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SizeF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.adapter.BaseListAdapter;
import com.landerel.storymaker.analytics.AnalyticsTracker;
import com.landerel.storymaker.entry.TemplateEntry;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ViewUtils {

    public static int getStatusBarHeight(Context context) {
        // Falls back to 30dp when the platform dimension cannot be found. On a density-3 screen
        // that is 90 px.
        int result = dpToPx(30);

        // A resource id of 0 means the lookup failed, which is why only a positive id replaces the
        // fallback.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;

    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }


    /**
     * These overloads use the application context, so they can be called where no Activity or View
     * is at hand.
     */
    public static int getScreenHeight() {
        return getScreenHeight(StoryApp.getInstance());
    }


    public static int getScreenWidth() {
        return getScreenWidth(StoryApp.getInstance());
    }

    /**
     * Reads the EXIF orientation and maps it to clockwise degrees: 90, 180 or 270. Every other tag
     * value returns 0, including normal, flipped and transposed orientations, and so does any
     * exception. API 24 and later read from the file descriptor; older versions need a filesystem
     * path resolved from the uri.
     */
    public static int getExifRotation(Uri uri, FileDescriptor fd) {
        int exifRotation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exif = new ExifInterface(fd);
            } else {
                final String path = com.zhihu.matisse.f.c.c_2.a(StoryApp.getInstance(), uri);
                // Without a resolvable path there is no way to open EXIF data on older APIs, so
                // the undefined orientation is returned.
                if (path == null) {
                    return ExifInterface.ORIENTATION_UNDEFINED;
                }
                exif = new ExifInterface(path);
            }
            exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e1) {

        }
        return 0;
    }

    /**
     * Path-based variant with the same mapping. A missing or unreadable file is caught and yields
     * 0.
     */
    public static int getExifRotation(String filePath) {

        int exifRotation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif;

            exif = new ExifInterface(filePath);

            exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e1) {

        }
        return 0;
    }

    public static PointF getNormalizedCenter(RectF frame, SizeF canvasSize) {
        float x = (frame.right + frame.left / 2f) / canvasSize.getWidth();
        float y = (frame.bottom + frame.top / 2f) / canvasSize.getHeight();
        return new PointF(x, y);
    }

    /**
     * Shrinks the frame by edgeMargin on every side and expresses it as fractions of the canvas.
     * For example, frame (100,200,500,800) with margin 10 on a 1000x2000 canvas gives (0.11,
     * 0.105, 0.49, 0.395).
     */
    public static RectF getNormalizedInsetRect(RectF frame, SizeF canvasSize,
                                               float edgeMargin) {
        RectF rect = new RectF();
        float left = frame.left + edgeMargin;
        float top = frame.top + edgeMargin;
        float right = frame.right - edgeMargin;
        float bottom = frame.bottom - edgeMargin;

        rect.left = left / canvasSize.getWidth();
        rect.top = top / canvasSize.getHeight();
        rect.right = right / canvasSize.getWidth();
        rect.bottom = bottom / canvasSize.getHeight();
        return rect;
    }

    /**
     * Only ever shrinks the bitmap, keeping its aspect ratio. For example, 2000x1000 within
     * 1080x1080 gives scale min(0.54, 1.08) = 0.54 and a result of 1080x540. A bitmap that already
     * fits keeps its own size.
     */
    public static Size fitSizeWithin(Bitmap bmp, float maxWidth, float maxHeight) {
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        if (width > maxWidth || height > maxHeight) {
            float scale = Math.min(maxWidth / width, maxHeight / height);
            return new Size(Math.round(width * scale),
                    Math.round(height * scale));
        } else {
            return new Size((int) width, (int) height);
        }
    }

    /**
     * When rotation lies within epsilon of 0, 90, 180 or 270 degrees (by magnitude), returns the
     * small remaining offset from that angle, with the sign kept. For example, 92 with epsilon 5
     * gives 2, and -178 gives -178 + 180 = 2. A value near none of these angles returns -1.
     */
    public static float snapRotation(float rotation, float epsilon) {
        float angle = Math.abs(rotation);
        // A value already near zero is itself the offset, so it is returned unchanged.
        if (angle < epsilon) {
            return rotation;
        }
        if (Math.abs(angle - 90) < epsilon) {
            if (rotation > 0) {
                return rotation - 90;
            } else {
                return rotation + 90;
            }
        }
        if (Math.abs(angle - 180) < epsilon) {
            if (rotation > 0) {
                return rotation - 180;
            } else {
                return rotation + 180;
            }
        }
        if (Math.abs(angle - 270) < epsilon) {
            if (rotation > 0) {
                return rotation - 270;
            } else {
                return rotation + 270;
            }
        }
        return -1;
    }

    public static float dpToPxFloat(float dp) {
        // Uses the system resources, not a Context, so the result reflects the device display
        // density.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return displayMetrics.density * dp;
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Rounded to the nearest pixel. For example, 30dp at density 2.75 is 82.5, which rounds to
        // 83.
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }

    /**
     * Returns the bound holder for the position when one exists. Otherwise it takes a recycled
     * holder of the same view type out of the pool, or returns null if the pool has none. A holder
     * from the pool is not bound to this position's data.
     */
    public static RecyclerView.ViewHolder findOrRecycleViewHolder(RecyclerView view, int position) {
        RecyclerView.ViewHolder vh = view.findViewHolderForAdapterPosition(position);
        if (vh == null && view.getAdapter() != null) {
            RecyclerView.RecycledViewPool recycledViewPool = view.getRecycledViewPool();
            int viewType = view.getAdapter().getItemViewType(position);
            recycledViewPool.getRecycledViewCount(viewType);
            vh = recycledViewPool.getRecycledView(viewType);
        }
        return vh;
    }


    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        // The existing comments cover the flags. The fullscreen layout flags also let content draw
        // beneath the now-transparent bar, so layouts must pad for the status bar themselves.
        Window window = activity.getWindow();
        // 取消设置透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * A null context makes this a no-op. Exceptions from building or showing the toast are
     * swallowed, so a failed toast never reaches the caller.
     */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        try {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public static void showToastText(Context context, String content) {
        if (context == null) {
            return;
        }
        try {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    public static void showToastWithGravity(Context context, int resId, int gravity) {
        if (context == null) {
            return;
        }
        try {
            Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces any touch listener already on the view. The return value of onTouch is the
     * detector's verdict, so touches that are not part of a recognised gesture may not be
     * consumed.
     */
    public static void setSwipeDownListener(final Context context, final View view, final Runnable onSwipeDown) {
        if (context == null || view == null) return;
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 下滑距离大于 50 像素视为下滑手势
                float diffY = e2.getY() - e1.getY();
                // Only downward movement counts, because diffY is positive when the finger ends
                // lower. Horizontal speed and distance are ignored.
                if (diffY > 50.0f) {
                    if (onSwipeDown != null) {
                        onSwipeDown.run();
                    }
                    // The fling is consumed even when no callback was supplied.
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Detaches the view only when its parent is a ViewGroup. Any exception during removal is
     * swallowed.
     */
    public static void removeFromParent(View view) {
        try {
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Takes effect only when the view sits in a RelativeLayout, because other parameter types are
     * left untouched. Reassigning the params makes the view lay out again.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) layoutParams;
            rParams.bottomMargin = bottomMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) layoutParams;
            rParams.topMargin = topMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * A view with no layout params yet gets a new ViewGroup.LayoutParams, so parent-specific
     * settings such as margins are not present in that case.
     */
    public static void setLayoutSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
        view.requestLayout();

    }

    public static void runWhenLaidOut(final View view, final Runnable runnable) {
        runAfterLayout(view, false, runnable);
    }


    /**
     * A view whose width or height is still 0 has not been laid out, so the runnable waits for the
     * next global layout. force defers it in the same way even for a measured view. Otherwise it
     * runs at once, on the calling thread.
     */
    public static void runAfterLayout(final View view, boolean force, final Runnable runnable) {
        final int viewHeight = view.getHeight();
        final int viewWidth = view.getWidth();
        if (viewWidth == 0 || viewHeight == 0 || force) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself before running, so the runnable runs
                            // once and not after every later layout pass.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            runnable.run();
                        }
                    });
        } else {
            runnable.run();
        }
    }

    public static void clearChildViews(ViewGroup group) {
        if (group == null) {
            return;
        }
        group.removeAllViews();
    }

    /**
     * Disables the item change animations for the given {@link RecyclerView} if
     * supported.
     */
    public static void disableItemAnimations(RecyclerView recyclerView) {
        // Turns off the change crossfade and sets the change duration to 0, so notifyItemChanged
        // updates in place without flicker.
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(0L);
        }
    }

    public static void addImpressionTracking(final RecyclerView recyclerView, final ArrayList<String> list, final String source) {
        addImpressionTrackingWithSlides(recyclerView, list, source, null);
    }

    /**
     * Logs template impressions when scrolling starts or stops, and once after the first layout.
     * When slides is given, each new page number read from the R.id.ko tag is added to it, and the
     * slide event is logged only the first time that page appears.
     */
    public static void addImpressionTrackingWithSlides(final RecyclerView recyclerView, final ArrayList<String> list, final String source, final ArrayList<Integer> slides) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                trackVisibleTemplates(view, list, source);
                if (slides != null) {
                    Object obj = view.getTag(R.id.ko);
                    if (obj instanceof Integer) {
                        Integer page = (Integer) obj;
                        if (!slides.contains(page)) {
                            slides.add(page);
                            AnalyticsTracker.getInstance().logEvent("home_story_more_slide");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        trackVisibleTemplates(recyclerView, list, source);

                    }
                });

    }

    /**
     * Walks the visible adapter range and logs "template_show" for each TemplateEntry whose
     * identifier is not yet in trackList, then adds the identifier so it is logged only once.
     * Invisible views, a missing layout manager and other adapter types are skipped. A cast
     * failure or other exception is caught and printed.
     */
    public static void trackVisibleTemplates(RecyclerView recyclerView, ArrayList<String> trackList, String pageId) {
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && recyclerView.getVisibility() == View.VISIBLE) {
                if (!(recyclerView.getAdapter() instanceof BaseListAdapter))
                    return;
                BaseListAdapter adapter = (BaseListAdapter) recyclerView.getAdapter();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
                    // The layout manager reports -1 when nothing is visible, so this check stops
                    // the loop from reading an invalid position.
                    if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition <= lastVisibleItemPosition) {
                        TemplateEntry item;
                        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                            item = (TemplateEntry) adapter.getItem(i);

                            if (item != null && !trackList.contains(item.getIdentify())) {
                                AnalyticsTracker.getInstance().logMultiDetailEvent("template_show", item.getTab(), item.getIdentify(), pageId);
                                trackList.add(item.getIdentify());
                            }
                        }
                    }
                    System.out.println(lastVisibleItemPosition + "   " + firstVisibleItemPosition);
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager playoutManager = (StaggeredGridLayoutManager) layoutManager;

                    // Passing null lets the layout manager allocate one array entry per span.
                    int first[] = playoutManager.findFirstVisibleItemPositions((int[]) null);
                    int last[] = playoutManager.findLastVisibleItemPositions((int[]) null);

                    if (first != null && first.length > 0 && last != null && last.length > 0) {

                        int firstVisibleItemPosition = first[0];
                        // The range runs from the first span's first visible position to the last
                        // span's last visible position. For example, first [3,4] and last [8,9]
                        // walk positions 3 to 9.
                        int lastVisibleItemPosition = last[last.length - 1];

                        if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0 && firstVisibleItemPosition <= lastVisibleItemPosition) {
                            TemplateEntry item;
                            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                item = (TemplateEntry) adapter.getItem(i);
                                if (item != null && !trackList.contains(item.getIdentify())) {
                                    AnalyticsTracker.getInstance().logMultiDetailEvent("template_show", item.getTab(), item.getIdentify(), pageId);
                                    trackList.add(item.getIdentify());
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the item change animations for the given {@link ViewPager2} if
     * supported.
     */
    public static void disableItemAnimationsInPager(ViewPager2 viewPager2) {
        // Only direct children are checked, and each RecyclerView found gets the same
        // change-animation removal as disableItemAnimations.
        for (int k = 0; k < viewPager2.getChildCount(); k++) {
            View child = viewPager2.getChildAt(k);
            if (child instanceof RecyclerView) {
                disableItemAnimations((RecyclerView) child);
            }
        }
    }

    /**
     * Sets or clears a vendor window flag through reflection. It returns false if the vendor
     * class, field or method is missing, and in that case it leaves the system UI flags untouched.
     * On success with API 23 or later, it also sets or clears the light-status-bar flag on the
     * decor view, replacing any other visibility flags.
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }

            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        activity.getWindow().getDecorView().
                                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {

            }
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int applyStatusBarDarkMode(Activity activity) {
        // The order matters: the first hook that succeeds decides the code, 1 or 2 for the vendor
        // hooks. Code 3 means the standard flag was used, and 0 means nothing could be applied.
        if (setMiuiStatusBarDarkMode(activity, true)) {
            return 1;
        }

        if (setMeizuStatusBarDarkMode(activity.getWindow(), true)) {
            return 2;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            int vis = activity.getWindow().getDecorView().getSystemUiVisibility();

            // Existing visibility flags are kept and only the light-status-bar bit is added.
            activity.getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 3;
        }

        return 0;

    }


    /**
     * Reads the vendor bit and the hidden flags field from the window attributes through
     * reflection, sets or clears that bit, and writes the attributes back. Any reflection failure
     * returns false without changing the window.
     */
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static Size scaleSizeToFit(Bitmap bmp, float maxWidth, float maxHeight) {
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        // Unlike fitSizeWithin, this method can enlarge as well as shrink. For example, 500x250
        // within 1000x1000 uses scale min(2, 4) = 2 and gives 1000x500.
        float scale = Math.min(maxWidth / width, maxHeight / height);
        return new Size(Math.round(width * scale),
                Math.round(height * scale));
    }

}
