package com.landerel.storymaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

/**
 * Each item is passed to TextView.setText(int), so it must be a string resource id.
 */
public class NumberAdapter extends BaseListAdapter<Integer>
{
  @Override
  public void onBindViewHolder(BaseViewHolder paramBaseViewHolder, int paramInt)
  {
    // Holders of any other type are left unbound.
    if ((paramBaseViewHolder instanceof NumberViewHolder))
      ((NumberViewHolder)paramBaseViewHolder).labelView.setText(this.items.get(paramInt).intValue());
  }

  @Override
  public BaseViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new NumberViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.g9, paramViewGroup, false));
  }

  public static class NumberViewHolder extends BaseViewHolder
  {
    private final TextView labelView;

    public NumberViewHolder(View paramView)
    {
      super(paramView);
      this.labelView = ((TextView)paramView.findViewById(R.id.vj));
    }
  }
}
