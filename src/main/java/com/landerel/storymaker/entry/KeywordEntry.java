/*
 * Pairs an identify string with a showText string and lets the pair travel through an Android
 * Parcel.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class KeywordEntry implements Parcelable {

    private String identify;
    private String showText;

    /**
     * Reads identify, then showText, in the order writeToParcel writes them; swapping either side
     * would exchange the two fields.
     */
    protected KeywordEntry(Parcel in) {
        identify = in.readString();
        showText = in.readString();
    }

    public KeywordEntry(String identify, String showText) {
        this.identify = identify;
        this.showText = showText;
    }

    /**
     * Android uses this to rebuild KeywordEntry objects and arrays from a Parcel, delegating to
     * the protected constructor.
     */
    public static final Creator<KeywordEntry> CREATOR = new Creator<KeywordEntry>() {
        @Override
        public KeywordEntry createFromParcel(Parcel in) {
            return new KeywordEntry(in);
        }

        @Override
        public KeywordEntry[] newArray(int size) {
            return new KeywordEntry[size];
        }
    };

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identify);
        dest.writeString(showText);
    }

}
