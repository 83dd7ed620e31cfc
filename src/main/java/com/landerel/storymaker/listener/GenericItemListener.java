/*
 * Generic callback for an item's selection, progress, and success or failure result.
 */
package com.landerel.storymaker.listener;

public interface GenericItemListener<T> {

	void onItemSelected(T item);

	void onItemProgress(T item);

	void onItemResult(T item, boolean isSuccess, String message);
}
