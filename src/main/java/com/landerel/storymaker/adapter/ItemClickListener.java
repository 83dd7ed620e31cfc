/*
 * Click handler bound to one row of the sticker category adapter; a click calls selectItem with
 * the stored position and the tapped view.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

public final class ItemClickListener
  implements View.OnClickListener
{
  private final StickerCategoryAdapter listener;
  private final int position;

  public ItemClickListener(StickerCategoryAdapter listener, int position)
  {
    this.listener = listener;
    this.position = position;
  }

  @Override
  public final void onClick(View view)
  {
    this.listener.selectItem(this.position, view);
  }
}
