// Stand-in for Matisse's SelectionSpec (obfuscated internal.entity.c_2, not served): the one picker setup,
// written by SelectionCreator and read by the picker screens.
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;

import java.util.Set;

public final class c_2 {
    private static c_2 instance = new c_2();

    public Set<MimeType> mimeTypes = MimeType.b();
    /** theme */
    public int d;
    /** orientation */
    public int e = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean countable;
    /** maxSelectable */
    public int g = 1;
    /** capture */
    public boolean k;
    /** captureStrategy */
    public a_2 l;
    public int spanCount = 3;
    public float thumbnailScale = 0.5f;
    public com.zhihu.matisse.d.b.a_2 imageEngine = new com.zhihu.matisse.d.b.a_2();
    /** hasInited: set once a SelectionCreator built this spec */
    public boolean q;
    /** onSelectedListener */
    public com.zhihu.matisse.g.c_2 r;
    /** originalMaxSize in MB */
    public int u = Integer.MAX_VALUE;
    /** onCheckedListener */
    public com.zhihu.matisse.g.a_2 v;

    private c_2() {
    }

    /** getInstance */
    public static c_2 g() {
        return instance;
    }

    public static c_2 getCleanInstance() {
        instance = new c_2();
        return instance;
    }

    /** needOrientationRestriction */
    public boolean a() {
        return e != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
