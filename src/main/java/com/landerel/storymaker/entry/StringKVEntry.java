/*
 * Parcels the key and then the value as two strings, and reads them back in that same order.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One translated string: its key and its text in one language.
 */
public class StringKVEntry implements Parcelable {
    private String key;
    private String value;

    public static final Creator<StringKVEntry> CREATOR = new Creator<StringKVEntry>() {
        @Override
        public StringKVEntry createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the key, matching
            // the write order in writeToParcel.
            return new StringKVEntry(in.readString(), in.readString());
        }

        @Override
        public StringKVEntry[] newArray(int size) {
            return new StringKVEntry[size];
        }
    };

    public StringKVEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes would swap key and value when the entry is read back.
        dest.writeString(key);
        dest.writeString(value);
    }
}
