/*
 * Parcelable holder that pairs a command string with a list of FilterRelateFile entries, each
 * entry being a file name and a length. The Parcel constructor reads the command and then the
 * list, in the same order that writeToParcel writes them. Because of this, the two methods must
 * change together.
 */
package com.landerel.storymaker.manager.crypt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜头信息
 */
public class FilterHeader implements Parcelable {

    public FilterHeader() {

    }

    private String cmd;

    private List<FilterRelateFile> relateFiles;

    protected FilterHeader(Parcel in) {
        cmd = in.readString();
        // The list is created first because readList fills an existing list instead of returning
        // one. If writeToParcel wrote a null list, it comes back here as an empty list.
        relateFiles = new ArrayList<>();
        // FilterRelateFile's class loader lets readList resolve and rebuild each Parcelable
        // element.
        in.readList(relateFiles, FilterRelateFile.class.getClassLoader());
    }

    public String getCmd() {
        return cmd;
    }

    public List<FilterRelateFile> getRelateFiles() {
        return relateFiles;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setRelateFiles(List<FilterRelateFile> relateFiles) {
        this.relateFiles = relateFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmd);
        dest.writeList(relateFiles);
    }

    public static final Creator<FilterHeader> CREATOR = new Creator<FilterHeader>() {
        @Override
        public FilterHeader createFromParcel(Parcel in) {
            return new FilterHeader(in);
        }

        @Override
        public FilterHeader[] newArray(int size) {
            return new FilterHeader[size];
        }
    };
}
