/*
 * Callbacks for sticker selection, each carrying a different form of the choice: a single sticker
 * entry, a whole pack, or a string key.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.entry.StickerEntry;
import com.landerel.storymaker.entry.StickerPack;

public interface StickerSelectListener {

	void onStickerSelected(StickerEntry stickerEntry);

	void onStickerPackSelected(StickerPack stickerPack);

	void onStickerKeySelected(String stickerKey);
}
