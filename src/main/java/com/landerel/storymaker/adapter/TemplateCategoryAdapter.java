/*
 * Drives a vertical list with a keyword row at position 0, one row per template category, and a
 * footer at the end, so category indexes are the positions shifted by one. Each category row holds
 * its own horizontal RecyclerView whose TemplateAdapter is filled with that category's templates.
 * Listeners and keyword data are read when holders are created or bound, and no setter notifies
 * the adapter. The setters therefore need to run before the list is shown, or be followed by a
 * refresh.
 */
package com.landerel.storymaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landerel.storymaker.adapter.holder.BaseViewHolder;
import com.landerel.storymaker.adapter.holder.KeywordListViewHolder;
import com.landerel.storymaker.background.callback.ItemSelectListener;
import com.landerel.storymaker.entry.KeywordEntry;
import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;
import com.landerel.storymaker.util.ViewUtils;

import istory.storymaker.storycreator.instastoryeditor.makefbstory.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	private Context context;

	/**
	 * Handed to impression tracking for each category list when its holder is created; the adapter
	 * itself never reads it.
	 */
	private ArrayList<Integer> keywordPositions = new ArrayList<Integer>();
	private ArrayList<String> keywords;
	private String keyword;

	private List<TemplateCategory> categories = new ArrayList<>();
	private List<KeywordEntry> keywordEntries = new ArrayList<>();

	/**
	 * Every created holder is appended here and none is ever removed.
	 */
	private List<BaseViewHolder> holders = new ArrayList<>();

	private ItemSelectListener<KeywordEntry> keywordClickListener;
	private ItemSelectListener<TemplateCategory> categoryClickListener;
	private ItemSelectListener<TemplateEntry> templateClickListener;

	public TemplateCategoryAdapter(Context context) {
		this.context = context;
	}

	public void setOnCategoryClickListener(ItemSelectListener<TemplateCategory> listener) {
		this.categoryClickListener = listener;
	}

	@Override
	public void onViewRecycled(BaseViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder hldr, final int position) {

		// Type 10 is the keyword row and type 11 is the footer, which gets nothing bound; any
		// other type is a category row.
		if (getItemViewType(position) == 10) {
			KeywordListViewHolder holder = (KeywordListViewHolder) hldr;
			holder.keywordAdapter.setKeywords(keywordEntries);
			holder.keywordAdapter.setKeywordCallback(keywordClickListener);
		} else if (getItemViewType(position) != 11) {
			final CategoryViewHolder holder = (CategoryViewHolder) hldr;
			// Tags the inner list with its outer row position, replacing any tag from an earlier
			// binding.
			holder.templateList.setTag(R.id.ko, position);

			// Subtracting one skips the keyword row; for example, position 1 binds
			// categories.get(0).
			final TemplateCategory category = categories.get(position - 1);
			// Categories flagged as new show a fixed title string; all others use their own
			// display name resource.
			holder.titleText.setText(category.isNewCategory() ? R.string.ht : category
					.getDisplayNameResId());

			holder.templateAdapter.replaceEntries(category.getTemplateEntryList());
			holder.actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (categoryClickListener != null) {
						// The listener receives the adapter position, which is one higher than the
						// category's index.
						categoryClickListener.onItemSelected(category, position);
					}
				}
			});
		}
	}

	public void setKeywordData(String keyword, ArrayList<String> keywords) {
		this.keyword = keyword;
		this.keywords = keywords;
	}

	public void setCategories(List<TemplateCategory> categories) {
		this.categories.clear();
		this.categories.addAll(categories);
	}

	public void setOnKeywordClickListener(ItemSelectListener<KeywordEntry> listener) {
		this.keywordClickListener = listener;
	}

	public void setKeywordEntries(List<KeywordEntry> keywordEntries) {
		this.keywordEntries.clear();
		this.keywordEntries.addAll(keywordEntries);
	}

	public void setOnTemplateClickListener(ItemSelectListener<TemplateEntry> listener) {
		this.templateClickListener = listener;
	}

	@Override
	public int getItemCount() {
		// Categories plus the keyword row and the footer; with no categories there are still two
		// items, at positions 0 and 1.
		return categories.size() + 2;
	}

	// Position 0 is the keyword row, the last position the footer, the rest are categories
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 10;
		} else if (position == getItemCount() - 1) {
			return 11;
		} else {
			return 0;
		}
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (viewType == 10) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View root = inflater.inflate(R.layout.fb, parent, false);
			KeywordListViewHolder holder = new KeywordListViewHolder(root);
			holders.add(holder);
			return holder;
		} else if (viewType == 11) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View root = inflater.inflate(R.layout.f7, parent, false);
			BaseViewHolder holder = new BaseViewHolder(root);
			holders.add(holder);
			return holder;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			View root = inflater.inflate(R.layout.f8, parent, false);
			CategoryViewHolder holder = new CategoryViewHolder(context, root);
			// The template listener and keyword data are captured here at creation, so later
			// setter calls reach only holders created afterwards.
			holder.templateAdapter.setItemCallback(templateClickListener);
			ViewUtils.addImpressionTrackingWithSlides(holder.templateList, keywords, keyword,
					keywordPositions);
			holders.add(holder);
			return holder;
		}
	}

	static class CategoryViewHolder extends BaseViewHolder {

		public TextView titleText;
		public TextView actionText;
		public RecyclerView templateList;
		public TemplateAdapter templateAdapter;

		public CategoryViewHolder(Context context, View itemView) {
			super(itemView);

			titleText = itemView.findViewById(R.id.du);
			actionText = itemView.findViewById(R.id.dt);
			templateList = itemView.findViewById(R.id.dv);
			// Each category gets its own horizontal list and adapter, so its templates scroll
			// sideways inside the vertical list.
			templateList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,
					false));

			templateAdapter = new TemplateAdapter(context, 177);
			templateList.setAdapter(templateAdapter);
		}
	}

}
