/*
 * Turns Firebase Remote Config string values into ad source lists for named placements. init must
 * run first: until it sets the shared remoteConfig, getRemoteString returns an empty string and
 * getAdSources returns an empty list. Each placement value holds groups separated by ';', and each
 * group's fields are separated by ':'.
 */
package com.landerel.storymaker.remoteconfig;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

import polaris.ad.AdLog;
import polaris.ad.AdSourceConfig;

public class RemoteConfigManager {

    /**
     * Null until init obtains the instance; it stays null if that call throws.
     */
    private static FirebaseRemoteConfig remoteConfig;

    public static List<AdSourceConfig> getAdSources(String placement) {
        String source = getRemoteString(placement);
        AdLog.debug(" placement = " + placement);
        if (TextUtils.isEmpty(source)) {
            return new ArrayList<>();
        }

        List<AdSourceConfig> sources = new ArrayList<>();

        String[] groups = source.split(";");


        AdLog.debug(" sources = " + groups);

        for (String group : groups) {
            String[] subGroups = group.split(":");

            // Groups with fewer than two fields are skipped.
            if (subGroups == null || subGroups.length < 2) {
                continue;
            }
            int limit = 0;
            if (subGroups.length >= 3) {
                try {
                    limit = Integer.valueOf(subGroups[2]);
                } catch (Exception e) {

                }
            }
            // A missing, non-numeric or non-positive third field becomes 60 * 60 = 3600. For
            // example, "x:id1:600;y:id2" yields (x, id1, 600) and (y, id2, 3600).
            if (limit <= 0) {
                limit = 60 * 60;
            }

            int purchasedLimit = -1;
            // A fourth field is read only when there are exactly four. "y:id2:0:5" gives limit
            // 3600 and purchased limit 5, while a group with five fields keeps -1, so the
            // three-argument constructor is used.
            if (subGroups.length == 4) {
                try {
                    purchasedLimit = Integer.valueOf(subGroups[3]);
                } catch (Exception e) {

                }
            }

            if (purchasedLimit == -1) {
                sources.add(new AdSourceConfig(subGroups[0], subGroups[1], limit));
            } else {
                sources.add(new AdSourceConfig(subGroups[0], subGroups[1], limit, purchasedLimit));
            }
        }

        return sources;
    }

    public static String getRemoteString(String key){
        if(remoteConfig == null){
            return "";
        }
        return remoteConfig.getString(key);
    }

    public static void init() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

            remoteConfig.setConfigSettings(configSettings);
            // Defaults from the XML resource let getString return values before any fetch
            // succeeds.
            remoteConfig.setDefaults(R.xml.a);

            // Fetched values are cached for 3600 * 2 = 7200 seconds before a new network fetch is
            // made.
            Task<Void> task = remoteConfig.fetch(3600 * 2);

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    remoteConfig.activateFetched();
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
            // Activates the most recently fetched values right away, while the success listener
            // activates this fetch once it completes.
            remoteConfig.activateFetched();
        } catch (Exception e) {

        }
    }

}
