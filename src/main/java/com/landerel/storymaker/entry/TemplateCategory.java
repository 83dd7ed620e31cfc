/*
 * Describes one template category: its key, a display-name resource, the ids of its templates and
 * the TemplateEntry objects resolved for them, plus a new flag and timing data. Instances are
 * built empty for Gson, from an id list resolved through the TemplateManager singleton, as deep
 * copies, or from a Parcel. Equality and hashing use only identify, so categories with the same
 * identify count as the same in sets and lists.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.landerel.storymaker.resource.TemplateManager;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategory implements Parcelable {

    private String identify;
    private String category;
    private int displayNameResId;
    private ArrayList<String> templateIdList = new ArrayList<>();
    private ArrayList<TemplateEntry> templateEntryList = new ArrayList<>();
    /**
     * Starts as true and is passed to the TemplateManager lookup in the list-based constructor;
     * the field initializer runs before that constructor body, so the lookup there always receives
     * true.
     */
    private boolean orderByIds = true;

    private boolean newCategory;

    private long firstShowTime;

    public long getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(long firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    private String createTime;

    /**
     * Reads in writeToParcel's order; the lists come back as new ArrayLists, with template entries
     * created through TemplateEntry.CREATOR.
     */
    protected TemplateCategory(Parcel in) {
        identify = in.readString();
        displayNameResId = in.readInt();
        category = in.readString();
        templateIdList = in.createStringArrayList();
        templateEntryList = in.createTypedArrayList(TemplateEntry.CREATOR);
        orderByIds = in.readByte() != 0;
        newCategory = in.readByte() != 0;
        firstShowTime = in.readLong();
        createTime = in.readString();
    }

    public static final Creator<TemplateCategory> CREATOR = new Creator<TemplateCategory>() {
        @Override
        public TemplateCategory createFromParcel(Parcel in) {
            return new TemplateCategory(in);
        }

        @Override
        public TemplateCategory[] newArray(int size) {
            return new TemplateCategory[size];
        }
    };

    /**
     * Used by Gson, so the field defaults above apply to parsed categories too.
     */
    public TemplateCategory() {
    }

    /**
     * Copies the ids into this object's own list and then asks TemplateManager for the matching
     * entries, so later changes to the caller's list don't reach this category. newCategory,
     * firstShowTime and createTime keep their defaults of false, 0 and null.
     */
    public TemplateCategory(String identify, String category, int displayNameResId, List<String> templateIdList) {
        this.identify = identify;
        this.displayNameResId = displayNameResId;
        this.templateIdList.clear();
        this.templateIdList.addAll(templateIdList);
        List<TemplateEntry> entryList = TemplateManager.getInstance().getEntriesByIdentify(templateIdList, orderByIds);
        this.templateEntryList.clear();
        this.templateEntryList.addAll(entryList);
        this.category = category;
    }

    /**
     * Makes a deep copy: the lists are new, and each TemplateEntry is copied through its copy
     * constructor, so editing the copy's entries leaves the source untouched. A null list in the
     * source stays null here rather than becoming empty.
     */
    public TemplateCategory(TemplateCategory category) {
        this.identify = category.identify;
        this.displayNameResId = category.displayNameResId;
        this.templateIdList = null;
        if (category.templateIdList != null) {
            this.templateIdList = new ArrayList<>();
            this.templateIdList.addAll(category.templateIdList);
        }
        this.templateEntryList = null;
        if (category.templateEntryList != null) {
            this.templateEntryList = new ArrayList<>();
            for (TemplateEntry entry : category.templateEntryList) {
                this.templateEntryList.add(new TemplateEntry(entry));
            }
        }
        this.orderByIds = category.orderByIds;
        this.newCategory = category.newCategory;
        this.firstShowTime = category.firstShowTime;
        this.category = category.category;
        createTime = category.createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TemplateCategory)) {
            return false;
        }
        // Two distinct objects are equal only when identify is non-null and matches; an object
        // with a null identify equals only itself.
        if (identify != null && identify.equals(((TemplateCategory) obj).identify)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same identify field as equals and gives 0 for null, so equal categories hash
        // alike.
        return identify != null ? identify.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identify);
        dest.writeInt(displayNameResId);
        dest.writeString(category);
        dest.writeStringList(templateIdList);
        dest.writeTypedList(templateEntryList);
        // Booleans go out as byte 1 or 0, matching the readByte() != 0 checks in the Parcel
        // constructor.
        dest.writeByte((byte) (orderByIds ? 1 : 0));
        dest.writeByte((byte) (newCategory ? 1 : 0));
        dest.writeLong(firstShowTime);
        dest.writeString(createTime);
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public int getDisplayNameResId() {
        return displayNameResId;
    }

    public void setDisplayNameResId(int displayNameResId) {
        this.displayNameResId = displayNameResId;
    }

    /**
     * Returns the live list rather than a copy, so changing it changes this category.
     */
    public ArrayList<String> getTemplateIdList() {
        return templateIdList;
    }

    public void setTemplateIdList(ArrayList<String> templateIdList) {
        this.templateIdList = templateIdList;
    }

    public ArrayList<TemplateEntry> getTemplateEntryList() {
        return templateEntryList;
    }

    public void setTemplateEntryList(ArrayList<TemplateEntry> templateEntryList) {
        this.templateEntryList = templateEntryList;
    }

    public boolean isOrderByIds() {
        return orderByIds;
    }

    public void setOrderByIds(boolean orderByIds) {
        this.orderByIds = orderByIds;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isNewCategory() {
        return newCategory;
    }

    public void setNewCategory(boolean newCategory) {
        this.newCategory = newCategory;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Prints only the key, name, new flag and times; the lists and the resource id are left
        // out.
        return "TemplateCategory{" +
                "identify='" + identify + '\'' +
                ", category='" + category + '\'' +
                ", newCategory=" + newCategory +
                ", firstShowTime=" + firstShowTime +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
