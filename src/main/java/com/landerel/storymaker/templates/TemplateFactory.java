package com.landerel.storymaker.templates;

import android.content.Context;

import com.landerel.storymaker.model.ImageTemplate;
import com.landerel.storymaker.model.LayoutElement;
import com.landerel.storymaker.model.TemplateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the free layouts used when no template is chosen: one slot per picked photo.
 */
public class TemplateFactory {

    /**
     * Returns one free layout with count slots (at least one).
     */
    public static List<TemplateItem> createItems(Context context, int count) {
        StringBuilder child = new StringBuilder();
        for (int i = 0; i < Math.max(count, 1); i++) {
            child.append("0,0,0,free;");
        }
        ImageTemplate template = new ImageTemplate();
        template.setTitle("free_" + count);
        template.setChild(child.toString());
        TemplateItem item = new TemplateItem(template);
        // The photos start spread over a grid of the canvas instead of all at its centre.
        List<LayoutElement> slots = item.getPhotoItemList();
        int columns = (int) Math.ceil(Math.sqrt(slots.size()));
        int rows = (slots.size() + columns - 1) / columns;
        for (int i = 0; i < slots.size(); i++) {
            slots.get(i).pivotX = (i % columns + 0.5f) / columns;
            slots.get(i).pivotY = (i / columns + 0.5f) / rows;
        }
        List<TemplateItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }
}
