/*
 * Stateless comparator that orders BackgroundPack objects through
 * BackgroundManager.compareWaitDownloadPacks, so one shared INSTANCE serves every sort.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.BackgroundPack;

import java.util.Comparator;

public final class BackgroundSizeComparator implements Comparator {
    public static final BackgroundSizeComparator INSTANCE = new BackgroundSizeComparator();

    private BackgroundSizeComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        // Arguments that are not BackgroundPack throw ClassCastException here.
        return BackgroundManager.compareWaitDownloadPacks((BackgroundPack) obj, (BackgroundPack) obj2);
    }
}
