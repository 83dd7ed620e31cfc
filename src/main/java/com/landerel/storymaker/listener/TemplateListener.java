/*
 * Single callback that hands over a chosen template entry.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.entry.TemplateEntry;

public interface TemplateListener {
	void selectTemplate(TemplateEntry item);
}
