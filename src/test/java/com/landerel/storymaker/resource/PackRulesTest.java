/*
 * Checks how StickerManager, BackgroundManager and ResFilterManager choose and order what a device
 * sees, given country, language, app version conditions, expiry dates and files on disk. setUp
 * places the device in Brazil with German selected and opens a session on the rules-db tables.
 * Each test builds its manager on that session with a main-thread handler. Sticker and background
 * packs are fed as JSON built by packs. Filters are pulled from a ContentServer serving a
 * filter.json written to a temp directory before the class runs.
 */
package com.landerel.storymaker.resource;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.entry.EntryDaoMaster;
import com.landerel.storymaker.entry.EntrySession;
import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerPack;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import server.ContentServer;

/** Rules under stickers, backgrounds and filters: which packs and filters a user gets, in what order. */
@RunWith(RobolectricTestRunner.class)
public class PackRulesTest {
    private Application app;
    private EntrySession session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @BeforeClass
    public static void startServer() throws Exception {
        File root = Files.createTempDirectory("rules-filters").toFile();
        File json = new File(root, "storage.example/filter.json");
        json.getParentFile().mkdirs();
        // In this filter list, f_c is expired, f_d needs appCode above 1 and f_e needs at least 1.
        // The country lists fix the order: br also names f_x, which is not in the list, us and
        // default each name two filters, and fr is empty.
        Files.write(json.toPath(), ("{filter_list:[{filter_unique_name:'f_a'},{filter_unique_name:'f_b'},"
                + "{filter_unique_name:'f_c',filter_invalidate:'2000-01-01'},{filter_unique_name:'f_d',extra:{filter_app_condition:'appCode > 1'}},"
                + "{filter_unique_name:'f_e',extra:{filter_app_condition:'appCode >= 1'}}],"
                + "country:{br:['f_e','f_c','f_d','f_b','f_x'],us:['f_a','f_b'],fr:[],default:['f_b','f_a']}}").getBytes());
        ContentServer.start(root);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** The device is in Brazil and set to German; each manager is fresh, over its own tables. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lets work already queued on singlePool finish before this test changes country and
        // language.
        ExecutorPools.singlePool.submit(() -> { }).get();
        setCountry("br");
        AppPrefs.setLanguageSelect("de");
        session = new EntryDaoMaster(new TemplateDatabaseHelper(app, "rules-db").getWritableDb()).newSession();
    }

    private void setCountry(String iso) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    /** Each pack is "name extra-fields"; every pack holds items '1' and '2', of which '1' is premium. */
    private static String packs(String kind, String... packs) {
        // Each string must contain a space. For example, "d1 pack_downloaded:true" has its first
        // space replaced by "'," and becomes
        // {pack_unique_name:'d1',pack_downloaded:true,pack_stickers:['1','2'],pack_stickers_premium:['1']}.
        return "{pack_list:[" + Arrays.stream(packs).map(pack -> "{pack_unique_name:'" + pack.replaceFirst(" ", "',")
                + ",pack_" + kind + ":['1','2'],pack_" + kind + "_premium:['1']}").collect(Collectors.joining(",")) + "]}";
    }

    private static <T> List<String> names(List<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    @Test
    public void stickerPacksFitThisDeviceAndTwoNewPacksRotateDailyBehindTheFirst() throws Exception {
        StickerManager stickers = new StickerManager();
        stickers.init(app, session.getStickerPackDao(), handler);
        File onDisk = new File(StickerManager.getResourceDir(), "decoration_d1_1.webp");
        // A file exists for item 1 of pack d1, so the downloaded pack shows only that premium
        // sticker.
        Files.write(onDisk.toPath(), new byte[]{1});
        // Every x_ pack fails one rule for a device in Brazil set to German with appCode 1: it is
        // selected for another country or language, filtered out for br or de, conditioned on
        // appCode above 1, or expired. n_a survives because its country filter names only us.
        stickers.applyRemoteJson(packs("stickers", "d1 pack_downloaded:true", "d2 pack_downloaded:true", "d3 pack_downloaded:true",
                "n_a pack_create_time:'2020-01-01',pack_filter_country:['us'],pack_stickers_extra:{app_condition:'appCode >= 1'}",
                "n_b pack_create_time:'2020-03-01',pack_select_country:['br']", "n_c pack_create_time:'2020-02-01',pack_select_lan:['de']",
                "x_us pack_select_country:['us']", "x_br pack_filter_country:['br']", "x_en pack_select_lan:['en']",
                "x_de pack_filter_lan:['de']", "x_app pack_stickers_extra:{app_condition:'appCode > 1'}",
                "x_gone pack_invalidate:'2000-01-01'"), false);
        ShadowLooper.idleMainLooper();
        AppPrefs.setPullStickerConfigTime(System.currentTimeMillis());
        List<StickerPack> fit = stickers.getFitPacks();
        // With the pull time set to now, the new packs in newest-first order are n_b, n_c, n_a.
        // The first two fill the slots right after the first pack, the downloaded d2 and d3
        // follow, and n_a trails the list.
        assertEquals(asList("d1", "n_b", "n_c", "d2", "d3", "n_a"), names(fit, StickerPack::getPackUniqueName));
        List<StickerEntry> shown = fit.get(0).getStickerList();
        assertTrue(shown.size() == 1 && shown.get(0).isStickerPremium() && shown.get(0).getStickerFile().equals(onDisk));
        // n_b has nothing on disk, yet it lists both of its items.
        assertEquals(2, fit.get(1).getStickerList().size());
        // 86460000 ms is one day and one minute. A pull that old shifts the new-pack order by one
        // to n_c, n_a, n_b, so n_c and n_a take the two slots and n_b goes last.
        AppPrefs.setPullStickerConfigTime(System.currentTimeMillis() - 86460000L);
        assertEquals(asList("d1", "n_c", "n_a", "d2", "d3", "n_b"), names(stickers.getFitPacks(), StickerPack::getPackUniqueName));
        // A pack neither new nor downloaded, with no list stored, shows no update dot.
        assertFalse(new StickerPack().isPackUpdateAndNoShow());
        assertFalse(new BackgroundPack().isPackUpdateAndNoShow());
    }

    @Test
    public void backgroundPacksFitThisDeviceTakeTheirTileModeAndShowOnlyBackgroundsOnDisk() throws Exception {
        BackgroundManager backgrounds = new BackgroundManager();
        backgrounds.init(app, session.getBackgroundPackDao(), handler);
        // Only item 1 of b_dl has a file, so that premium background is the only one shown for the
        // downloaded pack.
        File onDisk = new File(BackgroundManager.getResourceDir(), "background_b_dl_1.webp");
        Files.write(onDisk.toPath(), new byte[]{1});
        backgrounds.deliverJson(packs("backgrounds", "b_dl pack_downloaded:true,pack_backgrounds_extra:{tile_mode:'repeat'}",
                "b_new pack_select_lan:['de']", "b_us pack_select_country:['us']", "b_not_de pack_filter_lan:['de']",
                "b_app pack_backgrounds_extra:{app_condition:'appCode > 1'}", "b_gone pack_invalidate:'2000-01-01'"), false);
        List<BackgroundPack> fit = backgrounds.getFitPacks();
        // Only b_dl and b_new pass the country, language, condition and expiry rules. b_us,
        // b_not_de, b_app and b_gone each fail one of them.
        assertEquals(asList("b_dl", "b_new"), names(fit, BackgroundPack::getPackUniqueName));
        List<BackgroundEntry> shown = fit.get(0).getBackgroundList();
        assertTrue(shown.size() == 1 && shown.get(0).isBackgroundPremium() && shown.get(0).getBackgroundFile().equals(onDisk));
        // The pack's tile_mode extra is carried onto the background it shows.
        assertEquals("repeat", shown.get(0).getTileMode());
        assertEquals(2, fit.get(1).getBackgroundList().size());

        // An empty pack is skipped, not the end of the list, and a new pack takes its added background.
        backgrounds.deliverJson("{pack_list:[{pack_unique_name:'b_empty',pack_backgrounds:[]},"
                + "{pack_unique_name:'b_new',pack_select_lan:['de'],pack_backgrounds:['1','2','3'],pack_backgrounds_premium:[]}]}", false);
        fit = backgrounds.getFitPacks();
        // b_dl is absent from the second delivery and is no longer among the fit packs. b_empty is
        // dropped while b_new after it is kept.
        assertEquals(asList("b_new"), names(fit, BackgroundPack::getPackUniqueName));
        assertEquals(3, fit.get(0).getBackgroundList().size());
    }

    @Test
    public void filtersFollowTheCountryOrderElseTheDefaultAndDropExpiredOrUnsupported() throws Exception {
        ResFilterManager filters = new ResFilterManager();
        filters.init(app, session.getFilterEntryDao(), handler);
        // In the br order only f_e and f_b remain: f_c is expired, f_d needs appCode above 1 and
        // f_x is not in the list.
        assertEquals(asList("f_e", "f_b"), pullFilters(filters, "br"));
        // Without a SIM country the device locale's "US" is used.
        assertEquals(asList("f_a", "f_b"), pullFilters(filters, ""));
        // it has no entry of its own, so the default order f_b, f_a applies.
        assertEquals(asList("f_b", "f_a"), pullFilters(filters, "it"));
        // The empty fr list yields every usable filter in filter_list order rather than the
        // default order.
        assertEquals(asList("f_a", "f_b", "f_e"), pullFilters(filters, "fr"));
    }

    private List<String> pullFilters(ResFilterManager filters, String country) {
        setCountry(country);
        // getEntries is read right after pullRemoteData with no looper idling, so the test relies
        // on the pull having finished by the time the call returns.
        filters.pullRemoteData();
        return names(filters.getEntries(), FilterEntry::getFilterUniqueName);
    }
}
