/*
 * Keeps one list instance for its lifetime; setItems replaces the contents rather than the list,
 * so references obtained from getItems stay valid.
 */
package com.landerel.storymaker.entry;

import java.util.ArrayList;
import java.util.List;

public class StringListHolder {
    private List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }
}
