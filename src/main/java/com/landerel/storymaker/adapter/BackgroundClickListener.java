/*
 * Click handler for one background item that keeps its adapter position and entry and, on click,
 * passes both plus the tapped view to the adapter's onItemClick.
 */
package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.entry.BackgroundEntry;

public final class BackgroundClickListener
  implements View.OnClickListener
{
  private final BackgroundEntry background;
  private final BackgroundAdapter listener;
  private final int position;

  public BackgroundClickListener(BackgroundAdapter listener, int position, BackgroundEntry background)
  {
    this.listener = listener;
    this.position = position;
    this.background = background;
  }

  @Override
  public final void onClick(View view)
  {
    this.listener.onItemClick(this.position, this.background, view);
  }
}
