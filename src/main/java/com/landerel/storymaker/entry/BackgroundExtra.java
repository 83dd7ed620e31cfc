/*
 * Holds optional per-pack settings that Gson reads from the tile_mode and app_condition JSON keys,
 * and carries them through copies and Parcels.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BackgroundExtra implements Parcelable {
    @SerializedName("tile_mode")
    private String tileMode;
    @SerializedName("app_condition")
    private String appCondition;

    public BackgroundExtra() {
    }

    /**
     * A null source gives an extra with both fields null instead of throwing.
     */
    public BackgroundExtra(BackgroundExtra other) {
        if (other != null) {
            this.appCondition = other.appCondition;
            this.tileMode = other.tileMode;
        }
    }

    public String getTileMode() {
        return tileMode;
    }

    public void setTileMode(String tileMode) {
        this.tileMode = tileMode;
    }

    public String getAppCondition() {
        return appCondition;
    }

    public void setAppCondition(String appCondition) {
        this.appCondition = appCondition;
    }

    /**
     * Reads appCondition before tileMode, the reverse of declaration order; writeToParcel uses the
     * same order, and the two must stay in step.
     */
    protected BackgroundExtra(Parcel in) {
        appCondition = in.readString();
        tileMode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCondition);
        dest.writeString(tileMode);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BackgroundExtra> CREATOR = new Parcelable.Creator<BackgroundExtra>() {
        @Override
        public BackgroundExtra createFromParcel(Parcel in) {
            return new BackgroundExtra(in);
        }

        @Override
        public BackgroundExtra[] newArray(int size) {
            return new BackgroundExtra[size];
        }
    };
}
