/*
 * Starts the template editor from one generated grey photo passed as a file URI and waits for the
 * first page to bind. Each test then drives the bottom action strip, the panels it opens and the
 * page's views through clicks and synthetic touches. A local content server serves the files in
 * stubs/server/content for the whole class, so pack downloads resolve without a network. All
 * waiting goes through settle, which alternates real sleeps for background threads with advancing
 * the main looper, and the conditional form fails the test if its condition never holds.
 * Assertions read back the page's views, the managers' pack lists and the next activity the editor
 * started.
 */
package com.landerel.storymaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.activity.VipBillingActivity;
import com.landerel.storymaker.background.BackgroundTypes;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.resource.BackgroundManager;
import com.landerel.storymaker.resource.FontManager;
import com.landerel.storymaker.resource.StickerManager;
import com.landerel.storymaker.view.ColorPickerView;
import com.landerel.storymaker.view.OutLineTextView;
import com.landerel.storymaker.view.TemplateBgView;
import com.landerel.storymaker.view.TextColorPickerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Text, stickers/emoji and backgrounds on a free-style page of the started editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class EditorPanelsTest {
    /**
     * Rebuilt before every test by openFreeStylePage, so no panel state carries over between
     * tests.
     */
    private TemplateEditActivity editor;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any editor exists, so downloads triggered inside any test can reach
        // it.
        ContentServer.start(new File("stubs/server/content"));
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Before
    public void openFreeStylePage() throws Exception {
        // A real PNG in the cache dir lets the editor load its image through the image_uris extra
        // the same way it loads any file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(photo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putParcelableArrayListExtra("image_uris", uris);
        // setup() runs create, start, post-create, resume and makes the activity visible. Page
        // binding continues after that, hence the settle on page() right below.
        editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        settle(() -> page() != null);
    }

    private StoryCanvas page() {
        // The holder at position 0 can be null until the pages are bound, and settle polls on
        // exactly that null check.
        return editor.getHolderAt(0) == null ? null : editor.getHolderAt(0).templateView;
    }

    private View pageView() {
        return editor.getHolderAt(0).itemView;
    }

    /**
     * Runs up to 200 rounds, each sleeping 30 ms for worker threads and advancing the main looper
     * by 50 ms: at most 6 s of sleep and 10 s of looper time. It asserts at the end, so a timeout
     * fails here instead of at some later, less clear step.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The always-true condition makes the first call return at once. Ten more rounds then move the
     * looper a full second to flush animations and posted work that no condition tracks.
     */
    private static void settle() throws InterruptedException {
        settle(() -> true);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the editor's bottom action of the given type. */
    private void action(int type) throws InterruptedException {
        RecyclerView strip = editor.findViewById(R.id.h3);
        // The action's position in the strip is its index in getMainItems(). A type missing from
        // that list gives -1, for which no holder ever appears, so the settle inside cell fails.
        cell(strip, BackgroundTypes.getMainItems().indexOf(BackgroundTypes.getItem(type))).performClick();
        settle();
    }

    /**
     * RecyclerView only has holders for laid-out positions, so it scrolls first and then waits
     * until the holder for that position exists.
     */
    private static View cell(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast relies on child 0 of the ViewPager2 being its inner RecyclerView, whose holder at
     * the page position carries the page's view. Jumping without a smooth scroll keeps the wait
     * short.
     */
    private static RecyclerView pageList(ViewPager2 pager, int page, int id) throws InterruptedException {
        pager.setCurrentItem(page, false);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        settle(() -> pages.findViewHolderForAdapterPosition(page) != null);
        return pages.findViewHolderForAdapterPosition(page).itemView.findViewById(id);
    }

    /**
     * Depth-first walk that collects every view of the type that is shown, meaning visible
     * together with all its ancestors. Children of hidden groups are still visited but fail
     * isShown themselves.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Sends a down and an up at the centre of at, converted into view's coordinates by subtracting
     * the two window positions, so the touch goes through view's own dispatch. For example, with
     * view at window (20, 50) and at at (100, 200) sized 40 × 20, the touch lands at (100 - 20 +
     * 20, 200 - 50 + 10) = (100, 160).
     */
    private static void tap(View view, View at) {
        int[] a = new int[2];
        int[] b = new int[2];
        view.getLocationInWindow(a);
        at.getLocationInWindow(b);
        float x = b[0] - a[0] + at.getWidth() / 2f;
        float y = b[1] - a[1] + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call sees a newer start, and
     * returns its class name or null.
     */
    private String nextActivity() {
        Intent next = shadowOf(editor).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void typedTextWithFontAndColourLandsOnThePageAndReEdits() throws Exception {
        action(103);
        View panel = editor.getSupportFragmentManager().findFragmentByTag(TextEditorFragment.TAG).getView();
        ((EditText) panel.findViewById(R.id.bp)).setText("Hello");
        panel.findViewById(R.id.t6).performClick();
        settle();
        // Font cell 3 is paired with getFonts().get(3) below, and colour cell 7 with preset 7.
        // Both checks expect the lists to appear in the same order as those sources.
        cell(panel.findViewById(R.id.un), 3).performClick();
        panel.findViewById(R.id.tb).performClick();
        settle();
        cell(panel.findViewById(R.id.fd), 7).performClick();
        int colour = TextColorPickerView.getPresetColors(editor).get(7);
        settle();
        panel.findViewById(R.id.bn).performClick();
        settle();

        // Exactly one shown outline text on the page proves that the text was added once.
        List<OutLineTextView> texts = all(pageView(), OutLineTextView.class, new ArrayList<>());
        assertEquals(1, texts.size());
        OutLineTextView text = texts.get(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(colour, text.getCurrentTextColor());
        assertSame(FontManager.getInstance().getFonts().get(3).getTypeface(), text.getTypeface());

        // Climbs through the parents until one contains a view with id kj. The tap on that view
        // must then reopen the text panel with the typed text still in it.
        View item = (View) text.getParent();
        while (item.findViewById(R.id.kj) == null) {
            item = (View) item.getParent();
        }
        // A real touch rather than performClick, so the item's own touch handling decides what the
        // tap reaches.
        tap(item, item.findViewById(R.id.kj));
        settle();
        TextEditorFragment again = (TextEditorFragment) editor.getSupportFragmentManager().findFragmentByTag(TextEditorFragment.TAG);
        assertNotNull(again);
        assertEquals("Hello", ((EditText) again.getView().findViewById(R.id.bp)).getText().toString());
    }

    @Test
    public void emojiAndBundledStickerLandOnThePageAPackDownloadsAndThePremiumPackStaysLocked() throws Exception {
        action(102);
        View panel = editor.getSupportFragmentManager().findFragmentByTag(StickerPanelFragment.TAG).getView();
        ViewPager2 pager = panel.findViewById(R.id.g6);
        RecyclerView categories = panel.findViewById(R.id.g0);
        // Page 0 and its first cell give the emoji that is then searched for, as that escaped
        // string, among the page's text views.
        cell(pageList(pager, 0, R.id.fy), 0).performClick();
        settle();
        assertTrue(all(pageView(), TextView.class, new ArrayList<>()).stream()
                .anyMatch(t -> "\uD83D\uDE00".contentEquals(t.getText())));

        List<String> packs = new ArrayList<>();
        for (StickerPack pack : StickerManager.getInstance().getFitPacks()) {
            packs.add(pack.getPackUniqueName());
        }
        // Pager and category positions are the pack's index in getFitPacks plus one. A missing
        // pack gives -1 + 1 = 0 and would land on page 0 instead.
        int basic = packs.indexOf("basic") + 1;
        cell(categories, basic).performClick();
        settle();
        cell(pageList(pager, basic, R.id.g5), 0).performClick();
        // The wait ends once a shown ImageView with id kl holds a BitmapDrawable. The drawable can
        // show up only after the click, which is why this polls instead of checking once.
        settle(() -> all(pageView(), ImageView.class, new ArrayList<>()).stream().anyMatch(v -> v.getId() == R.id.kl
                && v.getDrawable() instanceof BitmapDrawable));

        int gold = packs.indexOf("gold") + 1;
        cell(categories, gold).performClick();
        settle();
        // Selecting the locked pack starts VipBillingActivity. Its page keeps the grid hidden and
        // shows the sibling under g2 in its place.
        assertEquals(VipBillingActivity.class.getName(), nextActivity());
        RecyclerView goldGrid = pageList(pager, gold, R.id.g5);
        assertFalse(goldGrid.isShown());
        assertTrue(((View) goldGrid.getParent()).findViewById(R.id.g2).isShown());

        int shapes = packs.indexOf("shapes") + 1;
        cell(categories, shapes).performClick();
        // The wait ends once the first shapes file sits in the resource dir. The grid must then be
        // shown with three entries.
        settle(() -> new File(StickerManager.getResourceDir(), "decoration_shapes_1.webp").isFile());
        RecyclerView shapesGrid = pageList(pager, shapes, R.id.g5);
        settle(() -> shapesGrid.isShown() && shapesGrid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void colourGradientAndPackBackgroundsApplyCancelRestoresAndAPackDownloads() throws Exception {
        TemplateBgView background = page().getBackgroundView();
        assertNotNull(background);
        // The starting type is saved so the check after the click on ci can compare against it
        // exactly.
        int before = background.getBackgroundType();
        action(106);
        View panel = editor.getSupportFragmentManager().findFragmentById(R.id.h_).getView();
        ColorPickerView colours = (ColorPickerView) panel.findViewById(R.id.ff);
        // Colour cell 4 must match getDefaultColors index 4, so the picker lists the default
        // colours in that order.
        cell(colours, 4).performClick();
        settle();
        assertEquals(3, background.getBackgroundType());
        assertEquals(ColorPickerView.getDefaultColors(editor).get(4), background.getColor());
        panel.findViewById(R.id.ci).performClick();
        settle();
        assertEquals(before, background.getBackgroundType());

        action(106);
        panel = editor.getSupportFragmentManager().findFragmentById(R.id.h_).getView();
        RecyclerView items = panel.findViewById(R.id.cf);
        // Pack cells start at position 3 in this list, which is why the pack lookups below add 3.
        // For example, a pack at index 1 sits in cell 4.
        cell(items, 2).performClick();
        settle();
        cell(panel.findViewById(R.id.d9), 1).performClick();
        settle();
        assertEquals(4, background.getBackgroundType());

        List<String> packs = new ArrayList<>();
        for (BackgroundPack pack : BackgroundManager.getInstance().getFitPacks()) {
            packs.add(pack.getPackUniqueName());
        }
        cell(items, 3 + packs.indexOf("basic")).performClick();
        settle();
        cell(panel.findViewById(R.id.d9), 0).performClick();
        // Type 5 arrives only after the pack tile has been applied, so this polls before the entry
        // name is read.
        settle(() -> background.getBackgroundType() == 5);
        assertEquals("background_basic_1", background.getBackgroundEntry().getBackgroundName());
        panel.findViewById(R.id.cj).performClick();
        settle();
        // After the click on cj the type is still 5, so the pack background stays in place.
        assertEquals(5, background.getBackgroundType());

        action(106);
        panel = editor.getSupportFragmentManager().findFragmentById(R.id.h_).getView();
        items = panel.findViewById(R.id.cf);
        cell(items, 3 + packs.indexOf("luxe")).performClick();
        settle();
        assertEquals(VipBillingActivity.class.getName(), nextActivity());

        cell(items, 3 + packs.indexOf("pattern")).performClick();
        settle();
        // Choosing the pattern pack opens a dialog. The click on its cq view must end with the
        // file in the resource dir and two tiles in d9.
        ShadowDialog.getLatestDialog().findViewById(R.id.cq).performClick();
        // panel is reassigned earlier in this method, so the lambda needs this effectively final
        // copy.
        View finalPanel = panel;
        settle(() -> finalPanel.findViewById(R.id.d9) != null && new File(BackgroundManager.getResourceDir(), "background_pattern_1.webp").isFile()
                && ((RecyclerView) finalPanel.findViewById(R.id.d9)).getAdapter().getItemCount() == 2);
    }
}
