/*
 * Single no-argument callback signalling an update.
 */
package com.landerel.storymaker.listener;

public interface UpdateListener {
    void onUpdate();
}
