/*
 * Holds four extra settings of a template, can travel in an Android Parcel, and is stored by
 * TemplateEntryDao in the EXTRA column through a converter. The parcel constructor and
 * writeToParcel must use the same field order and types: three strings, then one byte.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateExtra implements Parcelable{
    private String appCondition;
    private String version;
    private String picVersion;
    private boolean noShowInList;

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side puts values into the
     * wrong fields.
     */
    protected TemplateExtra(Parcel in) {
        appCondition = in.readString();
        version = in.readString();
        picVersion = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false; any non-zero byte reads as true.
        noShowInList = in.readByte() != 0;
    }

    public static final Creator<TemplateExtra> CREATOR = new Creator<TemplateExtra>() {
        @Override
        public TemplateExtra createFromParcel(Parcel in) {
            return new TemplateExtra(in);
        }

        @Override
        public TemplateExtra[] newArray(int size) {
            return new TemplateExtra[size];
        }
    };

    public TemplateExtra() {
    }

    /**
     * Copies each field from src, and since strings are immutable the copy can be changed without
     * affecting src; a null src throws.
     */
    public TemplateExtra(TemplateExtra src) {
        appCondition = src.appCondition;
        version = src.version;
        picVersion = src.picVersion;
        noShowInList = src.noShowInList;
    }

    public String getAppCondition() {
        return appCondition;
    }

    public String getPicVersion() {
        return picVersion;
    }

    public String getVersion() {
        return version;
    }

    public boolean isNoShowInList() {
        return noShowInList;
    }

    public void setAppCondition(String appCondition) {
        this.appCondition = appCondition;
    }

    public void setNoShowInList(boolean noShowInList) {
        this.noShowInList = noShowInList;
    }

    public void setPicVersion(String picVersion) {
        this.picVersion = picVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCondition);
        dest.writeString(version);
        dest.writeString(picVersion);
        dest.writeByte((byte) (noShowInList ? 1 : 0));
    }
}
