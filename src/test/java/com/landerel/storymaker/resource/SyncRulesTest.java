/*
 * Covers three sync rules: how ResourceConfigManager.updateConfig decides what a new config pulls,
 * how MaterialCache resolves @string keys with a language fallback, and how TemplateManager
 * reports failed pack downloads. A ContentServer serves a temp directory holding a zip built
 * before the class runs. The zip has one ordinary entry and one whose name climbs out of its
 * folder. The download test borrows freshManager, apply and IDS from TemplateRulesTest.
 */
package com.landerel.storymaker.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.landerel.storymaker.entry.EntryDaoMaster;
import com.landerel.storymaker.entry.ResourceConfigEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.ContentServer;

/** Rules under content sync and downloads: what a new config pulls, how synced strings resolve, failed pack downloads. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        File root = Files.createTempDirectory("rules-content").toFile();
        File zip = new File(root, "cdn.example/evil.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("data.json"));
            out.write("{}".getBytes());
            // Extracted by name, this entry would land one level above the pack folder, which is
            // the resource directory. The last assertion checks that no escaped.txt appears there.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
        }
        ContentServer.start(root);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    private static ResourceConfigEntry config(String json) {
        return new Gson().fromJson(json, ResourceConfigEntry.class);
    }

    @Test
    public void onlyRaisedVersionsArePulledAndOnlyWhenTheConditionHolds() {
        ResourceConfigManager manager = ResourceConfigManager.getInstance(RuntimeEnvironment.getApplication());
        ResourceConfigEntry current = config("{version:1,refresh:'24',bg_version:2,filter_version:2,sticker_version:2,"
                + "strings_version:2,template_version:2}");
        // The app's versionCode is 1.
        assertFalse(manager.updateConfig(current, config("{version:2,template_version:3,condition:'appCode > 1'}"), false));
        assertFalse(manager.updateConfig(current, null, false));
        assertFalse(current.templateNeedUpdate());
        // With the same version 1 as the current config, refresh '6' and the lower filter_version
        // are ignored, and refresh stays '24'.
        assertFalse(manager.updateConfig(current, config("{version:1,refresh:'6',bg_version:2,filter_version:1}"), false));
        assertEquals("24", current.getRefresh());

        // Version 2 with a condition that holds: bg 2 to 3 and strings 2 to 3 are flagged. filter
        // and template are equal and sticker is lower (1 below 2), so none of those is flagged.
        // refresh becomes '6'.
        assertTrue(manager.updateConfig(current, config("{version:2,refresh:'6',bg_version:3,filter_version:2,sticker_version:1,"
                + "strings_version:3,template_version:2,condition:'appCode >= 1'}"), false));
        assertTrue(current.bgNeedUpdate() && current.stringsNeedUpdate());
        assertFalse(current.filterNeedUpdate() || current.stickerNeedUpdate() || current.templateNeedUpdate());
        assertEquals("6", current.getRefresh());
        assertFalse(current.isUpdateFromDefault());
        // With the third argument true, a config holding only template_version 5 is accepted,
        // which flags templates and turns on isUpdateFromDefault.
        assertTrue(manager.updateConfig(current, config("{template_version:5}"), true));
        assertTrue(current.templateNeedUpdate() && current.isUpdateFromDefault());
        // An empty config changes nothing, and the default flag set above stays on.
        assertFalse(manager.updateConfig(current, config("{}"), false));
        assertTrue(current.isUpdateFromDefault());
    }

    @Test
    public void stringKeysResolveInTheChosenLanguageElseEnglish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets tasks already on singlePool finish before a fresh MaterialCache is built on the
        // rules-db tables.
        ExecutorPools.singlePool.submit(() -> { }).get();
        MaterialCache cache = new MaterialCache();
        cache.init(app, new EntryDaoMaster(new TemplateDatabaseHelper(app, "rules-db").getWritableDb()).newSession()
                .getLanStringsEntryDao(), new Handler(Looper.getMainLooper()));
        cache.updateFromJson("{strings:{en:{hello:'Hello'},de:{hello:'Hallo'}}}");
        AppPrefs.setLanguageSelect("de");
        assertEquals("Hallo", cache.translate("@string/hello", "-"));
        // The @string prefix matches regardless of case.
        assertEquals("Hallo", cache.translate("@STRING/hello", "-"));
        // An unknown key or empty input gives the fallback, and text without the prefix comes back
        // unchanged.
        assertEquals("-", cache.translate("@string/nothing", "-"));
        assertEquals("-", cache.translate("", "-"));
        assertEquals("Plain", cache.translate("Plain", "-"));
        // An update for one language keeps the others.
        cache.updateFromJson("{strings:{en:{hello:'Hi'}}}");
        assertEquals("Hallo", cache.translate("@string/hello", "-"));
        AppPrefs.setLanguageSelect("fr");
        // fr has no strings, so the lookup falls back to English, which is now 'Hi' after the
        // second update.
        assertEquals("Hi", cache.translate("@string/hello", "-"));
    }

    @Test
    public void failedPackDownloadsReportFailureAndLeaveNoPack() throws Exception {
        TemplateManager manager = TemplateRulesTest.freshManager();
        // lost points at a zip the server does not have, and evil points at the zip built above.
        TemplateRulesTest.apply(manager, "{identify:'lost',resPackUrl:'https://cdn.example/lost.zip'}",
                "{identify:'evil',resPackUrl:'https://cdn.example/evil.zip'}");
        final Map<String, String> results = new HashMap<>();
        manager.addDownloadListener(new GenericItemListener<TemplateEntry>() {
            public void onItemSelected(TemplateEntry item) { }
            public void onItemProgress(TemplateEntry item) { }
            public void onItemResult(TemplateEntry item, boolean isSuccess, String message) {
                results.put(item.getIdentify(), isSuccess + " " + message);
            }
        });
        for (TemplateEntry entry : manager.getEntriesByIdentify(TemplateRulesTest.IDS, false)) {
            // downloadTemplate returns false for each entry, and the outcomes arrive later through
            // onItemResult.
            assertFalse(manager.downloadTemplate(entry));
        }
        // Polls up to 300 times at 50 ms, about 15 seconds, idling the main looper so listener
        // calls can run, until both results are in.
        for (int i = 0; i < 300 && results.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The result text doubles as the failure message. lost must fail, and its message must
        // mention the server's 404.
        assertTrue(results.get("lost"), results.get("lost").startsWith("false") && results.get("lost").contains("404"));
        assertTrue(results.get("evil"), results.get("evil").startsWith("false"));
        File resource = TemplateManager.getResourceDir("evil").getParentFile();
        // Neither failed download may leave a data.json behind, even though evil's zip contained
        // one.
        assertFalse(new File(resource, "lost/data.json").exists() || new File(resource, "evil/data.json").exists());
        assertFalse(new File(resource, "escaped.txt").exists());
    }
}
