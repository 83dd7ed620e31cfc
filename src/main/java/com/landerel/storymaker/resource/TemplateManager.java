/*
 * Keeps the app's template catalogue: an in-memory list of template entries mirrored in a greenDAO
 * table, and a list of categories saved as template_category.json. init loads entries from the
 * table and falls back to the bundled template.json when it is empty. applyRemoteJson parses a
 * config, filters it by country, language and app condition, and mergeTemplateEntries folds it
 * into the stored list while keeping per-user flags. buildCategories orders categories for
 * display, with a today group first and one "New" group next. Download methods fetch zipped packs,
 * unzip them under the app files directory and report to listeners through the handler, so init
 * must run first because it alone sets handler, context and entryDao.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.entry.TemplateEntryDao;
import com.landerel.storymaker.entry.TemplateExtra;
import com.landerel.storymaker.firebase.push.LocalNotifier;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.listener.UpdateListener;
import com.landerel.storymaker.template.TemplateCategories;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.TemplateViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.greendao.database.Database;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; the static helpers reach instance state
 * such as categories through that singleton, not through a parameter.
 */
public class TemplateManager {
    /**
     * Set by loadLocalCategories when the bundled category file holds a category the saved file
     * lacks; buildCategories consumes it to show one template notification and then resets it.
     */
    public static boolean pushPending = false;
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile TemplateManager instance;
    Gson gson = new Gson();
    /**
     * Synchronized list, but readers take a snapshot with new ArrayList(entries) and work on
     * copies, so callers never hold the live list or the stored entry objects.
     */
    private final List<TemplateEntry> entries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Package-private so the static helpers can reach the singleton's list; loadLocalCategories
     * replaces its contents and copyCategories hands out copies.
     */
    final List<TemplateCategory> categories = Collections.synchronizedList(new ArrayList<>());
    /**
     * Iterated under its own monitor by notifyDownloadListeners and notifyDownloadUpdated.
     */
    private final List<GenericItemListener<TemplateEntry>> downloadListeners = new ArrayList<>();
    /**
     * Same pattern as downloadListeners, for the picture-pack downloads.
     */
    private final List<GenericItemListener<TemplateEntry>> picsListeners = new ArrayList<>();
    /**
     * Told on the handler's thread each time postUpdate has delivered a new template list.
     */
    private final List<UpdateListener> updateListeners = new ArrayList<>();
    /**
     * context, handler and entryDao stay null until init runs; every post to the handler and every
     * DAO write needs them.
     */
    private Context context;
    private Handler handler;
    private TemplateEntryDao entryDao;

    // Newest categories first.
    static int compareByCreateTime(TemplateCategory category1, TemplateCategory category2) {
        // A null category or a null create time makes the pair compare as equal, so such
        // categories keep their relative order in a stable sort.
        if (category1 != null && category2 != null && category1.getCreateTime() != null
                && category2.getCreateTime() != null) {
            return category2.getCreateTime().compareTo(category1.getCreateTime());
        }
        return 0;
    }

    /**
     * List.indexOf matches through TemplateEntry.equals, and the stored instance is returned
     * rather than the argument, so callers change the shared entry; null when nothing matches.
     */
    private static TemplateEntry findEntry(TemplateEntry templateEntry, List<TemplateEntry> templateEntryList) {
        int index = templateEntryList.indexOf(templateEntry);
        if (index != -1) {
            TemplateEntry local = templateEntryList.get(index);
            return local;
        }
        return null;
    }

    /**
     * Builds a probe TemplateEntry from the identify only so that indexOf, through equals, can
     * find the stored one.
     */
    private static TemplateEntry findEntryByIdentify(String identify, List<TemplateEntry> templateEntryList) {
        TemplateEntry templateEntry = new TemplateEntry(identify);
        return findEntry(templateEntry, templateEntryList);
    }

    /**
     * Sorts in place by the position of each entry's category in buildCategories' order; any
     * exception while building categories or sorting is swallowed and the list keeps whatever
     * order it has.
     */
    private static void sortEntries(final Context context, List<TemplateEntry> templateEntryList) {
        try {
            // This goes through getInstance().getCategories(), so sorting can also clear stale
            // "new" flags, schedule a category save and show the pending notification.
            final List<TemplateCategory> categories = TemplateManager.buildCategories(context);
            if (categories != null && categories.size() > 0) {
                final List<String> categoryList = new ArrayList<>();
                for (TemplateCategory category : categories) {
                    categoryList.add(category.getCategory());
                    ResourceConfigManager.log("sortTemplateList category = " + category.getCategory());
                }
                for (TemplateEntry templateEntry : templateEntryList) {
                    ResourceConfigManager.log("sortTemplateList templateEntry = " + templateEntry.getIdentify());
                }
                // Order produced: entries in known categories by category position, then entries
                // whose category is unknown or blank, and entries with a "highlight" prefix last
                // of all.
                Collections.sort(templateEntryList, new Comparator<TemplateEntry>() {
                    @Override
                    public int compare(TemplateEntry o1, TemplateEntry o2) {
                        String category1 = "", category2 = "";
                        String prefix1 = "";
                        String prefix2 = "";
                        // If reading an identify or category throws, the empty defaults stay,
                        // which puts that entry among the uncategorised ones.
                        try {
                            // prefix is what ParseUtils.splitAt returns for piece 0 of the
                            // identify split on "_"; only its comparison with "highlight" matters
                            // here.
                            prefix1 = ParseUtils.splitAt(o1.getIdentify(), "_", 0);
                            prefix2 = ParseUtils.splitAt(o2.getIdentify(), "_", 0);
                            category1 = o1.getCategory();
                            category2 = o2.getCategory();
                        } catch (Exception e) {
                        }
                        ResourceConfigManager.log("sortTemplateList category1 = " + category1 + " category2 = " + category2);
                        int index1 = categoryList.indexOf(category1);
                        int index2 = categoryList.indexOf(category2);
                        ResourceConfigManager.log("sortTemplateList index1 = " + index1 + " index2 = " + index2);
                        ResourceConfigManager.log("sortTemplateList prefix1 = " + prefix1 + " prefix2 = " + prefix2);
                        // Highlight entries sink: o1 with the prefix sorts after any non-highlight
                        // o2, and two highlight entries compare as equal.
                        if ("highlight".equalsIgnoreCase(prefix1)) {
                            return "highlight".equalsIgnoreCase(prefix2) ? 0 : 1;
                        } else if ("highlight".equalsIgnoreCase(prefix2)) {
                            return -1;
                        } else if (index1 == index2) {
                            return 0;
                        } else {
                            // A category missing from categoryList gets index -1 and sorts after
                            // every known one; two unknown entries already returned 0 above.
                            if (index1 == -1) {
                                return 1;
                            } else if (index2 == -1) {
                                return -1;
                            }
                            // Reached only when both indices are valid and differ, so a blank
                            // category that still appears in categoryList goes last here.
                            if (ParseUtils.isBlank(category1)) {
                                return 1;
                            } else if (ParseUtils.isBlank(category2)) {
                                return -1;
                            } else if (category1.equals(category2)) {
                                return 0;
                            }
                            // Example: categoryList ["today", "love", "film"], o1 in "film" (2)
                            // and o2 in "love" (0) gives 2 - 0 = 2, so o1 sorts after o2.
                            return index1 - index2;
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works on one category, the one chosen as the "New" source in buildCategories; newCount is
     * how many categories are flagged new.
     */
    private static void updateNewCategoryState(TemplateCategory newCategory, int newCount) {
        if (newCategory == null) {
            return;
        }
        boolean changed = false;
        if (newCategory.isNewCategory()) {
            // A first show time of 0 means never shown, so the first display stamps the current
            // time and starts the 24-hour window.
            if (newCategory.getFirstShowTime() == 0) {
                newCategory.setFirstShowTime(System.currentTimeMillis());
                changed = true;
            } else {
                // 86400000 ms is 24 hours; the flag clears only when another new category remains,
                // so the last new category keeps its flag.
                if (System.currentTimeMillis() - newCategory.getFirstShowTime() > 86400000L
                        && newCount > 1) {
                    changed = true;
                    newCategory.setNewCategory(false);
                }
            }
        }
        if (changed) {
            // newCategory comes from a copy made by copyCategories, so the change is written back
            // into the singleton's list by equals match, or it would be lost.
            List<TemplateCategory> categoryList = TemplateManager.getInstance().categories;
            for (TemplateCategory templateCategory : categoryList) {
                if (templateCategory.equals(newCategory)) {
                    templateCategory.setNewCategory(newCategory.isNewCategory());
                    templateCategory.setFirstShowTime(newCategory.getFirstShowTime());
                    break;
                }
            }
            // Hands StickerRefreshRunnable.INSTANCE to the cached pool only when a field changed.
            ExecutorPools.cachedPool.execute(StickerRefreshRunnable.INSTANCE);
        }
    }

    // Rejects zip entries that would end up outside the target folder.
    private static boolean isInsideFolder(File file, String folderPath) throws IOException {
        // Both sides are canonicalised, so an entry named "../x" resolves above the folder and
        // fails the prefix test; the separator suffix stops a sibling folder such as "res2" from
        // matching "res".
        String folder = new File(folderPath).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(folder) || path.startsWith(folder + File.separator);
    }

    /**
     * Writes each zip entry under outFolderPath and returns true when the stream is exhausted; the
     * caller owns and closes inputStream. On failure the reason is appended to failReason and
     * false is returned.
     */
    private static boolean unzipFile(String uniqueName, long total, InputStream inputStream, String outFolderPath, StringBuilder failReason) {
        List<Closeable> fileOutputStreamList = new ArrayList<>();
        List<File> outFileList = new ArrayList<>();
        try {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry entry = null;
            long count = 0;
            int progress = -1;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = entry.getName();
                if (entry.isDirectory()) {
                    // Drops the last character, the trailing separator of a zip directory name,
                    // before creating the folder.
                    String zipEntryName_new = zipEntryName.substring(0, zipEntryName.length() - 1);
                    File dir = new File(outFolderPath + File.separator + zipEntryName_new);
                    if (!isInsideFolder(dir, outFolderPath)) {
                        throw new IOException("zip entry outside target folder: " + zipEntryName);
                    }
                    dir.mkdirs();
                } else {
                    ResourceConfigManager.log("unzipFolder " + outFolderPath + File.separator + zipEntryName);
                    File outFile = new File(outFolderPath + File.separator + zipEntryName);
                    if (!isInsideFolder(outFile, outFolderPath)) {
                        throw new IOException("zip entry outside target folder: " + zipEntryName);
                    }
                    // Recorded before writing so the catch block can delete every file this call
                    // touched, partial ones included.
                    outFileList.add(outFile);
                    if (!outFile.exists()) {
                        ResourceConfigManager.log("unzipFolder Create the file:" + outFolderPath + File.separator + zipEntryName);
                        // Parents are created because a zip may list a file before, or without,
                        // its directory entry.
                        outFile.getParentFile().mkdirs();
                        outFile.createNewFile();
                    }
                    // An existing file at the same path is overwritten.
                    FileOutputStream out = new FileOutputStream(outFile);
                    fileOutputStreamList.add(out);
                    byte[] buffer = new byte[1024];
                    int curr = 0;
                    // Copies in 1024-byte chunks; count sums uncompressed bytes across all
                    // entries.
                    while ((curr = zipInputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, curr);
                        count += curr;
                        ResourceConfigManager.log("unzipFolder count = " + count);
                        if (progress != (count < total ? (total != 0 ? (int) ((count * 100) / total) : 70) : 99)) {
                            progress = count < total ? (total != 0 ? (int) ((count * 100) / total) : 70) : 99;
                        }
                    }
                    out.flush();
                    out.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("downloadTemplateFile exception = " + e);
            try {
                // Deletes only files; directories created along the way remain.
                for (File tempFile : outFileList) {
                    tempFile.delete();
                }
            } catch (Exception e1) {
            }
            failReason.append("template unzipFolder: ");
            failReason.append(e.getMessage());
        } finally {
            // Closes every output stream opened, including ones already closed after a successful
            // entry.
            FileUtils.closeAll(fileOutputStreamList);
        }
        return false;
    }

    /**
     * Returns display order: the today category, then at most one "New" category, then the others
     * in stored order, each resolved through TemplateCategories.loadCategories by identify.
     */
    public static List<TemplateCategory> buildCategories(Context context) {
        List<TemplateCategory> orderedCategories = new ArrayList<>();
        List<String> dateStoryIds = TemplateCategories.getDateStoryIds();
        TemplateCategory todayCategory = new TemplateCategory("today",
                "----", R.string.hm, dateStoryIds);
        ArrayList<TemplateEntry> entryList = todayCategory.getTemplateEntryList();
        if (entryList != null) {
            for (TemplateEntry entry : entryList) {
                // Marks every entry of the today category through setToady.
                entry.setToady(true);
            }
        }
        orderedCategories.add(todayCategory);
        // Keyed by identify, so stored categories without a matching key in this map are skipped
        // below.
        HashMap<String, TemplateCategory> map = TemplateCategories.loadCategories(context);
        List<TemplateCategory> sourceCategories = getInstance().getCategories();
        // With no stored categories the map's values are returned as they are, without the today
        // category and in HashMap order.
        if (sourceCategories.size() <= 0) {
            return new ArrayList<>(map.values());
        }
        List<TemplateCategory> restCategories = new ArrayList<>();
        List<TemplateCategory> newTemplateCategories = new ArrayList<>();
        for (TemplateCategory category : sourceCategories) {
            // Only new categories with a non-blank identify compete for the "New" slot, but every
            // category also goes into restCategories.
            if (category.isNewCategory() && !ParseUtils.isBlank(category.getIdentify())) {
                newTemplateCategories.add(category);
            }
            restCategories.add(category);
        }
        int newCount = newTemplateCategories.size();
        // Sorted with TemplateCategoryComparator so the first element becomes the "New" source.
        TemplateManager.sortCategories(newTemplateCategories);
        TemplateCategory newSourceTemplateCategory = newCount > 0 ? newTemplateCategories.get(0) : null;
        if (newSourceTemplateCategory != null) {
            // Removed by equals so the same category is not listed twice.
            restCategories.remove(newSourceTemplateCategory);
        }
        TemplateCategory tempTemplateCategory = newSourceTemplateCategory != null ? map.get(newSourceTemplateCategory.getIdentify()) : null;
        if (tempTemplateCategory != null) {
            // A copy of the map's category is renamed, so the map entry keeps its own identify.
            TemplateCategory newTemplateCategory = new TemplateCategory(tempTemplateCategory);
            if (newTemplateCategory.getTemplateEntryList() != null && newTemplateCategory.getTemplateEntryList().size() > 0) {
                newTemplateCategory.setNewCategory(newSourceTemplateCategory.isNewCategory());
                // Shown only when the copied category has entries; an empty one is dropped and its
                // new state is not updated.
                newTemplateCategory.setIdentify("New");
                updateNewCategoryState(newSourceTemplateCategory, newCount);
                orderedCategories.add(newTemplateCategory);
                // The notification uses the first entry of the "New" category; a failure there is
                // ignored and the flag is still cleared, so one pending push is shown at most
                // once.
                if (pushPending) {
                    try {
                        LocalNotifier.showTemplateNotification(StoryApp.getInstance(), newTemplateCategory.getTemplateEntryList().get(0));
                    } catch (Exception e) {
                    }
                    pushPending = false;
                }
            }
        }
        // Keeps the stored category order; blank identifies and identifies the map lacks are
        // skipped.
        for (TemplateCategory category : restCategories) {
            String identify = category.getIdentify();
            if (!ParseUtils.isBlank(identify)) {
                tempTemplateCategory = map.get(identify);
                if (tempTemplateCategory != null) {
                    orderedCategories.add(tempTemplateCategory);
                }
            }
        }
        return orderedCategories;
    }

    /**
     * Returns a path relative to no base, "template/resource/" plus relativeFile, unlike
     * getResourceDir, which is absolute under the app files directory.
     */
    public static String resolveResourcePath(String relativeFile) {
        return getResourceRoot() + File.separator + relativeFile;
    }

    /**
     * Sorts in place; used only for the new categories in buildCategories.
     */
    private static void sortCategories(List<TemplateCategory> categoryList) {
        Collections.sort(categoryList, TemplateCategoryComparator.INSTANCE);
    }

    /**
     * Creates the shared template/resource folder if missing but not the child; the returned File
     * for dirName may not exist.
     */
    public static File getResourceDir(String dirName) {
        File dir = new File((FileUtils.getAppFilesDir().getAbsolutePath()) + "/template/resource/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File packDir = new File(dir, dirName);
        return packDir;
    }

    /**
     * Despite the name, the returned path is also used as a file: the downloaded zip is saved at
     * it before unzipping.
     */
    public static File getTempResourceDir(String dirName) {
        File dir = new File((FileUtils.getAppFilesDir().getAbsolutePath()) + "/template/resource_temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File packDir = new File(dir, dirName);
        return packDir;
    }

    /**
     * Example: dirName "a" and relativeFile "b.png" give "template/resource/a/b.png".
     */
    public static String resolveResourceFilePath(String dirName, String relativeFile) {
        return resolveResourcePath(dirName) + File.separator + relativeFile;
    }

    /**
     * Only builds the File; neither the pack folder nor the file is created.
     */
    public static File getTemplateFile(String dirName, String fileName) {
        File resourceDir = getResourceDir(dirName);
        File templateFile = new File(resourceDir, fileName);
        return templateFile;
    }

    /**
     * Relative root shared by resolveResourcePath and resolveResourceFilePath.
     */
    public static String getResourceRoot() {
        return "template/resource";
    }

    /**
     * Double-checked creation: the volatile read skips the lock once an instance exists, and the
     * second check under the lock stops two threads from each creating one.
     */
    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created on demand so callers can write covers straight into it.
     */
    public static File getCoverDir() {
        File dir = new File((FileUtils.getAppFilesDir().getAbsolutePath()) + "/template/cover");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Locks the singleton, the same monitor saveCategories uses, so two writes of
     * template_category.json don't interleave.
     */
    static void saveCategoryState() {
        synchronized (getInstance()) {
            FileUtils.saveJsonToFile(getInstance().gson.toJson(getInstance().categories), "template_category.json");
        }
    }

    /**
     * Every call first runs refreshCategories, which can clear stale "new" flags and schedule a
     * save, then returns copies.
     */
    public List<TemplateCategory> getCategories() {
        refreshCategories();
        return copyCategories();
    }

    /**
     * Each pair is a fixed search keyword and a localized label; only the first three labels are
     * lower-cased.
     */
    public List<KeywordEntry> buildKeywords(Context context) {
        List<KeywordEntry> entries_keywords = new ArrayList<>();
        entries_keywords.add(new KeywordEntry("film", context.getString(R.string.hk).toLowerCase()));
        entries_keywords.add(new KeywordEntry("black", context.getString(R.string.hh).toLowerCase()));
        entries_keywords.add(new KeywordEntry("classic", context.getString(R.string.hi).toLowerCase()));
        entries_keywords.add(new KeywordEntry("collage", context.getString(R.string.ds)));
        entries_keywords.add(new KeywordEntry("2 photos", context.getString(R.string.dk)));
        entries_keywords.add(new KeywordEntry("3 photos", context.getString(R.string.dl)));
        entries_keywords.add(new KeywordEntry("retro", context.getString(R.string.dq)));
        entries_keywords.add(new KeywordEntry("cute", context.getString(R.string.dp)));
        entries_keywords.add(new KeywordEntry("4 photos", context.getString(R.string.dm)));
        entries_keywords.add(new KeywordEntry("6 photos", context.getString(R.string.dn)));
        return entries_keywords;
    }

    /**
     * Same list as buildKeywords with "highlight" added after "classic", eleven entries against
     * ten.
     */
    public List<KeywordEntry> buildKeywordsWithHighlight(Context context) {
        List<KeywordEntry> entries_keywords = new ArrayList<>();
        entries_keywords.add(new KeywordEntry("film", context.getString(R.string.hk).toLowerCase()));
        entries_keywords.add(new KeywordEntry("black", context.getString(R.string.hh).toLowerCase()));
        entries_keywords.add(new KeywordEntry("classic", context.getString(R.string.hi).toLowerCase()));
        entries_keywords.add(new KeywordEntry("highlight", context.getString(R.string.hp).toLowerCase()));
        entries_keywords.add(new KeywordEntry("collage", context.getString(R.string.ds)));
        entries_keywords.add(new KeywordEntry("2 photos", context.getString(R.string.dk)));
        entries_keywords.add(new KeywordEntry("3 photos", context.getString(R.string.dl)));
        entries_keywords.add(new KeywordEntry("retro", context.getString(R.string.dq)));
        entries_keywords.add(new KeywordEntry("cute", context.getString(R.string.dp)));
        entries_keywords.add(new KeywordEntry("4 photos", context.getString(R.string.dm)));
        entries_keywords.add(new KeywordEntry("6 photos", context.getString(R.string.dn)));
        return entries_keywords;
    }

    /**
     * A blank or null tab returns every visible entry; otherwise only visible entries whose tab
     * matches ignoring case.
     */
    public List<TemplateEntry> getEntriesForTab(String str) {
        List<TemplateEntry> templateEntryList = ParseUtils.isBlank(str) ? copyVisibleEntries() : filterByTab(str);
        return templateEntryList;
    }

    /**
     * Category matching ignores case but tab matching does not; a null tab accepts every tab.
     */
    public List<TemplateEntry> getCategoryEntries(String categoryId, String tab) {
        List<TemplateEntry> templateEntryList = filterByCategory(categoryId, tab);
        return templateEntryList;
    }

    /**
     * Copies of visible entries carrying keyword, matched ignoring case.
     */
    public List<TemplateEntry> getKeywordEntries(String keyword, String tab) {
        List<TemplateEntry> templateEntryList = filterByKeyword(keyword, tab);
        return templateEntryList;
    }

    /**
     * See filterByIdentify for how matchAll changes order and duplicates.
     */
    public List<TemplateEntry> getEntriesByIdentify(List<String> identifies, boolean matchAll) {
        List<TemplateEntry> templateEntryList = filterByIdentify(identifies, matchAll);
        return templateEntryList;
    }

    private List<TemplateEntry> filterByTab(String tab) {
        // tab must not be null here; getEntriesForTab routes blank values elsewhere.
        List<TemplateEntry> allEntries = new ArrayList<>(entries);
        List<TemplateEntry> filteredEntries = new ArrayList<>();
        for (TemplateEntry entry : allEntries) {
            if (entry.isShowInList()) {
                if (tab.equalsIgnoreCase(entry.getTab())) {
                    filteredEntries.add(new TemplateEntry(entry));
                }
            }
        }
        return filteredEntries;
    }

    /**
     * A null categoryId gives an empty list; entries with a blank category never match.
     */
    private List<TemplateEntry> filterByCategory(String categoryId, String tab) {
        if (categoryId == null) {
            return new ArrayList<>();
        }
        List<TemplateEntry> allEntries = new ArrayList<>(entries);
        List<TemplateEntry> filteredEntries = new ArrayList<>();
        for (TemplateEntry entry : allEntries) {
            String entryCategory = entry.getCategory();
            if (!ParseUtils.isBlank(entryCategory) && entry.isShowInList()) {
                if (categoryId.equalsIgnoreCase(entryCategory)) {
                    if (tab == null || tab.equals(entry.getTab()))
                        filteredEntries.add(new TemplateEntry(entry));
                }
            }
        }
        return filteredEntries;
    }

    /**
     * A null keyword gives an empty list.
     */
    private List<TemplateEntry> filterByKeyword(String keyword, String tab) {
        if (keyword == null) {
            return new ArrayList<>();
        }
        List<TemplateEntry> allEntries = new ArrayList<>(entries);
        List<TemplateEntry> filteredEntries = new ArrayList<>();
        for (TemplateEntry entry : allEntries) {
            List<String> entryKeywords = entry.getKeywords();
            if (entryKeywords != null) {
                // An entry is added once per matching keyword, so a keyword list holding "Retro"
                // and "retro" adds the same entry twice.
                for (String entryKeyword : entryKeywords) {
                    if (entry.isShowInList()) {
                        if (keyword.equalsIgnoreCase(entryKeyword)) {
                            if (tab == null || tab.equals(entry.getTab()))
                                filteredEntries.add(new TemplateEntry(entry));
                        }
                    }
                }
            }
        }
        return filteredEntries;
    }

    /**
     * A null list gives an empty result; null identifies inside the list never match.
     */
    private List<TemplateEntry> filterByIdentify(List<String> identifies, boolean matchAll) {
        if (identifies == null) {
            return new ArrayList<>();
        }
        List<TemplateEntry> allEntries = new ArrayList<>(entries);
        List<TemplateEntry> filteredEntries = new ArrayList<>();
        // true: output follows the order of identifies, one entry per identify, so a repeated
        // identify repeats the entry. Example: identifies ["b","a"] over entries [a,b,c] gives
        // [b,a].
        if (matchAll) {
            for (String identify : identifies) {
                for (TemplateEntry entry : allEntries) {
                    if (identify != null && identify.equalsIgnoreCase(entry.getIdentify())) {
                        filteredEntries.add(new TemplateEntry(entry));
                        break;
                    }
                }
            }
        } else {
            // false: output follows stored entry order and each entry appears at most once; the
            // same example gives [a,b].
            for (TemplateEntry entry : allEntries) {
                for (String identify : identifies) {
                    if (identify != null && identify.equalsIgnoreCase(entry.getIdentify())) {
                        filteredEntries.add(new TemplateEntry(entry));
                        break;
                    }
                }
            }
        }
        return filteredEntries;
    }

    /**
     * Must run before any other instance method that posts or saves; it stores the collaborators,
     * loads entries and sorts them.
     */
    public void init(Context context, Database database, TemplateEntryDao entryDao, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.entryDao = entryDao;
        // Clearing first makes a second init replace the list, not append to it.
        entries.clear();
        try {
            List<TemplateEntry> savedEntries = entryDao.loadAll();
            if (savedEntries != null) {
                ResourceConfigManager.log("ResTemplateManager init " + savedEntries.size());
                entries.addAll(savedEntries);
                // Stored entries just loaded, so cached category data in TemplateCategories is
                // dropped.
                TemplateCategories.clearCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load is taken as a missing table; it is created if absent and entries stay
            // empty.
            TemplateEntryDao.createTable(database, true);
        }
        // An empty table, from a first launch or a failed load, is filled from the bundled
        // template.json; handler must already be set because that path posts an update.
        if (entries.size() <= 0) {
            applyFirstLaunchData();
        }
        // Sorts again; applyFirstLaunchData's merge also sorts, so this matters for entries loaded
        // from the table.
        sortEntries(context, entries);
    }

    /**
     * Sets the flag on the caller's object and on the stored entry; only the stored one is
     * persisted, and only when it is found.
     */
    public void setCollected(TemplateEntry entry, boolean collected) {
        if (entry == null) {
            return;
        }
        entry.setCollect(collected);
        TemplateEntry source = findEntry(entry, entries);
        if (source != null) {
            source.setCollect(collected);
            entryDao.insertOrReplace(source);
        }
    }

    /**
     * Runs TemplateRefreshTask on the cached pool with this manager.
     */
    public void deliverTemplateJsonInBackground() {
        ExecutorPools.cachedPool.execute(new TemplateRefreshTask(this));
    }

    /**
     * Runs the stale-flag check on the live list without forcing a save.
     */
    public void refreshCategories() {
        updateCategoryNewState(categories, false);
    }

    /**
     * Clears "new" flags older than 24 hours (86400000 ms) but never the last one, because
     * newCount drops each time a flag clears. With three new categories all shown more than a day
     * ago, the first two in list order are cleared and the third keeps its flag. Saving runs
     * off-thread through DeliverFilterTask when something changed or forceSave is set.
     */
    private void updateCategoryNewState(List<TemplateCategory> categoryList, boolean forceSave) {
        // Collected first so newCount is the total before any flag is cleared.
        List<TemplateCategory> newCategories = new ArrayList<>();
        for (TemplateCategory category : categoryList) {
            if (category.isNewCategory()) {
                newCategories.add(category);
                ResourceConfigManager.log("updateCategoryNewChange identify " + category.getIdentify());
            }
        }
        int newCount = newCategories.size();
        boolean changed = false;
        for (TemplateCategory category : newCategories) {
            // A first show time of 0 means never shown, so such a category keeps its flag however
            // old it is.
            if (category.getFirstShowTime() != 0 && newCount > 1
                    && System.currentTimeMillis() - category.getFirstShowTime() > 86400000L) {
                category.setNewCategory(false);
                newCount--;
                changed = true;
            }
            ResourceConfigManager.log(changed + " updateCategoryNewChange firstShowTime " + category.getFirstShowTime());
        }
        if (changed || forceSave) {
            ExecutorPools.cachedPool.execute(new DeliverFilterTask(this, categoryList));
        }
    }

    /**
     * Builds the category list from the saved file and the bundled asset, keeping each category's
     * "new" flag and first show time, then replaces the contents of categories.
     */
    public void loadLocalCategories() {
        File localFile = new File(FileUtils.getAppFilesDir(), "template_category.json");
        boolean hasNewCategory = false;
        String localConfig = FileUtils.readFileString(localFile, false);
        ResourceConfigManager.log(" localConfigStr " + localConfig);
        List<TemplateCategory> localCategories = parseCategoryJson(localConfig);
        ResourceConfigManager.log(" localCategoryList " + localCategories);
        List<TemplateCategory> mergedCategories = new ArrayList<>();
        // A saved list exists: the asset list decides which categories exist and their order, and
        // the saved file supplies state.
        if (localCategories != null && localCategories.size() > 0) {
            List<TemplateCategory> assetCategories = parseCategoryJson(FileUtils.readAssetFile("template_category.json", false));
            List<TemplateCategory> newCategories = new ArrayList<>();
            List<TemplateCategory> resultCategories = new ArrayList<>();
            if (assetCategories != null) {
                for (TemplateCategory category : assetCategories) {
                    int index = localCategories.indexOf(category);
                    // A category in the asset but not in the saved list is new: it is flagged, a
                    // push is queued, and a save is forced.
                    if (index == -1) {
                        ResourceConfigManager.log("identify " + category.getIdentify());
                        category.setNewCategory(true);
                        newCategories.add(category);
                        resultCategories.add(category);
                        pushPending = true;
                        hasNewCategory = true;
                        continue;
                    }
                    // Known categories take the saved flag and first show time, so the 24-hour
                    // window continues across launches.
                    TemplateCategory localCategory = localCategories.get(index);
                    category.setNewCategory(localCategory.isNewCategory());
                    category.setFirstShowTime(localCategory.getFirstShowTime());
                    resultCategories.add(category);
                }
            } else {
                // An unreadable asset keeps the saved list as it is; Gson gives null for empty
                // input, which leads here.
                resultCategories.addAll(localCategories);
            }
            mergedCategories.addAll(resultCategories);
            // Saves only if a flag was cleared or a category was added.
            updateCategoryNewState(mergedCategories, hasNewCategory);
        } else {
            // No saved list, or an empty or unreadable one: the asset list is used as is and
            // written out at once.
            List<TemplateCategory> assetCategories = parseCategoryJson(FileUtils.readAssetFile("template_category.json", false));
            List<TemplateCategory> newCategories = new ArrayList<>();
            List<TemplateCategory> resultCategories = new ArrayList<>();
            for (TemplateCategory category : assetCategories) {
                if (category.isNewCategory()) {
                    newCategories.add(category);
                }
                resultCategories.add(category);
            }
            mergedCategories.addAll(resultCategories);
            FileUtils.saveJsonToFile(gson.toJson(assetCategories), "template_category.json");
            // Forced save so the file exists on the next launch.
            updateCategoryNewState(mergedCategories, true);
        }
        // Clear and addAll are separate calls on the synchronized list, so they are not one atomic
        // swap.
        categories.clear();
        categories.addAll(mergedCategories);
    }

    /**
     * Calls onItemResult on every non-null listener while holding the list's monitor;
     * postDownloadResult calls it on the handler's thread.
     */
    public void notifyDownloadListeners(TemplateEntry entry, boolean success, String failReason) {
        synchronized (downloadListeners) {
            for (GenericItemListener listener : downloadListeners) {
                if (listener != null) {
                    listener.onItemResult(entry, success, failReason);
                }
            }
        }
    }

    /**
     * Duplicates are ignored by equals.
     */
    public void addDownloadListener(GenericItemListener<TemplateEntry> listener) {
        if (downloadListeners.contains(listener) == false) {
            downloadListeners.add(listener);
        }
    }

    /**
     * Does nothing for a blank config or one that fails to parse, leaving the stored entries
     * untouched.
     */
    public void applyRemoteJson(String configJson, boolean countLoad) {
        ResourceConfigManager.log("ResTemplateManager deliverJson templateConfigJson = " + configJson);
        if (ParseUtils.isBlank(configJson)) {
            return;
        }
        // Reads the "template_list" field; see parseEntryJson.
        List<TemplateEntry> remoteEntries = parseEntryJson(configJson);
        if (remoteEntries == null) {
            ResourceConfigManager.log("ResTemplateManager deliverJson templateEntryList is null ");
            return;
        }
        // Country filter runs first, then language, then app condition; each returns a new list
        // or, for a blank locale code, its input.
        remoteEntries = filterByExtraCondition(filterByLanguage(filterByCountry(remoteEntries)));
        mergeTemplateEntries(remoteEntries, countLoad);
    }

    /**
     * Locks this instance, the same monitor saveCategoryState uses on the singleton.
     */
    public void saveCategories(List<TemplateCategory> categories) {
        synchronized (this) {
            String categoriesJson = gson.toJson(categories);
            FileUtils.saveJsonToFile(categoriesJson, "template_category.json");
            ResourceConfigManager.log(" localConfigStr " + categoriesJson);
        }
    }

    /**
     * -------------------------------------------模板下载--------------------------------------------------
     */

    public boolean downloadTemplate(TemplateEntry downloadEntry) {
        // Returns true when a result was already posted (done, no URL, or no stored entry) and
        // false when a download was started or is already running; the result arrives later
        // through listeners.
        synchronized (this) {
            String uniqueName = downloadEntry.getIdentify();
            ResourceConfigManager.log("downloadTemplate identify = " + uniqueName);
            // The stored entry is used so the downloading flag is shared by every caller.
            TemplateEntry downloadTemplate = TemplateManager.findEntry(downloadEntry, entries);
            ResourceConfigManager.log("downloadTemplate downloadTemplate = " + downloadTemplate);
            if (downloadTemplate != null) {
                TemplateViewUtils.prepareTemplate(downloadTemplate);
                // Skips the network only when the entry reports both a current version and a
                // finished download.
                if (downloadTemplate.versionIsNew() && downloadTemplate.isDownloaded()) {
                    postDownloadResult(downloadTemplate, true, "");
                } else {
                    String packResUrl = downloadTemplate.getTemplateElementsPackUrl();
                    ResourceConfigManager.log("downloadTemplate packResUrl = " + packResUrl);
                    if (ParseUtils.isBlank(packResUrl)) {
                        postDownloadResult(downloadTemplate, false, "template pics url is null");
                        return true;
                    }
                    ResourceConfigManager.log("ResTemplateManager downloadTemplate isDownloading = " + downloadTemplate.isDownloading());
                    // The downloading flag, set under this monitor, stops a second start for the
                    // same entry until markDownloadSuccess or notifyDownloadFail clears it.
                    if (!downloadTemplate.isDownloading()) {
                        downloadTemplate.setDownloading(true);
                        downloadTemplate.setProgress(0);
                        postDownloadStarted(downloadTemplate);
                        ResourceConfigManager.log("ResTemplateManager downloadTemplate FIXED_THREAD_POOL exec");
                        // Hands the identify and pack URL to StringsUpdateTask on the cached pool.
                        ExecutorPools.cachedPool.execute(new StringsUpdateTask(this, uniqueName, packResUrl));
                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                // Here downloadTemplate is null, so listeners receive a null entry with the
                // reason.
                postDownloadResult(downloadTemplate, false, "template entry is null");
            }
        }
        return true;
    }

    /**
     * Does the network and disk work on the calling thread, then reports success or failure by
     * identify.
     */
    public void downloadTemplateFileAsync(final String uniqueName, final String packResUrl) {
        ResourceConfigManager.log("ResTemplateManager downloadTemplateFile start");
        StringBuilder failReason = new StringBuilder();
        boolean success = downloadTemplateFile(uniqueName, packResUrl, failReason);
        if (success) {
            markDownloadSuccess(uniqueName);
        } else {
            notifyDownloadFail(uniqueName, failReason.toString());
        }
    }

    /**
     * Saves the zip at resource_temp/<id>, unzips it into resource/<id>_temp, and on success
     * replaces resource/<id> with that folder; returns the unzip result.
     */
    private boolean downloadTemplateFile(String uniqueName, String packResUrl, StringBuilder failReason) {
        FileOutputStream outputStream = null;
        boolean ret = false;
        HttpsURLConnection connection = null;
        try {
            File saveFile = getTempResourceDir(uniqueName);
            connection = FileUtils.openHttpsConnection(packResUrl);
            if (connection.getResponseCode() == 200) {
                long total = 0;
                // getContentLengthLong exists from API 24; older versions go through FileUtils;
                // the value is only logged here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    total = connection.getContentLengthLong();
                } else {
                    total = FileUtils.getContentLength(connection);
                }
                ResourceConfigManager.log("unzipFolder length = " + total);
                InputStream inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(saveFile);
                // The whole body is copied to disk before unzipping, so a broken connection fails
                // before any pack file is touched.
                FileUtils.copyStream(inputStream, outputStream);
                FileUtils.closeQuietly(outputStream);
                connection.disconnect();
                File templateFile = getTempResourceDir(uniqueName);
                FileInputStream fileInputStream = new FileInputStream(templateFile);
                // Unzipping into a separate folder keeps the current pack in place until the new
                // one is complete.
                File tempOutDir = getResourceDir(uniqueName + "_temp");
                // templateFile.length() is the compressed size, passed to unzipFile as the total.
                ret = unzipFile(uniqueName, templateFile.length(), fileInputStream, tempOutDir.getAbsolutePath(), failReason);
                FileUtils.closeQuietly(fileInputStream);
                File outDir = getResourceDir(uniqueName);
                ResourceConfigManager.log("downloadTemplateFile outDir = " + outDir.exists());
                // On success the old pack is deleted and the temp folder renamed; the rename
                // result is only logged and does not change ret.
                if (ret) {
                    if (outDir.exists()) {
                        FileUtils.deleteFile(outDir);
                    }
                    boolean renameSuccess = tempOutDir.renameTo(outDir);
                    ResourceConfigManager.log("downloadTemplateFile tempOutDir = " + renameSuccess);
                }
                ResourceConfigManager.log("downloadTemplateFile result = " + ret);
            } else {
                // Example reason: "template unzipFolder response code: 404".
                failReason.append("template unzipFolder response code: ");
                failReason.append(connection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("downloadTemplateFile exception = " + e);
            failReason.append("downloadTemplateFile: ");
            failReason.append(e.getMessage());
        } finally {
            // Closing and disconnecting again here covers the exception path; the early close
            // above is repeated harmlessly.
            FileUtils.closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ret;
    }

    /**
     * Clears downloading, sets downloaded, persists, then posts success; nothing happens if the
     * identify is no longer stored.
     */
    public void markDownloadSuccess(String uniqueName) {
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager updateDownloadSuccess identify = " + uniqueName);
            TemplateEntry downloadTemplate = findEntryByIdentify(uniqueName, entries);
            if (downloadTemplate != null) {
                downloadTemplate.setDownloading(false);
                downloadTemplate.setDownloaded(true);
                try {
                    // update is tried first and insertOrReplace is used if it throws.
                    entryDao.update(downloadTemplate);
                } catch (Exception e) {
                    entryDao.insertOrReplace(downloadTemplate);
                }
                postDownloadResult(downloadTemplate, true, "");
            }
        }
    }

    /**
     * Clears the downloading flag so a retry can start, then posts the failure; a missing entry
     * gets no callback.
     */
    public void notifyDownloadFail(String uniqueName, String failReason) {
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager notifyDownloadFail uniqueName = " + uniqueName);
            TemplateEntry downloadTemplate = findEntryByIdentify(uniqueName, entries);
            if (downloadTemplate != null) {
                downloadTemplate.setDownloading(false);
                postDownloadResult(downloadTemplate, false, failReason);
            }
        }
    }

    /**
     * Used by init for an empty table; notify is false, so finishTemplateUpdate is not called on
     * this path.
     */
    public void applyFirstLaunchData() {
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager updateFirst");
            String config = FileUtils.readAssetFile("template.json", true);
            applyRemoteJson(config, false);
            postUpdate(config, false);
        }
    }

    /**
     * Runs updateLocalPacks on the cached pool.
     */
    public void updateLocalPacksAsync() {
        ExecutorPools.cachedPool.execute(new Runnable() {
            @Override
            public void run() {
                updateLocalPacks();
            }
        });
    }

    public void pullRemoteData() {
        // Without a network this returns at once, with no update callback and no
        // finishTemplateUpdate.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager pullRemoteData");
            // Fetches the remote template config over HTTPS through FileUtils.httpsGetJson.
            String config = FileUtils.httpsGetJson("https://templates.example/template.json", true, "template");
            ResourceConfigManager.log("ResTemplateManager pullRemoteData httpsGetJson " + "https://templates.example/template.json");
            applyRemoteJson(config, true);
            // postUpdate runs even when the fetch gave a blank config, so listeners and
            // finishTemplateUpdate are still called.
            postUpdate(config, true);
        }
    }

    /**
     * Like applyFirstLaunchData but from the bundled template.json with notify true, so
     * finishTemplateUpdate is called.
     */
    public void updateLocalPacks() {
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager updateLocalPacks");
            String config = FileUtils.readAssetFile("template.json", true);
            applyRemoteJson(config, true);
            postUpdate(config, true);
        }
    }

    /**
     * Posted so that MaterialCache, the update listeners and the update notice run on the
     * handler's thread; a blank config skips updateFromJson.
     */
    private void postUpdate(final String config, final boolean notify) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ParseUtils.isBlank(config)) {
                    MaterialCache.getInstance().updateFromJson(config);
                }
                // Iterates a copy so a listener may remove itself inside onUpdate.
                for (UpdateListener listener : new ArrayList<>(updateListeners)) {
                    listener.onUpdate();
                }
                if (notify) {
                    ResourceConfigManager.getInstance(context).finishTemplateUpdate();
                }
            }
        });
    }

    /**
     * Posts NotifyDownloadUpdatedTask so the start is announced on the handler's thread.
     */
    private void postDownloadStarted(final TemplateEntry downloadTemplate) {
        handler.post(new NotifyDownloadUpdatedTask(this, downloadTemplate));
    }

    /**
     * Captures the entry and result so listeners run later on the handler's thread, outside this
     * manager's monitor.
     */
    private void postDownloadResult(final TemplateEntry downloadTemplate, final boolean success, final String failReason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDownloadListeners(downloadTemplate, success, failReason);
            }
        });
    }

    /**
     * Start or progress notice: calls onItemSelected on each non-null listener under the list's
     * monitor.
     */
    public void notifyDownloadUpdated(TemplateEntry downloadTemplate) {
        synchronized (downloadListeners) {
            for (GenericItemListener listener : downloadListeners) {
                if (listener != null) {
                    listener.onItemSelected(downloadTemplate);
                }
            }
        }
    }

    /**
     * Not synchronized with the iterating notify methods; callers remove listeners on the
     * handler's thread.
     */
    public void removeDownloadListener(GenericItemListener<TemplateEntry> downloadItemListener) {
        downloadListeners.remove(downloadItemListener);
    }

    public void addUpdateListener(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Picture-pack counterpart of notifyDownloadListeners, holding picsListeners' monitor.
     */
    public void notifyPicsListeners(TemplateEntry downloadTemplate, boolean success, String failReason) {
        synchronized (picsListeners) {
            for (GenericItemListener listener : picsListeners) {
                if (listener != null) {
                    listener.onItemResult(downloadTemplate, success, failReason);
                }
            }
        }
    }

    /**
     * Duplicates are ignored by equals.
     */
    public void addPicsListener(GenericItemListener<TemplateEntry> picsItemListener) {
        if (picsListeners.contains(picsItemListener) == false) {
            picsListeners.add(picsItemListener);
        }
    }

    /**
     * Same return rule as downloadTemplate: true when a result was posted now, false when a
     * picture download started or is running.
     */
    public boolean downloadPics(TemplateEntry downloadEntry) {
        synchronized (this) {
            String uniqueName = downloadEntry.getIdentify();
            ResourceConfigManager.log("downloadTemplatePics identify = " + uniqueName);
            TemplateEntry downloadTemplate = TemplateManager.findEntry(downloadEntry, entries);
            ResourceConfigManager.log("downloadTemplatePics downloadTemplate = " + downloadTemplate);
            if (downloadTemplate != null) {
                TemplateViewUtils.prepareTemplate(downloadTemplate);
                // prepareTemplate runs first, and an entry still lacking its resource entry fails
                // without any network work.
                if (downloadTemplate.getTemplateResEntry() == null) {
                    postPicsResult(downloadTemplate, false, "templateRes entry is null");
                    return true;
                }
                // The done check is made on downloadEntry as passed in, while the flags below are
                // on the stored entry.
                if (TemplateViewUtils.isPicsDownloaded(downloadEntry)) {
                    postPicsResult(downloadTemplate, true, "");
                } else {
                    String packResUrl = downloadTemplate.getTemplatePicsPackUrl();
                    ResourceConfigManager.log("downloadTemplate packResUrl = " + packResUrl);
                    if (ParseUtils.isBlank(packResUrl)) {
                        postPicsResult(downloadTemplate, false, "template pics url is null");
                        return true;
                    }
                    ResourceConfigManager.log("ResTemplateManager downloadTemplatePics isDownloading = " + downloadTemplate.isDownloading());
                    // The separate pics flag lets a picture download run beside a pack download of
                    // the same entry.
                    if (!downloadTemplate.isPicsDownloading()) {
                        downloadTemplate.setPicsDownloading(true);
                        downloadTemplate.setPicsProgress(0);
                        postPicsStarted(downloadTemplate);
                        ResourceConfigManager.log("ResTemplateManager downloadTemplatePics FIXED_THREAD_POOL exec");
                        // Hands the identify and picture URL to TemplateCopyTask on the cached
                        // pool.
                        ExecutorPools.cachedPool.execute(new TemplateCopyTask(this, uniqueName, packResUrl));
                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                postPicsResult(downloadTemplate, false, "template entry is null");
            }
        }
        return true;
    }

    /**
     * Works on the calling thread and always logs failReason, which is empty on success.
     */
    public void downloadTemplatePics(final String uniqueName, final String packResUrl) {
        ResourceConfigManager.log("ResTemplateManager downloadTemplatePics start");
        StringBuilder failReason = new StringBuilder();
        boolean success = downloadTemplatePicsFile(uniqueName, packResUrl, failReason);
        if (success) {
            notifyPicsSuccess(uniqueName);
        } else {
            notifyPicsFail(uniqueName, failReason.toString());
        }
        ResourceConfigManager.log("failReason = " + failReason.toString());
    }

    /**
     * Unzips into resource/<id>_pics_temp, then moves each top-level item into resource/<id>, so
     * pictures join the existing pack folder rather than replace it.
     */
    private boolean downloadTemplatePicsFile(String uniqueName, String packResUrl, StringBuilder failReason) {
        FileOutputStream outputStream = null;
        boolean ret = false;
        HttpsURLConnection connection = null;
        try {
            File saveFile = getTempResourceDir(uniqueName);
            // Both connection timeouts are 15000 ms.
            connection = FileUtils.openHttpsConnectionWithTimeout(packResUrl, 15 * 1000, 15 * 1000);
            if (connection.getResponseCode() == 200) {
                long total = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    total = connection.getContentLengthLong();
                } else {
                    total = FileUtils.getContentLength(connection);
                }
                ResourceConfigManager.log("unzipFolder length = " + total);
                InputStream inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(saveFile);
                FileUtils.copyStream(inputStream, outputStream);
                FileUtils.closeQuietly(outputStream);
                connection.disconnect();
                File templateFile = getTempResourceDir(uniqueName);
                FileInputStream fileInputStream = new FileInputStream(templateFile);
                File tempOutDir = getResourceDir(uniqueName + "_pics_temp");
                ret = unzipFile(uniqueName, templateFile.length(), fileInputStream, tempOutDir.getAbsolutePath(), failReason);
                FileUtils.closeQuietly(fileInputStream);
                // listFiles gives null when the folder is missing, which the check below skips.
                File[] files = tempOutDir.listFiles();
                File outDir = getResourceDir(uniqueName);
                if (!outDir.exists()) {
                    outDir.mkdir();
                }
                if (files != null) {
                    for (File file : files) {
                        ResourceConfigManager.log("unzipFolder picFile = " + file);
                        File dest = new File(outDir, file.getName());
                        // renameTo results are ignored; ret comes only from the unzip.
                        file.renameTo(dest);
                        ResourceConfigManager.log("unzipFolder dest = " + dest);
                    }
                }
                // The temp folder is deleted after the moves.
                File tempFile = getResourceDir(uniqueName + "_pics_temp");
                FileUtils.deleteFile(tempFile);
                ResourceConfigManager.log("downloadTemplatePics result = " + ret);
                outDir = getResourceDir(uniqueName);
                ResourceConfigManager.log("unzipFolder outDir = " + Arrays.toString(outDir.list()));
            } else {
                failReason.append("downloadTemplatePics template unzipFolder response code: ");
                failReason.append(connection.getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("downloadTemplatePics exception = " + e);
            failReason.append("downloadTemplatePics: ");
            failReason.append(e.getMessage());
        } finally {
            FileUtils.closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ret;
    }

    /**
     * Clears the pics flag so a retry can start, then posts the failure.
     */
    public void notifyPicsFail(String uniqueName, String failReason) {
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager notifyPicsDownloadFail uniqueName = " + uniqueName);
            TemplateEntry downloadTemplate = findEntryByIdentify(uniqueName, entries);
            if (downloadTemplate != null) {
                downloadTemplate.setPicsDownloading(false);
                postPicsResult(downloadTemplate, false, failReason);
            }
        }
    }

    /**
     * Unlike markDownloadSuccess, nothing is persisted; only the in-memory pics flag is cleared
     * before the success is posted.
     */
    public void notifyPicsSuccess(String uniqueName) {
        synchronized (this) {
            ResourceConfigManager.log("ResTemplateManager notifyPicsDownloadSuccess identify = " + uniqueName);
            TemplateEntry downloadTemplate = findEntryByIdentify(uniqueName, entries);
            if (downloadTemplate != null) {
                downloadTemplate.setPicsDownloading(false);
                postPicsResult(downloadTemplate, true, "");
            }
        }
    }

    /**
     * Posts TemplateApplyTask to announce the picture download start on the handler's thread.
     */
    private void postPicsStarted(final TemplateEntry downloadTemplate) {
        handler.post(new TemplateApplyTask(this, downloadTemplate));
    }

    /**
     * Delivers the result to picsListeners on the handler's thread.
     */
    private void postPicsResult(final TemplateEntry downloadTemplate, final boolean success, final String failReason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyPicsListeners(downloadTemplate, success, failReason);
            }
        });
    }

    /**
     * Calls onItemSelected on each non-null pics listener under the list's monitor.
     */
    public void notifyPicsUpdated(TemplateEntry picsTemplate) {
        synchronized (picsListeners) {
            for (GenericItemListener listener : picsListeners) {
                if (listener != null) {
                    listener.onItemSelected(picsTemplate);
                }
            }
        }
    }

    /**
     * Removes by equals.
     */
    public void removePicsListener(GenericItemListener<TemplateEntry> downloadItemListener) {
        picsListeners.remove(downloadItemListener);
    }

    /**
     * -------------------------------------------模板下载--------------------------------------------------
     */

    private void mergeTemplateEntries(List<TemplateEntry> remoteEntries, boolean countNewAll) {
        // Builds the new stored list from remoteEntries only, so stored entries the config no
        // longer lists are dropped. Example: stored [A downloaded, B new], remote [B, C] gives [B
        // still new, C new].
        List<TemplateEntry> result = new ArrayList<>();
        List<TemplateEntry> newResult = new ArrayList<>();
        for (TemplateEntry remote : remoteEntries) {
            int index = entries.indexOf(remote);
            ResourceConfigManager.log("mergeTemplateEntryList index = " + index + " " + remote.getIdentify());
            if (index == -1) {
                // Unknown and already expired entries are skipped.
                if (FileUtils.isDateExpired(remote.getInvalidTime())) {
                    continue;
                }
                // An unknown entry already marked downloaded in the config is kept but never shown
                // as new.
                if (remote.isDownloaded()) {
                    remote.setNewTemplate(false);
                    result.add(remote);
                    continue;
                }
                // Any other unknown entry becomes new with its downloading flag cleared.
                remote.setNewTemplate(true);
                remote.setDownloading(false);
                newResult.add(remote);
                result.add(remote);
            } else {
                TemplateEntry old = entries.get(index);
                // An expired stored entry is kept only if its pack was downloaded.
                if (FileUtils.isDateExpired(old.getInvalidTime())) {
                    if (old.isDownloaded() == false) {
                        continue;
                    }
                }
                // The remote object replaces the stored one, so the user's collect, first show
                // time and downloaded flags are copied onto it.
                remote.setNewTemplate(old.isNewTemplate());
                remote.setCollect(old.isCollect());
                remote.setFirstShowTime(old.getFirstShowTime());
                remote.setDownloaded(old.isDownloaded());
                // An entry stays new only while it was new and not yet downloaded.
                if (old.isNewTemplate() && !old.isDownloaded()) {
                    result.add(remote);
                } else {
                    remote.setNewTemplate(false);
                    result.add(remote);
                }
            }
        }
        // An empty result leaves the stored list, the cache and the table untouched.
        if (result.size() > 0) {
            entries.clear();
            entries.addAll(result);
            TemplateCategories.clearCategories();
            sortEntries(context, entries);
            try {
                // The table is cleared and rewritten in one transaction; a database error is
                // ignored, so memory and table can differ until the next merge.
                entryDao.deleteAll();
                entryDao.insertOrReplaceInTx(entries, true);
            } catch (Exception e) {
            }
        }
    }

    private List<TemplateCategory> parseCategoryJson(String categoryJson) {
        List<TemplateCategory> entriList = null;
        try {
            // Gson returns null for null or empty input, and callers check for it; malformed JSON
            // gives an empty list instead.
            entriList = gson.fromJson(categoryJson, new TypeToken<ArrayList<TemplateCategory>>() {
            }.getType());
        } catch (Exception e) {
            ResourceConfigManager.log("parseTemplateListJson exception = " + e.getMessage());
            entriList = new ArrayList<>();
        }
        return entriList;
    }

    private List<TemplateEntry> parseEntryJson(String templateListJson) {
        List<TemplateEntry> entriList = null;
        try {
            JSONObject jsonObject = new JSONObject(templateListJson);
            // optString yields "" for a missing field, which Gson turns into null; any parse error
            // also leaves null.
            String json = jsonObject.optString("template_list");
            entriList = gson.fromJson(json, new TypeToken<ArrayList<TemplateEntry>>() {
            }.getType());
        } catch (Exception e) {
            ResourceConfigManager.log("parseTemplateListJson exception = " + e.getMessage());
        }
        return entriList;
    }

    /**
     * A blank language code keeps every entry; codes are lower-cased and matched case-sensitively
     * against the lists.
     */
    private List<TemplateEntry> filterByLanguage(List<TemplateEntry> entries) {
        String lanCode = LocaleUtils.getCurrentLanguage();
        ResourceConfigManager.log("filterLan lanCode = " + lanCode);
        if (ParseUtils.isBlank(lanCode)) {
            return entries;
        }
        List<TemplateEntry> validEntries = new ArrayList<>();
        lanCode = lanCode.toLowerCase();
        for (TemplateEntry entry : entries) {
            List<String> filterLan = entry.getFilterLan();
            List<String> selectLan = entry.getSelectLan();
            // A non-empty filterLan excludes and wins over selectLan. Example: code "en" with
            // filterLan ["en"] drops the entry; with only selectLan ["fr"] it is dropped too; with
            // neither list it is kept.
            if (filterLan != null && filterLan.size() > 0) {
                if (!filterLan.contains(lanCode)) {
                    validEntries.add(entry);
                }
            } else if (selectLan != null && selectLan.size() > 0) {
                if (selectLan.contains(lanCode)) {
                    validEntries.add(entry);
                }
            } else {
                validEntries.add(entry);
            }
        }
        return validEntries;
    }

    /**
     * Same rule as filterByLanguage with country codes: a blank code keeps everything.
     */
    private List<TemplateEntry> filterByCountry(List<TemplateEntry> entries) {
        String countryCode = LocaleUtils.getCountryCode();
        ResourceConfigManager.log("filterCountry countryCode = " + countryCode);
        if (ParseUtils.isBlank(countryCode)) {
            return entries;
        }
        List<TemplateEntry> validEntries = new ArrayList<>();
        countryCode = countryCode.toLowerCase();
        for (TemplateEntry entry : entries) {
            List<String> filterCountry = entry.getFilterCountry();
            List<String> selectCountry = entry.getSelectCountry();
            // filterCountry excludes, and only when it is empty does selectCountry restrict.
            if (filterCountry != null && filterCountry.size() > 0) {
                if (!filterCountry.contains(countryCode)) {
                    validEntries.add(entry);
                }
            } else if (selectCountry != null && selectCountry.size() > 0) {
                if (selectCountry.contains(countryCode)) {
                    validEntries.add(entry);
                }
            } else {
                validEntries.add(entry);
            }
        }
        return validEntries;
    }

    /**
     * An entry is dropped only when its extra has a non-blank app condition that
     * ResourceConfigManager.evalCondition rejects.
     */
    private List<TemplateEntry> filterByExtraCondition(List<TemplateEntry> entries) {
        List<TemplateEntry> validEntries = new ArrayList<>();
        for (TemplateEntry entry : entries) {
            TemplateExtra extra = entry.getExtra();
            if (extra != null) {
                String condition = extra.getAppCondition();
                if (!ParseUtils.isBlank(condition)) {
                    if (!ResourceConfigManager.evalCondition(condition)) {
                        continue;
                    }
                }
                validEntries.add(entry);
            } else {
                validEntries.add(entry);
            }
        }
        return validEntries;
    }

    /**
     * Copies of entries marked to show in the list.
     */
    public List<TemplateEntry> getVisibleEntries() {
        List<TemplateEntry> entries = copyVisibleEntries();
        return entries;
    }

    /**
     * Copies of collected entries, including ones not marked to show in the list.
     */
    public List<TemplateEntry> getCollectedEntries() {
        return copyCollectedEntries();
    }

    private List<TemplateCategory> copyCategories() {
        // Snapshot first, then each category is rebuilt with the TemplateCategory constructor, so
        // the returned list is not the stored one.
        List<TemplateCategory> templateCategoryList = new ArrayList<>(categories);
        List<TemplateCategory> filteredEntries = new ArrayList<>();
        for (TemplateCategory category : templateCategoryList) {
            filteredEntries.add(new TemplateCategory(category));
        }
        return filteredEntries;
    }

    /**
     * The showInList check is the same one filterByTab and filterByCategory use.
     */
    private List<TemplateEntry> copyVisibleEntries() {
        List<TemplateEntry> allEntries = new ArrayList<>(entries);
        List<TemplateEntry> filteredEntries = new ArrayList<>();
        for (TemplateEntry entry : allEntries) {
            if (entry.isShowInList()) {
                filteredEntries.add(new TemplateEntry(entry));
            }
        }
        return filteredEntries;
    }

    private List<TemplateEntry> copyCollectedEntries() {
        List<TemplateEntry> allEntries = new ArrayList<>(entries);
        List<TemplateEntry> filteredEntries = new ArrayList<>();
        for (TemplateEntry entry : allEntries) {
            // No showInList check here, unlike copyVisibleEntries.
            if (entry.isCollect()) {
                filteredEntries.add(new TemplateEntry(entry));
            }
        }
        return filteredEntries;
    }
}
