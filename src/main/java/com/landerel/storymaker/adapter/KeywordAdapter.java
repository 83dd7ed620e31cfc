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

/**
 * One text row per keyword. Positions equal list indexes, and there is no header row.
 */
public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder>
{
  private List<KeywordEntry> keywords;
  protected Context context;
  private ItemSelectListener<KeywordEntry> keywordCallback;

  public KeywordAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.keywords = new ArrayList();
  }

  @Override
  public int getItemCount()
  {
    return this.keywords.size();
  }

  @Override
  public void onBindViewHolder(KeywordViewHolder paramKeywordViewHolder, final int paramInt)
  {
    // The position is captured at bind time, so clicks report the index the row had when it was
    // last bound.
    final KeywordEntry localKeywordEntry = this.keywords.get(paramInt);
    paramKeywordViewHolder.keywordText.setText(localKeywordEntry.getShowText());
    paramKeywordViewHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        KeywordAdapter.this.onKeywordClick(localKeywordEntry, paramInt, paramView);
      }
    });
  }

  @Override
  public KeywordViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new KeywordViewHolder(LayoutInflater.from(this.context).inflate(R.layout.fa, paramViewGroup, false));
  }

  /**
   * With no callback set, a click does nothing.
   */
  public void onKeywordClick(KeywordEntry paramKeywordEntry, int paramInt, View paramView)
  {
    if (this.keywordCallback != null)
      this.keywordCallback.onItemSelected(paramKeywordEntry, paramInt);
  }

  public void setKeywordCallback(ItemSelectListener<KeywordEntry> paramItemSelectListener)
  {
    this.keywordCallback = paramItemSelectListener;
  }

  public void setKeywords(List<KeywordEntry> paramList)
  {
    // Copies the elements in. A null list makes addAll throw NullPointerException after the old
    // keywords are already cleared.
    this.keywords.clear();
    this.keywords.addAll(paramList);
  }

  static class KeywordViewHolder extends RecyclerView.ViewHolder
  {
    private TextView keywordText;

    public KeywordViewHolder(View paramView)
    {
      super(paramView);
      this.keywordText = ((TextView)paramView.findViewById(R.id.u3));
    }
  }
}
