// Stand-in for Matisse's MimeType (not served): the image types the picker lists.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** ofImage(): every image type. */
    public static Set<MimeType> b() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
