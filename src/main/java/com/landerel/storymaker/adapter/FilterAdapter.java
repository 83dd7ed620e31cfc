/*
 * Shows a row of filter previews for one source bitmap, marks one row as selected, and reflects
 * the download state of filters that must be downloaded before use. Binding a usable row calls
 * renderIcon, which hands a FilterIconTask to a background executor. That task writes the filtered
 * icon into the FilterInfo and posts a NotifyItemRunnable through the main-thread handler, which
 * rebinds the row so it picks up the new bitmap. The iconChanged flag on each FilterInfo is the
 * shared state that decides whether a bind re-renders: setSourceBitmap and a successful download
 * set it, and renderIcon clears it. Selection is a single index used by binding, clicks and
 * getSelectedFilter.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.concurrent.ExecutorProvider;
import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.model.FilterInfo;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private List<FilterInfo> filters = new ArrayList<>();
    private LayoutInflater inflater;

    private ItemSelectListener<FilterInfo> clickListener;

    /**
     * Index of the highlighted row. It starts at 0, so the first filter is selected before any
     * call. It may hold an out-of-range value, so code that indexes with it checks it against the
     * list size first.
     */
    private int selectedPosition = 0;
    @ColorInt
    private int selectedColor;
    @ColorInt
    private int normalColor;

    private Context context;
    private RecyclerView recyclerView;

    /**
     * Read by FilterIconTask on the executor thread when the task runs, so a task uses whichever
     * bitmap is current at run time, not the one present when it was queued.
     */
    Bitmap sourceBitmap;

    /**
     * Main-thread handler that FilterIconTask posts to, because adapter notifications have to
     * happen on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public FilterAdapter(Context context, RecyclerView recyclerView, List<FilterInfo> filters) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
        setFilters(filters);
        selectedColor = ContextCompat.getColor(context, R.color.ds);
        normalColor = ContextCompat.getColor(context, R.color.c8);
    }

    /**
     * Rebinds only the old and new rows, and only those inside 0..getItemCount()-1. For example,
     * moving from 2 to 5 rebinds rows 2 and 5, while moving to -1 rebinds just the old row and
     * skips scrolling. Any exception from scrolling is swallowed so the selection change still
     * stands.
     */
    public void setSelectedPosition(final int position) {
        if (position != selectedPosition) {
            final int oldPosition = selectedPosition;
            selectedPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition);
            }

            if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                notifyItemChanged(selectedPosition);
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    try {
                        recyclerView.scrollToPosition(position);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Selection is updated before the listener fires, so a listener calling getSelectedFilter
     * already sees item; the view argument is not used.
     */
    public void onFilterClick(int position, FilterInfo item, View view) {
        setSelectedPosition(position);
        if (clickListener != null) {
            clickListener.onItemSelected(item, position);
        }
    }

    /**
     * Compared by reference, so passing the same Bitmap object again does nothing. A new bitmap
     * flags every icon as changed and rebinds all rows, so each bound row re-renders through
     * renderIcon.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (this.sourceBitmap != bitmap) {
            this.sourceBitmap = bitmap;
            for (FilterInfo info : filters) {
                info.setIconChanged(true);
            }
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(ItemSelectListener<FilterInfo> listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        final FilterInfo item = filters.get(position);
        final FilterEntry entry = item.getFilterEntry();
        // Reset first because holders are reused; only a downloading entry turns it back on.
        holder.downloadingView.setVisibility(View.GONE);
        // A filter whose entry is still to be downloaded shows the entry's cover instead of a
        // rendered preview. A filter with no entry, or with a downloaded one, gets a rendered
        // icon.
        if (entry != null && !entry.isDownloaded()) {
            entry.showCoverInImageView(holder.iconView);
            if (entry.isDownloading()) {
                holder.downloadingView.setVisibility(View.VISIBLE);
            }
        } else {
            renderIcon(item, position);
            // May set a stale or null bitmap, since renderIcon only queues work; the row is
            // rebound when the task posts back.
            holder.iconView.setImageBitmap(item.getIconBitmap());
        }

        // The selected row gets a different top padding from the others; the padding is reapplied
        // on every bind because holders are recycled.
        int vPadding = context.getResources().getDimensionPixelSize(R.dimen.d8);
        if (selectedPosition == position) {
            vPadding = context.getResources().getDimensionPixelSize(R.dimen.dq);
        }
        holder.itemView.setPadding(0, vPadding, 0, 0);

        if (entry != null && entry.isFilterPremium()) {
            holder.premiumBadge.setVisibility(View.VISIBLE);
        } else {
            holder.premiumBadge.setVisibility(View.GONE);
        }

        holder.titleView.setText(item.getTitle());
        holder.titleView.setTextColor(selectedPosition == position ? selectedColor : normalColor);
        holder.selectedIndicator.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        // Built from this bind's position and item, replacing any listener left over from the
        // holder's previous row.
        holder.itemView.setOnClickListener(new FilterClickListener(this, position, item));
    }

    /**
     * Marks every row whose entry equals downloadEntry, not just the first, and rebinds each so
     * the downloading indicator appears. Rows with no entry never match, because equals receives
     * null.
     */
    public void notifyDownloadStart(FilterEntry downloadEntry) {
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            final FilterInfo item = filters.get(i);
            final FilterEntry entry = item.getFilterEntry();
            if (downloadEntry.equals(entry)) {
                entry.setDownloading(true);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * On success the entry becomes downloaded, the item takes the entry's complete command, and
     * its icon is flagged so the rebind renders a real preview instead of the cover. The
     * downloading flag is cleared in both cases, so a failed row shows its cover without the
     * indicator.
     */
    public void notifyDownloadFinish(FilterEntry downloadEntry, boolean success) {
        int size = filters.size();
        for (int i = 0; i < size; i++) {
            final FilterInfo item = filters.get(i);
            final FilterEntry entry = item.getFilterEntry();
            if (downloadEntry.equals(entry)) {
                if (success) {
                    entry.setDownloaded(true);
                    item.setCmd(downloadEntry.getCompleteCommand());
                    item.setIconChanged(true);
                }
                entry.setDownloading(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * A null filter, or one without an entry, selects row 0. Otherwise the first row whose entry
     * equals the given one is selected; if none matches, the selection stays as it was.
     */
    public void selectFilter(FilterInfo data) {
        if (data == null || data.getFilterEntry() == null) {
            setSelectedPosition(0);
            return;
        }

        int size = filters.size();
        for (int i = 0; i < size; i++) {
            final FilterInfo item = filters.get(i);
            if (data.getFilterEntry().equals(item.getFilterEntry())) {
                setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * Skips work when the icon is current, meaning it is not flagged and already present. Clearing
     * the flag before queueing stops later binds of a row that has a bitmap from queueing again
     * while the task runs. A row still lacking a bitmap queues again on each bind.
     */
    public void renderIcon(FilterInfo item, int position) {
        // Re-render only when the icon is stale or missing and a source bitmap is available
        boolean markChanged = !item.isIconChanged() && item.getIconBitmap() != null;
        if (!markChanged && sourceBitmap != null) {
            GpuFilter imageFilter = item.getImageFilter();
            item.setIconChanged(false);
            try {
                // Work goes to the executor from getSerialExecutor. An OutOfMemoryError while
                // submitting is caught, and the row keeps the icon it has.
                ExecutorProvider.getSerialExecutor().execute(new FilterIconTask(this, imageFilter, item, position));
            } catch (OutOfMemoryError e) {
                // ignore
            }
        }
    }

    /**
     * Copies the given list into the adapter's own list and does not notify, so callers that
     * replace filters after construction must notify the adapter themselves.
     */
    public void setFilters(List<FilterInfo> filters) {
        this.filters.clear();
        this.filters.addAll(filters);

    }

    /**
     * Returns null when selectedPosition is outside the list, for example after the list shrinks
     * or when the position is -1.
     */
    public FilterInfo getSelectedFilter() {
        FilterInfo filterInfo;
        try {
            filterInfo = selectedPosition >= 0 && selectedPosition < filters.size() ? filters.get(selectedPosition) : null;
        } catch (Exception e) {
            // ignore
            filterInfo = null;
        }
        return filterInfo;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.a_, parent, false);
        return new FilterViewHolder(itemView);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private View selectedIndicator;
        private View downloadingView;
        private View premiumBadge;

        public FilterViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.hs);
            titleView = (TextView) itemView.findViewById(R.id.hu);
            downloadingView = itemView.findViewById(R.id.ht);
            premiumBadge = itemView.findViewById(R.id.hv);
            selectedIndicator = itemView.findViewById(R.id.qq);
        }
    }

}
