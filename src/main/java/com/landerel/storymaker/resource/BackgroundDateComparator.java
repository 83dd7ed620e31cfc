/*
 * Stateless comparator that orders BackgroundPack objects by handing both to
 * BackgroundManager.compareRemoteReadyPacks, so one shared INSTANCE serves every sort.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.BackgroundPack;

import java.util.Comparator;

public final class BackgroundDateComparator implements Comparator {
    public static final BackgroundDateComparator INSTANCE = new BackgroundDateComparator();

    private BackgroundDateComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        // Arguments that are not BackgroundPack throw ClassCastException here.
        return BackgroundManager.compareRemoteReadyPacks((BackgroundPack) obj, (BackgroundPack) obj2);
    }
}
