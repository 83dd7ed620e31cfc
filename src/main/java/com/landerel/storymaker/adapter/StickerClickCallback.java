/*
 * Adapts the generic item callback to the sticker pack adapter: each selection casts the item to
 * StickerEntry and forwards it with its position to onEntryClick.
 */
package com.landerel.storymaker.adapter;

import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.StickerEntry;

public final class StickerClickCallback
  implements ItemSelectListener
{
  private final StickerPackAdapter listener;

  public StickerClickCallback(StickerPackAdapter listener)
  {
    this.listener = listener;
  }

  @Override
  public final void onItemSelected(Object item, int position)
  {
    this.listener.onEntryClick((StickerEntry)item, position);
  }
}
