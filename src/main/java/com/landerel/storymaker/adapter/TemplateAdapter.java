/*
 * Lists a category's templates after one header row, sizing each cover to a shared height and a
 * width taken from the template's stored size. Position 0 uses view type 1 and layout fe; every
 * other position uses type 2 and layout fd and maps to the entry at position minus one. Clicks
 * report the entry and its adapter position to each listener that is set, and recycled rows have
 * their image load cleared.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.TemplateSelectListener;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseListAdapter<TemplateEntry>
{
  private TemplateCategory category;
  private Context context;
  private List<TemplateEntry> entries = new ArrayList();
  private int itemWidth;
  private ItemSelectListener<TemplateEntry> itemCallback;
  private TemplateSelectListener selectionListener;

  public TemplateAdapter(Context context, int widthDp)
  {
    this.context = context;
    // widthDp is in dp. For example, 120dp at density 3 gives itemWidth = 360px.
    this.itemWidth = ((int)(widthDp * context.getResources().getDisplayMetrics().density));
  }

  /**
   * Width for the given height keeping the stored proportions, e.g. size 1080 by 1920 at height
   * 360 gives 360 * 1080 / 1920 = 202; null when the size can't be parsed.
   */
  private Integer computeScaledWidth(TemplateEntry entry, int height)
  {
    SizeF size = ParseUtils.parseSizeF(entry.getSize());
    if (size != null)
      return Integer.valueOf((int)(height * size.getWidth() / size.getHeight()));
    return null;
  }

  // Position 0 is the header item; entries start at position 1.
  @Override
  public TemplateEntry getItem(int position)
  {
    int i = position - 1;
    if ((i >= 0) && (i < this.entries.size()))
      return this.entries.get(i);
    return null;
  }

  @Override
  public int getItemCount()
  {
    // One more than the entry count, so an empty list still shows the header.
    return 1 + this.entries.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    if (position == 0)
      return 1;
    return 2;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, final int position)
  {
    // The header row has nothing to bind.
    if (position <= 0)
      return;
    TemplateViewHolder viewHolder = (TemplateViewHolder)holder;
    final TemplateEntry entry = this.entries.get(position - 1);
    // itemWidth is passed as the height here, so all covers share one height and vary in width.
    Integer width = computeScaledWidth(entry, this.itemWidth);
    if (width != null)
    {
      viewHolder.coverView.setAspectRatio(width.intValue(), this.itemWidth);
      ViewUtils.setLayoutSize(viewHolder.coverView, width.intValue(), this.itemWidth);
    }
    int i;
    if (width != null)
      i = width.intValue();
    else
      i = Integer.MIN_VALUE;
    // Loads skip the disk cache; without a parsed size, Integer.MIN_VALUE is Glide's
    // SIZE_ORIGINAL, leaving the width unscaled.
    entry.showCoverInView(viewHolder.coverView, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(i, this.itemWidth));
    int j;
    if (entry.isPremium())
      j = View.VISIBLE;
    else
      j = View.GONE;
    // Set on every bind so a recycled row doesn't keep another template's premium badge.
    viewHolder.premiumBadge.setVisibility(j);
    // position is the adapter position (list index + 1), captured at bind time, and that is what
    // listeners receive.
    viewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (TemplateAdapter.this.itemCallback != null)
          TemplateAdapter.this.itemCallback.onItemSelected(entry, position);
        if (TemplateAdapter.this.selectionListener != null)
          TemplateAdapter.this.selectionListener.onTemplateSelected(TemplateAdapter.this.category, entry, position);
      }
    });
  }

  @Override
  public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == 1)
      return new TemplateViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fe, parent, false));
    return new TemplateViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fd, parent, false));
  }

  @Override
  public void onViewRecycled(BaseViewHolder holder)
  {
    super.onViewRecycled(holder);
    // Both view types create a TemplateViewHolder, so the cast holds; a holder whose layout has no
    // cover view is skipped, and otherwise Glide's load for the cover is cancelled so its image
    // isn't delivered into a reused row.
    if (holder != null)
    {
      if (((TemplateViewHolder)holder).coverView == null)
        return;
      com.bumptech.glide.Glide.with(this.context).clear(((TemplateViewHolder)holder).coverView);
    }
  }

  /**
   * Copies the elements out of newEntries, so later changes to that list aren't seen. The header
   * row stays in place.
   */
  public void replaceEntries(List<TemplateEntry> newEntries)
  {
    this.entries.clear();
    this.entries.addAll(newEntries);
    notifyDataSetChanged();
  }

  public void setItemCallback(ItemSelectListener<TemplateEntry> listener)
  {
    this.itemCallback = listener;
  }

  static class TemplateViewHolder extends BaseViewHolder
  {
    private CustomRoundAngleImageView coverView;
    private View premiumBadge;

    public TemplateViewHolder(View view)
    {
      super(view);
      this.coverView = ((CustomRoundAngleImageView)view.findViewById(R.id.si));
      this.premiumBadge = view.findViewById(R.id.sm);
    }
  }
}
