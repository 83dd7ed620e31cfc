/*
 * Single callback that delivers a result as an integer id and a name.
 */
package com.landerel.storymaker.listener;

public interface IdNameListener {
	void onIdNameResult(int id, String name);
}
