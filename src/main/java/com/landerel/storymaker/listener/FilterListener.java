/*
 * Callbacks for toggling, choosing, resetting and applying an image filter.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.model.FilterInfo;

public interface FilterListener {

	void onFilterToggled(boolean isFiltered);

	void onFilterSelected(FilterInfo filterInfo);

	void onFilterReset();

	void onFilterApplied();
}
