/*
 * Common holder type the adapters here bind against; it adds nothing to RecyclerView.ViewHolder.
 */
package com.landerel.storymaker.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
