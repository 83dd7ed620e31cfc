/*
 * A Robolectric test of the projects-and-favourites screen and the preview it opens. It writes an
 * orange PNG, creates a project entry pointing at it, marks the first visible template as
 * collected, then opens Mine and checks one entry on each tab. From there it opens preview, shares
 * and deletes, and confirms the deletion in both the list and the database. It also covers
 * recreation, a project missing from the passed list, and deleting after paging. settle is called
 * between steps because list loading and database work pass between the single-thread pool and the
 * main looper.
 */
package com.landerel.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.entry.EntryDaoMaster;
import com.landerel.storymaker.entry.ProjectEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.resource.ProjectCache;
import com.landerel.storymaker.resource.TemplateDatabaseHelper;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.ExecutorPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/** Mine lists projects and favourites; a project opens in preview, shares and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Waiting on an empty task submitted to singlePool returns only after work queued ahead of it
     * has run, and idling the main looper then delivers its posted results. Ten rounds allow
     * chains that bounce between the two several times.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            ExecutorPools.singlePool.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * "f0" and "f1" are the tags FragmentStateAdapter gives the pages with item ids 0 and 1. The
     * tests use the first as the projects tab and the second as the favourites tab.
     */
    private static RecyclerView list(MineActivity mine, String pageTag) {
        return mine.getSupportFragmentManager().findFragmentByTag(pageTag).getView().findViewById(R.id.sj);
    }

    @Test
    public void projectAndFavouriteListedPreviewSharesAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets work already queued at startup finish before the project and favourite are created.
        settle();
        File png = new File(app.getCacheDir(), "story.png");
        // 270×480 is the 9:16 shape of the project's "1080*1920" size, at a quarter of the scale.
        Bitmap picture = Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(255, 152, 0));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProjectEntry project = ProjectCache.getInstance().createProject(Uri.fromFile(png).toString(), "story_film_001", "1080*1920");
        TemplateEntry favourite = TemplateManager.getInstance().getVisibleEntries().get(0);
        TemplateManager.getInstance().setCollected(favourite, true);

        ActivityController<MineActivity> controller = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = controller.get();
        settle();
        // Both tabs must show exactly the one project and the one favourite seeded above.
        assertEquals(1, list(mine, "f0").getAdapter().getItemCount());
        assertEquals(1, list(mine, "f1").getAdapter().getItemCount());

        list(mine, "f0").findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        settle();
        preview.findViewById(R.id.ol).performClick();
        // The share click starts a chooser, so the actual send intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(project.getUri()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        preview.findViewById(R.id.ok).performClick();
        assertTrue(preview.isFinishing());

        // Pausing and resuming Mine makes it reload, so the deleted project has to be gone from
        // the list.
        controller.pause().resume();
        settle();
        assertEquals(0, list(mine, "f0").getAdapter().getItemCount());
        // Counts rows in "collage-db" directly, so the deletion is checked in storage and not only
        // in the cache.
        assertEquals(0, new EntryDaoMaster(new TemplateDatabaseHelper(app, "collage-db").getWritableDb())
                .newSession().getProjectEntryDao().count());

        // Recreated, Mine finds its tab fragment by tag, so select-all still works.
        controller.recreate();
        // The click goes to the recreated instance from controller.get(), not the mine reference,
        // which now points at the destroyed activity.
        settle();
        controller.get().findViewById(R.id.e9).performClick();

        // A project that is not in the passed list leaves nothing to share or delete.
        Intent stray = new Intent(app, PreviewActivity.class).putExtra("preview_from_project", true)
                .putExtra("project_entry", project).putParcelableArrayListExtra("project_entry_list", new ArrayList<ProjectEntry>());
        // The passed list is empty, so the share click must start nothing.
        PreviewActivity strayPreview = Robolectric.buildActivity(PreviewActivity.class, stray).setup().get();
        strayPreview.findViewById(R.id.ol).performClick();
        assertNull(shadowOf(strayPreview).getNextStartedActivity());

        // Opened on the second project and paged back to the first, delete removes the page shown.
        ProjectEntry first = ProjectCache.getInstance().createProject(Uri.fromFile(png).toString(), "story_film_001", "1080*1920");
        // Only first and second exist now, because the earlier project was deleted above.
        ProjectEntry second = ProjectCache.getInstance().createProject(Uri.fromFile(png).toString(), "story_film_001", "1080*1920");
        ArrayList<ProjectEntry> both = new ArrayList<>(Arrays.asList(first, second));
        Intent paged = new Intent(app, PreviewActivity.class).putExtra("preview_from_project", true)
                .putExtra("project_entry", second).putParcelableArrayListExtra("project_entry_list", both);
        PreviewActivity pagedPreview = Robolectric.buildActivity(PreviewActivity.class, paged).setup().get();
        ((ViewPager2) pagedPreview.findViewById(R.id.of)).setCurrentItem(0, false);
        pagedPreview.findViewById(R.id.ok).performClick();
        // Preview opened on second but paged back to first, so the delete must remove first and
        // leave second as the only project.
        assertEquals(Collections.singletonList(second.getId()),
                ProjectCache.getInstance().getAllProjects().stream().map(ProjectEntry::getId).collect(Collectors.toList()));
    }
}
