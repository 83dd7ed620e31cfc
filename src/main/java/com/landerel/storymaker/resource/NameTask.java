package com.landerel.storymaker.resource;

/**
 * Passes a name to ResStringsManager.fetchLanguage on whichever thread runs it.
 */
public final class NameTask implements Runnable {
    private final ResStringsManager target;
    private final String name;

    public NameTask(ResStringsManager receiver, String str) {
        this.target = receiver;
        this.name = str;
    }

    @Override
    public final void run() {
        target.fetchLanguage(name);
    }
}
