/*
 * Lists strings in one row layout. Blank entries show a placeholder and the rest show a clickable
 * title. A click on a titled row reports the string and its position to the ItemSelectListener set
 * through setCallback, if there is one.
 */
package com.landerel.storymaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.util.ParseUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    /**
     * The adapter's own copy of the constructor's list; later changes to the caller's list are not
     * seen.
     */
    private ArrayList<String> items = new ArrayList<>();
    private ItemSelectListener<String> callback;

    public StringListAdapter(ArrayList<String> items) {
        setItems(items);
    }

    private void setItems(ArrayList<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setCallback(ItemSelectListener<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        // Blankness is judged by ParseUtils.isBlank, and blank rows get no click listener here.
        if (ParseUtils.isBlank(items.get(position))) {
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Uses the position captured at bind time and looks the string up again
                        // when clicked.
                        callback.onItemSelected(items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 and all others type 1, but both types inflate the same layout.
        // The split only keeps the first row's holder apart from the pool the other rows share.
        int type = position == 0 ? 0 : 1;
        return type;
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.b4, parent, false);
        return new StringViewHolder(view);
    }

    class StringViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView placeholder;

        StringViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.l0);
            placeholder = (TextView) itemView.findViewById(R.id.v3);
        }
    }
}
