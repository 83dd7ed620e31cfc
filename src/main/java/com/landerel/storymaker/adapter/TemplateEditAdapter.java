/*
 * Backs a ViewPager2 of story editing pages. Each real TemplateEntry gets a page with its own
 * StoryCanvas, and an entry with a blank identify becomes an add page. addTemplate and
 * removeTemplate edit items in place, swapping the add page out or back at nine items. They then
 * send a "remove" payload over the changed range. That payload skips binding and instead posts a
 * task that restores pendingScroll and re-applies the pager's page transforms.
 */
package com.landerel.storymaker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.landerel.storymaker.activity.TemplateEditActivity;
import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.fragment.StoryCanvas;
import com.landerel.storymaker.model.AspectLayout;
import com.landerel.storymaker.util.ParseUtils;
import com.landerel.storymaker.util.ViewUtils;
import com.landerel.storymaker.view.ShaderView;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.List;

public class TemplateEditAdapter extends BaseListAdapter<TemplateEntry> {
    private TemplateEditActivity activity;
    private String sourceKey;
    private TemplateEditListener listener;
    private AspectLayout sizeCalculator;
    private ViewPager2 pager;
    /**
     * Pager index to return to after an edit, or -1 for none; it is recorded only when the pager's
     * layout direction is 1, right-to-left.
     */
    private int pendingScroll = -1;

    public TemplateEditAdapter(TemplateEditActivity activity, String sizeKey, ViewPager2 pager) {
        this.activity = activity;
        this.sizeCalculator = new AspectLayout(sizeKey);
        this.pager = pager;
        this.sourceKey = sizeKey;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TemplateEntry entry = items.get(position);
        if (getItemViewType(position) == 11) {
            //add view
            AddTemplateViewHolder viewHolder = (AddTemplateViewHolder) holder;
            // Kept hidden until the button's size is known and the shadow's bounds are set.
            viewHolder.shader.setVisibility(View.GONE);
            ViewUtils.runWhenLaidOut(viewHolder.addButton, new Runnable() {
                @Override
                public void run() {
                    int width = viewHolder.addButton.getWidth();
                    int height = viewHolder.addButton.getHeight();
                    int[] out = sizeCalculator.fitSize(width, height);
                    // Centres the fitted height in the button and adds 16dp: a 1500px-tall button
                    // with a fitted height of 1400 gives 50px plus 16dp. The left offset centres
                    // the fitted width across the screen.
                    int paddingTop = (height - out[1]) / 2 + ViewUtils.dpToPx(16);
                    int paddingLeft = (ViewUtils.getScreenWidth(activity) - out[0]) / 2;
                    viewHolder.shader.setCornerRadius(ViewUtils.dpToPx(4));
                    viewHolder.shader.setRectBounds(out[0], out[1], paddingLeft, paddingTop);
                    viewHolder.shader.setVisibility(View.VISIBLE);

                    ViewUtils.setLayoutSize(viewHolder.overlay, out[0], out[1]);
                }
            });

            // The add button reports onAddClick, while a tap elsewhere on the page reports
            // onItemClick.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick();
                    }
                }
            });
        } else {
            //editor view
            TemplateItemViewHolder itemViewHolder = (TemplateItemViewHolder) holder;
            StoryCanvas templateView = itemViewHolder.templateView;
            // Bind the template only once per holder
            if (!templateView.dirty) {
                // The flag is set before setTemplate, so a holder keeps the first template it was
                // given and later full binds leave the canvas untouched.
                templateView.dirty = true;
                templateView.setTemplate(entry);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Any payload, such as the "remove" sent by the edit methods, skips rebinding entirely.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Restore the remembered pager position after the change
            if (pager != null) {
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only an index above 0 is applied and then cleared; a stored 0 stays as
                        // it is.
                        if (pendingScroll > 0) {
                            try {
                                if (pager != null) {
                                    pager.setCurrentItem(pendingScroll);
                                }
                            } catch (Exception e) {
                            }
                            pendingScroll = -1;
                        }
                        if (pager != null) {
                            // Runs after every payload bind, so page transforms are re-applied
                            // after each edit.
                            pager.requestTransform();
                        }
                    }
                });
            }
        }
    }

    public void setListener(TemplateEditListener listener) {
        this.listener = listener;
    }

    public void addTemplate(TemplateEntry entry) {
        if (pager != null && pager.getLayoutDirection() == 1) {
            pendingScroll = pager.getCurrentItem();
        }

        int size = items.size();
        // An empty list has no last item to insert before, so nothing is added.
        if (size > 0) {
            int position = size - 1;

            // At nine items, the last item is dropped, whatever it is, and the new entry takes its
            // place, so the count stays at nine.
            if (size == 9) {
                //删掉+号
                items.remove(position);
                notifyItemRemoved(position);
                //插入一条新模板
                items.add(entry);
                notifyItemInserted(position);

                notifyItemRangeChanged(position, getItemCount(), "remove");
            } else {
                // Otherwise the entry goes just before the last item: with three templates and the
                // add page, it lands at index 3.
                items.add(position, entry);
                notifyItemInserted(position != 0 ? position : 1);

                notifyItemRangeChanged(position, getItemCount(), "remove");
            }
        }
    }

    public void removeTemplate(int position) {
        if (pager != null && pager.getLayoutDirection() == 1) {
            pendingScroll = pager.getCurrentItem();
        }

        try {
            int size = items.size();
            if (size > 1) {
                // Read before removal so the check below knows whether the full list ended in a
                // template or in the add page.
                TemplateEntry lastTemplate = items.get(size - 1);
                items.remove(position);
                notifyItemRemoved(position);

                notifyItemRangeChanged(position, getItemCount(), "remove");

                if (size == 9) {
                    // The list was full, so bring the add button back
                    if (lastTemplate == null || !ParseUtils.isBlank(lastTemplate.getIdentify())) {
                        items.add(new TemplateEntry());
                        notifyItemInserted(size - 1);

                        notifyItemRangeChanged(size - 1, getItemCount(), "remove");
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as an out-of-range position are printed rather than thrown.
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of real templates when the add page is last: four templates plus the add
     * page give 4, and nine templates give 9. The list must not be empty.
     */
    public int getLastTemplateIndex() {
        TemplateEntry entry = items.get(getItemCount() - 1);
        if (entry != null && ParseUtils.isBlank(entry.getIdentify())) {
            return getItemCount() - 1;
        }
        return getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        //最后一个为添加按钮
        TemplateEntry entry = items.get(position);
        if (entry != null && ParseUtils.isBlank(entry.getIdentify())) {
            return 11;
        }
        return 10;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 11) {
            View view = LayoutInflater.from(activity).inflate(R.layout.b1, parent, false);
            AddTemplateViewHolder viewHolder = new AddTemplateViewHolder(view);
            // Not recyclable, so each page keeps its own StoryCanvas instead of being pooled and
            // rebound.
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.b0, parent, false);
            TemplateItemViewHolder viewHolder = new TemplateItemViewHolder(view);
            viewHolder.templateView = new StoryCanvas(activity, view, sourceKey);
            viewHolder.setIsRecyclable(false);
            return viewHolder;
        }
    }

    public static class TemplateItemViewHolder extends BaseViewHolder {
        public StoryCanvas templateView;

        public TemplateItemViewHolder(View itemView) {
            super(itemView);
        }

        public TemplateEntry getTemplate() {
            return templateView != null ? templateView.getTemplateEntry() : null;
        }
    }

    public static class AddTemplateViewHolder extends BaseViewHolder {
        public ShaderView shader;
        public View addButton;
        public View hint;
        public View overlay;

        public AddTemplateViewHolder(View itemView) {
            super(itemView);
            shader = (ShaderView) itemView.findViewById(R.id.r2);
            overlay = itemView.findViewById(R.id.c6);
            addButton = itemView.findViewById(R.id.c5);
            hint = itemView.findViewById(R.id.bm);
        }
    }

    public interface TemplateEditListener {
        void onAddClick();

        void onItemClick();
    }
}
