/*
 * Stateless comparator that orders TemplateCategory objects through
 * TemplateManager.compareByCreateTime, so one shared INSTANCE serves every sort.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.TemplateCategory;

import java.util.Comparator;

public final class TemplateCategoryComparator implements Comparator {
    public static final TemplateCategoryComparator INSTANCE = new TemplateCategoryComparator();

    private TemplateCategoryComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        // Arguments that are not TemplateCategory throw ClassCastException here.
        return TemplateManager.compareByCreateTime((TemplateCategory) obj, (TemplateCategory) obj2);
    }
}
