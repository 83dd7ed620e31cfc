// Stand-in for Matisse's CaptureStrategy (obfuscated internal.entity.a_2, not served): where captured photos go.
package com.zhihu.matisse.internal.entity;

public class a_2 {
    public final boolean isPublic;
    public final String authority;

    public a_2(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
