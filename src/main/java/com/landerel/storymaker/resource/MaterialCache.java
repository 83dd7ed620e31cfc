/*
 * Keeps per-language string tables in a synchronized in-memory list, seeds it from a DAO, and
 * refreshes it from a per-language JSON file fetched in the background. init must run first,
 * because the fetch, store and refresh paths use the DAO, handler and context it sets. A fetch
 * parses the response and keeps any cached languages the response lacks. It then writes the merged
 * list to memory and the DAO, and posts an ItemListTask on the main handler. translate resolves
 * "@string/key" references against a copy of the list, taken under the instance lock, for the
 * current language, falling back to English.
 */
package com.landerel.storymaker.resource;

import android.content.Context;
import android.os.Handler;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.entry.LanStringsEntry;
import com.landerel.storymaker.entry.LanStringsEntryDao;
import com.landerel.storymaker.entry.StringKVEntry;
import com.landerel.storymaker.util.ExecutorPools;
import com.landerel.storymaker.util.FileUtils;
import com.landerel.storymaker.util.LocaleUtils;
import com.landerel.storymaker.util.NetworkUtils;
import com.landerel.storymaker.util.ParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MaterialCache {
    private static volatile MaterialCache instance = null;

    private Context context;
    private LanStringsEntryDao entryDao;
    private Handler handler;

    /**
     * Every bulk change and every copy runs while holding the MaterialCache instance lock. The
     * synchronized wrapper alone would not make the clear-then-addAll pair atomic for readers.
     */
    private final List<LanStringsEntry> multiLanStrings = Collections.synchronizedList(new ArrayList<LanStringsEntry>());

    /**
     * Double-checked lazy singleton; the volatile field makes the finished instance visible to
     * other threads before they skip the lock.
     */
    public static MaterialCache getInstance() {
        if (instance == null) {
            synchronized (BackgroundManager.class) {
                if (instance == null) {
                    instance = new MaterialCache();
                }
            }
        }
        return instance;
    }

    public void pullRemoteData() {
        //pull strings remote data
        ResourceConfigManager.log("ResStringsManager pullRemoteData");
        // The language is read on the calling thread before the task is queued, so a later
        // language change does not affect this fetch.
        final String curLanguage = LocaleUtils.getCurrentLanguage();
        ExecutorPools.cachedPool.execute(new Runnable() {
            public void run() {
                fetchLanguage(curLanguage);
            }
        });
    }

    //load cached language strings
    public void init(Context context, LanStringsEntryDao entryDao, Handler mainHandler) {
        // Sets the context, DAO and main handler used by the later methods, then replaces the
        // in-memory list with every row the DAO loads.
        this.context = context;
        ResourceConfigManager.log("ResStringsManager init");

        this.handler = mainHandler;
        this.entryDao = entryDao;

        ResourceConfigManager.log("ResStickerManager init");

        multiLanStrings.clear();
        multiLanStrings.addAll(this.entryDao.loadAll());
    }

    /**
     * Blocking; call it off the main thread. It does nothing when there is no network, when the
     * language has no remote file, when the request returns null, or when parsing yields no
     * entries, so the cached strings stay as they were.
     */
    public void fetchLanguage(String curLanguage) {
        if (!NetworkUtils.isNetworkAvailable(StoryApp.getInstance())) {
            return;
        }
        ResourceConfigManager.log("ResStringsManager pullRemoteData curLanguage = " + curLanguage);
        String stringsUrl = buildRemoteUrl(curLanguage);
        if (stringsUrl != null) {
            String netResult = FileUtils.httpsGetJson(stringsUrl, false, "strings");
            if (netResult == null) {
                return;
            }

            List<LanStringsEntry> multiLanArray = parseEntries(netResult);

            if (multiLanArray.size() > 0) {
                // A copy is merged instead of the live list, so the list being filled is never
                // also being read. Entries are compared through LanStringsEntry equality.
                List<LanStringsEntry> curLanStringsEntryArray = copyEntries();

                // Adds cached entries that the download lacks. For example, if the cache holds en
                // and fr and the download holds only en (assuming equality compares language
                // codes), the result is the downloaded en plus the cached fr.
                mergeEntries(curLanStringsEntryArray, multiLanArray);
                storeEntries(multiLanArray);

                // The merged list is handed to the main thread through the handler.
                handler.post(new ItemListTask(this, multiLanArray));
            }
        }
    }

    /**
     * Stores the given list and then notifies ResourceConfigManager through the context from init,
     * so init must have run first.
     */
    public void refreshEntries(List<LanStringsEntry> stringsEntryList) {
        storeEntries(stringsEntryList);
        ResourceConfigManager.getInstance(context).finishStringsUpdate();
    }

    /**
     * Unlike fetchLanguage, this merges against the live list while holding the instance lock. The
     * JSON must have the same shape that parseEntries expects.
     */
    public void updateFromJson(String strJsonResult) {
        synchronized (this) {
            ResourceConfigManager.log("ResStringsManager updateLanStrings = " + strJsonResult);

            List<LanStringsEntry> multiLanArray = parseEntries(strJsonResult);
            addMissingEntries(multiLanStrings, multiLanArray);
            storeEntries(multiLanArray);
        }
    }

    public String translate(String str, String defaultStr) {
        if (ParseUtils.isBlank(str)) {
            return defaultStr;
        }

        if (!str.toLowerCase().startsWith("@string/")) {
            return str;
        }

        ResourceConfigManager.log("ResStringsManager transformString str = " + str + " defaultStr = " + defaultStr);

        if (!ParseUtils.isBlank(str)) {

            // "@string/" is 8 characters, so "@String/title" yields the key "title"; the key keeps
            // its case and is then matched exactly.
            String key = str.substring(8);
            ResourceConfigManager.log("ResStringsManager transformString key = " + key);
            if (ParseUtils.isBlank(key)) {
                return defaultStr;
            }

            // Searching a copy lets the lookup run without holding the lock while another thread
            // stores new entries.
            List<LanStringsEntry> multiLanStringsArray = copyEntries();
            String curLanguage = LocaleUtils.getCurrentLanguage();
            ResourceConfigManager.log("ResStringsManager transformString curLanguage = " + curLanguage);
            // The probe entry carries only a language code, so the lookup can find a table only if
            // LanStringsEntry equality matches on that code.
            LanStringsEntry pos = new LanStringsEntry(curLanguage);
            int curLanguagePos = multiLanStringsArray.indexOf(pos);
            if (curLanguagePos == -1) {
                ResourceConfigManager.log("ResStringsManager transformString multiLanStringsArray = " + multiLanStringsArray);
                pos = new LanStringsEntry("en");
                curLanguagePos = multiLanStringsArray.indexOf(pos);
                ResourceConfigManager.log("ResStringsManager transformString curLanguage = " + "en " + curLanguagePos);
            }

            if (curLanguagePos != -1) {
                LanStringsEntry multiLanStrings = multiLanStringsArray.get(curLanguagePos);
                List<StringKVEntry> curLanKvEntries = multiLanStrings.getStringKVEntryList();

                // The first key match wins, so a duplicate key later in the list is never
                // returned.
                for (StringKVEntry curLanPos : curLanKvEntries) {
                    if (key.equals(curLanPos.getKey())) {
                        ResourceConfigManager.log("ResStringsManager transformString value = " + curLanPos.getValue());
                        return curLanPos.getValue();
                    }
                }
            }
        }
        return defaultStr;
    }

    private void storeEntries(List<LanStringsEntry> newArray) {
        synchronized (this) {
            if (newArray != null) {
                // Clear and addAll happen under the instance lock, so the in-memory list is
                // replaced as one step before it is written to the DAO. A null argument leaves
                // both the list and the DAO untouched.
                multiLanStrings.clear();
                multiLanStrings.addAll(newArray);
                entryDao.insertOrReplaceInTx(multiLanStrings);
                ResourceConfigManager.log("init multiLanStringsArray = " + multiLanStrings);
            }
        }
    }

    /**
     * Each entry is copied through LanStringsEntry's copy constructor while the lock is held, and
     * callers then read the copy without the lock.
     */
    private List<LanStringsEntry> copyEntries() {
        List<LanStringsEntry> copyList = new ArrayList<>();

        synchronized (this) {
            for (LanStringsEntry lanStringsEntry : multiLanStrings) {
                copyList.add(new LanStringsEntry(lanStringsEntry));
            }
        }
        return copyList;
    }

    /**
     * Expects an object whose "strings" member maps each language code to a flat object of
     * key-value strings. A missing "strings" member returns an empty list.
     */
    private List<LanStringsEntry> parseEntries(String strJsonResult) {
        List<LanStringsEntry> multiLanArray = new ArrayList<>();

        //parse json
        try {
            JSONObject jsonObject = new JSONObject(strJsonResult);
            JSONObject rootObject = jsonObject.optJSONObject("strings");

            if (rootObject == null) {
                return multiLanArray;
            }

            Iterator<String> rootKeysArray = rootObject.keys();
            while (rootKeysArray.hasNext()) {
                String langCode = rootKeysArray.next();
                JSONObject multiLanItem = rootObject.optJSONObject(langCode);
                // A language value that is not an object gives a null item, and the null-pointer
                // exception ends the loop in the catch below.
                Iterator<String> curLanKeysArray = multiLanItem.keys();
                List<StringKVEntry> attrs = new ArrayList<>();
                while (curLanKeysArray.hasNext()) {
                    String attrKey = curLanKeysArray.next();
                    String attrValue = multiLanItem.optString(attrKey);
                    StringKVEntry stringKVEntry = new StringKVEntry(attrKey, attrValue);
                    attrs.add(stringKVEntry);
                }

                LanStringsEntry lanStringsEntry = new LanStringsEntry(langCode, attrs);

                multiLanArray.add(lanStringsEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResourceConfigManager.log("ResStringsManager deliverMultiLanStrings exception = " + e.getMessage());
        }

        return multiLanArray;
    }

    /**
     * Returns a URL only when the language appears in SUPPORTED_LANGUAGES; the code becomes a path
     * segment, so "fr" maps to the values/fr/strings.json file, and an unlisted code yields null.
     */
    private String buildRemoteUrl(String curLanguage) {
        String checkLang = null;
        for (String language : LocaleUtils.SUPPORTED_LANGUAGES) {
            if (language.equals(curLanguage)) {
                checkLang = curLanguage;
                break;
            }
        }
        if (checkLang != null) {
            return "https://assets.example/values/" + curLanguage + "/strings.json";
        } else {
            return null;
        }
    }

    /**
     * Appends, in place, each existing entry that newEntries does not already contain, so newer
     * entries take priority over cached ones for the same language.
     */
    private void addMissingEntries(List<LanStringsEntry> existEntries, List<LanStringsEntry> newEntries) {
        for (LanStringsEntry lanStringsEntry : existEntries) {
            if (!newEntries.contains(lanStringsEntry)) {
                newEntries.add(lanStringsEntry);
            }
        }
    }

    private List<LanStringsEntry> mergeEntries(List<LanStringsEntry> existEntries, List<LanStringsEntry> newEntries) {
        for (LanStringsEntry lanStringsEntry : existEntries) {
            if (!newEntries.contains(lanStringsEntry)) {
                newEntries.add(lanStringsEntry);
            }
        }

        return newEntries;
    }

}
