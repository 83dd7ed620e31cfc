package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.model.FontInfo;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Font list with a single selected row; selectedIndex -1 means none is selected.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder>
{
  private Context context;
  private List<FontInfo> fonts;
  private FontSelectListener selectListener;
  private int selectedIndex;

  public FontAdapter(Context paramContext, List<FontInfo> paramList)
  {
    this.context = paramContext;
    this.fonts = new ArrayList();
    this.selectedIndex = -1;
    this.fonts.clear();
    // The given list is copied, so later changes to it aren't seen.
    this.fonts.addAll(paramList);
  }

  @Override
  public int getItemCount()
  {
    return this.fonts.size();
  }

  @Override
  public void onBindViewHolder(FontViewHolder paramFontViewHolder, final int paramInt)
  {
    final FontInfo localFontInfo = this.fonts.get(paramInt);
    paramFontViewHolder.fontNameView.setText(localFontInfo.getName());
    paramFontViewHolder.fontNameView.setTypeface(localFontInfo.getTypeface());
    // Unselected rows clear their background, so a recycled row doesn't keep an old highlight.
    if (this.selectedIndex == paramInt)
      paramFontViewHolder.selectedBackground.setBackgroundResource(R.drawable.gm);
    else
      paramFontViewHolder.selectedBackground.setBackground(null);
    paramFontViewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        FontAdapter.this.onFontClick(localFontInfo, paramInt, paramView);
      }
    });
  }

  @Override
  public FontViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new FontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fr, paramViewGroup, false));
  }

  /**
   * The listener is told first; then the highlight moves and every row rebinds.
   */
  public void onFontClick(FontInfo paramFontInfo, int paramInt, View paramView)
  {
    if (this.selectListener != null)
      this.selectListener.onFontSelected(paramFontInfo);
    this.selectedIndex = paramInt;
    notifyDataSetChanged();
  }

  public void setSelectListener(FontSelectListener paramFontSelectListener)
  {
    this.selectListener = paramFontSelectListener;
  }

  /**
   * Doesn't rebind any rows, so the highlight changes only on the next bind.
   */
  public void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
  }

  class FontViewHolder extends RecyclerView.ViewHolder
  {
    private TextView fontNameView;
    private View selectedBackground;

    public FontViewHolder(View paramView)
    {
      super(paramView);
      this.fontNameView = ((TextView)paramView.findViewById(R.id.u5));
      this.selectedBackground = paramView.findViewById(R.id.ky);
    }
  }

  public static abstract interface FontSelectListener
  {
    public abstract void onFontSelected(FontInfo paramFontInfo);
  }
}
