package com.landerel.storymaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.listener.IndexedListener;
import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.resource.TemplateManager;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.CustomRoundAngleImageView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cover grid with a fixed column width and heights from each entry's aspect ratio. Positions equal
 * list indexes. It adds a selection mode driven by each entry's checked flag, plus download
 * progress display.
 */
public class TemplateGridAdapter extends BaseListAdapter<TemplateEntry>
{
  private int columnWidth;
  protected Context context;
  private List<TemplateEntry> entries;
  private ItemSelectListener<TemplateEntry> itemCallback;
  private IndexedListener<TemplateEntry> longClickListener;
  private boolean selectionMode;

  public TemplateGridAdapter(Context paramContext, float paramFloat)
  {
    this.entries = new ArrayList();
    this.context = paramContext;
    DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
    // Screen width minus (columns + 1) gaps of 16dp less 1dp, split across columns. For example,
    // 1080px at density 3 with 2 columns gives (1080 - 47 * 3) / 2 = 469.
    this.columnWidth = ((int)((localDisplayMetrics.widthPixels - ((paramFloat + 1.0F) * 16.0F - 1.0F) * localDisplayMetrics.density) / paramFloat));
  }

  /**
   * Returns the height for the given width from the entry's size, truncated. For example, 9x16 at
   * 469 gives 833. Returns null when the size can't be parsed.
   */
  private Integer computeScaledHeight(TemplateEntry paramTemplateEntry, int paramInt)
  {
    SizeF localSizeF = ParseUtils.parseSizeF(paramTemplateEntry.getSize());
    if (localSizeF != null)
      return Integer.valueOf((int)(paramInt * localSizeF.getHeight() / localSizeF.getWidth()));
    return null;
  }

  @Override
  public TemplateEntry getItem(int paramInt)
  {
    if ((paramInt >= 0) && (paramInt < this.entries.size()))
      return this.entries.get(paramInt);
    return null;
  }

  @Override
  public int getItemCount()
  {
    return this.entries.size();
  }

  /**
   * Returns true when every entry is checked, and also for an empty list.
   */
  public boolean isAllSelected()
  {
    Iterator localIterator = this.entries.iterator();
    do
    {
      if (!localIterator.hasNext())
        return true;
    }
    while (((TemplateEntry)localIterator.next()).checked);
    return false;
  }

  public boolean isSelectionMode()
  {
    return this.selectionMode;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder paramBaseViewHolder, final int paramInt)
  {
    TemplateGridViewHolder localTemplateGridViewHolder = (TemplateGridViewHolder)paramBaseViewHolder;
    final TemplateEntry localTemplateEntry = this.entries.get(paramInt);
    Integer localInteger = computeScaledHeight(localTemplateEntry, this.columnWidth);
    if (localInteger != null)
    {
      localTemplateGridViewHolder.coverView.setAspectRatio(this.columnWidth, localInteger.intValue());
      ViewUtils.setLayoutSize(localTemplateGridViewHolder.coverView, this.columnWidth, localInteger.intValue());
    }
    int i;
    if (localInteger != null)
      i = localInteger.intValue();
    else
      i = Integer.MIN_VALUE;
    localTemplateEntry.showCoverInView(localTemplateGridViewHolder.coverView, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(this.columnWidth, i));
    int j;
    if (localTemplateEntry.isPremium())
      j = View.VISIBLE;
    else
      j = View.GONE;
    localTemplateGridViewHolder.premiumBadge.setVisibility(j);
    // j is reused here to hold the checkbox visibility.
    if (this.selectionMode)
      j = View.VISIBLE;
    else
      j = View.GONE;
    localTemplateGridViewHolder.checkBox.setVisibility(j);
    ImageView localImageView = localTemplateGridViewHolder.checkBox;
    int k;
    if (localTemplateEntry.checked)
      k = R.drawable.jg;
    else
      k = R.drawable.jf;
    localImageView.setImageResource(k);
    localTemplateGridViewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        if (TemplateGridAdapter.this.itemCallback != null)
          TemplateGridAdapter.this.itemCallback.onItemSelected(localTemplateEntry, paramInt);
      }
    });
    localTemplateGridViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View paramView)
      {
        if (TemplateGridAdapter.this.longClickListener != null)
          TemplateGridAdapter.this.longClickListener.onIndexedSelected(localTemplateEntry, paramInt);
        // The long press is consumed once it has started selection mode, so no normal click
        // toggles the entry after it; otherwise the click still follows it.
        return TemplateGridAdapter.this.selectionMode;
      }
    });
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new TemplateGridViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fd, paramViewGroup, false));
  }

  @Override
  public void onViewRecycled(BaseViewHolder paramBaseViewHolder)
  {
    super.onViewRecycled(paramBaseViewHolder);
    if ((paramBaseViewHolder instanceof TemplateGridViewHolder))
    {
      TemplateGridViewHolder localTemplateGridViewHolder = (TemplateGridViewHolder)paramBaseViewHolder;
      if (localTemplateGridViewHolder.coverView != null)
      {
        try
        {
          // Exceptions from this Glide call are ignored.
          com.bumptech.glide.Glide.with(this.context).clear(localTemplateGridViewHolder.coverView);
        }
        catch (Exception localException)
        {
        }
      }
    }
  }

  /**
   * Sends no change notification; removeSelected notifies after calling this.
   */
  public void replaceEntries(List<TemplateEntry> paramList)
  {
    this.entries.clear();
    this.entries.addAll(paramList);
  }

  public void setItemCallback(ItemSelectListener<TemplateEntry> paramItemSelectListener)
  {
    this.itemCallback = paramItemSelectListener;
  }

  public void setLongClickListener(IndexedListener<TemplateEntry> paramIndexedListener)
  {
    this.longClickListener = paramIndexedListener;
  }

  public void setSelectionMode(boolean paramBoolean)
  {
    this.selectionMode = paramBoolean;
  }

  /**
   * The entry is found with indexOf, so equals decides the match. The log line is written even
   * when the entry isn't found, with index -1.
   */
  public void updateProgress(TemplateEntry paramTemplateEntry)
  {
    int i = paramTemplateEntry.getProgress();
    int j = this.entries.indexOf(paramTemplateEntry);
    if (j != -1)
    {
      this.entries.get(j).setProgress(i);
      notifyItemChanged(j);
    }
    ResourceConfigManager.log("Template notifyDownloadProgress index = " + j + " ;progress = " + i);
  }

  static class TemplateGridViewHolder extends BaseViewHolder
  {
    private ImageView checkBox;
    private CustomRoundAngleImageView coverView;
    private View premiumBadge;

    public TemplateGridViewHolder(View paramView)
    {
      super(paramView);
      this.coverView = ((CustomRoundAngleImageView)paramView.findViewById(R.id.si));
      this.premiumBadge = paramView.findViewById(R.id.sm);
      this.checkBox = ((ImageView)paramView.findViewById(R.id.eb));
    }
  }

  /**
   * Marks the matching list entry as downloading and rebinds every row. Entries not in the list
   * are ignored.
   */
  public void startDownload(TemplateEntry paramTemplateEntry)
  {
    int i = paramTemplateEntry.getProgress();
    int j = this.entries.indexOf(paramTemplateEntry);
    if (j != -1)
    {
      TemplateEntry localTemplateEntry = this.entries.get(j);
      localTemplateEntry.setDownloading(true);
      localTemplateEntry.setProgress(i);
      notifyDataSetChanged();
    }
  }

  /**
   * Unchecks all entries if all are checked, otherwise checks all, and returns the new state. An
   * empty list counts as all checked, so this returns false.
   */
  public boolean toggleSelectAll()
  {
    Iterator localIterator = this.entries.iterator();
    boolean bool;
    while (true)
    {
      if (!localIterator.hasNext())
      {
        bool = true;
        break;
      }
      if (!((TemplateEntry)localIterator.next()).checked)
      {
        bool = false;
        break;
      }
    }
    Iterator localIterator2 = this.entries.iterator();
    while (localIterator2.hasNext())
      ((TemplateEntry)localIterator2.next()).checked = !bool;
    notifyDataSetChanged();
    return !bool;
  }

  /**
   * Leaves selection mode and un-collects each checked entry through TemplateManager. Only the
   * unchecked entries are kept.
   */
  public void removeSelected()
  {
    this.selectionMode = false;
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext())
    {
      TemplateEntry localTemplateEntry = (TemplateEntry)localIterator.next();
      if (localTemplateEntry.checked)
      {
        TemplateManager.getInstance().setCollected(localTemplateEntry, false);
        continue;
      }
      localArrayList.add(localTemplateEntry);
    }
    replaceEntries(localArrayList);
    notifyDataSetChanged();
  }

  /**
   * Clears the progress and the downloading flag, then records the result as the downloaded state.
   */
  public void finishDownload(TemplateEntry paramTemplateEntry, boolean paramBoolean)
  {
    int i = this.entries.indexOf(paramTemplateEntry);
    if (i != -1)
    {
      TemplateEntry localTemplateEntry = this.entries.get(i);
      localTemplateEntry.setProgress(0);
      localTemplateEntry.setDownloading(false);
      localTemplateEntry.setDownloaded(paramBoolean);
      notifyDataSetChanged();
      ResourceConfigManager.log("Template notifyDownloadFinish result = " + paramBoolean);
    }
  }

  /**
   * Leaves selection mode and unchecks every entry.
   */
  public void clearSelection()
  {
    this.selectionMode = false;
    Iterator localIterator = this.entries.iterator();
    while (localIterator.hasNext())
      ((TemplateEntry)localIterator.next()).checked = false;
    notifyDataSetChanged();
  }

  public int countSelected()
  {
    Iterator localIterator = this.entries.iterator();
    int i = 0;
    while (localIterator.hasNext())
      if (((TemplateEntry)localIterator.next()).checked)
        i++;
    return i;
  }
}
