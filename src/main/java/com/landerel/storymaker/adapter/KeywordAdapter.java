/*
 * Shows keyword entries as text rows in a RecyclerView and reports a tapped keyword with its
 * position to the registered ItemSelectListener. setKeywords replaces the contents and refreshes
 * every row, and clicks go through onKeywordClick, which does nothing when no callback is set.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.KeywordEntry;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder>
{
  private List<KeywordEntry> keywords;
  protected Context context;
  private ItemSelectListener<KeywordEntry> keywordCallback;

  public KeywordAdapter(Context context)
  {
    this.context = context;
    // Starts empty; rows appear only after setKeywords.
    this.keywords = new ArrayList();
  }

  @Override
  public int getItemCount()
  {
    return this.keywords.size();
  }

  @Override
  public void onBindViewHolder(KeywordViewHolder holder, final int position)
  {
    // Entry and position are fixed when the row is bound; the full refresh in setKeywords rebinds
    // rows so click listeners see current positions.
    final KeywordEntry keyword = this.keywords.get(position);
    holder.keywordText.setText(keyword.getShowText());
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        KeywordAdapter.this.onKeywordClick(keyword, position, view);
      }
    });
  }

  @Override
  public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new KeywordViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fa, parent, false));
  }

  public void onKeywordClick(KeywordEntry keyword, int position, View view)
  {
    if (this.keywordCallback != null)
      this.keywordCallback.onItemSelected(keyword, position);
  }

  public void setKeywordCallback(ItemSelectListener<KeywordEntry> listener)
  {
    this.keywordCallback = listener;
  }

  public void setKeywords(List<KeywordEntry> keywords)
  {
    // Copies into the adapter's own list, so the caller's list can change later without affecting
    // the rows.
    this.keywords.clear();
    this.keywords.addAll(keywords);
    notifyDataSetChanged();
  }

  static class KeywordViewHolder extends RecyclerView.ViewHolder
  {
    private TextView keywordText;

    public KeywordViewHolder(View view)
    {
      super(view);
      this.keywordText = ((TextView)view.findViewById(R.id.u3));
    }
  }
}
