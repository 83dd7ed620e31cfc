/*
 * Stateless comparator that orders StickerPack objects through StickerManager.compareUnshownPacks;
 * arguments of any other type throw ClassCastException in compare.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.StickerPack;

import java.util.Comparator;

public final class StickerNameComparator implements Comparator {
    public static final StickerNameComparator INSTANCE = new StickerNameComparator();

    private StickerNameComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        return StickerManager.compareUnshownPacks((StickerPack) obj, (StickerPack) obj2);
    }
}
