/*
 * Keeps the app's list of background packs in memory and in a DAO-backed store, and downloads and
 * unzips pack archives on request. A JSON config, read from the bundled asset or fetched over
 * HTTPS, goes through deliverJson: it is parsed, filtered by country, language and extra
 * condition, converted to BackgroundPack objects, given its tile mode, and merged with the current
 * list, which then replaces both the in-memory list and the stored rows. download() flags a pack
 * as downloading and runs downloadPack on a pool thread. Progress, success and failure come back
 * through updateProgress, markDownloaded and markDownloadFailed, which post listener callbacks
 * onto the handler given to init. init must run before any method that uses the context, DAO or
 * handler.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.BackgroundEntry;
import com.landerel.storymaker.entry.BackgroundExtra;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.entry.BackgroundPackDao;
import com.landerel.storymaker.entry.RemoteBackgroundPack;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class BackgroundManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BackgroundManager instance;
    /**
     * Context, DAO and handler stay null until init is called.
     */
    private Context context;
    private Gson gson;

    private BackgroundPackDao backgroundPackDao;
    private Handler handler;

    /**
     * Lookups go through indexOf, so whether two packs match is decided by BackgroundPack.equals.
     */
    private final List<BackgroundPack> packs;
    /**
     * Listener lists keyed by pack unique name; notifyListeners empties a pack's list once it has
     * delivered a result.
     */
    private final HashMap<String, List<GenericItemListener<BackgroundPack>>> listeners;

    /**
     * Only creates the empty collections; the singleton still needs init before it can load, merge
     * or download.
     */
    public BackgroundManager() {
        this.gson = new Gson();
        this.packs = Collections.synchronizedList(new ArrayList<BackgroundPack>());
        this.listeners = new HashMap<>();
    }

    // Orders packs by creation time, newest first.
    static int compareWaitDownloadPacks(BackgroundPack pack, BackgroundPack other) {
        if (pack != null && other != null && pack.getPackCreateTime() != null) {
            return other.getPackCreateTime().compareTo(pack.getPackCreateTime());
        }
        return 0;
    }

    // Orders packs by creation time, newest first.
    static int compareRemoteReadyByTimePacks(BackgroundPack pack, BackgroundPack other) {
        if (pack != null && other != null && other.getPackCreateTime() != null) {
            return other.getPackCreateTime().compareTo(pack.getPackCreateTime());
        }
        return 0;
    }

    // Orders packs by creation time, newest first.
    static int compareRemoteReadyPacks(BackgroundPack pack, BackgroundPack other) {
        if (pack != null && other != null && pack.getPackCreateTime() != null) {
            return other.getPackCreateTime().compareTo(pack.getPackCreateTime());
        }
        return 0;
    }

    /**
     * Returns the list's own element rather than the argument, so callers change the stored pack.
     * Returns null when nothing matches.
     */
    private static BackgroundPack findPack(BackgroundPack pack, List<BackgroundPack> packs) {
        int index = packs.indexOf(pack);
        if (index != -1) {
            return packs.get(index);
        }
        return null;
    }

    /**
     * Builds a probe pack from the name alone and matches it through findPack.
     */
    private static BackgroundPack findPackByName(String packUniqueName, List<BackgroundPack> packs) {
        return findPack(new BackgroundPack(packUniqueName), packs);
    }

    /**
     * Produces one BackgroundPack per remote entry in the same order. A null list throws when the
     * loop iterates it.
     */
    public static List<BackgroundPack> convertPacks(List<RemoteBackgroundPack> packs) {
        List<BackgroundPack> backgroundPacks = new ArrayList<>();
        for (RemoteBackgroundPack pack : packs) {
            backgroundPacks.add(pack.convertToBackgroundPack());
        }
        return backgroundPacks;
    }

    /**
     * Creates the list on first use. Duplicates are not checked, so a listener registered twice is
     * called twice.
     */
    private void addListener(String packUniqueName, GenericItemListener<BackgroundPack> genericItemListener) {
        List<GenericItemListener<BackgroundPack>> genericItemListeners = listeners.get(packUniqueName);
        if (genericItemListeners == null) {
            genericItemListeners = new ArrayList<>();
            listeners.put(packUniqueName, genericItemListeners);
        }
        genericItemListeners.add(genericItemListener);
    }

    /**
     * Classifies each incoming pack against the current list, limits how many not yet downloaded
     * packs are kept, then replaces the list and the stored rows. Current packs missing from
     * newPacks are dropped by that replacement.
     */
    private synchronized void mergePackList(List<BackgroundPack> newPacks, boolean delay) {
        handler.post(new Runnable() {
            public void run() {

            }
        });

        ResourceConfigManager.log("ResBackgroundManager mergeBackgroundPackList newPacks = " + newPacks);

        // newLocalReady is the result list; the other three buckets hold not yet downloaded packs
        // that are appended under the count limit below.
        List<BackgroundPack> newLocalReady = new ArrayList<>();
        List<BackgroundPack> newRemoteReadyByTime = new ArrayList<>();
        List<BackgroundPack> newRemoteReady = new ArrayList<>();
        List<BackgroundPack> newWaitDownload = new ArrayList<>();
        BackgroundEntry firstAddBackgroundEntry = null;
        for (BackgroundPack pack : newPacks) {
            int index = packs.indexOf(pack);
            ResourceConfigManager.log("mergePacks index = " + index + "  " + pack.getPackUniqueName());
            // A pack not in the current list is skipped once its invalidate date has passed.
            // Downloaded ones go straight to the result, and the rest wait for download with their
            // cover image fetched now.
            if (index == -1) {
                if (FileUtils.isDateExpired(pack.getPackInvalidate())) {
                    continue;
                }
                if (pack.isPackDownloaded()) {
                    pack.setNewPack(false);
                    newLocalReady.add(pack);
                } else {
                    pack.setNewPack(true);
                    pack.setDownloading(false);
                    newWaitDownload.add(pack);
                    ResourceConfigManager.getInstance(context).downloadAsync(pack.getPackCoverUrl(), pack.getCoverFile());
                }
            } else {
                // For a known pack the old entry decides expiry, and only an expired pack that was
                // never downloaded is dropped.
                BackgroundPack oldPack = packs.get(index);
                if (FileUtils.isDateExpired(oldPack.getPackInvalidate()) && !oldPack.isPackDownloaded()) {
                    continue;
                }
                List<BackgroundEntry> oldBackgroundList = oldPack.getBackgroundList();
                // Entries missing from the old pack are flagged new and fetched. Matching entries
                // keep their first-show time, so a re-delivered entry is not shown as new again.
                for (BackgroundEntry newBackgroundEntry : pack.getBackgroundList()) {
                    int bgIndex = oldBackgroundList.indexOf(newBackgroundEntry);
                    if (bgIndex == -1) {
                        if (firstAddBackgroundEntry == null) {
                            firstAddBackgroundEntry = newBackgroundEntry;
                        }
                        newBackgroundEntry.setNewBackground(true);
                        ResourceConfigManager.getInstance(context).downloadAsync(newBackgroundEntry.getBackgroundUrl(),
                                newBackgroundEntry.getBackgroundFile());
                    } else {
                        BackgroundEntry oldBackgroundEntry = oldBackgroundList.get(bgIndex);
                        newBackgroundEntry.setNewBackground(false);
                        newBackgroundEntry.setFirstShowTime(oldBackgroundEntry.getFirstShowTime());
                    }
                }
                // Carries the user-facing state from the old pack so a config refresh does not
                // reset it.
                pack.setNewPack(oldPack.isNewPack());
                pack.setFirstShowTime(oldPack.getFirstShowTime());
                pack.setPackDownloaded(oldPack.isPackDownloaded());
                // A pack still new and not downloaded goes to newRemoteReadyByTime if never shown
                // (first-show time 0), otherwise to newRemoteReady. Any other pack counts as ready
                // and is no longer new.
                if (oldPack.isNewPack() && !oldPack.isPackDownloaded()) {
                    if (oldPack.getFirstShowTime() == 0) {
                        newRemoteReadyByTime.add(pack);
                    } else {
                        newRemoteReady.add(pack);
                    }
                } else {
                    pack.setNewPack(false);
                    newLocalReady.add(pack);
                }
            }
        }

        // At most 100 packs are taken from the not yet downloaded lists
        int count = 0;

        // Sorted with BackgroundSizeComparator first, so that ordering decides which 100 are kept
        // when the list is truncated.
        if (newWaitDownload.size() > 1) {
            Collections.sort(newWaitDownload, BackgroundSizeComparator.INSTANCE);
        }
        // With 100 or more waiting packs only the first 100 are kept, and the two remote-ready
        // buckets are skipped entirely.
        if (newWaitDownload.size() >= 100) {
            for (BackgroundPack pack : newWaitDownload) {
                if (count < 100) {
                    newLocalReady.add(pack);
                    count++;
                }
            }

        } else {
            // Below 100, every waiting pack is added without being counted. count then limits only
            // the two remote buckets together, e.g. 3 waiting, 120 never shown and 5 shown gives 3
            // + 100 + 0 packs.
            newLocalReady.addAll(newWaitDownload);

            if (newRemoteReadyByTime.size() > 1) {
                Collections.sort(newRemoteReadyByTime, BackgroundNameComparator.INSTANCE);
            }
            for (BackgroundPack pack : newRemoteReadyByTime) {
                if (count < 100) {
                    newLocalReady.add(pack);
                    count++;
                }
            }

            if (count < 100) {
                if (newRemoteReady.size() > 1) {
                    Collections.sort(newRemoteReady, BackgroundDateComparator.INSTANCE);
                }
                for (BackgroundPack pack : newRemoteReady) {
                    if (count < 100) {
                        newLocalReady.add(pack);
                        count++;
                    }
                }
            }
        }


        // An empty result leaves both the list and the store as they were. Otherwise the store is
        // wiped and rewritten, and a DAO exception is swallowed, which can leave the store out of
        // step with memory.
        if (newLocalReady.size() > 0) {
            packs.clear();
            packs.addAll(newLocalReady);

            try {
                backgroundPackDao.deleteAll();
                backgroundPackDao.insertOrReplaceInTx(packs, true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens a no-proxy HTTPS GET with an SSL context built from FileUtils.newTrustManager, caching
     * off and 60-second connect and read timeouts, and streams the body into unzipPack. Any
     * exception is logged, its message is appended to error, and false is returned.
     */
    private boolean downloadPackFile(String packUniqueName, String url, File saveDir, StringBuilder error) {
        boolean downloadSuccess = false;
        try {
            SSLContext sslContext =  SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {FileUtils.newTrustManager()}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            URL mConfUrl = new URL(url);
            HttpsURLConnection httpsUrlConnection;
            httpsUrlConnection = (HttpsURLConnection) mConfUrl.openConnection(Proxy.NO_PROXY);
            httpsUrlConnection.setSSLSocketFactory(sslSocketFactory);
            httpsUrlConnection.setUseCaches(false);
            httpsUrlConnection.setRequestMethod("GET");
            httpsUrlConnection.setRequestProperty("content-type", "application/octet-stream");
            httpsUrlConnection.setConnectTimeout(60000);
            httpsUrlConnection.setReadTimeout(60000);
            httpsUrlConnection.connect();
            downloadSuccess = unzipPack(packUniqueName, httpsUrlConnection, saveDir.getAbsolutePath(), error);
            httpsUrlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            error.append("bgPackFile: ").append(e.getMessage());
            ResourceConfigManager.log("downloadBackgroundPackFile exception = " + e);
        }
        return downloadSuccess;
    }

    /**
     * Only a 200 response is unpacked; any other code is written to error and false is returned.
     * Each zip entry is written under extPath, and progress is reported to the singleton as it
     * goes.
     */
    private static boolean unzipPack(String unique, HttpsURLConnection con, String extPath, StringBuilder error) {
        boolean success = false;
        List<Closeable> closeables = new ArrayList<>();
        try {
            if (con.getResponseCode() == 200) {
                long length;
                // getContentLengthLong exists only from API 24 (N); older devices get the length
                // from FileUtils.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    length = con.getContentLengthLong();
                } else {
                    length = FileUtils.getContentLength(con);
                }
                ResourceConfigManager.log("unzipFolder length = " + length);
                InputStream inputStream = con.getInputStream();
                ZipInputStream zin = new ZipInputStream(inputStream);
                ZipEntry ze = null;
                long downCount = 0;
                int currentProgress = -1;
                while ((ze = zin.getNextEntry()) != null) {
                    String zeName = ze.getName();
                    if (ze.isDirectory()) {
                        // Directory entry names end with a separator, so the last character is cut
                        // before the folders are created.
                        String itemFolder = zeName.substring(0, zeName.length() - 1);
                        File folder = entryFile(extPath, itemFolder);
                        folder.mkdirs();
                    } else {
                        ResourceConfigManager.log("unzipFolder " + extPath + File.separator + zeName);
                        File f = entryFile(extPath, zeName);
                        // Parent folders are created first because entries can arrive before their
                        // directory entries. Opening the stream below truncates a file that
                        // already exists.
                        if (!f.exists()) {
                            ResourceConfigManager.log("unzipFolder Create the file:" + extPath + File.separator +
                                    zeName);
                            f.getParentFile().mkdirs();
                            f.createNewFile();
                        }
                        FileOutputStream fout = new FileOutputStream(f);
                        // Registered so the finally block closes it if a write throws partway
                        // through the entry.
                        closeables.add(fout);
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                            // downCount adds up bytes read from the zip stream across all entries.
                            downCount += count;
                            ResourceConfigManager.log("unzipFolder count = " + downCount);
                            if (length > 0) {
                                // Percent of the response length, e.g. 500,000 bytes read of
                                // 2,000,000 gives 25. Only a changed value is passed on, so each
                                // percent is reported once.
                                int percent = (int) (100 * downCount / length);
                                if (currentProgress != percent) {
                                    getInstance().updateProgress(unique, percent);
                                    currentProgress = percent;
                                }
                            } else {
                                // With an unknown length a fixed 70 is reported once instead of a
                                // real percentage.
                                int percent = 70;
                                if (currentProgress != percent) {
                                    getInstance().updateProgress(unique, percent);
                                    currentProgress = percent;
                                }
                            }
                        }
                        fout.flush();
                        fout.close();
                    }
                }
                // Set only after every entry is written; an exception in any entry leaves it
                // false.
                success = true;
            } else {
                error.append("background unzipFolder response code: ").append(con.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            error.append("background unzipFolder: ").append(e.getMessage());
            ResourceConfigManager.log("background unzipFolder e = " + e);
        } finally {
            FileUtils.closeAll(closeables);
        }
        return success;
    }

    /**
     * Resolves the entry against the canonical target folder and rejects any path that lands
     * outside it. For example, "../x" throws an IOException, which unzipPack turns into a failed
     * download.
     */
    private static File entryFile(String extPath, String name) throws IOException {
        String basePath = new File(extPath).getCanonicalPath();
        File file = new File(extPath + File.separator + name);
        String path = file.getCanonicalPath();
        if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry outside target folder: " + name);
        }
        return file;
    }


    /**
     * Returns null when either part is blank. An all-digit id becomes "background_<pack>_<id>",
     * e.g. ("p1", "7") gives "background_p1_7". Any other id without "background_" gets that
     * prefix, e.g. "sky" becomes "background_sky", and one already containing it is returned
     * unchanged.
     */
    public static String buildBackgroundName(String packUnique, String bgUnqiue) {
        if (ParseUtils.isBlank(bgUnqiue) || ParseUtils.isBlank(packUnique)) {
            return null;
        }
        if (ParseUtils.isDigits(bgUnqiue)) {
            bgUnqiue = "background_" + packUnique + "_" + bgUnqiue;
        } else if (!bgUnqiue.contains("background_")) {
            bgUnqiue = "background_" + bgUnqiue;
        }
        return bgUnqiue;
    }

    /**
     * Reads the "pack_list" field as a string and parses it with Gson into remote packs. Any
     * exception is logged and null is returned, which makes deliverJson stop.
     */
    private List<RemoteBackgroundPack> parsePacksJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String packList = jsonObject.optString("pack_list");
            Type listType = new TypeToken<ArrayList<RemoteBackgroundPack>>() {
            }.getType();
            return gson.fromJson(packList, listType);
        }  catch (Exception e) {
            ResourceConfigManager.log("parsePacksJson exception = " + e.getMessage());
        }
        return null;
    }

    /**
     * A blank country code returns the input list unchanged, so packs are dropped only when the
     * code is known. The code is lower-cased before the checks, so only lower-case entries in the
     * pack lists can match.
     */
    private List<RemoteBackgroundPack> filterCountry(List<RemoteBackgroundPack> backgroundPacks) {
        String countryCode = LocaleUtils.getCountryCode();
        ResourceConfigManager.log("filterCountry countryCode = " + countryCode);
        if (ParseUtils.isBlank(countryCode)) {
            return backgroundPacks;
        }
        List<RemoteBackgroundPack> newPackList = new ArrayList<>();
        countryCode = countryCode.toLowerCase();
        for (RemoteBackgroundPack backgroundPack : backgroundPacks) {
            List<String> bgList = backgroundPack.getPackBackgrounds();
            // Packs without any background names are dropped.
            if (bgList == null || bgList.size() <= 0) {
                continue;
            }
            List<String> filterCountries = backgroundPack.getPackFilterCountry();
            List<String> selectCountries = backgroundPack.getPackSelectedCountry();
            // A non-empty filter list wins over the select list. The pack is kept unless the
            // country is in it, e.g. "US" with filter ["us"] is excluded. Otherwise a non-empty
            // select list keeps only listed countries, and with neither list the pack is kept.
            if (filterCountries != null && filterCountries.size() > 0) {
                if (!filterCountries.contains(countryCode)) {
                    newPackList.add(backgroundPack);
                }
            } else if (selectCountries != null && selectCountries.size() > 0) {
                if (selectCountries.contains(countryCode)) {
                    newPackList.add(backgroundPack);
                }
            } else {
                newPackList.add(backgroundPack);
            }
        }
        return newPackList;
    }

    /**
     * Progress listeners run on the handler's thread through BackgroundProgressTask.
     */
    private void postPackUpdate(BackgroundPack pack) {
        handler.post(new BackgroundProgressTask(this, pack));
    }

    /**
     * Listener results are delivered on the handler's thread, not on the download thread.
     */
    private void postPackResult(BackgroundPack pack, boolean success, String error) {
        handler.post(() -> notifyListeners(pack, success, error));
    }

    /**
     * Posted to the handler so MaterialCache is updated, and the config manager optionally told
     * the update finished, on that thread after the merge.
     */
    private void finishUpdate(final String json, final boolean notifyStat) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ParseUtils.isBlank(json)) {
                    MaterialCache.getInstance().updateFromJson(json);
                }
                if (notifyStat) {
                    ResourceConfigManager manager = ResourceConfigManager.getInstance(context);
                    manager.finishBackgroundUpdate();
                }
            }
        });
    }

    /**
     * Keeps a pack with no extra, with a blank app condition, or whose condition
     * ResourceConfigManager.evalCondition accepts.
     */
    private List<RemoteBackgroundPack> filterExtraCondition(List<RemoteBackgroundPack> backgroundPacks) {
        List<RemoteBackgroundPack> newPackList = new ArrayList<>();
        for (RemoteBackgroundPack backgroundPack : backgroundPacks) {
            BackgroundExtra backgroundExtra = backgroundPack.getPackBackgroundExtra();
            if (backgroundExtra != null) {
                String evalCondition = backgroundExtra.getAppCondition();
                if (ParseUtils.isBlank(evalCondition)) {
                    newPackList.add(backgroundPack);
                } else {
                    if (ResourceConfigManager.evalCondition(evalCondition)) {
                        newPackList.add(backgroundPack);
                    }
                }
            } else {
                newPackList.add(backgroundPack);
            }
        }
        return newPackList;
    }

    /**
     * Works like filterCountry, using the current language in place of the country code.
     */
    private List<RemoteBackgroundPack> filterLanguage(List<RemoteBackgroundPack> backgroundPacks) {
        String currentLanguage = LocaleUtils.getCurrentLanguage();
        ResourceConfigManager.log("background filterLan language = " + currentLanguage);
        if (ParseUtils.isBlank(currentLanguage)) {
            return backgroundPacks;
        }
        List<RemoteBackgroundPack> newPackList = new ArrayList<>();
        currentLanguage = currentLanguage.toLowerCase();
        for (RemoteBackgroundPack backgroundPack : backgroundPacks) {
            List<String> bgList = backgroundPack.getPackBackgrounds();
            if (bgList == null || bgList.size() <= 0) {
                continue;
            }
            List<String> filterLanguages = backgroundPack.getPackFilterLan();
            List<String> selectLanguages = backgroundPack.getPackSelectedLan();
            if (filterLanguages != null && filterLanguages.size() > 0) {
                if (!filterLanguages.contains(currentLanguage)) {
                    newPackList.add(backgroundPack);
                }
            } else if (selectLanguages != null && selectLanguages.size() > 0) {
                if (selectLanguages.contains(currentLanguage)) {
                    newPackList.add(backgroundPack);
                }
            } else {
                newPackList.add(backgroundPack);
            }
        }
        return newPackList;
    }

    /**
     * Packs that are not new keep only entries usable now: ones in local storage, or a non-empty
     * file whose URL is not being downloaded. Every other entry is queued for download and left
     * out of the copy. New packs keep their full entry list, and an exception returns the copies
     * built so far.
     */
    private List<BackgroundPack> copyPacks(List<BackgroundPack> packs) {
        List<BackgroundPack> packsCopy = new ArrayList<>();
        try {
            ResourceConfigManager manager = ResourceConfigManager.getInstance(context);
            for (BackgroundPack pack : packs) {
                BackgroundPack packCopy = new BackgroundPack(pack);
                if (!packCopy.isNewPack()) {
                    List<BackgroundEntry> backgroundListCopy = new ArrayList<>();
                    for (BackgroundEntry backgroundEntry : pack.getBackgroundList()) {
                        File file = backgroundEntry.getBackgroundFile();
                        if (backgroundEntry.isInLocal() || (!manager.getDownloadingUrls().contains(backgroundEntry.getBackgroundUrl())
                                && file.exists() && file.length() > 0)) {
                            backgroundListCopy.add(new BackgroundEntry(backgroundEntry));
                        } else {
                            manager.downloadAsync(backgroundEntry.getBackgroundUrl(), file);
                        }
                    }
                    packCopy.setBackgroundList(backgroundListCopy);
                }
                packsCopy.add(packCopy);
            }
        } catch (Exception e) {

        }
        return packsCopy;
    }

    /**
     * Copies a pack's non-blank tile mode from its extra onto each of its entries.
     */
    private void applyTileMode(List<BackgroundPack> remotePacks) {
        for (BackgroundPack pack : remotePacks) {
            if (pack.getBackgroundExtra() != null) {
                String tileMode = pack.getBackgroundExtra().getTileMode();
                if (!ParseUtils.isBlank(tileMode)) {
                    for (BackgroundEntry backgroundEntry : pack.getBackgroundList()) {
                        backgroundEntry.setTileMode(tileMode);
                    }
                }
            }
        }
    }

    /**
     * Wraps each stored pack in new BackgroundPack(pack) so callers work on those objects rather
     * than the stored list.
     */
    private List<BackgroundPack> copyPackList() {
        List<BackgroundPack> backgroundPacks = new ArrayList<>();
        for (BackgroundPack backgroundPack : packs) {
            backgroundPacks.add(new BackgroundPack(backgroundPack));
        }
        return backgroundPacks;
    }

    /**
     * Returns the folder for pack covers, creating it if missing.
     */
    public static File getCoverDir() {
        // Folder under the app files directory, created on demand.
        File file = new File(FileUtils.getAppFilesDir().getAbsolutePath() + "/backgrounds/cover");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns the folder for unzipped pack resources, creating it if missing.
     */
    public static File getResourceDir() {
        File file = new File(FileUtils.getAppFilesDir().getAbsolutePath() + "/backgrounds/resource");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creates the bare instance only; init has to be called separately before use.
     */
    public static BackgroundManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundManager.class) {
                if (instance == null) {
                    instance = new BackgroundManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the usable packs in stored order, except that two new packs chosen by the day number
     * are moved up to positions 1 and 2.
     */
    public List<BackgroundPack> getFitPacks() {
        List<BackgroundPack> backgroundPacks = copyPacks(copyPackList());
        ResourceConfigManager.log("getFitBackgroundPackList backgroundPacks = " + backgroundPacks);
        int index = 0;
        int newPackCount = 0;
        for (BackgroundPack backgroundPack : backgroundPacks) {
            if (backgroundPack.isNewPack()) {
                newPackCount++;
            }
        }

        // Pick two new packs, rotating daily, to move near the top of the list
        int selectPos = 0;
        if (newPackCount > 0) {
            // Day number modulo the new-pack count, so the choice changes once a day. The check
            // below falls back to 0 if the result is out of range.
            selectPos = (int) (System.currentTimeMillis() / (24 * 60 * 60 * 1000)) % newPackCount;
            if (selectPos > newPackCount - 1 || selectPos < 0) {
                selectPos = 0;
            }
        }

        int selectPos2 = 1;
        // The second pick is the next new pack. If it would run past the end, both picks shift
        // back one, e.g. with 5 new packs and selectPos 4 they become 3 and 4.
        if (newPackCount > 1) {
            selectPos2 = selectPos + 1;
            if (selectPos2 >= newPackCount) {
                selectPos2 = selectPos;
                selectPos -= 1;
            }
        }
        ResourceConfigManager.log(newPackCount + " getFitBackgroundPackList selectPos = " + selectPos + "; selectPos2 = " + selectPos2);

        List<BackgroundPack> resultList = new ArrayList<>();

        for (BackgroundPack backgroundPack : backgroundPacks) {
            if (backgroundPack.isNewPack()) {
                // Each insert needs enough packs already in the result, so a chosen new pack near
                // the start is simply appended. With one new pack selectPos2 stays 1 and never
                // matches.
                if (index == selectPos && resultList.size() > 1) {
                    resultList.add(1, backgroundPack);
                } else if (index == selectPos2 && resultList.size() > 2) {
                    resultList.add(2, backgroundPack);
                } else {
                    resultList.add(backgroundPack);
                }
                index++;
            } else {
                resultList.add(backgroundPack);
            }
        }
        ResourceConfigManager.log("getFitBackgroundPackList resultList = " + resultList);
        return resultList;
    }

    /**
     * Replaces the in-memory list with every stored row, discarding whatever it held.
     */
    public void init(Context context, BackgroundPackDao backgroundPackDao, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.backgroundPackDao = backgroundPackDao;

        ResourceConfigManager.log("ResBackgroundManager init");
        packs.clear();
        packs.addAll(backgroundPackDao.loadAll());
    }

    /**
     * Unlike notifyListeners, this keeps the listener list, because progress arrives many times
     * before the single result.
     */
    public void notifyListenersProgress(BackgroundPack backgroundPack) {
        List<GenericItemListener<BackgroundPack>> genericItemListeners = listeners.get(backgroundPack.getPackUniqueName());
        if (genericItemListeners != null) {
            for (GenericItemListener<BackgroundPack> genericItemListener : genericItemListeners) {
                if (genericItemListener != null) {
                    genericItemListener.onItemProgress(backgroundPack);
                }
            }
        }
    }

    /**
     * Starts downloading the pack unless it is already downloaded or downloading.
     * The listener is told about the result.
     */
    public void download(BackgroundPack backgroundPack, GenericItemListener<BackgroundPack> genericItemListener) {
        // Locks the manager, as the mark and progress methods do, so the downloading flag is
        // checked and set atomically.
        synchronized (this) {
            String packUniqueName = backgroundPack.getPackUniqueName();

            // Works on the stored instance so flags set here are the ones updateProgress and the
            // mark methods later read.
            BackgroundPack backgroundPackUpdated = findPack(backgroundPack, packs);
            if (backgroundPackUpdated != null) {

                if (backgroundPackUpdated.isPackDownloaded()) {
                    //downloaded, mark success
                    if (genericItemListener != null) {
                        genericItemListener.onItemResult(backgroundPackUpdated, true, "");
                    }
                } else {
                    //not downloaded
                    String packUrl = backgroundPackUpdated.getPackUrl();
                    if (ParseUtils.isBlank(packUrl)) {
                        if (genericItemListener != null) {
                            genericItemListener.onItemResult(backgroundPackUpdated, false, "background pack url is null");
                        }
                    } else {
                        //download pack resource file and unzip it
                        if (genericItemListener != null) {
                            // The listener is registered even when a download is already running,
                            // so it still receives that download's result; onItemSelected fires at
                            // once.
                            addListener(packUniqueName, genericItemListener);
                            genericItemListener.onItemSelected(backgroundPackUpdated);
                        }

                        ResourceConfigManager.log("ResBackgroundManager downloadPack isDownloading = " + backgroundPackUpdated.isDownloading());
                        // A second request for a pack already downloading returns here, so only
                        // one download runs per pack.
                        if (backgroundPackUpdated.isDownloading()) {
                            return;
                        }
                        backgroundPackUpdated.setDownloading(true);
                        backgroundPackUpdated.setProgress(0);

                        final File packFolder = getResourceDir();
                        final String unique = packUniqueName;
                        // The network and unzip work runs on a pool thread; the result returns
                        // through markDownloaded or markDownloadFailed.
                        ExecutorPools.cachedPool.execute(() -> downloadPack(packFolder, unique, packUrl));
                    }
                }
            } else {
                if (genericItemListener != null) {
                    genericItemListener.onItemResult(backgroundPack, false, "background pack is null");
                }
            }
        }
    }

    /**
     * Notify the status of the package download for all the listeners
     */
    public void notifyListeners(BackgroundPack backgroundPack, boolean result, String error) {
        // Clearing after delivery means each registration receives exactly one result.
        List<GenericItemListener<BackgroundPack>> genericItemListeners = listeners.get(backgroundPack.getPackUniqueName());
        if (genericItemListeners != null) {
            for (GenericItemListener<BackgroundPack> genericItemListener : genericItemListeners) {
                if (genericItemListener != null) {
                    genericItemListener.onItemResult(backgroundPack, result, error);
                }
            }
            genericItemListeners.clear();
        }
    }

    /**
     * Download the package that contains the background
     */
    public void downloadPack(File packFolder, String packUniqueName, String packUrl) {
        // Runs on the calling thread; download() invokes it from the cached pool.
        if (!packFolder.exists()) {
            packFolder.mkdirs();
        }
        StringBuilder error = new StringBuilder();
        if (downloadPackFile(packUniqueName, packUrl, packFolder, error)) {
            markDownloaded(packUniqueName);
        } else {
            markDownloadFailed(packUniqueName, error.toString());
        }
    }

    /**
     * Change the status of the package to a downloaded pack
     */
    public void markDownloaded(String packUniqueName) {
        // Persists the downloaded flag right away, then posts the result to the listeners.
        synchronized (this) {
            ResourceConfigManager.log("ResBackgroundManager updateDownloadSuccess uniqueName = ");
            BackgroundPack backgroundPackUpdated = findPackByName(packUniqueName, packs);
            if (backgroundPackUpdated != null) {
                backgroundPackUpdated.setDownloading(false);

                backgroundPackUpdated.setPackDownloaded(true);
                backgroundPackDao.insertOrReplace(backgroundPackUpdated);

                postPackResult(backgroundPackUpdated, true, "");
            }
        }
    }

    /**
     * Repeated values are ignored, so listeners hear each percent once. The pack is also flagged
     * downloading.
     */
    public void updateProgress(String packUniqueName, int progress) {
        synchronized (this) {
            BackgroundPack backgroundPackUpdated = findPackByName(packUniqueName, packs);
            if (backgroundPackUpdated != null) {
                if (backgroundPackUpdated.getProgress() != progress) {
                    ResourceConfigManager.log("ResBackgroundManager notifyDownloadProgress uniqueName = " + packUniqueName + " " + progress);
                    backgroundPackUpdated.setDownloading(true);
                    backgroundPackUpdated.setProgress(progress);

                    postPackUpdate(backgroundPackUpdated);
                }
            }
        }
    }

    /**
     * Clears only the downloading flag, leaving the pack not downloaded so a later download()
     * starts a new attempt.
     */
    public void markDownloadFailed(String packUniqueName, String error) {
        synchronized (this) {
            ResourceConfigManager.log("ResBackgroundManager notifyDownloadFail uniqueName = " + packUniqueName);
            BackgroundPack backgroundPackUpdated = findPackByName(packUniqueName, packs);
            if (backgroundPackUpdated != null) {
                backgroundPackUpdated.setDownloading(false);
                postPackResult(backgroundPackUpdated, false, error);
            }
        }
    }

    /**
     * A blank config or unparsable JSON leaves the current packs unchanged.
     */
    public void deliverJson(String backgroundConfig, boolean notifyStat) {
        ResourceConfigManager.log("ResBackgroundManager deliverJson backgroundConfigJson = " + backgroundConfig);
        if (ParseUtils.isBlank(backgroundConfig)) {
            return;
        }

        List<RemoteBackgroundPack> backgroundPacks = parsePacksJson(backgroundConfig);
        if (backgroundPacks == null) {
            ResourceConfigManager.log("ResBackgroundManager deliverJson backgroundPacks is null ");
            return;
        }
        backgroundPacks = filterCountry(backgroundPacks);
        backgroundPacks = filterLanguage(backgroundPacks);
        backgroundPacks = filterExtraCondition(backgroundPacks);
        List<BackgroundPack> remotePacks = convertPacks(backgroundPacks);
        applyTileMode(remotePacks);
        mergePackList(remotePacks, notifyStat);
    }

    /**
     * Returns at once without network. Otherwise it fetches the remote config and merges it, and
     * finishUpdate runs even when the fetch yields nothing.
     */
    public void pullRemoteData() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        synchronized (this) {
            ResourceConfigManager.log("ResBackgroundManager pullRemoteData");
            String allBackgroundConfig = FileUtils.httpsGetJson("https://assets.example/background.json",
                    true, "background");
            ResourceConfigManager.log("ResBackgroundManager pullRemoteData httpsGetJson https://assets.example/background.json");
            deliverJson(allBackgroundConfig, true);
            finishUpdate(allBackgroundConfig, true);
        }
    }

    /**
     * Same flow as pullRemoteData, using the bundled asset instead of the network.
     */
    public void updateLocalPacks() {
        synchronized (this) {
            ResourceConfigManager.log("ResBackgroundManager updateLocalPacks");
            String allBackgroundConfig = FileUtils.readAssetFile("background.json", true);
            deliverJson(allBackgroundConfig, true);
            finishUpdate(allBackgroundConfig, true);
        }
    }

    /**
     * Runs BackgroundLoadTask on the cached pool instead of the caller's thread.
     */
    public void loadAsync() {
        ExecutorPools.cachedPool.execute(new BackgroundLoadTask(this));
    }

    /**
     * Merges the bundled asset like updateLocalPacks, but with notifyStat false, so MaterialCache
     * is updated while the config manager is not told the update finished.
     */
    public void updateFirst() {
        synchronized (this) {
            ResourceConfigManager.log("ResBackgroundManager updateFirst");
            String allTemplateConfig = FileUtils.readAssetFile("background.json", true);
            deliverJson(allTemplateConfig, false);
            finishUpdate(allTemplateConfig, false);
        }
    }

    /**
     * Runs BackgroundRefreshTask on the cached pool.
     */
    public void refreshInBackground() {
        ExecutorPools.cachedPool.execute(new BackgroundRefreshTask(this));
    }
}
