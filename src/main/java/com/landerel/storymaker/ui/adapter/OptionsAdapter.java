/*
 * Shows exactly two fixed rows whose view type equals their position: row 0 holds a nested item
 * list run by its own ItemInfoAdapter, and row 1 holds a seek bar with a number. The adapter keeps
 * the item list, the selected item position and a stored value, and pushes them into the rows on
 * each bind. Item taps and seek bar releases are reported to one selection listener.
 */
package com.landerel.storymaker.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.model.ItemInfo;
import com.landerel.storymaker.background.PagerHolder;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionsViewHolder> {
	private List<ItemInfo> items = new ArrayList<>();
	private PagerHolder.SelectionListener listener;
	private Context context;
	/**
	 * Stored on a scale where 80 corresponds to seek bar progress 100.
	 */
	private int value;
	private int selectedPosition = -1;

	public OptionsAdapter(Context context) {
		this.context = context;
	}

	private OptionsViewHolder inflateHolder(ViewGroup parent, int viewType) {
		// Type 0, which is row 0, gets one layout; any other type gets the second.
		if (viewType == 0) {
			View view = LayoutInflater.from(this.context).inflate(R.layout.a3, parent, false);
			return new OptionsViewHolder(view);
		} else {
			View view = LayoutInflater.from(this.context).inflate(R.layout.a4, parent, false);
			return new OptionsViewHolder(view);
		}
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setListener(PagerHolder.SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(OptionsViewHolder holder, int position) {
		if (position == 0) {
			// The nested adapter is created once per holder and refilled on later binds, so a
			// rebind only pushes in the current items and selection.
			if (holder.itemsAdapter == null) {
				holder.recycler.setLayoutManager(new InnerLayoutManager(context, 0, false));
				holder.itemsAdapter = new ItemInfoAdapter(context, items);
				holder.itemsAdapter.setSelectedPosition(selectedPosition);
			} else {
				holder.itemsAdapter.setItems(items);
				holder.itemsAdapter.setSelectedPosition(selectedPosition);
			}
			holder.recycler.setAdapter(holder.itemsAdapter);
			// The listener is replaced on every bind. It reports the tap upward and remembers the
			// position so that a later rebind restores the marker; ItemInfoAdapter moves its own
			// marker after calling it.
			holder.itemsAdapter.setListener(new ItemSelectListener<ItemInfo>() {
				@Override
				public void onItemSelected(ItemInfo item, int itemPosition) {
					if (listener != null) {
						listener.onItemSelected(item, itemPosition);
					}

					selectedPosition = itemPosition;
				}
			});
		} else if (position == 1) {
			// Converts the stored value to progress and truncates: 40 becomes 50, and 26 becomes
			// 32 (from 32.5).
			holder.valueText.setText(String.valueOf((int) ((float) value * 100.0F / 80.0F)));
			holder.seekBar.setProgress((int) ((float) value * 100.0F / 80.0F));
			holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				// The value is stored only when the finger lifts, not while dragging. For example,
				// progress 33 becomes 33 / 100 * 80 = 26.4, truncated to 26, while the text shows
				// the raw 33.
				@Override
				public void onStopTrackingTouch(SeekBar bar) {
					int value = bar.getProgress();
					OptionsAdapter.this.value = (int) ((float) value / 100.0F * 80.0F);
					holder.valueText.setText(String.valueOf(value));
					if (OptionsAdapter.this.listener != null) {
						OptionsAdapter.this.listener.onIndexChanged(OptionsAdapter.this.value);
					}

				}
			});
		}

	}

	public void setItems(List<ItemInfo> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	/**
	 * Rebinds only row 0, which pushes the new selection into its nested adapter.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		this.notifyItemChanged(0);
	}

	@Override
	public int getItemCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public OptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public class OptionsViewHolder extends RecyclerView.ViewHolder {
		ItemInfoAdapter itemsAdapter;
		RecyclerView recycler;
		private TextView valueText;
		private SeekBar seekBar;

		public OptionsViewHolder(View view) {
			super(view);
			recycler = (RecyclerView) (view.findViewById(R.id.cy));
			this.valueText = view.findViewById(R.id.d2);
			this.seekBar = view.findViewById(R.id.d3);
			View touchArea = view.findViewById(R.id.cz);
			// Only layouts that contain the touch area get the forwarding listener; its rectangle
			// is allocated once per holder and refilled on each touch.
			if (touchArea != null) {
				Rect hitRect = new Rect();
				View.OnTouchListener touchListener = new ForwardTouchListener(this, view, hitRect);
				touchArea.setOnTouchListener(touchListener);
			}

		}

		// Forwards the touch to the seek bar, vertically centred on the item's hit rect.
		public boolean forwardTouch(View frameView, Rect hitRect, View touched, MotionEvent event) {
			frameView.getHitRect(hitRect);
			float dx = event.getX();
			// For example, a hit rect running from 100 to 160 gives a y of 130, whatever the
			// finger's own height.
			int dy = hitRect.top + hitRect.height() / 2;
			MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), dx,
												  dy, event.getMetaState());
			boolean handled = this.seekBar.onTouchEvent(forwarded);
			// MotionEvent.obtain takes events from a shared pool, so the copy is recycled once the
			// seek bar has used it.
			forwarded.recycle();
			return handled;
		}
	}
}
