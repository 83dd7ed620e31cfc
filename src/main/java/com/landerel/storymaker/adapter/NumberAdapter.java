/*
 * Displays a list of Integer items, one per row, each row inflated from layout g9 with its value
 * bound into a single text view.
 */
package com.landerel.storymaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

public class NumberAdapter extends BaseListAdapter<Integer>
{
  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position)
  {
    if ((holder instanceof NumberViewHolder))
      ((NumberViewHolder)holder).labelView.setText(this.items.get(position).intValue());
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new NumberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.g9, parent, false));
  }

  public static class NumberViewHolder extends BaseViewHolder
  {
    private final TextView labelView;

    public NumberViewHolder(View view)
    {
      super(view);
      this.labelView = ((TextView)view.findViewById(R.id.vj));
    }
  }
}
