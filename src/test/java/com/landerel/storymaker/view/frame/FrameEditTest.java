/*
 * Starts the template editor under Robolectric with two generated photos and a story template,
 * then drives touches and clicks through the window and checks page pixels, image matrices, cell
 * sizes and item transforms. drag and pinch take points in a view's own coordinates and map them
 * with toWindow before dispatching to the decor view, so the editor's normal touch routing handles
 * them. settle runs after most actions so posted and delayed main-thread work finishes; pageShot
 * draws the page alone and changed counts differing pixels, which is how brush results are
 * measured.
 */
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
import android.graphics.RectF;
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
import java.util.List;

/** The brush and the frame and overlay edits, driven through the started editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FrameEditTest {

    /**
     * URIs of the two generated photos, handed to the editor as image_uris; each is a 300 by 200
     * PNG in the app cache.
     */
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
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are attached before settle runs.
        editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        settle();
        // Read only after settle, so the editor's posted work has already run by the time the
        // first page's canvas is taken.
        page = editor.getHolderAt(0).templateView;
    }

    /**
     * Twenty rounds of a 20 ms real sleep and a 50 ms advance of the main looper: about 400 ms of
     * wall time for other threads to post results, and 1 s of looper time for delayed main-thread
     * tasks.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A view point in window coordinates, through every transform on the way up. */
    private static float[] toWindow(View view, float x, float y) {
        float[] p = {x, y};
        // Walks from the view up to the root: each view's own matrix (rotation, scale,
        // translation) is applied first, then its left and top less the parent's scroll. For
        // example, an unrotated view at left 10 in a parent scrolled by 4 maps x 5 to 11 at that
        // step. The loop stops where the parent is no longer a View.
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
        // n points give n + 1 events, 10 ms apart: DOWN at the first point, MOVE at each later
        // one, and UP repeated at the last. A single point is therefore a tap, which is how the
        // tests select a slot.
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] at = points[Math.min(i, points.length - 1)];
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, at[0], at[1], 0);
            // Going through the decor view lets every parent see the event and possibly intercept
            // it, as with a real touch.
            editor.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** Two fingers moving apart from the view point (x, y). */
    private void pinch(View view, float x, float y, float from, float to) {
        // Both fingers sit on the same row, centred on the mapped point and span apart. The six
        // events are first finger down, second down, two moves, second up and first up. No settle
        // happens here, so callers settle afterwards.
        float[] at = toWindow(view, x, y);
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Indexed by min(i, 4): going from 60 to 120 gives 60, 60, 90, 120, and the final UP
        // reuses 120, which doubles the finger distance.
        float[] spans = {from, from, (from + to) / 2, to, to};
        // Pointer index 1 shifted into the action marks the second finger for POINTER_DOWN and
        // POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Only pointer 0 exists at the first DOWN and the last UP, so count limits those
            // events to the first coords entry.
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

    /** The page alone (photos, overlays and brush strokes), whatever panel covers it. */
    private Bitmap pageShot() {
        // Drawing the frame container straight into a bitmap of its own size leaves out anything
        // the window draws over it.
        View container = page.frameContainer;
        Bitmap shot = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Counts pixels that differ between two shots; b must be at least as large as a, which holds
     * for two pageShots of the same unchanged container.
     */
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
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so the
        // position must be on screen or this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void brushStrokesDrawUndoRedoAndCommit() throws Exception {
        editor.onEditAction(BackgroundTypes.getItem(105));
        settle();
        View strip = editor.findViewById(R.id.h8);
        Bitmap blank = pageShot();
        // Strokes are drawn on the strip in its own coordinates around its middle row; the first
        // has four points that bend 20 px up and then down.
        float y = strip.getHeight() / 2f;
        drag(strip, 60, y, 120, y + 20, 200, y - 20, 280, y);
        Bitmap solid = pageShot();
        int solidPixels = changed(blank, solid);
        assertTrue(solidPixels > 200);

        editor.findViewById(R.id.gy).performClick();
        // The page must match the blank shot pixel for pixel after this click, and the one-stroke
        // shot after the next one.
        assertEquals(0, changed(blank, pageShot()));
        editor.findViewById(R.id.gv).performClick();
        assertEquals(0, changed(solid, pageShot()));

        // Dotted and fluorescent strokes add pixels; the eraser across the solid stroke takes some.
        clickAction(R.id.gt, 1);
        drag(strip, 60, y + 80, 280, y + 80);
        Bitmap dotted = pageShot();
        assertTrue(changed(solid, dotted) > 100);
        clickAction(R.id.gt, 2);
        drag(strip, 60, y + 160, 280, y + 160);
        Bitmap glow = pageShot();
        assertTrue(changed(dotted, glow) > 100);
        clickAction(R.id.gt, 3);
        drag(strip, 170, y - 60, 170, y + 60);
        Bitmap erased = pageShot();
        assertTrue(changed(glow, erased) > 0 && changed(blank, erased) < changed(blank, glow));

        // Done keeps the strokes, closes the panel and hands touches back to the page.
        editor.findViewById(R.id.gw).performClick();
        settle();
        assertNull(editor.findViewById(R.id.h8));
        BrushDrawingView brush = page.getFrameOperator().getBrushView();
        // Sent straight to the brush view, bypassing the window, so its own onTouchEvent alone
        // decides the answer.
        assertFalse(brush.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(0, changed(erased, pageShot()));

        // Reopened, a stroke left by Close (back) is dropped and the committed ones stay.
        editor.onEditAction(BackgroundTypes.getItem(105));
        settle();
        clickAction(R.id.gt, 0);
        // The strip is looked up again because the earlier one left the hierarchy when the panel
        // closed.
        drag(editor.findViewById(R.id.h8), 60, y + 240, 280, y + 240);
        assertTrue(changed(erased, pageShot()) > 100);
        editor.findViewById(R.id.gu).performClick();
        settle();
        assertEquals(0, changed(erased, pageShot()));
    }

    @Test
    public void photoInFrameMovesZoomsAndFlips() throws Exception {
        PhotoFrameView photo = ((FramePhotoLayout) page.frameContainer.photoLayer.getChildAt(0)).getItems().get(0).getContent();
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f;
        drag(photo, cx, cy);  // a tap selects the slot
        assertTrue(photo.interactive);

        float[] before = values(photo.getImageMatrix());
        drag(photo, cx, cy, cx + 20, cy + 10, cx + 40, cy + 30);
        float[] moved = values(photo.getImageMatrix());
        // Three points from the centre end 40 px right and 30 px down, so the image translation
        // should shift by the same amounts, within 1 px.
        assertEquals(before[Matrix.MTRANS_X] + 40, moved[Matrix.MTRANS_X], 1f);
        assertEquals(before[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 1f);

        pinch(photo, cx, cy, 60, 120);
        settle();
        float[] zoomed = values(photo.getImageMatrix());
        // Pinching from 60 to 120 px doubles the finger distance, so the horizontal scale is
        // expected to double, within 0.05.
        assertEquals(moved[Matrix.MSCALE_X] * 2, zoomed[Matrix.MSCALE_X], 0.05f);

        // The single-photo toolbar's horizontal flip (205, fourth item) mirrors the photo.
        clickAction(R.id.ha, 4);
        settle();
        // A mirror negates the x scale, so the flipped matrix holds the zoomed scale with its sign
        // reversed.
        assertEquals(-zoomed[Matrix.MSCALE_X], values(photo.getImageMatrix())[Matrix.MSCALE_X], 0.05f);
    }

    @Test
    public void sharedEdgeHandleResizesBothCells() throws Exception {
        List<FrameView> cells = ((FramePhotoLayout) page.frameContainer.photoLayer.getChildAt(0)).getItems();
        PhotoFrameView top = cells.get(0).getContent(), bottom = cells.get(1).getContent();
        drag(top, top.getWidth() / 2f, top.getHeight() / 2f);  // a tap selects the slot
        pageShot();  // drawing places its edge handles
        int topHeight = top.getHeight(), bottomHeight = bottom.getHeight();
        // The rectangle is copied before the drag, so its centre stays the start point even if the
        // view moves its handles.
        RectF handle = new RectF(top.handleBottomRect);
        drag(top, handle.centerX(), handle.centerY(), handle.centerX(), handle.centerY() + 40);
        // Dragging the shared edge 40 px down grows the top cell by 40 and shrinks the bottom one
        // by 40, within 2 px.
        assertEquals(topHeight + 40, top.getHeight(), 2);
        assertEquals(bottomHeight - 40, bottom.getHeight(), 2);

        // Laid out again from itself, the frame holds only its new cells.
        FramePhotoLayout layout = (FramePhotoLayout) page.frameContainer.photoLayer.getChildAt(0);
        layout.setFrameData(page.frameContainer.getBorderView(), layout, layout.getWidth(), layout.getHeight(), 1f, 0f, 0f, true);
        assertEquals(2, layout.getChildCount());
    }

    @Test
    public void overlayItemDragsTurnsAndDeletes() throws Exception {
        Bitmap sticker = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        // The 80 by 80 green bitmap becomes the first child of the page's frame layer, where the
        // next lines find it.
        editor.applyBitmap(sticker);
        settle();
        FrameContainerLayout container = page.frameContainer;
        View item = container.getFrameLayer().getChildAt(0);
        float cx = item.getWidth() / 2f, cy = item.getHeight() / 2f;
        drag(item, cx, cy, cx + 30, cy + 20, cx + 50, cy + 40);
        // Translations of 50 and 40 match the drag's total offset from the item's centre.
        assertEquals(50, item.getTranslationX(), 1f);
        assertEquals(40, item.getTranslationY(), 1f);

        // The corner handle turns and scales the item about its centre.
        View handle = item.findViewById(R.id.ki);
        // The handle's left and top are used as offsets inside the item, so drag receives the
        // handle's centre in item coordinates.
        float hx = handle.getLeft() + handle.getWidth() / 2f, hy = handle.getTop() + handle.getHeight() / 2f;
        drag(item, hx, hy, hx + 10, hy + 25, hx - 10, hy + 50);
        // With delta 1, this fails only when the rotation lies within 1 degree of zero.
        assertNotEquals(0f, item.getRotation(), 1f);
        assertTrue(item.getScaleX() > 1f);

        View delete = item.findViewById(R.id.kk);
        float dx = delete.getLeft() + delete.getWidth() / 2f, dy = delete.getTop() + delete.getHeight() / 2f;
        drag(item, dx, dy);
        assertEquals(0, container.getFrameLayer().getChildCount());
    }

    /**
     * Copies the matrix's nine values row by row, so single entries can be read with indexes such
     * as Matrix.MSCALE_X and MTRANS_X.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
