/*
 * Callback reporting a picked filter together with its index.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.model.FilterInfo;

public interface FilterIndexListener {

	void onFilterIndexSelected(FilterInfo filterInfo, int index);
}
