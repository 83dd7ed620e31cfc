/*
 * Coordinates the config that decides when filters, backgrounds, stickers, strings and templates
 * are refreshed. Construction queues loadConfigs on singlePool, which opens the database,
 * initializes the managers, and compares config_local.json with the bundled config.json.
 * checkForUpdates schedules the periodic poll, fetches the remote config when the refresh period
 * has passed or the app version changed, merges it, and posts checkUpdateConfigs to the main
 * looper, which starts each outdated type or marks it done on the ConfigProgressTracker. Each
 * finish method ticks its flag, clears the tracker once all five are set, and queues a task that
 * records that type's new version.
 */
package com.landerel.storymaker.resource;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.EntryDaoMaster;
import com.landerel.storymaker.entry.EntrySession;
import com.landerel.storymaker.entry.ResourceConfigEntry;
import com.landerel.storymaker.service.MaterialConfigJobService;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.greendao.database.Database;

import expr.eval.core.ExpressionEvaluator;

public class ResourceConfigManager {
    /**
     * volatile so the double-checked lock in getInstance never publishes a partly built manager.
     */
    private static volatile ResourceConfigManager instance = null;

    /**
     * Null until loadConfigs has parsed or created a config, and the readers here treat null as
     * nothing to update; volatile because it is written on pool threads and read on the main
     * looper.
     */
    private volatile ResourceConfigEntry currentConfig;
    private Handler handler;

    /**
     * Five completion flags for one update round: index 0 filter, 1 background, 2 sticker, 3
     * template, 4 strings; each mark method sets one, and none clears them.
     */
    public static class ConfigProgressTracker {
        private boolean[] finishedFlags = new boolean[5];

        public void markFilterFinished() {
            finishedFlags[0] = true;
        }
        public void markBgFinished() {
            finishedFlags[1] = true;
        }
        public void markStickerFinished() {
            finishedFlags[2] = true;
        }
        public void markTemplateFinished() {
            finishedFlags[3] = true;
        }

        public void markStringsFinished() {
            finishedFlags[4] = true;
        }

        public void markAllFinished() {
            Arrays.fill(finishedFlags, true);
        }

        /**
         * ANDs all five flags; with everything but templates marked, flag 3 is false and the
         * result stays false until markTemplateFinished.
         */
        public boolean isAllFinished() {
            boolean isAllFinish = true;
            for (boolean bfinish : finishedFlags) {
                isAllFinish = isAllFinish && bfinish;
            }
            return isAllFinish;
        }
    }

    /**
     * Tracker of the round started by checkForUpdates, or null; it is set to null once all five
     * flags are set, so later finish calls only queue their version saves.
     */
    private ConfigProgressTracker finishTracker;
    /**
     * URLs with a download in flight: downloadOnce adds a URL under the lock and downloadFile
     * removes it in its finally block, so the entry disappears on success or failure.
     */
    private final List<String> downloadingUrls = Collections.synchronizedList(new ArrayList<>());
    private ResourceConfigEntry defaultConfig;
    private EntrySession daoSession;
    private Database database;
    private Gson gson;

    /**
     * The first caller's context goes to the constructor and so to loadConfigs; contexts passed
     * later are ignored.
     */
    public static ResourceConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceConfigManager.class) {
                if (instance == null) {
                    instance = new ResourceConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Static entry point that ConfigPollTask uses to reach the private checkUpdateConfigs.
     */
    public static void runUpdateCheck(ResourceConfigManager manager) {
        manager.checkUpdateConfigs();
    }

    /**
     * Returns at once; the download runs on cachedPool through ResourceDownloadTask, and its
     * success or failure is not reported to the caller.
     */
    public void downloadAsync(String url, File path) {
        ExecutorPools.cachedPool.execute(new ResourceDownloadTask(this, url, path));
    }

    public void downloadFileNow(String url, File path) {
        downloadOnce(url, path);
    }

    public List<String> getDownloadingUrls() {
        return downloadingUrls;
    }

    /**
     * The handler is bound to the main looper whatever thread constructs the manager, and init
     * comes last because the loadConfigs it queues uses gson and handler.
     */
    public ResourceConfigManager(Context context) {
        gson = new Gson();
        handler = new Handler(Looper.getMainLooper());
        init(context);
    }

    /**
     * Opens the database only on the first call, falling back to the application instance when
     * context is null; later calls reuse the open session.
     */
    public void initDatabase(Context context) {
        if (this.database == null) {
            Context dbContext = context;
            if (dbContext == null) {
                dbContext = StoryApp.getInstance();
            }
            TemplateDatabaseHelper dbHelper = new TemplateDatabaseHelper(dbContext, "collage-db");
            this.database = dbHelper.getWritableDb();
            EntryDaoMaster daoMaster = new EntryDaoMaster(this.database);
            this.daoSession = daoMaster.newSession();
        }
    }

    /**
     * Order matters: the database opens before the managers receive their DAOs, and all managers
     * are initialized before the config comparison below may call updateFirst or
     * checkUpdateConfigs on them.
     */
    public void loadConfigs(Context context) {
        try {
            // A failure while loading local template categories is ignored so the rest of startup
            // still runs.
            TemplateManager.getInstance().loadLocalCategories();
        } catch (Exception e) {
        }
        initDatabase(context);
        ProjectCache.getInstance().init(context, daoSession.getProjectEntryDao(), handler);
        MaterialCache.getInstance().init(context, daoSession.getLanStringsEntryDao(), handler);
        TemplateManager.getInstance().init(context, database, daoSession.getTemplateEntryDao(), handler);
        ResFilterManager.getInstance().init(context, daoSession.getFilterEntryDao(), handler);
        BackgroundManager.getInstance().init(context, daoSession.getBackgroundPackDao(), handler);
        StickerManager.getInstance().init(context, daoSession.getStickerPackDao(), handler);

        // The saved config lives in the app files directory; the bundled default comes from
        // assets.
        String localConfig = FileUtils.readFileString(new File(FileUtils.getAppFilesDir(), "config_local.json"), false);
        String configDefault = FileUtils.readAssetFile("config.json", false);
        currentConfig = parseConfig(localConfig);
        log("init curResourceConfig = " + currentConfig);
        defaultConfig = parseConfig(configDefault);
        log("init defaultResourceConfig = " + defaultConfig);
        // A missing, empty or unparsable local file means first launch. The bundled default is
        // copied, saved, and each manager seeds its data from local sources (templates already
        // were, by TemplateManager.init on its empty table).
        if (currentConfig == null) {
            currentConfig = new ResourceConfigEntry(defaultConfig);
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
            ResFilterManager.getInstance().updateFirst();
            BackgroundManager.getInstance().updateFirst();
            StickerManager.getInstance().updateFirst();
        } else {
            // Merges the bundled default with force set; when the merge reports a change, the pull
            // time is stamped, the file is rewritten, and checkUpdateConfigs runs directly on this
            // pool thread rather than through the handler.
            boolean isUpdate = updateConfig(currentConfig, defaultConfig, true);
            if (isUpdate) {
                currentConfig.setLastPullTime(System.currentTimeMillis());
                FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
                checkUpdateConfigs();
            }
        }
    }

    private void init(Context context) {
        log("init");
        ExecutorPools.singlePool.execute(new ConfigInitTask(this, context));
    }

    /**
     * Starts work for each resource type whose version is behind, seeding from local data when
     * isUpdateFromDefault holds and pulling remotely otherwise, and marks up-to-date types
     * finished on the tracker. Only the last branch checks isAllFinished, so when all five types
     * are current the tracker is completed and cleared there.
     */
    private void checkUpdateConfigs() {
        // Completing the tracker here keeps a waiting caller from pending when no config has been
        // loaded.
        if (currentConfig == null) {
            log("checkSecondFloorConfig mCurResourceConfig = null");
            if (finishTracker != null) {
                finishTracker.markAllFinished();
                finishTracker = null;
            }
            return;
        }
        log("checkUpdateSecondConfig");
        if (currentConfig.filterNeedUpdate()) {
            if (currentConfig.isUpdateFromDefault()) {
                ResFilterManager.getInstance().updateFirstAsync();
            } else {
                ResFilterManager.getInstance().pullRemoteDataAsync();
            }
        } else {
            if (finishTracker != null) {
                finishTracker.markFilterFinished();
            }
        }
        if (currentConfig.bgNeedUpdate()) {
            if (currentConfig.isUpdateFromDefault()) {
                BackgroundManager.getInstance().loadAsync();
            } else {
                BackgroundManager.getInstance().refreshInBackground();
            }
        } else {
            if (finishTracker != null) {
                finishTracker.markBgFinished();
            }
        }
        if (currentConfig.stickerNeedUpdate()) {
            if (currentConfig.isUpdateFromDefault()) {
                StickerManager.getInstance().pullInBackground();
            } else {
                StickerManager.getInstance().updateInBackground();
            }
        } else {
            if (finishTracker != null) {
                finishTracker.markStickerFinished();
            }
        }
        if (currentConfig.stringsNeedUpdate()) {
            // Strings have no local-default branch; an outdated strings version always triggers a
            // remote pull.
            MaterialCache.getInstance().pullRemoteData();
        } else {
            if (finishTracker != null) {
                finishTracker.markStringsFinished();
            }
        }

        if (currentConfig.templateNeedUpdate()) {
            if (currentConfig.isUpdateFromDefault()) {
                TemplateManager.getInstance().updateLocalPacksAsync();
            } else {
                TemplateManager.getInstance().deliverTemplateJsonInBackground();
            }
        } else {
            if (finishTracker != null) {
                finishTracker.markTemplateFinished();
                if (finishTracker.isAllFinished()) { // 全部更新完成就把finishTracker置空
                    finishTracker.markAllFinished();
                    finishTracker = null;
                }
            }
        }
    }

    /**
     * Runs on singlePool when queued by scheduleCallback, since it may fetch over the network.
     * Each early exit marks the listener fully finished; only a due refresh hands the listener to
     * finishTracker.
     */
    public void checkForUpdates(ConfigProgressTracker finishListener) {
        if (currentConfig == null) {
            if (finishListener != null) {
                finishListener.markAllFinished();
            }
            return;
        }
        // The periodic poll is rescheduled on each call, before the network check, so it stays
        // scheduled even while offline.
        MaterialConfigJobService.scheduleConfigPoll(StoryApp.getInstance(), parsePollPeriod(currentConfig.getPollPeriod()));
        if (!NetworkUtils.isNetworkAvailable(StoryApp.getInstance())) {
            if (finishListener != null) {
                finishListener.markAllFinished();
            }
            return;
        }
        if (needsRefresh(currentConfig)) {
            // If the fetch or parse fails, config is null and updateConfig changes nothing, yet
            // the pull time is still stamped and saved, so the next attempt waits a full refresh
            // period.
            String configRemote = FileUtils.httpsGetJson("https://resources.example/config.json", false, "config");
            ResourceConfigEntry config = parseConfig(configRemote);
            currentConfig.setLastPullTime(System.currentTimeMillis());
            updateConfig(currentConfig, config, false);
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
            // The tracker is assigned before the post so checkUpdateConfigs on the main looper
            // marks this round's listener.
            this.finishTracker = finishListener;
            handler.post(new ConfigPollTask(this));
        } else if (finishListener != null) {
            finishListener.markAllFinished();
        }
    }

    /**
     * Applies newConfig only when its condition passes, and a blank condition counts as passing.
     * Returns false for a null config or a failed condition, otherwise whatever curConfig.update
     * reports. Example: the condition appCode >= 120 on version code 130 is evaluated as 130 >=
     * 120, so the update proceeds.
     */
    public boolean updateConfig(ResourceConfigEntry curConfig, ResourceConfigEntry newConfig, boolean force) {
        log("updateConfig curConfig = " + curConfig);
        log("updateConfig newConfig = " + newConfig);
        if (curConfig == null || newConfig == null) {
            return false;
        }
        boolean validCond = true;
        String condStr = newConfig.getCondition();
        if (!ParseUtils.isBlank(condStr)) {
            validCond = evalCondition(condStr);
        }
        if (validCond) {
            return curConfig.update(newConfig, force);
        }
        return false;
    }

    /**
     * Returns null for null, blank or malformed JSON, which callers take as no usable config.
     */
    private ResourceConfigEntry parseConfig(String json) {
        try {
            if (json != null && json.trim().length() > 0) {
                return gson.fromJson(json, ResourceConfigEntry.class);
            }
        } catch (Exception e) {
            log("parseToDecorationConfig " + e.getMessage());
        }
        return null;
    }

    /**
     * True when the refresh period has elapsed since the last pull or the app version code
     * changed; a null config always needs a pull. Example: refresh 12 gives 43,200,000 ms, so a
     * pull 13 hours ago is due. A stored version of 0 never counts as a change, and the current
     * code is written into config as a side effect.
     */
    private boolean needsRefresh(ResourceConfigEntry config) {
        boolean needsPull = true;
        if (config != null) {
            long lastPullInterval = System.currentTimeMillis() - config.getLastPullTime();
            long refreshPeriod = parseRefreshPeriod(config.getRefresh());
            needsPull = lastPullInterval > refreshPeriod;
            try {
                long versionCode = LocaleUtils.getVersionCode(StoryApp.getInstance());
                long oldVersion = config.getAppVersionCode();
                boolean versionChange = oldVersion != 0 && versionCode != oldVersion;
                config.setAppVersionCode(versionCode);
                needsPull = needsPull || versionChange;
            } catch (Exception e) {
            }
        }
        return needsPull;
    }

    /**
     * Reads hours as a float: 0.5 gives 1,800,000 ms; a null or non-numeric value falls back to
     * one hour.
     */
    private long parsePollPeriod(String poll) {
        long time = AlarmManager.INTERVAL_HOUR;
        try {
            time = (long) (3600000 * Float.parseFloat(poll));
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Same hours format as parsePollPeriod, but the fallback is one day.
     */
    private long parseRefreshPeriod(String refresh) {
        long time = AlarmManager.INTERVAL_DAY;
        try {
            time = (long) (3600000 * Float.parseFloat(refresh));
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Copies the pending background version into the current one and persists the file, only while
     * bgNeedUpdate holds; the other save methods below follow the same pattern for their type.
     */
    public void saveBgVersion() {
        if (currentConfig != null && currentConfig.bgNeedUpdate()) {
            currentConfig.setBgVersion(currentConfig.getNewBgVersion());
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
        }
    }

    public void saveTemplateVersion() {
        if (currentConfig != null && currentConfig.templateNeedUpdate()) {
            currentConfig.setTemplateVersion(currentConfig.getNewTemplateVersion());
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
        }
    }

    public void saveFilterVersion() {
        if (currentConfig != null && currentConfig.filterNeedUpdate()) {
            currentConfig.setFilterVersion(currentConfig.getNewFilterVersion());
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
        }
    }

    public void saveStickerVersion() {
        if (currentConfig != null && currentConfig.stickerNeedUpdate()) {
            currentConfig.setStickerVersion(currentConfig.getNewStickerVersion());
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
        }
    }

    public void saveStringsVersion() {
        if (currentConfig != null && currentConfig.stringsNeedUpdate()) {
            currentConfig.setStringsVersion(currentConfig.getNewStringsVersion());
            FileUtils.saveJsonToFile(gson.toJson(currentConfig), "config_local.json");
        }
    }

    /**
     * The lock is held through downloadFile, which removes the URL in its finally block before the
     * lock is released, so downloads through this method run one at a time.
     */
    private void downloadOnce(String url, File path) {
        synchronized (this) {
            if (!downloadingUrls.contains(url)) {
                downloadingUrls.add(url);
                downloadFile(url, path);
            }
        }
    }

    /**
     * Marks backgrounds done, completes and clears the tracker if this was the last flag, then
     * queues the version save; the four finish methods below do the same for their types.
     */
    public void finishBackgroundUpdate() {
        if (finishTracker != null) {
            finishTracker.markBgFinished();
            if (finishTracker.isAllFinished()) {
                finishTracker.markAllFinished();
                finishTracker = null;
            }
        }
        ExecutorPools.singlePool.execute(new ConfigBackgroundTask(this));
    }

    public void finishFilterUpdate() {
        if (finishTracker != null) {
            finishTracker.markFilterFinished();
            if (finishTracker.isAllFinished()) {
                finishTracker.markAllFinished();
                finishTracker = null;
            }
        }
        ExecutorPools.singlePool.execute(new FilterVersionTask(this));
    }

    public void finishStickerUpdate() {
        if (finishTracker != null) {
            finishTracker.markStickerFinished();
            if (finishTracker.isAllFinished()) {
                finishTracker.markAllFinished();
                finishTracker = null;
            }
        }
        ExecutorPools.singlePool.execute(new StickerVersionTask(this));
    }

    public void finishStringsUpdate() {
        if (finishTracker != null) {
            finishTracker.markStringsFinished();
            if (finishTracker.isAllFinished()) {
                finishTracker.markAllFinished();
                finishTracker = null;
            }
        }
        ExecutorPools.singlePool.execute(new StringsVersionTask(this));
    }

    public void finishTemplateUpdate() {
        if (finishTracker != null) {
            finishTracker.markTemplateFinished();
            if (finishTracker.isAllFinished()) {
                finishTracker.markAllFinished();
                finishTracker = null;
            }
        }
        ExecutorPools.singlePool.execute(new TemplateVersionTask(this));
    }

    /**
     * Queues checkForUpdates on singlePool, the pool the constructor also used for loadConfigs.
     */
    public void scheduleCallback(ConfigProgressTracker finishListener) {
        ExecutorPools.singlePool.execute(new ConfigListenerTask(this, finishListener));
    }

    /**
     * Streams the response into file in 4096-byte chunks and returns true on completion. Any
     * exception, including a ClassCastException for a non-HTTPS URL, deletes the partial file and
     * returns false; the finally block closes everything again and frees the URL in
     * downloadingUrls.
     */
    private boolean downloadFile(String urlStr, File file) {
        FileOutputStream fileOutputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        InputStream inputStream = null;
        boolean success;
        try {
            httpsURLConnection = (HttpsURLConnection) new URL(urlStr).openConnection(Proxy.NO_PROXY);
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.setRequestProperty("content-type", "application/octet-stream");
            httpsURLConnection.setConnectTimeout(60000);
            httpsURLConnection.setReadTimeout(60000);
            httpsURLConnection.connect();
            inputStream = httpsURLConnection.getInputStream();
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer, 0, 4096)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            httpsURLConnection.disconnect();
            success = true;
        } catch (Exception ce) {
            success = false;
            ce.printStackTrace();
            file.delete();
            log("downloadFile ce = " + ce);
        } finally {
            FileUtils.closeQuietly(fileOutputStream);
            FileUtils.closeQuietly(inputStream);
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            downloadingUrls.remove(urlStr);
        }
        return success;
    }

    /**
     * Replaces every occurrence of appCode with the current version code, then evaluates the
     * expression; any evaluation error yields false.
     */
    public static boolean evalCondition(String condition) {
        long curVersionCode = LocaleUtils.getVersionCode(StoryApp.getInstance());
        log("evalCondition appCode = " + curVersionCode);
        log("evalCondition condition = " + condition);
        String conditionReplace = condition.replace("appCode", String.valueOf(curVersionCode));
        log("evalCondition conditionReplace = " + conditionReplace);
        try {
            boolean evaluate = new ExpressionEvaluator().evaluateBoolean(conditionReplace);
            log("evalCondition evaluate = " + evaluate);
            return evaluate;
        } catch (Exception ex) {
            ex.printStackTrace();
            log("evalCondition exception = " + ex.getMessage());
        }
        return false;
    }

    /**
     * Empty body, so every log call in this class has no effect.
     */
    public static void log(String msg) {

    }
}
