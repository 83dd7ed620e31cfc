/*
 * Wraps one optional app condition string for a sticker. Gson reads it from the "app_condition"
 * key, and it is passed between components as a Parcelable whose whole payload is that one string.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StickerExtra implements Parcelable {
    @SerializedName("app_condition")
    private String appCondition;// 应用条件

    public StickerExtra() {
    }

    /**
     * Copies the condition string reference, which is the object's only state.
     */
    public StickerExtra(StickerExtra extra) {
        this.appCondition = extra.appCondition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appCondition);
    }

    /**
     * Reads back the single string that writeToParcel writes, so the two must stay in step if
     * fields are added.
     */
    protected StickerExtra(Parcel in) {
        this.appCondition = in.readString();
    }

    public static final Creator<StickerExtra> CREATOR = new Creator<StickerExtra>() {
        @Override
        public StickerExtra createFromParcel(Parcel source) {
            return new StickerExtra(source);
        }

        @Override
        public StickerExtra[] newArray(int size) {
            return new StickerExtra[size];
        }
    };

    public String getAppCondition() {
        return appCondition;
    }

    public void setAppCondition(String appCondition) {
        this.appCondition = appCondition;
    }
}
