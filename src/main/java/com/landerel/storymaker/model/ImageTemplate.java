/*
 * Carries one layout record on top of ItemInfo's list data: its own languages, package id,
 * preview, template and slot text. It also adds getters for the thumbnail, last-modified and
 * status values, which ItemInfo only lets callers set. It gives read and write access to
 * ItemInfo's selection flag and showing type as well.
 */
package com.landerel.storymaker.model;

/**
 * A layout description: its photo slots are kept in child as "shape,a,b,type" parts joined by ';',
 * which TemplateItem turns into LayoutElements.
 */
public class ImageTemplate extends ItemInfo {

    private String languages;

    private long packageId;

    private String preview;

    private String template;

    /**
     * TemplateFactory fills this with one "0,0,0,free;" part per photo, so a count of 3 gives
     * three parts, each ending in ';', including the last.
     */
    private String child;

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    /**
     * Reads fields inherited from ItemInfo; their values come only from ItemInfo's setters.
     */
    public String getThumbnail() {
        return mThumbnail;
    }

    public String getSelectedThumbnail() {
        return mSelectedThumbnail;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getShowingType() {
        return mShowingType;
    }

    public void setShowingType(int showingType) {
        mShowingType = showingType;
    }

    public String getLastModified() {
        return mLastModified;
    }

    public String getStatus() {
        return mStatus;
    }
}
