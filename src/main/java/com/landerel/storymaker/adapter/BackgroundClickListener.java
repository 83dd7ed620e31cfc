package com.landerel.storymaker.adapter;

import android.view.View;

import com.landerel.storymaker.entry.BackgroundEntry;

/**
 * Binds one position and entry to a click and forwards both, plus the clicked view, to
 * BackgroundAdapter.onItemClick.
 */
public final class BackgroundClickListener
  implements View.OnClickListener
{
  private final BackgroundEntry background;
  private final BackgroundAdapter listener;
  private final int position;

  public BackgroundClickListener(BackgroundAdapter paramBackgroundAdapter, int paramInt, BackgroundEntry paramBackgroundEntry)
  {
    this.listener = paramBackgroundAdapter;
    this.position = paramInt;
    this.background = paramBackgroundEntry;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.listener.onItemClick(this.position, this.background, paramView);
  }
}
