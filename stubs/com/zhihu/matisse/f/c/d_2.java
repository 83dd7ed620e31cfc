// Stand-in for Matisse's PhotoMetadataUtils (obfuscated f.c.d_2, not served).
package com.zhihu.matisse.f.c;

public final class d_2 {

    /** getSizeInMB */
    public static float a(long sizeInBytes) {
        return sizeInBytes / 1024f / 1024f;
    }
}
