/*
 * Base for list adapters that keep rows of type T in the protected items list, filled by setItems.
 * Subclasses bind in the two-argument onBindViewHolder. A bind that carries payloads reaches it
 * only when a subclass overrides the payload version.
 */
package com.landerel.storymaker.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> items = new ArrayList<>();

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public abstract void onBindViewHolder(BaseViewHolder holder, int position);

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Partial updates with payloads are ignored here
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    public void setItems(List<T> entries) {
        // A null list just empties items; no notify is sent.
        items.clear();
        if (entries != null) {
            items.addAll(entries);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
