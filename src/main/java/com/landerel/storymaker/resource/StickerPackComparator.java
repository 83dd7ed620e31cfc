/*
 * Orders StickerPack objects by casting both arguments and delegating to
 * StickerManager.compareNewPacks. It is used through one shared instance, since the constructor is
 * private; any other argument type throws ClassCastException.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.StickerPack;

import java.util.Comparator;

public final class StickerPackComparator implements Comparator {
    public static final StickerPackComparator INSTANCE = new StickerPackComparator();

    private StickerPackComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return StickerManager.compareNewPacks((StickerPack) first, (StickerPack) second);
    }
}
