/*
 * Holds the extra filter data kept in a FilterEntry: a single string that Gson reads and writes
 * under the JSON key "filter_app_condition", and that travels between Android components as a
 * Parcelable.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FilterExtra implements Parcelable {

    @SerializedName("filter_app_condition")    
    private String filterAppCondition;

    public FilterExtra() {
    }

    /**
     * Copies the single field from another instance; extra must not be null.
     */
    public FilterExtra(FilterExtra extra) {
        this.filterAppCondition = extra.filterAppCondition;
    }

    public String getFilterAppCondition() {
        return filterAppCondition;
    }

    public void setFilterAppCondition(String filterAppCondition) {
        this.filterAppCondition = filterAppCondition;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only this string, which the Parcel constructor reads back from the
        // same position.
        dest.writeString(this.filterAppCondition);
    }

    protected FilterExtra(Parcel in) {
        this.filterAppCondition = in.readString();
    }

    public static final Parcelable.Creator<FilterExtra> CREATOR = new Parcelable.Creator<FilterExtra>() {
        @Override
        public FilterExtra createFromParcel(Parcel source) {
            return new FilterExtra(source);
        }

        @Override
        public FilterExtra[] newArray(int size) {
            return new FilterExtra[size];
        }
    };
}
