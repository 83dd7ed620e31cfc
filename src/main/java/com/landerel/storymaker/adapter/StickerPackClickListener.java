/*
 * Click handler for one sticker pack row; it keeps the row's position and pack and, on click,
 * passes them with the tapped view to selectPack on the category adapter.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.entry.StickerPack;

public final class StickerPackClickListener
  implements View.OnClickListener
{
  private final StickerCategoryAdapter listener;
  private final int position;
  private final StickerPack stickerPack;

  public StickerPackClickListener(StickerCategoryAdapter listener, int position, StickerPack stickerPack)
  {
    this.listener = listener;
    this.position = position;
    this.stickerPack = stickerPack;
  }

  @Override
  public final void onClick(View view)
  {
    this.listener.selectPack(this.position, this.stickerPack, view);
  }
}
