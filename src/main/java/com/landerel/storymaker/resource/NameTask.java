package com.landerel.storymaker.resource;

/**
 * Passes a name to MaterialCache.fetchLanguage on whichever thread runs it.
 */
public final class NameTask implements Runnable {
    private final MaterialCache target;
    private final String name;

    public NameTask(MaterialCache receiver, String str) {
        this.target = receiver;
        this.name = str;
    }

    @Override
    public final void run() {
        target.fetchLanguage(name);
    }
}
