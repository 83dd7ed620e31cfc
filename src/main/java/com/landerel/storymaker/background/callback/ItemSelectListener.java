/*
 * Generic callback reporting a chosen item of type T with its position.
 */
package com.landerel.storymaker.background.callback;

public interface ItemSelectListener<T> {
    void onItemSelected(T item, int position);
}
