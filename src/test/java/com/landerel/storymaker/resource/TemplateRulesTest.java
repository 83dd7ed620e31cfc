/*
 * Checks, under Robolectric, how TemplateManager filters remote template entries and how a saved
 * entry's local pack reacts to a newer remote version. freshManager builds each manager over a new
 * greenDAO table holding any saved rows, after setting the SIM country to br and the chosen
 * language to de, so every filter test sees the same device. apply then feeds entries to the
 * manager as one remote JSON list, and ids reduces results to identifiers for comparison.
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

import com.google.gson.Gson;
import com.landerel.storymaker.entry.EntryDaoMaster;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

/** Rules under browsing templates: which entries a user gets, and when a local pack is out of date. */
@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {
    /**
     * Every identify the tests ask getEntriesByIdentify for; an id that is filtered out, or that
     * was never applied, is simply absent from the result.
     */
    static final List<String> IDS = asList("plain", "in_br", "only_us", "not_us", "not_br", "in_de", "only_en", "not_de",
            "app_ok", "app_newer", "live", "gone", "hidden", "kept", "dropped", "lost", "evil");

    /** A fresh manager over its own table (holding the saved entries), on a device in Brazil set to German. */
    static TemplateManager freshManager(TemplateEntry... saved) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExecutorPools.singlePool.submit(() -> { }).get();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("br");
        AppPrefs.setLanguageSelect("de");
        // Each call opens the same named database, rules-db, and the saved rows are inserted in
        // one transaction before init, so the manager starts with them.
        Database db = new TemplateDatabaseHelper(app, "rules-db").getWritableDb();
        EntryDaoMaster master = new EntryDaoMaster(db);
        master.newSession().getTemplateEntryDao().insertInTx(saved);
        TemplateManager manager = new TemplateManager();
        manager.init(app, db, master.newSession().getTemplateEntryDao(), new Handler(Looper.getMainLooper()));
        return manager;
    }

    static void apply(TemplateManager manager, String... entries) {
        // Wraps the entry objects in one template_list array: apply(m, "{identify:'a'}",
        // "{identify:'b'}") sends {template_list:[{identify:'a'},{identify:'b'}]}.
        manager.applyRemoteJson("{template_list:[" + String.join(",", entries) + "]}", false);
    }

    static List<String> ids(List<TemplateEntry> entries) {
        return entries.stream().map(TemplateEntry::getIdentify).collect(Collectors.toList());
    }

    @Test
    public void onlyEntriesForThisCountryLanguageAndAppVersionThatHaveNotExpiredAreListed() throws Exception {
        TemplateManager manager = freshManager();
        // With the device on br and de and versionCode 1, only_us fails its country list, not_br
        // and not_de are excluded by a filter list even though their select list matches, only_en
        // fails the language list, app_newer fails appCode > 1, and gone has expired.
        apply(manager, "{identify:'plain'}", "{identify:'in_br',selectCountry:['br']}", "{identify:'only_us',selectCountry:['us']}",
                "{identify:'not_us',filterCountry:['us']}", "{identify:'not_br',filterCountry:['br'],selectCountry:['br']}",
                "{identify:'in_de',selectLan:['de']}", "{identify:'only_en',selectLan:['en']}",
                "{identify:'not_de',filterLan:['de'],selectLan:['de']}",
                "{identify:'app_ok',extra:{appCondition:'appCode >= 1'}}", "{identify:'app_newer',extra:{appCondition:'appCode > 1'}}",
                "{identify:'live',invalidTime:'2999-01-01'}", "{identify:'gone',invalidTime:'2000-01-01'}",
                "{identify:'hidden',extra:{noShowInList:true}}");
        // The app's versionCode is 1.
        assertEquals(asList("plain", "in_br", "not_us", "in_de", "app_ok", "live", "hidden"), ids(manager.getEntriesByIdentify(IDS, false)));
        // hidden, marked noShowInList, still comes back when asked for by identify but is left out
        // of the visible list.
        assertFalse(ids(manager.getVisibleEntries()).contains("hidden"));
    }

    @Test
    public void expiryDatesDropEntriesUnlessAlreadyDownloaded() throws Exception {
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        assertTrue(FileUtils.isDateExpired(yesterday));
        assertFalse(FileUtils.isDateExpired(LocalDate.now(ZoneOffset.UTC).plusDays(1).toString()));
        // An empty or unparsable date counts as not expired, so an entry without a usable
        // invalidTime, such as plain, stays listed.
        assertFalse(FileUtils.isDateExpired(""));
        assertFalse(FileUtils.isDateExpired("someday"));
        TemplateEntry kept = new TemplateEntry("kept");
        kept.setInvalidTime(yesterday);
        kept.setDownloaded(true);
        kept.setCollect(true);
        TemplateEntry dropped = new TemplateEntry("dropped");
        dropped.setInvalidTime(yesterday);
        // Both rows are saved with yesterday's expiry and only kept is downloaded, which is what
        // the next assertion expects to save it from the expiry filter.
        TemplateManager manager = freshManager(kept, dropped);
        apply(manager, "{identify:'kept'}", "{identify:'dropped'}", "{identify:'plain'}");
        List<TemplateEntry> entries = manager.getEntriesByIdentify(IDS, false);
        assertEquals(asList("kept", "plain"), ids(entries));
        // A refresh keeps what was saved of an entry: downloaded, seen and favourite.
        assertTrue(entries.get(0).isDownloaded() && !entries.get(0).isNewTemplate() && entries.get(0).isCollect());
        // plain had no saved row, so the refresh marks it new.
        assertTrue(entries.get(1).isNewTemplate());
    }

    @Test
    public void aNewerRemoteVersionDropsTheLocalPack() {
        // The pack directory of plain gets a res subfolder so the test can see whether
        // versionIsNew deletes it; mkdirs returns false if the folder already exists.
        File pack = TemplateManager.getResourceDir("plain");
        assertTrue(new File(pack, "res").mkdirs());
        Gson gson = new Gson();
        TemplateEntry same = gson.fromJson("{identify:'plain',downloaded:true,extra:{version:'2'},templateResEntry:{version:2}}", TemplateEntry.class);
        // extra.version '2' (a string) matches templateResEntry.version 2 (a number), so the local
        // pack counts as current and is kept.
        assertTrue(same.versionIsNew());
        assertTrue(same.isDownloaded() && pack.exists());
        TemplateEntry newer = gson.fromJson("{identify:'plain',downloaded:true,extra:{version:'3'},templateResEntry:{version:2}}", TemplateEntry.class);
        // Remote 3 against local 2 gives false, and the same call clears downloaded and deletes
        // the pack directory, as the next assertion checks.
        assertFalse(newer.versionIsNew());
        assertFalse(newer.isDownloaded() || pack.exists());
    }
}
