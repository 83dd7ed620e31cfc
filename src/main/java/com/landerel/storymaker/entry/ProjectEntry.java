/*
 * Holds one saved project: a database id, a location string, a save timestamp, a template id and a
 * size string, plus an in-memory checked flag. ProjectEntryDao fills and reads the stored fields
 * through the getters and setters. The Parcelable methods let an entry pass between Android
 * components, and writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ProjectEntry implements Parcelable {

    /**
     * Boxed so it can be null before the first insert. ProjectEntryDao treats a null id as "no
     * key" and fills it in from the new row id.
     */
    private Long id;
    private String uri;
    private long saveTime;
    private String templateId;
    private String size;
    /**
     * Kept only in memory: it is neither parceled nor stored by the DAO, so an entry rebuilt from
     * a Parcel or a cursor starts with false.
     */
    public boolean checked;

    public ProjectEntry(Long id, String uri, long saveTime, String templateId,
            String size) {
        this.id = id;
        this.uri = uri;
        this.saveTime = saveTime;
        this.templateId = templateId;
        this.size = size;
    }

    /**
     * Leaves id null, which is how an entry that has not yet been inserted is represented.
     */
    public ProjectEntry(String uri, long saveTime, String templateId, String size) {
        this.uri = uri;
        this.saveTime = saveTime;
        this.templateId = templateId;
        this.size = size;
    }

    public ProjectEntry() {
    }

    protected ProjectEntry(Parcel in) {
        // readValue pairs with writeValue in writeToParcel, so a null id survives the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
        uri = in.readString();
        saveTime = in.readLong();
        templateId = in.readString();
        size = in.readString();
    }

    public static final Creator<ProjectEntry> CREATOR = new Creator<ProjectEntry>() {
        @Override
        public ProjectEntry createFromParcel(Parcel in) {
            return new ProjectEntry(in);
        }

        @Override
        public ProjectEntry[] newArray(int size) {
            return new ProjectEntry[size];
        }
    };

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ProjectEntry{" +
                "id=" + id +
                ", uri='" + uri + '\'' +
                ", saveTime=" + saveTime +
                ", templateId='" + templateId + '\'' +
                ", size='" + size + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ProjectEntry.class != o.getClass()) return false;
        ProjectEntry that = (ProjectEntry) o;
        // checked takes part in equality, so two copies of the same stored row compare unequal
        // once only one is ticked. hashCode uses the same six fields to stay consistent with
        // equals.
        return saveTime == that.saveTime &&
                checked == that.checked &&
                Objects.equals(id, that.id) &&
                Objects.equals(uri, that.uri) &&
                Objects.equals(templateId, that.templateId) &&
                Objects.equals(size, that.size);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri, saveTime, templateId, size, checked);
    }


    /**
     * Copies every stored field except id and checked. The receiver keeps its identity and
     * selection state while taking the other entry's content.
     */
    public void updateAll(ProjectEntry entry) {
        this.uri = entry.uri;
        this.saveTime = entry.saveTime;
        this.templateId = entry.templateId;
        this.size = entry.size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(uri);
        dest.writeLong(saveTime);
        dest.writeString(templateId);
        dest.writeString(size);
    }
}
