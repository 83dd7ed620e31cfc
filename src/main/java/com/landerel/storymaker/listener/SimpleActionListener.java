/*
 * Two no-argument callbacks, one for a primary action and one for a secondary action.
 */
package com.landerel.storymaker.listener;

public interface SimpleActionListener {

	void onPrimaryAction();

	void onSecondaryAction();
}
