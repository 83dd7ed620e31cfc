/*
 * Shows a row of ActionItem entries and lets callers select, check, enable and scroll to them. The
 * view keeps its own item list for lookups by action type, while the nested adapter keeps a
 * separate copy of the same item references for binding, so a change made to an ActionItem object
 * shows in both once the adapter is notified. Selection lives in the adapter as a single index,
 * and the listener set on the view is forwarded to the adapter, which calls it when an enabled
 * item is tapped. In centered mode, setItems pads the row and the adapter sizes each item so the
 * row fills the screen width.
 */
package com.landerel.storymaker.action.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landerel.storymaker.entry.BackgroundPack;
import com.landerel.storymaker.ui.action.ActionItem;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class ActionRecyclerView extends RecyclerView {

    /**
     * Lookup copy searched by findItemById; the adapter binds from its own list, which setItems
     * fills alongside this one.
     */
    private List<ActionItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ActionAdapter adapter;
    private ActionListener itemListener;
    /**
     * Set by setEditMode and read only in setItems, so it must be set before the items are
     * supplied for the padding to apply.
     */
    private boolean centered;
    private boolean showNumbers;
    private Context context;

    public ActionRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Shared by all three constructors. It runs after the field initializers, so items is already
     * an empty list, showNumbers is still false and itemListener is still null here. A real
     * listener only reaches the adapter through a later setActionListener call.
     */
    private void initView(Context context) {
        this.context = context;
        this.adapter = new ActionAdapter(context);
        layoutManager = new InnerLayoutManager(context, 0, false);
        setLayoutManager(layoutManager);
        adapter.setItems(items);
        adapter.setAlternateImage(showNumbers);
        adapter.setActionListener(itemListener);
        setAdapter(adapter);
        ViewUtils.disableItemAnimations(this);
    }

    /**
     * Selects the item in the adapter, then scrolls to it. The returned index is the adapter's
     * indexOf result: -1 when the item is absent, in which case the old highlight is cleared and
     * nothing scrolls. It is 0 when no adapter exists.
     */
    public int scrollToItem(ActionItem actionItem) {
        int index = 0;
        if (adapter != null) {
            index = adapter.selectItem(actionItem);
            if (index >= 0 && index < layoutManager.getItemCount()) {
                smoothScrollToPosition(index);
            }
        }
        return index;
    }

    /**
     * Linear scan comparing the id with getActionType; returns the first match, or null when none
     * matches.
     */
    public ActionItem findItemById(int id) {
        for (ActionItem item : items) {
            if (id == item.getActionType()) {
                return item;
            }
        }
        return null;
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Sets the item's selected flag, which makes the adapter draw its selected drawable when the
     * item is enabled and alternate images are off. refreshItem then rebinds just that row. An
     * unknown id or a missing adapter makes this a no-op.
     */
    public void setItemChecked(int actionId, boolean isChecked) {
        ActionItem actionItem = findItemById(actionId);
        if (actionItem == null || adapter == null) {
            return;
        }

        actionItem.setSelected(isChecked);
        adapter.refreshItem(actionItem);
    }

    public void setActionListener(ActionListener itemListener) {
        this.itemListener = itemListener;
        if (adapter != null) {
            adapter.setActionListener(itemListener);
        }
    }

    /**
     * Replaces the contents of both lists and rebinds every row with notifyDataSetChanged; the
     * adapter's selected index is left as it was.
     */
    public void setItems(List<ActionItem> actionItems) {
        if (centered) {
            // Pad both sides by half a slot so the items sit centred
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int slots = actionItems.size() + 1;

            // Integer division happens before the float halving. A 1080 px screen with 4 items
            // gives 1080 / 5 = 216, then 108 px per side; the adapter makes each item 216 px wide,
            // so 4 × 216 + 2 × 108 fills the 1080 px exactly. An empty list gives half the screen
            // as padding.
            int sidePadding = (int) (screenWidth / slots / 2.0f);
            setPadding(sidePadding, 0, sidePadding, 0);
        }

        items.clear();
        items.addAll(actionItems);
        if (adapter != null) {
            adapter.setItems(actionItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * fixedWidth drives both the side padding applied by later setItems calls and the per-item
     * width the adapter uses at bind time; rows already bound keep their width until they are
     * rebound.
     */
    public void setEditMode(boolean fixedWidth, int mode) {
        this.centered = fixedWidth;
        if (adapter != null) {
            adapter.setFixedWidth(fixedWidth, mode);
        }
    }

    public ActionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Number of items in the adapter's list, or 0 before the adapter exists.
     */
    public int getItemCount2() {
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /**
     * Selects by position instead of by item. Passing the current index again does nothing, and -1
     * clears the highlight without scrolling.
     */
    public void selectPosition(int position) {
        if (adapter != null) {
            adapter.setSelectedIndex(position);
            if (position >= 0 && position < layoutManager.getItemCount()) {
                smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Unlike setItemChecked, this toggles the enabled flag of the first item with the matching
     * action type. Disabled items draw at half alpha and ignore taps.
     */
    public void setItemActive(int actionId, boolean isActive) {
        if (adapter != null) {
            adapter.updateItemChecked(actionId, isActive);
        }
    }

    /**
     * Called from the adapter's click handler with the tapped item and the position it was bound
     * at; it is not called for disabled items.
     */
    public interface ActionListener {
        void onActionSelected(ActionItem actionItem, int position);
    }

    /**
     * A field stays null when the inflated layout lacks that id, because the layout varies by view
     * type. onBindViewHolder checks the title view before use, and it reads the lock view only for
     * type 225, whose layout is shared with types 220–222.
     */
    private static class ActionViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView titleView;
        private View lockView;
        private View highlightView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ay);
            titleView = (TextView) itemView.findViewById(R.id.b5);
            lockView = itemView.findViewById(R.id.b7);
        }
    }

    /**
     * Binds the items into rows whose layout is chosen by action type. selectedIndex holds the
     * single highlighted position, or -1 for none, and a change to it notifies only the old and
     * new rows. screenWidth is read once here and reused for fixed-width sizing.
     */
    private static class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<ActionItem> items = new ArrayList<>();
        private ActionListener actionListener;
        private boolean useAlternateImage;
        private boolean fixedWidth;
        private int selectedIndex = -1;
        private final int screenWidth;
        private int inactiveTextColor;
        private int activeTextColor;

        public ActionAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            ContextCompat.getColor(context, R.color.a9);

            activeTextColor = ContextCompat.getColor(context, R.color.a2);
            inactiveTextColor = ContextCompat.getColor(context, R.color.a3);

            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Both rows must be rebound because each row's highlight, drawable and text color depend
         * on selectedIndex. An out-of-range index, including -1, is stored but triggers no
         * notification for that side.
         */
        public void setSelectedIndex(int index) {
            if (index == selectedIndex) {
                return;
            }
            int oldIndex = selectedIndex;
            selectedIndex = index;

            if (oldIndex >= 0 && oldIndex < getItemCount()) {
                notifyItemChanged(oldIndex);
            }
            if (selectedIndex >= 0 && selectedIndex < getItemCount()) {
                notifyItemChanged(selectedIndex);
            }
        }

        /**
         * Stops at the first match, so any later item with the same action type keeps its old
         * flag.
         */
        public void updateItemChecked(int actionId, boolean isChecked) {
            for (int i = 0; i < items.size(); i++) {
                ActionItem actionItem = items.get(i);
                if (actionItem.getActionType() == actionId) {
                    actionItem.setEnabled(isChecked);
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        /**
         * indexOf relies on ActionItem equality; an item not in the list gives -1, and nothing is
         * redrawn.
         */
        public void refreshItem(ActionItem actionItem) {
            int index = items.indexOf(actionItem);
            if (index >= 0 && index < getItemCount()) {
                notifyItemChanged(index);
            }
        }

        public void setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Clearing Glide's request keeps a pending cover load from landing in this ImageView after
         * it is reused for another row.
         */
        @Override
        public void onViewRecycled(ActionViewHolder holder) {
            if (holder != null && holder.thumbnail != null) {
                Glide.with(context).clear(holder.thumbnail);
            }
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(final ActionViewHolder holder, final int position) {
            // Uses the same formula as the padding in setItems, count + 1 slots across the screen:
            // for example, 1080 / (4 + 1) = 216 px per item.
            if (fixedWidth) {
                int itemCount = getItemCount();
                if (itemCount > 0) {
                    ViewUtils.setLayoutSize(holder.itemView, screenWidth / (itemCount + 1), -1);
                }
            }

            final ActionItem item = items.get(position);
            // Type 225 shows a background pack's cover, plus a lock for premium packs. Type 224
            // binds nothing here beyond the shared title and click handling below. Every other
            // type picks between its normal and selected drawable.
            switch (item.getActionType()) {
                case 225:
                    BackgroundPack backgroundPack = item.getBackgroundPack();
                    holder.lockView.setVisibility(backgroundPack.isPackPremium() ? View.VISIBLE : View.GONE);
                    backgroundPack.showCoverInView(holder.thumbnail);
                    holder.thumbnail.setAlpha(item.isEnabled() ? 1.0f : 0.5f);
                    break;
                case 224:

                    break;
                default:
                    // With useAlternateImage on, the normal drawable is always used. Otherwise the
                    // selected drawable appears when the item is both enabled and selected, or
                    // when it sits at selectedIndex. For example, a disabled but selected item at
                    // another position gets the normal drawable at 0.5 alpha.
                    boolean isActive = (useAlternateImage || selectedIndex == position);
                    if (!useAlternateImage) {
                        isActive = (item.isEnabled() && item.isSelected()) || selectedIndex == position;
                    }

                    int resId = useAlternateImage ? item.getNormalDrawableId() : (isActive ? item.getSelectDrawableId() : item.getNormalDrawableId());
                    holder.thumbnail.setImageResource(resId);
                    holder.thumbnail.setAlpha(item.isEnabled() ? 1.0f : 0.5f);
                    break;
            }

            if (holder.highlightView != null) {
                if (selectedIndex == position) {
                    holder.highlightView.setBackgroundResource(R.drawable.az);
                } else {
                    holder.highlightView.setBackgroundColor(0);
                }
            }
            if (holder.titleView != null) {
                // A non-blank name string takes precedence over the string resource id.
                if (!ParseUtils.isBlank(item.getActionName())) {
                    holder.titleView.setText(item.getActionName());
                } else {
                    holder.titleView.setText(item.getActionNameResId());
                }

                holder.titleView.setAlpha(!item.isEnabled() ? 0.5f : 1.0f);
                // Uses activeTextColor unless alternate images are off and this row is the
                // selected index, in which case inactiveTextColor is used.
                holder.titleView.setTextColor(useAlternateImage || selectedIndex != position ? activeTextColor : inactiveTextColor);
            }

            // A fresh listener is set on every bind, capturing this item and position; disabled
            // items ignore the tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && item.isEnabled()) {
                        actionListener.onActionSelected(item, position);
                    }
                }
            });
        }

        /**
         * Copies the references into this list, so later changes to the caller's list do not reach
         * the adapter until setItems is called again.
         */
        public void setItems(List<ActionItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setAlternateImage(boolean buttonOutlines) {
            this.useAlternateImage = buttonOutlines;
        }

        public void setFixedWidth(boolean fixedWidth, int mode) {
            this.fixedWidth = fixedWidth;
        }

        /**
         * Moves the selection to the item's index and returns that index, or -1 when the item is
         * missing.
         */
        public int selectItem(ActionItem actionItem) {
            int index = items.indexOf(actionItem);
            setSelectedIndex(index);
            return index;
        }

        /**
         * Acts only when a valid row is selected, redrawing that row without its highlight.
         */
        public void clearSelection() {
            if (selectedIndex >= 0 && selectedIndex < getItemCount()) {
                int oldIndex = selectedIndex;
                selectedIndex = -1;
                notifyItemChanged(oldIndex);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returning the action type lets onCreateViewHolder choose a layout per type, and
         * RecyclerView reuses holders only between rows of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            ActionItem actionItem = items.get(position);
            return actionItem.getActionType();
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout depends on the action type
            View view;
            // Types 220–222 and 225 share one layout and 280–283 share another; any type not
            // listed falls back to layout ad.
            if (viewType == 224) {
                view = inflater.inflate(R.layout.ab, parent, false);
            } else if (viewType == 220 || viewType == 221 || viewType == 222 || viewType == 225) {
                view = inflater.inflate(R.layout.ag, parent, false);
            } else if (viewType == 283 || viewType == 280 || viewType == 281 || viewType == 282) {
                view = inflater.inflate(R.layout.ac, parent, false);
            } else if (viewType == 106) {
                view = inflater.inflate(R.layout.aa, parent, false);
            } else if (viewType == 101) {
                view = inflater.inflate(R.layout.af, parent, false);
            } else if (viewType == 206) {
                view = inflater.inflate(R.layout.ae, parent, false);
            } else {
                view = inflater.inflate(R.layout.ad, parent, false);
            }
            return new ActionViewHolder(view);
        }

    }
}
