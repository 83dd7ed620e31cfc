/*
 * Stateless comparator that orders BackgroundPack objects through
 * BackgroundManager.compareRemoteReadyByTimePacks, so the single INSTANCE can be shared.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.BackgroundPack;

import java.util.Comparator;

public final class BackgroundNameComparator implements Comparator {
    public static final BackgroundNameComparator INSTANCE = new BackgroundNameComparator();

    private BackgroundNameComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        // Arguments that are not BackgroundPack throw ClassCastException here.
        return BackgroundManager.compareRemoteReadyByTimePacks((BackgroundPack) obj, (BackgroundPack) obj2);
    }
}
