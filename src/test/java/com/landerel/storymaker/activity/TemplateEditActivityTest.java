/*
 * Robolectric tests of the template editor, run with native graphics so bitmaps hold real pixels
 * and with fixed screen qualifiers so view sizes stay stable. MediaProvider stands in for the
 * media store: each insert gets a cache file that the shadow content resolver streams to and from,
 * so saved images can be read back. setUp writes two solid-colour photos and keeps their file
 * URIs, which openEditor passes with a bundled template. settle sleeps and advances the main
 * looper in turn, so background decoding and delayed posts finish before assertions. The tests
 * open and edit pages, open photos without a template, and save, preview and share.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.adapter.TemplateAdapter3;
import com.landerel.storymaker.adapter.TemplateEditAdapter;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.fragment.StoryCanvas;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.resource.ImageLoader;
import com.landerel.storymaker.resource.ProjectCache;
import com.landerel.storymaker.view.frame.PhotoFrameView;

import org.junit.Before;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editor opens a bundled template with two picked photos, edits pages, saves and shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class TemplateEditActivityTest {

    /** The media store's images as files (Robolectric has no media provider). */
    public static class MediaProvider extends ContentProvider {
        /**
         * The list is static, so it is shared between provider instances and the test body, and it
         * is cleared in setUp. A file's index in the list is the id in its URI.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The name and id both come from the list size before the add, so the first insert
            // gets media_0.png and id 0. The save test expects id 0.
            final File file = new File(getContext().getCacheDir(), "media_" + files.size() + ".png");
            files.add(file);
            Uri item = ContentUris.withAppendedId(uri, files.size() - 1);
            // Registers both suppliers, so opening an output or input stream on the URI writes or
            // reads the backing file. Each open calls the supplier again and gets a fresh stream.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier lambda cannot throw the checked exception, so it is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            });
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every item reports image/png, the same type the save produces.
            return "image/png";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    private final ArrayList<Uri> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing here keeps files inserted by an earlier test from shifting the ids and sizes
        // this test expects.
        MediaProvider.files.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Two 300×200 solid photos, red then blue, stored in that order. The slot assertions
        // expect photo 0 in slot 0 and photo 1 in slot 1.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo_" + photos.size() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(Uri.fromFile(file));
        }
    }

    private static void settle() throws InterruptedException {
        // Thirty rounds of a 30 ms real sleep plus 50 ms of looper time give about 0.9 s for
        // background threads and 1.5 s of main-thread clock for delayed posts.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Opens the editor on the bundled story_classic_001 template at 1080*1920 with both photos.
     */
    private TemplateEditActivity openEditor() throws Exception {
        TemplateEntry entry = new TemplateEntry();
        entry.setIdentify("story_classic_001");
        entry.setSize("1080*1920");
        entry.setTab("story");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putParcelableArrayListExtra("image_uris", photos);
        intent.putExtra("template_entry", entry);
        intent.putExtra("tp_edit_from", "home");
        TemplateEditActivity editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        settle();
        return editor;
    }

    /**
     * Collects PhotoFrameViews depth-first in child order and does not search inside a frame it
     * has found.
     */
    private static List<PhotoFrameView> frames(View view, List<PhotoFrameView> out) {
        if (view instanceof PhotoFrameView) {
            out.add((PhotoFrameView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frames(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void opensTheTemplateWithThePhotosAndAddsAndDeletesAPage() throws Exception {
        TemplateEditActivity editor = openEditor();
        ViewPager2 pager = editor.findViewById(R.id.dr);
        StoryCanvas page = editor.getHolderAt(0).templateView;
        List<LayoutElement> slots = page.getTemplateItem().getPhotoItemList();
        assertEquals(2, slots.size());
        assertEquals(photos.get(0), slots.get(0).border.currentUri);
        assertEquals(photos.get(1), slots.get(1).border.currentUri);
        // Two frames, each holding a decoded bitmap, show that the photos were actually loaded and
        // not just assigned.
        List<PhotoFrameView> frames = frames(page.frameContainer, new ArrayList<PhotoFrameView>());
        assertEquals(2, frames.size());
        for (PhotoFrameView frame : frames) {
            assertNotNull(frame.getBitmap());
        }

        // The original toggle swaps in the template's own pictures and back; the star collects it.
        editor.findViewById(R.id.h4).performClick();
        settle();
        RecyclerView actions = editor.findViewById(R.id.h3);
        actions.findViewHolderForAdapterPosition(5).itemView.performClick();
        settle();
        // The first toggle of action 5 swaps slot 0 to the template's own picture; the second
        // toggle restores the picked photo.
        assertEquals(slots.get(0).border.pictureUri, slots.get(0).border.currentUri);
        actions.findViewHolderForAdapterPosition(5).itemView.performClick();
        settle();
        assertEquals(photos.get(0), slots.get(0).border.currentUri);
        editor.findViewById(R.id.h5).performClick();
        assertTrue(page.getTemplateEntry().isCollect());

        // The add cell opens the template strip; a template picked there becomes a new page.
        pager.setCurrentItem(1, true);
        settle();
        ((TemplateEditAdapter.AddTemplateViewHolder) ((RecyclerView) pager.getChildAt(0))
                .findViewHolderForAdapterPosition(1)).addButton.performClick();
        settle();
        RecyclerView strip = editor.findViewById(R.id.so);
        TemplateAdapter3 templates = (TemplateAdapter3) strip.getAdapter();
        int position = 0;
        while (!"story_simple03_001".equals(templates.getItem(position).getIdentify())) {
            position++;
        }
        // findViewHolderForAdapterPosition returns null for positions that are not bound, so the
        // strip is scrolled there and settled before the lookup.
        strip.scrollToPosition(position);
        settle();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        TemplateEditAdapter adapter = (TemplateEditAdapter) pager.getAdapter();
        // One page plus the add cell was 2 items; the new page makes 3.
        assertEquals(3, adapter.getItemCount());

        // Back to the new page, then the delete button and the dialog's delete choice remove it.
        pager.setCurrentItem(0, false);
        // Passing through 0 means a change to page 1 is dispatched even if page 1 was already
        // current.
        pager.setCurrentItem(1, false);
        settle();
        editor.findViewById(R.id.h6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gl).performClick();
        settle();
        // Deleting the page brings the count back to one page plus the add cell.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void opensPickedPhotosFreeStyleWithoutATemplate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateEditActivity.class);
        intent.putParcelableArrayListExtra("image_uris", photos);
        intent.putExtra("tab", "story");
        // There is no template_entry extra, only the tab, so the editor has to lay out the photos
        // free-style.
        TemplateEditActivity editor = Robolectric.buildActivity(TemplateEditActivity.class, intent).setup().get();
        settle();
        StoryCanvas page = editor.getHolderAt(0).templateView;
        assertEquals(2, page.frameContainer.countImages());
    }

    @Test
    public void savesThePageAsPngAndSharesIt() throws Exception {
        TemplateEditActivity editor = openEditor();
        // hq opens the preview pager, whose first page must show a drawable. The back press closes
        // it before hr saves.
        editor.findViewById(R.id.hq).performClick();
        settle();
        RecyclerView preview = (RecyclerView) ((ViewPager2) editor.findViewById(R.id.of)).getChildAt(0);
        assertNotNull(((ImageView) preview.getChildAt(0).findViewById(R.id.og)).getDrawable());
        editor.onBackPressed();
        editor.findViewById(R.id.hr).performClick();
        settle();

        // Exactly one image was inserted. The loop below finds its width at the base size and its
        // height in the 16:9 ratio of 1080*1920; for example, a base of 720 expects 1280. The
        // tolerance of 2 allows for rounding.
        assertEquals(1, MediaProvider.files.size());
        byte[] bytes = java.nio.file.Files.readAllBytes(MediaProvider.files.get(0).toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int size = ImageLoader.getInstance().getBaseSize();
        assertEquals(size, png.getWidth());
        assertEquals(size * 16 / 9, png.getHeight(), 2);

        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<ProjectEntry> projects = result.getParcelableArrayListExtra("project_entry_list");
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        // The project records the inserted URI, with id 0 as the first insert, and the template it
        // came from. The project must also be in the cache.
        assertEquals(saved.toString(), projects.get(0).getUri());
        assertEquals("story_classic_001", projects.get(0).getTemplateId());
        assertTrue(ProjectCache.getInstance().getAllProjects().contains(projects.get(0)));

        ResultActivity resultScreen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        settle();
        RecyclerView targets = resultScreen.findViewById(R.id.pk);
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The share target is started for a result, and its send intent must carry the saved URI.
        Intent share = shadowOf(resultScreen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
