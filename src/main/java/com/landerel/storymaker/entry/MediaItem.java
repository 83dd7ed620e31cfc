/*
 * Mutable holder for one media item's label, Uri and pixel size, with a StringBuilder exposed for
 * callers to fill.
 */
package com.landerel.storymaker.entry;

import android.net.Uri;

public class MediaItem {
    StringBuilder builder = new StringBuilder();
    String label;
    Uri uri;
    int height;
    int width;

    public MediaItem() {
    }


    public StringBuilder getBuilder() {
        return builder;
    }


    /**
     * Width comes first: width 1080 and height 1920 give "1080*1920", and unset sizes give "0*0".
     */
    public String getSizeText() {
        return width+"*"+height;
    }

    public Uri getUri() {
        return uri;
    }

    public String getLabel() {
        return label;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
