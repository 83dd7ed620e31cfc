/*
 * Holds one language code with its list of string key–value entries and is the object stored in
 * one LAN_STRINGS_ENTRY row by LanStringsEntryDao. Two entries are equal when their lan values
 * match ignoring case, whatever their lists or ids, and hashCode follows the same rule, so they
 * behave consistently in hash sets and maps. The id serves only the database: neither the copy
 * constructor nor the Parcelable form carries it.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.landerel.storymaker.resource.ResourceConfigManager;
import com.landerel.storymaker.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public class LanStringsEntry implements Parcelable {

    private Long id;

    private String lan;

    private List<StringKVEntry> stringKVEntryList;

    public LanStringsEntry() {
    }

    /**
     * Makes an independent copy: each StringKVEntry is rebuilt from its key and value, so edits to
     * the copy's list do not reach the source. A null source list becomes an empty list, and id
     * stays null.
     */
    public LanStringsEntry(LanStringsEntry entry) {
        this.lan = entry.lan;

        if(entry.stringKVEntryList != null) {
            this.stringKVEntryList = new ArrayList<>();

            for(StringKVEntry kv : entry.stringKVEntryList) {
                this.stringKVEntryList.add(new StringKVEntry(kv.getKey(), kv.getValue()));
            }
        } else {
            this.stringKVEntryList = new ArrayList<>();
        }
    }

    public LanStringsEntry(Long id, String lan, List<StringKVEntry> stringKVEntryList) {
        this.id = id;
        this.lan = lan;
        this.stringKVEntryList = stringKVEntryList;
    }

    public LanStringsEntry(String lan) {
        this.lan = lan;
    }

    public LanStringsEntry(String lan, List<StringKVEntry> stringKVEntryList) {
        this.lan = lan;
        this.stringKVEntryList = stringKVEntryList;
    }

    /**
     * Reads lan, then the list, in the order writeToParcel writes them; id is not written, so it
     * is null after a parcel round trip.
     */
    protected LanStringsEntry(Parcel in) {
        lan = in.readString();
        stringKVEntryList = new ArrayList<StringKVEntry>();
        in.readList(stringKVEntryList, StringKVEntry.class.getClassLoader());
    }

    public static final Creator<LanStringsEntry> CREATOR = new Creator<LanStringsEntry>() {
        @Override
        public LanStringsEntry createFromParcel(Parcel in) {
            return new LanStringsEntry(in);
        }

        @Override
        public LanStringsEntry[] newArray(int size) {
            return new LanStringsEntry[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public List<StringKVEntry> getStringKVEntryList() {
        return stringKVEntryList;
    }

    public void setStringKVEntryList(List<StringKVEntry> stringKVEntryList) {
        this.stringKVEntryList = stringKVEntryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lan);
        dest.writeList(stringKVEntryList);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        // Equality ignores id and list, so "en" and "EN" are equal, and a null lan is equal only
        // to the same instance. Every call past the instanceof check also logs both lan values
        // through ResourceConfigManager.log.
        if (!(o instanceof LanStringsEntry))
            return false;

        ResourceConfigManager.log("equals " + lan + " " + ((LanStringsEntry)o).lan );
        if(lan != null && lan.equalsIgnoreCase(((LanStringsEntry)o).lan)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        if (lan == null)
            return 0;

        // Folds each char the same way as equalsIgnoreCase, so entries that are equal share a hash.
        return ParseUtils.hashIgnoreCase(lan);
    }

    @Override
    public String toString() {
        return "LanStringsEntry{" +
                "lan='" + lan + '\'' +
                ", stringKVEntryList=" + stringKVEntryList +
                '}';
    }
}
