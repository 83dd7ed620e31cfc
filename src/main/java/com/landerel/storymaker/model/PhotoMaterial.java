/*
 * Holds the state of one photo slot: its picture URIs, rotation, scale, mask names and filter,
 * plus the background views that show it. setPicture records the URI and rotation and reloads
 * every registered view. setRotation and setPictureAndScale both go through it.
 */
package com.landerel.storymaker.model;

import android.net.Uri;

import com.landerel.storymaker.entry.TemplateMask;
import com.landerel.storymaker.view.TemplateBgView;

import java.util.ArrayList;
import java.util.List;

public class PhotoMaterial {

    public Uri pictureUri, originalUri, currentUri;

    public int rotation;

    public int scale;

    public String maskName;

    public String maskType;

    public FilterInfo filterInfo;

    public List<TemplateBgView> bgViewList = new ArrayList<>();

    public void setRotation(int rotation) {
        // Passes currentUri back in, so the views reload the same image with only the rotation
        // changed.
        setPicture(currentUri, rotation);
    }

    public void setPicture(Uri uri, int rotation) {
        // originalUri changes only for a non-null URI that differs from pictureUri, so setting the
        // mask's own picture keeps the last other photo remembered.
        if (uri != null && !uri.equals(pictureUri)) {
            originalUri = uri;
        }
        this.currentUri = uri;
        this.rotation = rotation;
        for (TemplateBgView photo : bgViewList) {
            photo.loadImage(this.currentUri);
            photo.setBackgroundType(6);
        }
    }

    public void setPictureAndScale(Uri uri, int rotation, int scale) {
        setPicture(uri, rotation);
        this.scale = scale;
    }

    public boolean isOriginal() {
        return pictureUri == originalUri;
    }

    public void updatePictureUri() {
        pictureUri = TemplateMask.getPictureUri(maskName, maskType);
    }
}
