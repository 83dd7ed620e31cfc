/*
 * Queued on singlePool by the ResourceConfigManager constructor; runs loadConfigs with the
 * constructor's context, so database setup and config parsing happen off the calling thread.
 */
package com.landerel.storymaker.resource;

import android.content.Context;

public final class ConfigInitTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;
    private final Context context;

    public ConfigInitTask(ResourceConfigManager resourceConfigManager, Context context) {
        this.resourceConfigManager = resourceConfigManager;
        this.context = context;
    }

    public final void run() {
        resourceConfigManager.loadConfigs(context);
    }
}
