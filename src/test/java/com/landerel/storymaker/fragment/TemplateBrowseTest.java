/*
 * Launches HomeActivity over the seeded templates and checks its story list: a keyword row, the
 * category rows and a footer. It then follows clicks from rows, keyword chips and the new-category
 * popup into the list screen, the media picker and the purchase screen. Intents that home starts
 * are read from its shadow and fed into fresh TemplateListActivity instances, so the list screen
 * runs on exactly what home sent. All waiting goes through waitFor, whose label names the failed
 * wait. The content server runs only inside the update test, around the background template
 * refresh.
 */
package com.landerel.storymaker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.activity.HomeActivity;
import com.landerel.storymaker.activity.MediaSelectActivity;
import com.landerel.storymaker.activity.TemplateDetailFragment;
import com.landerel.storymaker.activity.TemplateListActivity;
import com.landerel.storymaker.activity.VipBillingActivity;
import com.landerel.storymaker.adapter.TemplateCategoryAdapter;
import com.landerel.storymaker.adapter.TemplateGridAdapter;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Home's tabs filled from the bundled templates; lists, popup and opening a template. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TemplateBrowseTest {

    /**
     * Up to 300 rounds of a 30 ms sleep plus 30 ms of main-looper time, about 9 s each way, then
     * asserts with the label so a timeout says what never happened.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The home list's category row titled title, scrolled into view. */
    private static View homeRow(RecyclerView home, String title) throws InterruptedException {
        // Skips position 0, the keyword row, and the last position, the footer, and throws if no
        // row's text in du equals title.
        for (int position = 1; position < home.getAdapter().getItemCount() - 1; position++) {
            home.scrollToPosition(position);
            final int p = position;
            // position changes every round, so the lambda needs this final copy.
            waitFor("row " + p, () -> home.findViewHolderForAdapterPosition(p) != null);
            View row = home.findViewHolderForAdapterPosition(p).itemView;
            if (title.contentEquals(((TextView) row.findViewById(R.id.du)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int rowSize(View row) {
        // The row's adapter holds one cell more than is counted here. For example, an adapter
        // count of 3 gives a size of 2.
        return ((RecyclerView) row.findViewById(R.id.dv)).getAdapter().getItemCount() - 1;
    }

    private static List<String> identifies(TemplateGridAdapter adapter) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            list.add(adapter.getItem(i).getIdentify());
        }
        return list;
    }

    private static Activity launchHome() throws InterruptedException {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView story = home.findViewById(R.id.sh);
        // keyword row, today, New (the new category Fresh), Neon, Classic, Birthday, Film, footer
        waitFor("rows seeded", () -> story.getAdapter().getItemCount() == 8
                && story.findViewHolderForAdapterPosition(1) != null
                && rowSize(story.findViewHolderForAdapterPosition(1).itemView) > 0);
        return home;
    }

    @Test
    public void homeShowsSeededRowsAndFollowsTemplateUpdates() throws Exception {
        AppPrefs.setReminder("fresh", true); // no new-category popup over the rows
        Activity home = launchHome();
        RecyclerView story = home.findViewById(R.id.sh);
        View today = homeRow(story, "Today's picks");
        RecyclerView covers = today.findViewById(R.id.dv);
        waitFor("covers laid out", () -> covers.findViewHolderForAdapterPosition(1) != null);
        assertNotNull(((ImageView) covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.si)).getDrawable());
        assertEquals(3, rowSize(homeRow(story, "New")));
        // keyword header plus the four feed templates
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.sj)).getAdapter().getItemCount());

        // a newer template list from the content server reaches the rows through the same update
        assertEquals(2, rowSize(homeRow(story, "Film")));
        // The server starts only after the Film row has shown 2 templates, so the third can only
        // come from the refresh.
        ContentServer.start(new File("stubs/server/content"));
        try {
            TemplateManager.getInstance().deliverTemplateJsonInBackground();
            // homeRow declares InterruptedException, which a BooleanSupplier cannot throw, so it
            // is wrapped in an unchecked exception.
            waitFor("film row updated", () -> {
                try {
                    return rowSize(homeRow(story, "Film")) == 3;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            ContentServer.stop();
        }
    }

    @Test
    public void moreAndKeywordsOpenFilteredListsWhoseTemplatesOpen() throws Exception {
        Activity home = launchHome();
        RecyclerView story = home.findViewById(R.id.sh);
        // The started intent is kept and used below to build the list screen exactly as home asked
        // for it.
        homeRow(story, "Classic").findViewById(R.id.dt).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateListActivity.class.getName(), more.getComponent().getClassName());

        story.scrollToPosition(0);
        waitFor("keywords", () -> story.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is itself a RecyclerView of chips. If no chip's u3 text is classic, classicChip
        // stays null and the click throws.
        RecyclerView chips = (RecyclerView) story.findViewHolderForAdapterPosition(0).itemView;
        View classicChip = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("classic".contentEquals(((TextView) chips.getChildAt(i).findViewById(R.id.u3)).getText())) {
                classicChip = chips.getChildAt(i);
            }
        }
        classicChip.performClick();
        Intent keyword = shadowOf(home).getNextStartedActivity();
        assertEquals("story", keyword.getStringExtra("tab"));

        // The row bound again with other keywords shows those.
        ((TemplateCategoryAdapter) story.getAdapter()).setKeywordEntries(Arrays.asList(new KeywordEntry("neon", "neon")));
        story.getAdapter().notifyDataSetChanged();
        waitFor("keywords rebound", () -> story.findViewHolderForAdapterPosition(0) != null
                && ((RecyclerView) story.findViewHolderForAdapterPosition(0).itemView).getChildCount() == 1);
        View chip = ((RecyclerView) story.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals("neon", ((TextView) chip.findViewById(R.id.u3)).getText().toString());

        List<String> classics = Arrays.asList("story_classic_001", "story_classic_002", "story_classic_003");
        // Both the more intent and the keyword intent must produce the same three classic
        // templates, in this order.
        for (Intent intent : Arrays.asList(more, keyword)) {
            ActivityController<TemplateListActivity> controller = Robolectric.buildActivity(TemplateListActivity.class, intent).setup();
            FragmentActivity list = controller.get();
            RecyclerView grid = list.findViewById(R.id.sj);
            // the keyword list leaves out feed_classic_001, which is on the feed tab
            assertEquals(classics, identifies((TemplateGridAdapter) grid.getAdapter()));
            // Position 2 has to be laid out, because the premium click further down uses its
            // holder.
            waitFor("grid laid out", () -> grid.findViewHolderForAdapterPosition(2) != null);

            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent picker = shadowOf(list).getNextStartedActivity();
            assertEquals(MediaSelectActivity.class.getName(), picker.getComponent().getClassName());
            // The template reaches the picker as a parcelable extra, and its identify must be the
            // first classic.
            assertEquals("story_classic_001", ((TemplateEntry) picker.getParcelableExtra("template_entry")).getIdentify());

            controller.pause().resume(); // back from the picker

            // premium, and the billing stand-in answers unpaid
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
            // Position 2 is premium, so its click starts VipBillingActivity instead of the picker.
            assertEquals(VipBillingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newCategoryPopupPagesItsTemplatesAndOpensOne() throws Exception {
        ExecutorPools.singlePool.submit(() -> { }).get(); // first-run seeding done before Home resumes
        FragmentActivity home = (FragmentActivity) launchHome();
        // The popup is looked up by tag on home's fragment manager, and its pager must hold three
        // pages.
        TemplateDetailFragment popup = (TemplateDetailFragment) home.getSupportFragmentManager().findFragmentByTag(TemplateDetailFragment.TAG);
        ViewPager2 pager = popup.getView().findViewById(R.id.p5);
        assertEquals(3, pager.getAdapter().getItemCount());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitFor("page laid out", () -> pages.findViewHolderForAdapterPosition(0) != null);

        // The first page's click starts the media picker with that template, the same way a grid
        // cell does on the list screen.
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("story_simple03_001", ((TemplateEntry) picker.getParcelableExtra("template_entry")).getIdentify());
    }
}
