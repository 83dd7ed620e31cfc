/*
 * Editor panel that shows image filters as horizontal thumbnails and a seek bar that sets the
 * editor scale, both working against the hosting TemplateEditActivity. onViewCreated builds the
 * list with a built-in "original" item first and one item per ResFilterManager entry after it.
 * refreshPreview then renders thumbnails from the activity's sticker bitmap and marks the
 * activity's current filter. Selections are passed to the FilterIndexListener, and
 * ensureFilterLoaded routes download start and finish back into the adapter and, on success, into
 * the activity. updateControls shows the touch strip only for FloatCallback filters and syncs the
 * bar with the editor scale.
 */
package com.landerel.storymaker.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.adapter.FilterAdapter;
import com.landerel.storymaker.entry.FilterEntry;
import com.landerel.storymaker.gpuimage.FloatCallback;
import com.landerel.storymaker.listener.FilterIndexListener;
import com.landerel.storymaker.listener.GenericItemListener;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.resource.ResFilterManager;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.ShaderView;
import com.landerel.storymaker.view.layoutmanager.InnerLayoutManager;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment implements View.OnClickListener, ItemSelectListener<FilterInfo> {

    public static final String TAG = FilterFragment.class.getSimpleName();
    /**
     * Thumbnail edge in pixels, converted from 56dp; refreshPreview asks the activity for a
     * sticker bitmap of this size.
     */
    private int thumbSize;
    private FilterAdapter filterAdapter;
    private FilterIndexListener listener;
    private RecyclerView filterList;
    private TemplateEditActivity editActivity;
    protected List<FilterInfo> filterInfos = new ArrayList<>();
    /**
     * Default label, replaced with a localized string in onViewCreated before buildFilterList
     * reads it.
     */
    private String originalName = "original";
    private SeekBar scaleBar;
    private View confirmButton;
    private View cancelButton;
    private View touchView;

    public FilterFragment() {
        thumbSize = ViewUtils.dpToPx(56);
    }

    /**
     * The first item is always the original with id -1 and an empty third argument, and entries
     * follow in ResFilterManager order. As a result, index 0 in the adapter never maps to a
     * FilterEntry.
     */
    public List<FilterInfo> buildFilterList() {
        List<FilterInfo> filters = new ArrayList<>();
        List<FilterEntry> entries = ResFilterManager.getInstance().getEntries();

        // convert configs to infos
        FilterInfo origin = new FilterInfo(-1L, originalName, "");
        origin.setUniqueName("original");
        filters.add(origin);

        for (FilterEntry entry : entries) {
            FilterInfo info = new FilterInfo(entry);
            filters.add(info);
        }

        return filters;
    }

    public void updateControls() {
        // Does nothing until onViewCreated has created the adapter, so an early call from onResume
        // changes nothing.
        if (filterAdapter != null) {
            FilterInfo selectedFilter = filterAdapter.getSelectedFilter();

            if (selectedFilter != null && selectedFilter.getImageFilter() instanceof FloatCallback) {
                ViewUtils.setVisibility(touchView, View.VISIBLE);
            } else {
                ViewUtils.setVisibility(touchView, View.GONE);
            }

            if (scaleBar != null && editActivity != null) {
                float scaleX = editActivity.getEditorScale();
                // Scale is shown as hundredths, so a scale of 1.25 sets progress 125; the int cast
                // truncates, so 0.999 shows 99. applyScale does the reverse conversion.
                scaleBar.setProgress((int) (scaleX * 100.0f));
            }
        }
    }

    public void refreshPreview() {
        if (filterAdapter != null) {
            // Thumbnails and selection come from the activity, so without a TemplateEditActivity
            // host only the controls are refreshed.
            if (getActivity() instanceof TemplateEditActivity) {
                TemplateEditActivity editActivity = (TemplateEditActivity) getActivity();
                Bitmap bitmap = editActivity.getStickerBitmap(thumbSize);
                filterAdapter.setSourceBitmap(bitmap);

                FilterInfo selectedFilter = editActivity.getFilterInfo();
                filterAdapter.selectFilter(selectedFilter);
            }
        }
        updateControls();
    }

    public void notifyDownloadStart(FilterEntry entry) {
        if (filterAdapter != null) {
            filterAdapter.notifyDownloadStart(entry);
        }
    }

    /**
     * The adapter is updated first; only a successful download is passed on to the activity so it
     * can be rendered.
     */
    public void notifyDownloadFinish(FilterEntry entry, boolean result) {
        if (filterAdapter != null) {
            filterAdapter.notifyDownloadFinish(entry, result);
        }

        if (result) {
            // update filter to render
            if (getActivity() instanceof TemplateEditActivity) {
                ((TemplateEditActivity) getActivity()).onFilterDownloaded(entry);
            }
        }
        updateControls();
    }

    public void setFilterIndexListener(FilterIndexListener listener) {
        this.listener = listener;
    }

    public void ensureFilterLoaded(FilterInfo filterInfo, int index) {
        ResFilterManager filterManager = ResFilterManager.getInstance();
        // The listener maps onItemSelected to a start notice and onItemResult to a finish notice,
        // and ignores progress.
        FilterEntry entry = filterInfo.getFilterEntry();
        filterManager.requestDownload(entry, new GenericItemListener<FilterEntry>() {
            @Override
            public void onItemProgress(FilterEntry entry) {
            }

            @Override
            public void onItemResult(FilterEntry entry, boolean result, String errorMsg) {
                notifyDownloadFinish(entry, result);
            }

            @Override
            public void onItemSelected(FilterEntry entry) {
                notifyDownloadStart(entry);
            }
        });
    }

    /**
     * Replays the touch on the seek bar with x unchanged and y pinned to the vertical centre of
     * the root's hit rect, so a drag anywhere on the strip moves the thumb. For example, a hit
     * rect from top 0 to 200 gives y = 100.
     */
    public boolean forwardTouch(View root, Rect rect, View targetView, MotionEvent event) {
        root.getHitRect(rect);

        MotionEvent transformedEv = MotionEvent.obtain(event.getDownTime(),
                event.getEventTime(), event.getAction(),
                event.getX(), rect.top + rect.height() / 2, event.getMetaState());
        boolean consumed = scaleBar.onTouchEvent(transformedEv);
        // The copy comes from MotionEvent's pool and is returned once the bar has handled it.
        transformedEv.recycle();
        return consumed;
    }

    @Override
    public void onItemSelected(FilterInfo info, int index) {
        if (listener != null) {
            listener.onFilterIndexSelected(info, index);
        }
        updateControls();
    }

    /**
     * Inverse of the mapping in updateControls: progress 125 sets scale 1.25, and non-editor hosts
     * are ignored.
     */
    public void applyScale(int progress) {
        if (getActivity() instanceof  TemplateEditActivity) {
            TemplateEditActivity editActivity = (TemplateEditActivity) getActivity();
            editActivity.setEditorScale(progress / 100.0f);
        }
    }

    @Override
    public void onClick(View view) {
        if (getActivity() instanceof TemplateEditActivity) {
            TemplateEditActivity editActivity = (TemplateEditActivity) getActivity();

            // The confirm and panel ids both call exitEditor(true); only the cancel id passes
            // false.
            if (view.getId() == R.id.io) {
                if (editActivity != null) {
                    editActivity.exitEditor(true);
                }
            } else if (view.getId() == R.id.in) {
                if (editActivity != null) {
                    editActivity.exitEditor(false);
                }
            } else if (view.getId() == R.id.ip) {
                if (editActivity != null) {
                    editActivity.exitEditor(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c9, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateControls();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editActivity = (TemplateEditActivity) getActivity();
        filterList = (RecyclerView) view.findViewById(R.id.il);
        confirmButton = view.findViewById(R.id.io);
        cancelButton = view.findViewById(R.id.in);
        originalName = getActivity().getString(R.string.cu);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ViewUtils.disableItemAnimations(filterList);
        InnerLayoutManager lm = new InnerLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(lm);
        // Cleared first because filterInfos is a field and would otherwise gain a second copy when
        // the view is recreated.
        filterInfos.clear();
        filterInfos.addAll(buildFilterList());
        filterAdapter = new FilterAdapter(getActivity(), filterList, filterInfos);
        filterAdapter.setItemClickListener(this);
        filterList.setAdapter(filterAdapter);
        // Must run after the adapter is attached; it fills the thumbnails and selection before the
        // first draw.
        refreshPreview();
        final ShaderView shader = (ShaderView) view.findViewById(R.id.r2);
        final View panel = view.findViewById(R.id.ip);
        panel.setOnClickListener(this);

        // Sizes exist only after layout; the shader then gets the panel's width, its own height
        // minus the panel height, and the panel height.
        ViewUtils.runWhenLaidOut(panel, new Runnable() {
            @Override
            public void run() {
                int w = panel.getWidth();
                int h = panel.getHeight();
                shader.setRectBounds(w, shader.getHeight() - h, 0, h);
            }
        });

        scaleBar = (SeekBar) view.findViewById(R.id.ij);
        touchView = view.findViewById(R.id.ik);
        if (touchView != null) {
            final Rect r = new Rect();
            touchView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // view is the fragment root, and its hit rect, written into the reused r,
                    // places the forwarded event.
                    return forwardTouch(view, r, v, ev);
                }
            });
        }
        scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The scale is applied only when the drag ends, not on each progress step, and the
                // controls are then re-synced.
                applyScale(seekBar.getProgress());
                updateControls();
            }
        });
    }
}
