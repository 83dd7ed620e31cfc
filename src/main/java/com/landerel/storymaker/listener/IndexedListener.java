/*
 * Generic callback that delivers a selected item together with its index.
 */
package com.landerel.storymaker.listener;

public interface IndexedListener<T> {

	void onIndexedSelected(T item, int index);
}
