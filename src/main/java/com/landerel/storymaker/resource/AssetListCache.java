/*
 * Answers whether an asset folder holds a given file name. Each folder's listing from the app's
 * AssetManager is kept in a map keyed by folder path. A lazily created shared instance comes from
 * getInstance, though the constructor is public too.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.StoryApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Caches the file listings of asset folders.
 */
public class AssetListCache {
    private static volatile AssetListCache instance = null;
    /**
     * Maps a folder path to its listed file names; an empty list is stored when the listing comes
     * back null.
     */
    private HashMap<String, List<String>> listCache;

    public AssetListCache() {
        this.listCache = new HashMap();
    }

    public static AssetListCache getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock keeps two threads from both
        // creating one.
        if (instance == null) {
            synchronized (AssetListCache.class) {
                if (instance == null) {
                    instance = new AssetListCache();
                }
            }
        }

        return instance;
    }

    public boolean containsAsset(String path, String asset) {
        try {
            List headList = this.listCache.get(path);
            // Only a hit is served from the cache. A miss lists the folder again and replaces its
            // entry, so the folder is re-listed for every name it lacks.
            if (headList != null && headList.contains(asset)) {
                return true;
            } else {
                String[] list = StoryApp.getInstance().getAssets().list(path);
                List assetList = new ArrayList();
                if (list != null) {
                    assetList = Arrays.asList(list);
                }

                this.listCache.put(path, assetList);
                return assetList.contains(asset);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
