/*
 * Callback reporting a chosen template together with its category and an int jump argument.
 */
package com.landerel.storymaker.listener;

import com.landerel.storymaker.entry.TemplateCategory;
import com.landerel.storymaker.entry.TemplateEntry;

public interface TemplateSelectListener {

	void onTemplateSelected(TemplateCategory templateCategory, TemplateEntry templateEntry, int jump);
}
