/*
 * Callbacks reporting a sticker pack index change, with or without the pack itself.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.entry.StickerPack;

public interface StickerPackListener {
	void onStickerPackIndexChanged(int packIndex, StickerPack stickerPack);
	void onStickerPackIndex(int packIndex);
}
