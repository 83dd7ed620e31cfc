/*
 * Shows templates in a grid where each cover has the column width and a height from the template's
 * stored size, with a premium badge and, in selection mode, a check icon. The checked flags on the
 * entries are the selection state: toggleSelectAll, clearSelection and removeSelected change them,
 * while isAllSelected and countSelected read them. Download calls find the matching stored entry
 * by indexOf, update its progress and flags, and redraw. Taps go to the item callback and long
 * presses to the indexed listener.
 */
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

public class TemplateGridAdapter extends BaseListAdapter<TemplateEntry>
{
  private int columnWidth;
  protected Context context;
  private List<TemplateEntry> entries;
  private ItemSelectListener<TemplateEntry> itemCallback;
  private IndexedListener<TemplateEntry> longClickListener;
  private boolean selectionMode;

  public TemplateGridAdapter(Context context, float columns)
  {
    this.entries = new ArrayList();
    this.context = context;
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Screen width minus (columns + 1) gaps of 16dp, less 1dp, split among the columns: at 1080px,
    // density 3 and 2 columns, (2 + 1) * 16 - 1 = 47dp = 141px, so (1080 - 141) / 2 = 469px.
    this.columnWidth = ((int)((metrics.widthPixels - ((columns + 1.0F) * 16.0F - 1.0F) * metrics.density) / columns));
  }

  /**
   * Height for the given width keeping the stored proportions, e.g. width 469 at size 1080 by 1920
   * gives 833; null when the size can't be parsed.
   */
  private Integer computeScaledHeight(TemplateEntry template, int width)
  {
    SizeF size = ParseUtils.parseSizeF(template.getSize());
    if (size != null)
      return Integer.valueOf((int)(width * size.getHeight() / size.getWidth()));
    return null;
  }

  @Override
  public TemplateEntry getItem(int position)
  {
    if ((position >= 0) && (position < this.entries.size()))
      return this.entries.get(position);
    return null;
  }

  @Override
  public int getItemCount()
  {
    return this.entries.size();
  }

  /**
   * True once no unchecked entry is found, which includes an empty list; the scan stops at the
   * first unchecked entry.
   */
  public boolean isAllSelected()
  {
    Iterator iterator = this.entries.iterator();
    do
    {
      if (!iterator.hasNext())
        return true;
    }
    while (((TemplateEntry)iterator.next()).checked);
    return false;
  }

  public boolean isSelectionMode()
  {
    return this.selectionMode;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, final int position)
  {
    TemplateGridViewHolder viewHolder = (TemplateGridViewHolder)holder;
    final TemplateEntry entry = this.entries.get(position);
    Integer height = computeScaledHeight(entry, this.columnWidth);
    if (height != null)
    {
      viewHolder.coverView.setAspectRatio(this.columnWidth, height.intValue());
      ViewUtils.setLayoutSize(viewHolder.coverView, this.columnWidth, height.intValue());
    }
    int i;
    if (height != null)
      i = height.intValue();
    else
      i = Integer.MIN_VALUE;
    // Cover loads bypass the disk cache and scale to the column width; Integer.MIN_VALUE (Glide's
    // SIZE_ORIGINAL) keeps the height unscaled when the size is unknown.
    entry.showCoverInView(viewHolder.coverView, new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(this.columnWidth, i));
    int j;
    if (entry.isPremium())
      j = View.VISIBLE;
    else
      j = View.GONE;
    viewHolder.premiumBadge.setVisibility(j);
    // The checkbox shows only in selection mode, and its icon follows the entry's checked flag: jg
    // when checked, jf otherwise.
    if (this.selectionMode)
      j = View.VISIBLE;
    else
      j = View.GONE;
    viewHolder.checkBox.setVisibility(j);
    int k;
    if (entry.checked)
      k = R.drawable.jg;
    else
      k = R.drawable.jf;
    viewHolder.checkBox.setImageResource(k);
    // Listeners capture entry and position at bind time; the full refresh in removeSelected
    // rebinds rows so positions match the shortened list.
    viewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (TemplateGridAdapter.this.itemCallback != null)
          TemplateGridAdapter.this.itemCallback.onItemSelected(entry, position);
      }
    });
    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        if (TemplateGridAdapter.this.longClickListener != null)
          TemplateGridAdapter.this.longClickListener.onIndexedSelected(entry, position);
        // The long press is consumed once it has started selection mode, so no normal click
        // toggles the entry after it; otherwise the click still follows it.
        return TemplateGridAdapter.this.selectionMode;
      }
    });
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new TemplateGridViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fd, parent, false));
  }

  @Override
  public void onViewRecycled(BaseViewHolder holder)
  {
    super.onViewRecycled(holder);
    if ((holder instanceof TemplateGridViewHolder))
    {
      TemplateGridViewHolder viewHolder = (TemplateGridViewHolder)holder;
      if (viewHolder.coverView != null)
      {
        try
        {
          com.bumptech.glide.Glide.with(this.context).clear(viewHolder.coverView);
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Copies the new entries into the adapter's list without notifying, so the caller must refresh
   * the view, as removeSelected does.
   */
  public void replaceEntries(List<TemplateEntry> newEntries)
  {
    this.entries.clear();
    this.entries.addAll(newEntries);
  }

  public void setItemCallback(ItemSelectListener<TemplateEntry> listener)
  {
    this.itemCallback = listener;
  }

  public void setLongClickListener(IndexedListener<TemplateEntry> listener)
  {
    this.longClickListener = listener;
  }

  /**
   * Only stores the flag; checkboxes change on screen after the next rebind.
   */
  public void setSelectionMode(boolean selectionMode)
  {
    this.selectionMode = selectionMode;
  }

  /**
   * Finds the stored entry equal to the given one, copies the progress across and redraws just
   * that cell; the log line is written even when nothing matches (index -1).
   */
  public void updateProgress(TemplateEntry template)
  {
    int i = template.getProgress();
    int j = this.entries.indexOf(template);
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

    public TemplateGridViewHolder(View view)
    {
      super(view);
      this.coverView = ((CustomRoundAngleImageView)view.findViewById(R.id.si));
      this.premiumBadge = view.findViewById(R.id.sm);
      this.checkBox = ((ImageView)view.findViewById(R.id.eb));
    }
  }

  /**
   * Marks the matching stored entry as downloading with the given progress and redraws the whole
   * grid; an unknown template changes nothing.
   */
  public void startDownload(TemplateEntry template)
  {
    int i = template.getProgress();
    int j = this.entries.indexOf(template);
    if (j != -1)
    {
      TemplateEntry entry = this.entries.get(j);
      entry.setDownloading(true);
      entry.setProgress(i);
      notifyDataSetChanged();
    }
  }

  /**
   * Checks every entry unless all are already checked, in which case it unchecks them all, and
   * returns the new state: one unchecked entry out of three checks all three and returns true; an
   * empty list counts as all checked and returns false.
   */
  public boolean toggleSelectAll()
  {
    Iterator iterator = this.entries.iterator();
    boolean allChecked;
    while (true)
    {
      if (!iterator.hasNext())
      {
        allChecked = true;
        break;
      }
      if (!((TemplateEntry)iterator.next()).checked)
      {
        allChecked = false;
        break;
      }
    }
    Iterator iterator2 = this.entries.iterator();
    while (iterator2.hasNext())
      ((TemplateEntry)iterator2.next()).checked = !allChecked;
    notifyDataSetChanged();
    return !allChecked;
  }

  /**
   * Leaves selection mode, marks each checked entry as no longer collected through
   * TemplateManager, and keeps only the unchecked ones.
   */
  public void removeSelected()
  {
    this.selectionMode = false;
    ArrayList kept = new ArrayList();
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
    {
      TemplateEntry entry = (TemplateEntry)iterator.next();
      if (entry.checked)
      {
        TemplateManager.getInstance().setCollected(entry, false);
        continue;
      }
      kept.add(entry);
    }
    replaceEntries(kept);
    notifyDataSetChanged();
  }

  /**
   * Resets progress to 0, ends downloading and records success as the downloaded state; nothing
   * changes or is logged for an unknown template.
   */
  public void finishDownload(TemplateEntry template, boolean success)
  {
    int i = this.entries.indexOf(template);
    if (i != -1)
    {
      TemplateEntry entry = this.entries.get(i);
      entry.setProgress(0);
      entry.setDownloading(false);
      entry.setDownloaded(success);
      notifyDataSetChanged();
      ResourceConfigManager.log("Template notifyDownloadFinish result = " + success);
    }
  }

  /**
   * Leaves selection mode and unchecks every entry, then redraws so the checkboxes disappear.
   */
  public void clearSelection()
  {
    this.selectionMode = false;
    Iterator iterator = this.entries.iterator();
    while (iterator.hasNext())
      ((TemplateEntry)iterator.next()).checked = false;
    notifyDataSetChanged();
  }

  public int countSelected()
  {
    Iterator iterator = this.entries.iterator();
    int i = 0;
    while (iterator.hasNext())
      if (((TemplateEntry)iterator.next()).checked)
        i++;
    return i;
  }
}
