/*
 * Parcelable pair of a file name and a long length. The Parcel constructor reads the name and then
 * the length, matching writeToParcel. CREATOR rebuilds instances from a Parcel, which lets
 * FilterHeader restore its list of these entries through readList.
 */
package com.landerel.storymaker.manager.crypt;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterRelateFile implements Parcelable {
    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public FilterRelateFile() {
    }

    public FilterRelateFile(String fileName, long length) {
        this.fileName = fileName;
        this.length = length;
    }

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件大小
     */
    private long length;

    protected FilterRelateFile(Parcel in) {
        fileName = in.readString();
        length = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name must be written before the length, the order the Parcel constructor reads them.
        // If the order were swapped, the string and long slots would be misread.
        dest.writeString(fileName);
        dest.writeLong(length);
    }

    public static final Creator<FilterRelateFile> CREATOR = new Creator<FilterRelateFile>() {
        @Override
        public FilterRelateFile createFromParcel(Parcel in) {
            return new FilterRelateFile(in);
        }

        @Override
        public FilterRelateFile[] newArray(int size) {
            return new FilterRelateFile[size];
        }
    };
}
