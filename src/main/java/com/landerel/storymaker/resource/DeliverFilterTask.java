/*
 * Holds a TemplateManager and a list, and when run passes that list to the manager's
 * saveCategories, so the save can be posted or executed later.
 */
package com.landerel.storymaker.resource;

import java.util.List;

public final class DeliverFilterTask implements Runnable {
    private final TemplateManager consumer;
    private final List entries;

    public DeliverFilterTask(TemplateManager consumer, List entries) {
        this.consumer = consumer;
        this.entries = entries;
    }

    @Override
    public final void run() {
        consumer.saveCategories(entries);
    }
}
