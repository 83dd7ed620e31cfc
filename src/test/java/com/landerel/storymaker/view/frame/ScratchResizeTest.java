package com.landerel.storymaker.view.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.background.BackgroundTypes;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.fragment.StoryCanvas;
import com.landerel.storymaker.view.BrushDrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;

/** Job 10 (brush) and the frame/overlay part of job 5, driven through the started editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScratchResizeTest {

    private final ArrayList<Uri> photos = new ArrayList<>();
    private TemplateEditActivity editor;
    private StoryCanvas page;

    @Before
    public void openEditor() throws Exception {
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame_" + color + ".png");
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.setPixels(new int[100 * 200], 0, 100, 0, 0, 100, 200);  // a black left third shows moves and flips
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(Uri.fromFile(file));
        }
        TemplateEntry entry = new TemplateEntry();
        entry.setIdentify("story_classic_001");
        entry.setSize("1080*1920");
        entry.setTab("story");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putParcelableArrayListExtra("image_uris", photos);
        intent.putExtra("template_entry", entry);
        editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        settle();
        page = editor.getHolderAt(0).templateView;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A view point in window coordinates, through every transform on the way up. */
    private static float[] toWindow(View view, float x, float y) {
        float[] p = {x, y};
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            v.getMatrix().mapPoints(p);
            View parent = v.getParent() instanceof View ? (View) v.getParent() : null;
            p[0] += v.getLeft() - (parent != null ? parent.getScrollX() : 0);
            p[1] += v.getTop() - (parent != null ? parent.getScrollY() : 0);
        }
        return p;
    }

    /** One finger along the points (view coordinates), as the window hands it on. */
    private void drag(View view, float... xy) throws InterruptedException {
        float[][] points = new float[xy.length / 2][];
        for (int i = 0; i < points.length; i++) {
            points[i] = toWindow(view, xy[2 * i], xy[2 * i + 1]);
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] at = points[Math.min(i, points.length - 1)];
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, at[0], at[1], 0);
            editor.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Two fingers moving apart from the view point (x, y). */
    private void pinch(View view, float x, float y, float from, float to) {
        float[] at = toWindow(view, x, y);
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        float[] spans = {from, from, (from + to) / 2, to, to};
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            int count = i == 0 || i == 5 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            float span = spans[Math.min(i, 4)];
            coords[0].x = at[0] - span / 2;
            coords[1].x = at[0] + span / 2;
            coords[0].y = coords[1].y = at[1];
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            editor.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private Bitmap shot(String name) throws Exception {
        View root = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        Properties config = new Properties();
        config.load(ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties"));
        File dir = new File(config.getProperty("android_resource_apk")).getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    /** The page alone (photos, overlays and brush strokes), whatever panel covers it. */
    private Bitmap pageShot(String name) throws Exception {
        shot(name);
        View container = page.frameContainer;
        Bitmap shot = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(shot));
        return shot;
    }

    private static int changed(Bitmap a, Bitmap b) {
        int count = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) count++;
            }
        }
        return count;
    }

    private void clickAction(int id, int position) {
        RecyclerView list = editor.findViewById(id);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void resize() throws Exception {
        FramePhotoLayout layout = (FramePhotoLayout) page.frameContainer.photoLayer.getChildAt(0);
        java.util.List<com.landerel.storymaker.model.LayoutElement> photos = page.getTemplateItem().getPhotoItemList();
        for (com.landerel.storymaker.model.LayoutElement e : photos) { e.autoSnap = true; } photos.get(1).bounds.top = photos.get(0).bounds.bottom;
        for (com.landerel.storymaker.model.LayoutElement e : photos) { e.updateSnapFlags(photos); }
        FrameView frame = layout.getItems().get(0);
        PhotoFrameView photo = frame.getContent();
        drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f);
        shot("resize_before.png");
        System.out.println("DBG bounds " + photos.get(0).bounds + " " + photos.get(1).bounds + " snapBottom " + photos.get(0).snapBottom + " rect " + photo.handleBottomRect);
        android.graphics.RectF r = photo.handleBottomRect;
        drag(frame, r.centerX() + frame.getPaddingLeft(), r.centerY() + frame.getPaddingTop(), r.centerX() + frame.getPaddingLeft(), r.centerY() + 30, r.centerX() + frame.getPaddingLeft(), r.centerY() + 60);
        settle();
        System.out.println("DBG after " + photos.get(0).bounds + " " + photos.get(1).bounds);
        shot("resize_after.png");
        // swap
        PhotoFrameView other = layout.getItems().get(1).getContent();
        android.graphics.Bitmap b0 = photo.getBitmap(); page.onItemsSwapped(photo, other); System.out.println("DBG swapped " + (other.getBitmap() == b0)); settle(); shot("swap.png");
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
