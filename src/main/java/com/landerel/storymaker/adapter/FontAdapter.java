/*
 * Lists fonts in a RecyclerView, each row showing the font's name drawn in its own typeface, with
 * one row highlighted as the selection. A row click goes through onFontClick, which tells the
 * listener first and then moves the highlight and rebinds every row.
 */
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

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder>
{
  private Context context;
  private List<FontInfo> fonts;
  private FontSelectListener selectListener;
  private int selectedIndex;

  public FontAdapter(Context context, List<FontInfo> fonts)
  {
    this.context = context;
    // The given list is copied, so later changes to it don't reach the adapter.
    this.fonts = new ArrayList();
    // -1 means no row is highlighted, since no position matches it.
    this.selectedIndex = -1;
    this.fonts.clear();
    this.fonts.addAll(fonts);
  }

  @Override
  public int getItemCount()
  {
    return this.fonts.size();
  }

  @Override
  public void onBindViewHolder(FontViewHolder holder, final int position)
  {
    final FontInfo font = this.fonts.get(position);
    holder.fontNameView.setText(font.getName());
    holder.fontNameView.setTypeface(font.getTypeface());
    // A recycled row has its highlight cleared explicitly, otherwise a row that once showed the
    // selection would keep it.
    if (this.selectedIndex == position)
      holder.selectedBackground.setBackgroundResource(R.drawable.gm);
    else
      holder.selectedBackground.setBackground(null);
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FontAdapter.this.onFontClick(font, position, view);
      }
    });
  }

  @Override
  public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new FontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fr, parent, false));
  }

  public void onFontClick(FontInfo font, int position, View view)
  {
    if (this.selectListener != null)
      this.selectListener.onFontSelected(font);
    this.selectedIndex = position;
    notifyDataSetChanged();
  }

  public void setSelectListener(FontSelectListener listener)
  {
    this.selectListener = listener;
  }

  /**
   * Only stores the index; the highlight changes on screen after the caller refreshes the adapter.
   */
  public void setSelectedIndex(int position)
  {
    this.selectedIndex = position;
  }

  class FontViewHolder extends RecyclerView.ViewHolder
  {
    private TextView fontNameView;
    private View selectedBackground;

    public FontViewHolder(View view)
    {
      super(view);
      this.fontNameView = ((TextView)view.findViewById(R.id.u5));
      this.selectedBackground = view.findViewById(R.id.ky);
    }
  }

  public static abstract interface FontSelectListener
  {
    public abstract void onFontSelected(FontInfo font);
  }
}
