/*
 * Runnable that hands a stored key and value to TemplateManager.downloadTemplateFileAsync when
 * run, so the call can be queued on a handler or executor.
 */
package com.landerel.storymaker.resource;

public final class StringsUpdateTask implements Runnable {
    private final TemplateManager target;
    private final String key;
    private final String value;

    public StringsUpdateTask(TemplateManager target, String key, String value) {
        this.target = target;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        this.target.downloadTemplateFileAsync(this.key,this.value);
    }
}
