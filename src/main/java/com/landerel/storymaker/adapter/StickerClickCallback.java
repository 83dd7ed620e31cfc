package com.landerel.storymaker.adapter;

import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.StickerEntry;

/**
 * Raw ItemSelectListener: the item must be a StickerEntry, or the cast throws ClassCastException.
 */
public final class StickerClickCallback
  implements ItemSelectListener
{
  private final StickerPackAdapter listener;

  public StickerClickCallback(StickerPackAdapter paramStickerPackAdapter)
  {
    this.listener = paramStickerPackAdapter;
  }

  @Override
  public final void onItemSelected(Object paramObject, int paramInt)
  {
    this.listener.onEntryClick((StickerEntry)paramObject, paramInt);
  }
}
