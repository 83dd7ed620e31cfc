/*
 * Single no-argument callback signalling that something has become ready.
 */
package com.landerel.storymaker.listener;

public interface ReadyListener {

	void onReady();
}
