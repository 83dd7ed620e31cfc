// Stand-in for Matisse's SelectionCreator (not served): each setter writes the shared selection spec.
package com.zhihu.matisse;

import android.content.ComponentName;
import android.content.Intent;

import com.landerel.storymaker.activity.MediaSelectActivity;
import com.zhihu.matisse.internal.entity.c_2;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final c_2 spec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        spec = c_2.getCleanInstance();
        spec.mimeTypes = mimeTypes;
        spec.q = true;
    }

    /** theme(int) */
    public SelectionCreator d(int themeId) {
        spec.d = themeId;
        return this;
    }

    /** countable(boolean): checked items show their order number. */
    public SelectionCreator a(boolean countable) {
        spec.countable = countable;
        return this;
    }

    /** spanCount(int) */
    public SelectionCreator c(int spanCount) {
        spec.spanCount = spanCount;
        return this;
    }

    /** restrictOrientation(int) */
    public SelectionCreator b(int orientation) {
        spec.e = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        spec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(com.zhihu.matisse.d.b.a_2 engine) {
        spec.imageEngine = engine;
        return this;
    }

    /** capture(boolean) */
    public SelectionCreator b(boolean capture) {
        spec.k = capture;
        return this;
    }

    /** showSingleMediaType(boolean): the picker lists images only, so there is one type either way. */
    public SelectionCreator c(boolean single) {
        return this;
    }

    /** maxSelectable(int) */
    public SelectionCreator a(int maxSelectable) {
        spec.g = maxSelectable;
        return this;
    }

    /**
     * forResult: starts the picker. An intent aimed at the picker starts it as is; an intent aimed
     * at another screen (the editor with a template) starts the picker in template mode carrying
     * that intent's extras, so the picked photos go on there.
     */
    public void a(Intent intent, int requestCode) {
        ComponentName target = intent.getComponent();
        if (target == null || !MediaSelectActivity.class.getName().equals(target.getClassName())) {
            intent = new Intent(intent).setClass(matisse.activity, MediaSelectActivity.class)
                    .putExtra("select_for_template", true);
        }
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
