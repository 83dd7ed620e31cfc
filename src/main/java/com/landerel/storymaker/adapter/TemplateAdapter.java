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

/**
 * Template covers share one height, itemWidth, and each width follows the entry's aspect ratio.
 * Position 0 is a header, so an entry's adapter position is its index + 1.
 */
public class TemplateAdapter extends BaseListAdapter<TemplateEntry>
{
  private TemplateCategory category;
  private Context context;
  private List<TemplateEntry> entries = new ArrayList();
  private int itemWidth;
  private ItemSelectListener<TemplateEntry> itemCallback;
  private TemplateSelectListener selectionListener;

  public TemplateAdapter(Context paramContext, int paramInt)
  {
    this.context = paramContext;
    // paramInt is in dp. For example, 120dp at density 3 gives itemWidth = 360px.
    this.itemWidth = ((int)(paramInt * paramContext.getResources().getDisplayMetrics().density));
  }

  /**
   * Returns the width for the given height from the entry's size, truncated. For example, 9x16 at
   * 360 gives 202. Returns null when the size can't be parsed.
   */
  private Integer computeScaledWidth(TemplateEntry paramTemplateEntry, int paramInt)
  {
    SizeF localSizeF = ParseUtils.parseSizeF(paramTemplateEntry.getSize());
    if (localSizeF != null)
      return Integer.valueOf((int)(paramInt * localSizeF.getWidth() / localSizeF.getHeight()));
    return null;
  }

  // Position 0 is the header item; entries start at position 1.
  @Override
  public TemplateEntry getItem(int paramInt)
  {
    int i = paramInt - 1;
    if ((i >= 0) && (i < this.entries.size()))
      return this.entries.get(i);
    return null;
  }

  @Override
  public int getItemCount()
  {
    return 1 + this.entries.size();
  }

  @Override
  public int getItemViewType(int paramInt)
  {
    // Type 1 is the header and type 2 is a template; onCreateViewHolder picks layouts by the same
    // numbers.
    if (paramInt == 0)
      return 1;
    return 2;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder paramBaseViewHolder, final int paramInt)
  {
    // The header has no entry to bind.
    if (paramInt <= 0)
      return;
    TemplateViewHolder localTemplateViewHolder = (TemplateViewHolder)paramBaseViewHolder;
    final TemplateEntry localTemplateEntry = this.entries.get(paramInt - 1);
    Integer localInteger = computeScaledWidth(localTemplateEntry, this.itemWidth);
    // The size is forced only when the ratio is known. Otherwise the recycled view keeps the size
    // it had before.
    if (localInteger != null)
    {
      localTemplateViewHolder.coverView.setAspectRatio(localInteger.intValue(), this.itemWidth);
      ViewUtils.setLayoutSize(localTemplateViewHolder.coverView, localInteger.intValue(), this.itemWidth);
    }
    // When the size can't be parsed, Integer.MIN_VALUE is passed as the width instead of a
    // computed one.
    int i;
    if (localInteger != null)
      i = localInteger.intValue();
    else
      i = Integer.MIN_VALUE;
    localTemplateEntry.showCoverInView(localTemplateViewHolder.coverView, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(i, this.itemWidth));
    int j;
    if (localTemplateEntry.isPremium())
      j = View.VISIBLE;
    else
      j = View.GONE;
    localTemplateViewHolder.premiumBadge.setVisibility(j);
    // paramInt is the adapter position (list index + 1), captured at bind time, and that is what
    // listeners receive.
    localTemplateViewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        if (TemplateAdapter.this.itemCallback != null)
          TemplateAdapter.this.itemCallback.onItemSelected(localTemplateEntry, paramInt);
        if (TemplateAdapter.this.selectionListener != null)
          TemplateAdapter.this.selectionListener.onTemplateSelected(TemplateAdapter.this.category, localTemplateEntry, paramInt);
      }
    });
  }

  @Override
  public TemplateViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    if (paramInt == 1)
      return new TemplateViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fe, paramViewGroup, false));
    return new TemplateViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fd, paramViewGroup, false));
  }

  @Override
  public void onViewRecycled(BaseViewHolder paramBaseViewHolder)
  {
    super.onViewRecycled(paramBaseViewHolder);
    if (paramBaseViewHolder != null)
    {
      // The cast holds because onCreateViewHolder only creates TemplateViewHolder, the header
      // included.
      if (((TemplateViewHolder)paramBaseViewHolder).coverView == null)
        return;
      com.bumptech.glide.Glide.with(this.context).clear(((TemplateViewHolder)paramBaseViewHolder).coverView);
    }
  }

  /**
   * Copies the elements out of paramList, so later changes to that list aren't seen. The header
   * row stays in place.
   */
  public void replaceEntries(List<TemplateEntry> paramList)
  {
    this.entries.clear();
    this.entries.addAll(paramList);
    notifyDataSetChanged();
  }

  public void setItemCallback(ItemSelectListener<TemplateEntry> paramItemSelectListener)
  {
    this.itemCallback = paramItemSelectListener;
  }

  static class TemplateViewHolder extends BaseViewHolder
  {
    private CustomRoundAngleImageView coverView;
    private View premiumBadge;

    public TemplateViewHolder(View paramView)
    {
      super(paramView);
      this.coverView = ((CustomRoundAngleImageView)paramView.findViewById(R.id.si));
      this.premiumBadge = paramView.findViewById(R.id.sm);
    }
  }
}
