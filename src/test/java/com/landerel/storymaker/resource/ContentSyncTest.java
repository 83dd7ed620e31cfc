/*
 * Runs a full content sync against a local ContentServer serving stubs/server/content. A network
 * callback starts the pull. The saved config_local.json must reach version 2 for every resource
 * kind, a remote template and German strings must appear, and a job must be scheduled. The new
 * template's pack is then downloaded through TemplateManager and opened with TemplateViewUtils.
 * The await helper does the waiting: it flushes the single executor pool and the main looper until
 * a condition holds.
 */
package com.landerel.storymaker.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.landerel.storymaker.entry.ResourceConfigEntry;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.util.AppPrefs;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.TemplateViewUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Config sync and a template pack download through the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
    /** Only on the stand-in: templates.example/template.json has it, the bundled template.json not. */
    private static final String REMOTE_TEMPLATE = "story_film_003";

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class and stopped in stopServer, so both tests in any
        // subclass run share it.
        ContentServer.start(new File("stubs/server/content"));
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls for up to 300 rounds of about 100 ms each, roughly 30 seconds. Each round queues
        // an empty task on singlePool and waits for it, so everything queued there earlier has
        // run, then idles the main looper so posted callbacks run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ExecutorPools.singlePool.submit(() -> { }).get();
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The final check makes a timeout fail the test instead of silently falling through.
        assertTrue(done.getAsBoolean());
    }

    private static TemplateEntry remoteTemplate() {
        List<TemplateEntry> found = TemplateManager.getInstance()
                .getEntriesByIdentify(Collections.singletonList(REMOTE_TEMPLATE), false);
        // Returns null rather than failing when the identifier is unknown, so the helper also
        // works before the sync.
        return found.isEmpty() ? null : found.get(0);
    }

    private static ResourceConfigEntry savedConfig() {
        String json = FileUtils.readFileString(new File(FileUtils.getAppFilesDir(), "config_local.json"), false);
        // Gson returns null for a null or empty string, and the wait condition checks for that
        // while the file is not yet written.
        return new Gson().fromJson(json, ResourceConfigEntry.class);
    }

    @Test
    public void networkUpPullsConfigThenNewTemplateWhosePackDownloadsAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the bundled templates to load first, so the null that follows means the remote
        // template is not there yet, not that nothing has loaded.
        await(() -> TemplateManager.getInstance().getVisibleEntries().size() > 0);
        assertEquals(null, remoteTemplate());

        // German strings come only from assets.example/values/de/strings.json.
        AppPrefs.setLanguageSelect("de");
        // The app registered its network callback at start; a network coming up starts the sync.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        await(() -> {
            ResourceConfigEntry saved = savedConfig();
            // All five version fields must reach 2 in the saved file, so the wait ends only once
            // every resource kind has been pulled and saved, not just the template list.
            return remoteTemplate() != null && saved != null && saved.getTemplateVersion() == 2 && saved.getStringsVersion() == 2
                    && saved.getStickerVersion() == 2 && saved.getBgVersion() == 2 && saved.getFilterVersion() == 2;
        });
        // After the pull, the saved config must no longer flag templates as needing an update.
        assertFalse(savedConfig().templateNeedUpdate());
        assertEquals("Frisch vom Server", MaterialCache.getInstance().translate("@string/remote_hello", null));
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(100001));

        // A one-element array lets the anonymous listener store the outcome. It stays null until
        // onItemResult fires, which is what the wait checks.
        final Boolean[] result = new Boolean[1];
        TemplateManager.getInstance().addDownloadListener(new GenericItemListener<TemplateEntry>() {
            public void onItemSelected(TemplateEntry item) { }

            public void onItemProgress(TemplateEntry item) { }

            public void onItemResult(TemplateEntry item, boolean isSuccess, String message) {
                result[0] = isSuccess;
            }
        });
        TemplateManager.getInstance().downloadTemplate(remoteTemplate());
        await(() -> result[0] != null);
        assertTrue(result[0]);
        // A successful download leaves data.json in the template's resource dir.
        assertTrue(new File(TemplateManager.getResourceDir(REMOTE_TEMPLATE), "data.json").isFile());
        TemplateEntry opened = new TemplateEntry(REMOTE_TEMPLATE);
        // A fresh entry prepared from that dir must report itself downloaded, with masks read from
        // the downloaded data.
        TemplateViewUtils.prepareTemplate(opened);
        assertTrue(opened.isDownloaded());
        assertFalse(opened.getTemplateResEntry().getMasks().isEmpty());
    }
}
