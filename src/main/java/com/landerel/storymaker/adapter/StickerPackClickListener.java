package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.entry.StickerPack;

/**
 * Carries the position and pack fixed at construction; a click passes them, with the clicked view,
 * to selectPack.
 */
public final class StickerPackClickListener
  implements View.OnClickListener
{
  private final StickerCategoryAdapter listener;
  private final int position;
  private final StickerPack stickerPack;

  public StickerPackClickListener(StickerCategoryAdapter paramStickerCategoryAdapter, int paramInt, StickerPack paramStickerPack)
  {
    this.listener = paramStickerCategoryAdapter;
    this.position = paramInt;
    this.stickerPack = paramStickerPack;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.listener.selectPack(this.position, this.stickerPack, paramView);
  }
}
