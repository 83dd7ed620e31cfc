/*
 * Keeps the app's filter catalogue: a list of FilterEntry held in memory and mirrored to a
 * database table, built from a filter.json config that is either bundled or fetched. deliverJson
 * parses the config, orders it by the device's country, and drops expired filters and those whose
 * condition fails. mergeFilterList then swaps the list in, keeping the download state of matching
 * old entries, and saves it, while applyFilterUpdate posts the raw config to MaterialCache. For
 * downloads, requestDownload queues the listener, marks the entry as downloading and hands a
 * DownloadTask the directory, name and URL. downloadFilter unzips the archive into filters/<name>
 * and reads header.json's cmd; updateDownloadSuccess or notifyDownloadFail then clear the flag and
 * post the result through the handler. init must run first, since it supplies the context, handler
 * and DAO and loads the saved entries.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.entry.FilterEntryDao;
import com.landerel.storymaker.entry.FilterExtra;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.manager.crypt.FilterHeader;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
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

import org.json.JSONObject;

public class ResFilterManager {
    /**
     * Double-checked singleton holder; volatile so a thread that reads a non-null reference also
     * sees the fully constructed object.
     */
    private static volatile ResFilterManager instance;
    /**
     * Live catalogue. Collections.synchronizedList locks on the list itself, so multi-step reads
     * such as iteration must hold synchronized (entries), as copyEntries and getEntry do.
     */
    private final List<FilterEntry> entries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Callers waiting on a download, keyed by filter unique name; requestDownload adds to it and
     * notifyListeners empties each name's list.
     */
    private final HashMap<String, List<GenericItemListener<FilterEntry>>> listenersByName = new HashMap<>();
    private Context context;
    /**
     * Handler from init; download results and config updates are posted through it instead of
     * running on the worker thread.
     */
    private Handler handler;
    private Gson gson = new Gson();
    /**
     * Backing table for entries; saves replace the whole table, except updateDownloadSuccess,
     * which writes one row.
     */
    private FilterEntryDao entryDao;

    /**
     * Finds the stored instance equal to the given one through List.indexOf, so matching follows
     * FilterEntry.equals; returns null when there is none.
     */
    private static FilterEntry findEntry(FilterEntry filterEntry, List<FilterEntry> allEntries) {
        int index = allEntries.indexOf(filterEntry);
        if (index != -1) {
            return allEntries.get(index);
        }
        return null;
    }

    /**
     * Builds a throwaway entry from the name and looks it up by equality, so the result is the
     * list's own instance, not the probe.
     */
    private static FilterEntry findEntryByName(String filterEntryName, List<FilterEntry> allEntries) {
        FilterEntry filterEntry = new FilterEntry(filterEntryName);
        return findEntry(filterEntry, allEntries);
    }

    /**
     * The second null check inside the lock makes racing first callers create only one instance;
     * the lock is the BackgroundManager class object.
     */
    public static ResFilterManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundManager.class) {
                if (instance == null) {
                    instance = new ResFilterManager();
                }
            }
        }

        return instance;
    }

    /**
     * Appends to the in-memory list only, with no duplicate check and no database write.
     */
    public FilterEntry addEntry(FilterEntry entry) {
        entries.add(entry);
        return null;
    }

    /**
     * Returns the header parsed from the unpacked header.json, or null when the response or unzip
     * fails, header.json is absent, or any exception is thrown; unzipFolder appends failure text
     * to reason.
     */
    private FilterHeader downloadAndUnpack(final String name,
                                           String filterUrl, File filterDir, StringBuilder reason) {
        FilterHeader filterHeader = null;
        FileInputStream fileInputStream = null;
        try {
            if (!filterDir.exists()) {
                filterDir.mkdirs();
            }

            // TLS context built with the default key managers, trust managers and random source;
            // its socket factory is set on the connection below.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            SSLSocketFactory noSSLv3Factory = sslContext.getSocketFactory();
            URL url = new URL(filterUrl);
            // Proxy.NO_PROXY sends the request directly, ignoring any system proxy.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setSSLSocketFactory(noSSLv3Factory);
            conn.setUseCaches(false);

            conn.setRequestMethod("GET");
            conn.setRequestProperty("content-type", "application/octet-stream");

            // Sixty-second limits for connecting and for each read.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);

            conn.connect();

            boolean suc = unzipFolder(name, conn, filterDir.getAbsolutePath(), reason);

            conn.disconnect();

            // The header is read only after a complete unzip, from the file the archive placed at
            // the root of filterDir.
            if (suc) {
                File headerFile = new File(filterDir, "header.json");
                if (headerFile.exists()) {
                    fileInputStream = new FileInputStream(headerFile);
                    String headerContent = FileUtils.readStreamToString(fileInputStream);

                    filterHeader = gson.fromJson(headerContent, new TypeToken<FilterHeader>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("downloadAndUnpackFilterFile exception = " + e);
        } finally {
            FileUtils.closeQuietly(fileInputStream);
        }

        return filterHeader;
    }

    /**
     * Keeps entries that are non-null and not expired and, when they carry extra data, whose app
     * condition is blank or evaluates true; input order is kept. Example: [a (no extra, valid),
     * null, b (condition false), c (expired)] gives [a].
     */
    private ArrayList<FilterEntry> removeUnsupported(ArrayList<FilterEntry> list) {
        ResourceConfigManager.log("ResFilterManager filterNotSupportList " + list);

        ArrayList<FilterEntry> filteredList = new ArrayList<FilterEntry>();

        for (FilterEntry entry : list) {
            if (entry == null) {
                continue;
            }

            FilterExtra extra = entry.getExtra();
            // Entries without extra data skip the condition test, so only the expiry date decides.
            if (extra == null) {
                if (!FileUtils.isDateExpired(entry.getFilter_invalidate()))
                    filteredList.add(entry);
                continue;
            }

            String condition = extra.getFilterAppCondition();

            // A blank condition means no restriction; a non-blank one must pass
            // ResourceConfigManager.evalCondition.
            if (!ParseUtils.isBlank(condition) && !ResourceConfigManager.evalCondition(condition)) {
                continue;
            }

            if (FileUtils.isDateExpired(entry.getFilter_invalidate())) {
                continue;
            }

            filteredList.add(entry);
        }

        return filteredList;
    }

    /**
     * Returns entries in the name list's order, dropping names with no match and entries not
     * named. Example: filters [a, b, c] and names [c, x, a] give [c, a]; a name listed twice
     * yields the same entry twice.
     */
    private ArrayList<FilterEntry> orderByNames(ArrayList<FilterEntry> filterList,
                                                ArrayList<String> filterNameList) {
        ResourceConfigManager.log("ResFilterManager orderFilterList " + filterNameList);

        ArrayList<FilterEntry> ordered = new ArrayList<>();

        for (String filterName : filterNameList) {
            FilterEntry entry = findEntryByName(filterName, filterList);
            if (entry != null) {
                ordered.add(entry);
            }
        }

        return ordered;
    }

    /**
     * Creates the per-name list on first use. Not synchronized itself; its caller requestDownload
     * holds this manager's lock.
     */
    private void registerListener(String filterName, GenericItemListener<FilterEntry> listener) {
        List<GenericItemListener<FilterEntry>> listeners = listenersByName.get(filterName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByName.put(filterName, listeners);
        }

        listeners.add(listener);
    }

    /**
     * filter_list holds the entries, and country maps lowercase country codes to a JSON array of
     * names that sets both order and membership; its default key is used when the code is absent.
     * An exception before the merge is printed and leaves the current entries unchanged.
     */
    private void deliverJson(String filterConfigJson, boolean notifyUpdate) {
        ResourceConfigManager.log("ResFilterManager deliverJson filterConfigJson = " + filterConfigJson);
        if (ParseUtils.isBlank(filterConfigJson)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(filterConfigJson);
            // filter_list is read as a string and then parsed a second time by Gson.
            String filterListJson = json.optString("filter_list");

            ArrayList<FilterEntry> allFilters = gson.fromJson(filterListJson, new TypeToken<ArrayList<FilterEntry>>() {}.getType());

            JSONObject countries = json.optJSONObject("country");

            String countryCode = LocaleUtils.getCountryCode();

            // A null country code becomes empty, which falls through to default unless country has
            // an empty key.
            if (countryCode == null) {
                countryCode = "";
            } else {
                // Keys are matched trimmed and lowercase; for example, a code of " US" looks up
                // "us".
                countryCode = countryCode.trim().toLowerCase();
            }

            ResourceConfigManager.log("ResFilterManager deliverJson countryCode = " + countryCode);

            String filterOrderJson;
            // With no country object the order names come out null, so the full list is kept in
            // config order.
            if (countries == null) {
                filterOrderJson = null;
            } else if (countries.has(countryCode)) {
                filterOrderJson = countries.optString(countryCode);
            } else {
                filterOrderJson = countries.optString("default");
            }

            ArrayList<String> filterOrderNames = gson.fromJson(filterOrderJson, new TypeToken<ArrayList<String>>() {
            }.getType());

            ArrayList<FilterEntry> orderedList;
            // An empty or missing name list keeps every filter; otherwise only the named ones
            // survive.
            if (filterOrderNames != null && filterOrderNames.size() > 0) {
                orderedList = orderByNames(allFilters, filterOrderNames);
            } else {
                orderedList = allFilters;
            }

            // Filtering runs after ordering, so the final list keeps the order set above.
            ArrayList<FilterEntry> finalFilteredList = removeUnsupported(orderedList);

            mergeFilterList(finalFilteredList, notifyUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries that already existed keep their first-show time, downloaded flag and (when the config
     * gives none) command, so reloading the config does not force a re-download.
     */
    private void mergeFilterList(ArrayList<FilterEntry> newList, boolean notifyUpdate) {
        // Holds this manager's lock for the whole merge, so it cannot interleave with
        // requestDownload or the download result methods changing flags on the same entries.
        synchronized (this) {
            ResourceConfigManager.log("ResFilterManager mergeFilterList");

            FilterEntry entry = null;

            for (int i = 0; i < newList.size(); i++) {
                FilterEntry newEntry = newList.get(i);
                // Matched against the current list through FilterEntry equality.
                FilterEntry oldEntry = findEntry(newEntry, entries);

                if (oldEntry != null) {
                    newEntry.setFirstShowTime(oldEntry.getFirstShowTime());
                    newEntry.setDownloaded(oldEntry.isDownloaded());
                    if (ParseUtils.isBlank(newEntry.getFilterCommand())) {
                        newEntry.setFilterCommand(oldEntry.getFilterCommand());
                    }
                } else if (entry == null) {
                    entry = newEntry;
                }
            }

            // Clearing and refilling under the list's lock means copyEntries and getEntry see
            // either the old list or the complete new one.
            synchronized (entries) {
                entries.clear();
                entries.addAll(newList);
            }

            // Persistence failures are swallowed; the in-memory list has already been replaced
            // either way.
            try {
                entryDao.deleteAll();
                entryDao.insertOrReplaceInTx(entries, true);
            } catch (Exception e) {
            }

            checkDownloadState();
        }
    }

    /**
     * Deletes everything inside dir but leaves dir itself. Returns true when dir is missing or
     * every child was removed, and false when dir is a plain file, cannot be listed, or any child
     * remains; an empty directory returns true.
     */
    public static boolean deleteDir(File dir) {
        if (!dir.exists()) {
            return true;
        }

        if (!dir.isDirectory()) {
            return false;
        }

        boolean status = false;
        File[] files = dir.listFiles();

        if (files != null) {
            status = true;
            for (File file : files) {
                boolean deleted = true;
                if (file.isDirectory()) {
                    // A subdirectory is emptied first and only then removed by the delete call
                    // below.
                    deleted = ResFilterManager.deleteDir(file);
                }

                if (!(deleted && file.delete())) {
                    status = false;
                }
            }
        }

        return status;
    }

    /**
     * Streams the HTTP body as a zip into outFilename. Returns true only after a 200 response
     * whose archive reads to its end; otherwise returns false and appends the response code or
     * exception message to reason.
     */
    private static boolean unzipFolder(final String name, HttpsURLConnection conn,
                                       String outFilename, StringBuilder reason) {
        List<Closeable> closeables = new ArrayList<>();
        try {
            if (conn.getResponseCode() == 200) {
                // Content length comes from getContentLengthLong on API 24 and later, and from a
                // FileUtils helper before that.
                long length = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? conn.getContentLengthLong() : FileUtils.getContentLength(conn);
                ResourceConfigManager.log("unzipFolder length = " + length);
                InputStream bis = conn.getInputStream();
                ZipInputStream zip = new ZipInputStream(bis);
                ZipEntry ze = null;
                long count = 0;
                // entries resolving outside the target folder are skipped
                String rootPath = new File(outFilename).getCanonicalPath() + File.separator;

                // getNextEntry returns null at the end of the archive, which ends the loop.
                while ((ze = zip.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    int index;

                    if (ze.isDirectory()) {
                        // Directory entry names end with a slash, which is dropped before building
                        // the path; for example, "fx/" becomes "fx".
                        fileName = fileName.substring(0, fileName.length() - 1);
                        File file = new File(outFilename + File.separator + fileName);
                        // The canonical path resolves ".." segments, so an entry that lands
                        // outside rootPath is skipped instead of failing the whole unzip.
                        if (!file.getCanonicalPath().startsWith(rootPath)) {
                            continue;
                        }
                        file.mkdirs();
                    } else {
                        ResourceConfigManager.log("unzipFolder " + outFilename + File.separator + fileName);

                        File file = new File(outFilename + File.separator + fileName);
                        if (!file.getCanonicalPath().startsWith(rootPath)) {
                            continue;
                        }

                        // Parent directories are created here because a file entry can come before
                        // its directory entry or have none.
                        if (!file.exists()) {
                            // 输出宗目录文件
                            ResourceConfigManager.log("unzipFolder Create the file:" + outFilename + File.separator + fileName);
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(file);
                        // Each output stream is closed once its entry is written; finally closes
                        // one left open by a failure.
                        closeables.add(fos);

                        // Copies the current entry in 4 KB chunks; zip.read returns -1 at the end
                        // of this entry, not at the end of the archive.
                        byte[] buffer = new byte[4096];
                        while ((index = zip.read(buffer)) != -1) {
                            fos.write(buffer, 0, index);
                            fos.flush();

                            // count is a running total of uncompressed bytes written, summed
                            // across all entries.
                            count += index;
                            ResourceConfigManager.log("unzipFolder count = " + count);

                            if (length != 0) {
                                long progress = count * 100 / length;
                            }
                        }
                        fos.close();
                    }
                }

                return true;
            }

            // On a non-200 response no file is written, and the code goes into reason for the
            // listener.
            reason.append("filter unzipFolder response Code: ");
            reason.append(conn.getResponseCode());
            return false;
        } catch (Exception e) {
            e.printStackTrace();

            reason.append("filter unzipFolder: ").append(e.getMessage());
            return false;
        } finally {
            // Runs on every exit path, including the returns above.
            FileUtils.closeAll(closeables);
        }
    }

    /**
     * Returns the filter's directory under the app files dir, creating it if missing, so it exists
     * even for filters never downloaded.
     */
    public static File getFilterDir(String filterUniqueName) {
        File filterDir = new File(ResFilterManager.getFilterPath(filterUniqueName));
        if (!filterDir.exists()) {
            filterDir.mkdirs();
        }

        return filterDir;
    }

    /**
     * Posts to the handler from init, so the result is handled on that handler's thread rather
     * than the download thread.
     */
    private void deliverResult(final FilterEntry filterEntry, final boolean success, final String reason) {
        handler.post(new DeliverResultTask(this, filterEntry, success, reason));
    }

    /**
     * Runs on the handler after the catalogue merge: a non-blank config goes to MaterialCache, and
     * when delayPreview is set ResourceConfigManager is told the filter update finished.
     * updateFirst passes false; pullRemoteData and updateLocalPacks pass true.
     */
    private void applyFilterUpdate(final String json, final boolean delayPreview) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ParseUtils.isBlank(json)) {
                    MaterialCache.getInstance().updateFromJson(json);
                }

                if (delayPreview) {
                    ResourceConfigManager.getInstance(context).finishFilterUpdate();
                }
            }
        });
    }

    /**
     * Example: a name of "warm" gives the app files dir followed by /filters/warm.
     */
    public static String getFilterPath(String nameWithoutExt) {
        return FileUtils.getAppFilesDir().getAbsolutePath() + File.separator + "filters" + File.separator + nameWithoutExt;
    }

    private void checkDownloadState() {
        List<FilterEntry> allFiles = copyEntries();

        for (int i = 0; i < allFiles.size(); i++) {
            FilterEntry filterEntry = allFiles.get(i);

            boolean isDownloaded = filterEntry.isDownloaded();
        }
    }

    /**
     * Back-fills blank commands of downloaded entries from header.json files already on disk, and
     * returns true when any command was set so init knows to save. A header that fails to read or
     * parse is printed and skipped.
     */
    private boolean loadCommandsFromHeaders() {
        FileInputStream fileInputStream = null;
        boolean needSave = false;


        try {
            for (FilterEntry entry : entries) {
                if (entry == null || !entry.isDownloaded()) {
                    continue;
                }

                if (!ParseUtils.isBlank(entry.getFilterCommand())) {
                    continue;
                }

                // getFilterDir also creates the directory if it is missing.
                String filterName = entry.getFilterUniqueName();
                File filterDir = ResFilterManager.getFilterDir(filterName);
                File headerFile = new File(filterDir, "header.json");

                if (headerFile.exists()) {
                    try {
                        fileInputStream = new FileInputStream(headerFile);
                        String headerContent = FileUtils.readStreamToString(fileInputStream);

                        FilterHeader filterHeader = gson.fromJson(headerContent, new TypeToken<FilterHeader>() {
                        }.getType());

                        entry.setFilterCommand(filterHeader.getCmd());

                        needSave = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        FileUtils.closeQuietly(fileInputStream);
                        // Reset so the outer catch never closes the same stream again.
                        fileInputStream = null;
                    }
                }
            }
        } catch (Throwable e) {
            // Closes a stream left open by an error thrown outside the inner try, then rethrows
            // that error unchanged.
            FileUtils.closeQuietly(fileInputStream);
            throw e;
        }

        return needSave;
    }

    /**
     * Builds a new FilterEntry for each stored one while holding the list's lock, so the snapshot
     * is consistent and changes to the returned list never touch entries.
     */
    private List<FilterEntry> copyEntries() {
        List<FilterEntry> newEntryList = new ArrayList<FilterEntry>();

        synchronized (entries) {
            for (FilterEntry entry : entries) {
                FilterEntry newEntry = new FilterEntry(entry);
                newEntryList.add(newEntry);
            }
        }

        return newEntryList;
    }

    /**
     * Unlike getEntries, returns the stored instance itself, matched by exact unique name; returns
     * null for a blank name or no match.
     */
    public FilterEntry getEntry(String filterName) {
        if (!ParseUtils.isBlank(filterName)) {
            synchronized (entries) {
                for (FilterEntry entry : entries) {
                    if (filterName.equals(entry.getFilterUniqueName())) {
                        return entry;
                    }
                }
            }
        }

        return null;
    }

    public List<FilterEntry> getEntries() {
        return copyEntries();
    }

    /**
     * Must run before the other instance methods, since it supplies the context, handler and DAO
     * they use and replaces the in-memory list with what the DAO has stored.
     */
    void init(Context context, FilterEntryDao entryDao, Handler handler) {
        this.context = context;
        this.handler = handler;

        this.entryDao = entryDao;

        ResourceConfigManager.log("ResFilterManager init");

        this.entries.clear();

        entries.addAll(entryDao.loadAll());

        ResourceConfigManager.log("ResFilterManager init " + entries.size());

        // Writes back only when a header supplied a missing command.
        if (loadCommandsFromHeaders()) {
            saveEntries();
        }
    }

    /**
     * The whole request runs under this manager's lock. An unknown entry fails with "filter entry
     * is null", and a downloaded entry succeeds at once. With a blank URL it succeeds only if a
     * command is already known. Otherwise the listener is queued and a download starts unless one
     * is already running for that entry.
     */
    public void requestDownload(FilterEntry filterEntryRef, GenericItemListener<FilterEntry> listener) {
        synchronized (this) {
            String filterName = filterEntryRef.getFilterUniqueName();
            FilterEntry entry = findEntry(filterEntryRef, entries);

            if (entry != null) {
                boolean downloaded = entry.isDownloaded();

                if (downloaded) {
                    if (listener != null) {
                        listener.onItemResult(entry, true, "");
                    }

                    return;
                }

                String filterUrl = entry.getFilterUrl();
                if (ParseUtils.isBlank(filterUrl)) {
                    if (listener != null) {
                        // With no URL there is nothing to fetch, so success depends on a command
                        // already existing; the reason is "filter url" either way.
                        listener.onItemResult(entry, !ParseUtils.isBlank(entry.getFilterCommand()), "filter url");
                    }

                    return;
                }

                // Registered before the downloading check, so a second caller during a running
                // download still gets the result when it finishes.
                if (listener != null) {
                    registerListener(filterName, listener);
                    listener.onItemSelected(entry);
                }

                ResourceConfigManager.log("ResFilterManager downloadFilterFileAsync isDownloading = " + entry.isDownloading());
                if (entry.isDownloading()) {
                    return;
                }

                // Set under the lock before the task is queued, so concurrent requests start only
                // one download per entry; notifyDownloadFail and updateDownloadSuccess clear it.
                entry.setDownloading(true);
                File filterDir = getFilterDir(filterName);
                ExecutorPools.cachedPool.execute(new DownloadTask(this, filterDir, filterName, filterUrl));
            } else {
                if (listener != null) {
                    listener.onItemResult(filterEntryRef, false, "filter entry is null");
                }
            }
        }
    }

    /**
     * Calls each queued listener for the name once, then empties the list so the next download
     * starts with none. Does not take this manager's lock.
     */
    public void notifyListeners(FilterEntry resultEntry, boolean suc, String reason) {
        List<GenericItemListener<FilterEntry>> listeners = listenersByName.get(resultEntry.getFilterUniqueName());
        if (listeners != null) {
            for (GenericItemListener<FilterEntry> l : listeners) {
                if (l != null) {
                    l.onItemResult(resultEntry, suc, reason);
                }
            }

            listeners.clear();
        }
    }

    /**
     * Empties the directory first so files from an older archive never mix with the new one.
     * Success needs header.json with a non-blank cmd. Anything else reports failure with the
     * reason text, which is empty when the unzip succeeded but the header was missing or had no
     * cmd.
     */
    public void downloadFilter(File filterDir, String uniqueName, String filterUrl) {
        deleteDir(filterDir);

        boolean suc = false;
        StringBuilder reason = new StringBuilder();

        // 下载内容
        FilterHeader header = downloadAndUnpack(uniqueName, filterUrl, filterDir, reason);

        String cmd;
        if (header != null && !ParseUtils.isBlank(cmd = header.getCmd())) {
            updateDownloadSuccess(uniqueName, cmd);

            suc = true;
        }

        if (!suc) {
            notifyDownloadFail(uniqueName, reason.toString());
        }
    }

    /**
     * Clearing the downloading flag lets a later requestDownload start a new attempt; a name no
     * longer in the list is ignored.
     */
    public synchronized void notifyDownloadFail(String uniqueName, String reason) {
        ResourceConfigManager.log("ResFilterManager notifyDownloadFail uniqueName = " + uniqueName);

        FilterEntry pack = findEntryByName(uniqueName, entries);
        if (pack != null) {
            pack.setDownloading(false);
            deliverResult(pack, false, reason);
        }
    }

    /**
     * Returns at once when there is no network. The fetch runs while this manager's lock is held,
     * so requestDownload and the download result methods wait until it finishes.
     */
    public void pullRemoteData() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        synchronized (this) {
            ResourceConfigManager.log("ResFilterManager pullRemoteData");
            String url = "https://storage.example/filter.json";
            String filterConfigJson = FileUtils.httpsGetJson(url, true, "filter");
            ResourceConfigManager.log("ResFilterManager pullRemoteData httpsGetJson " + url);
            deliverJson(filterConfigJson, true);
            applyFilterUpdate(filterConfigJson, true);
        }
    }

    /**
     * Marks the entry downloaded, stores its command, writes just this row and then posts success;
     * a name no longer in the list is ignored.
     */
    public void updateDownloadSuccess(String uniqueName, String filterCommand) {
        synchronized (this) {
            ResourceConfigManager.log("ResFilterManager updateDownloadSuccess uniqueName = " +
                    uniqueName + " cmd = " + filterCommand);
            FilterEntry pack = findEntryByName(uniqueName, entries);

            if (pack != null) {
                pack.setDownloading(false);
                pack.setDownloaded(true);
                pack.setFilterCommand(filterCommand);

                entryDao.insertOrReplace(pack);
                deliverResult(pack, true, "");
            }
        }
    }

    /**
     * Works like pullRemoteData but reads the bundled filter.json asset and needs no network.
     */
    public void updateLocalPacks() {
        synchronized (this) {
            ResourceConfigManager.log("ResFilterManager updateLocalPacks");
            String filterConfigJson = FileUtils.readAssetFile("filter.json", true);
            ResourceConfigManager.log("ResFilterManager updateLocalPacks readAssetFile filter.json");
            deliverJson(filterConfigJson, true);
            applyFilterUpdate(filterConfigJson, true);
        }
    }

    /**
     * Runs a FilterLoadTask on the shared cached pool, so the caller's thread does not wait.
     */
    void pullRemoteDataAsync() {
        ExecutorPools.cachedPool.execute(new FilterLoadTask(this));
    }

    /**
     * Loads the bundled config like updateLocalPacks but passes false for both flags, so
     * finishFilterUpdate is not called.
     */
    void updateFirst() {
        synchronized (this) {
            ResourceConfigManager.log("ResFilterManager updateFirst");
            String filterConfigJson = FileUtils.readAssetFile("filter.json", true);
            ResourceConfigManager.log("ResFilterManager updateFirst readAssetFile filter.json");
            deliverJson(filterConfigJson, false);
            applyFilterUpdate(filterConfigJson, false);
        }
    }

    void updateFirstAsync() {
        ExecutorPools.cachedPool.execute(new FilterRefreshTask(this));
    }

    /**
     * Rewrites the whole table from the current list; any exception is swallowed.
     */
    public void saveEntries() {
        try {
            entryDao.deleteAll();
            entryDao.insertOrReplaceInTx(entries, true);
        } catch (Exception e) {
        }
    }
}
