/*
 * Orders StickerPack objects by casting both arguments and delegating to
 * StickerManager.compareShownPacks. It is used through one shared instance, since the constructor
 * is private; any other argument type throws ClassCastException.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.StickerPack;

import java.util.Comparator;

public final class StickerPackSecondaryComparator implements Comparator {
    public static final StickerPackSecondaryComparator INSTANCE = new StickerPackSecondaryComparator();

    private StickerPackSecondaryComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return StickerManager.compareShownPacks((StickerPack) first, (StickerPack) second);
    }
}
