package com.landerel.storymaker.resource;

import java.util.List;

/**
 * Hands a list to MaterialCache.refreshEntries on whichever thread runs this task.
 */
public final class ItemListTask implements Runnable {
    private final MaterialCache target;
    private final List items;

    public ItemListTask(MaterialCache receiver, List list) {
        this.target = receiver;
        this.items = list;
    }

    @Override
    public final void run() {
        target.refreshEntries(items);
    }
}
