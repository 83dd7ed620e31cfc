/*
 * Describes a template's resources (version, spacing, corner value, and lists of backgrounds,
 * foregrounds, elements and masks) and moves them between components as a Parcelable. It can also
 * be deep-copied through the copy constructor. TemplateResEntryConverter stores it as JSON through
 * Gson, so its field names double as stored keys. The Parcel constructor and writeToParcel must
 * read and write the same fields in the same order.
 */
package com.landerel.storymaker.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TemplateResEntry implements Parcelable {
    private int version;
    private int space;
    private int corner;
    private List<TemplateBackground> backgrounds;
    private List<TemplateBackground> foregrounds;
    private List<TemplateElement> elements;
    private List<TemplateMask> masks;

    public TemplateResEntry() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three ints, then backgrounds, foregrounds,
     * elements and masks. Swapping any two would put data in the wrong field or misread the
     * stream.
     */
    protected TemplateResEntry(Parcel in) {
        version = in.readInt();
        space = in.readInt();
        corner = in.readInt();
        // Backgrounds and foregrounds share the TemplateBackground type and CREATOR; a list
        // written as null comes back as null.
        backgrounds = in.createTypedArrayList(TemplateBackground.CREATOR);
        foregrounds = in.createTypedArrayList(TemplateBackground.CREATOR);
        elements = in.createTypedArrayList(TemplateElement.CREATOR);
        masks = in.createTypedArrayList(TemplateMask.CREATOR);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<TemplateResEntry> CREATOR = new Creator<TemplateResEntry>() {
        @Override
        public TemplateResEntry createFromParcel(Parcel in) {
            return new TemplateResEntry(in);
        }

        @Override
        public TemplateResEntry[] newArray(int size) {
            return new TemplateResEntry[size];
        }
    };

    public void setSpace(int space) {
        this.space = space;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    public void setBackgrounds(List<TemplateBackground> backgrounds) {
        this.backgrounds = backgrounds;
    }

    public void setElements(List<TemplateElement> elements) {
        this.elements = elements;
    }

    public void setForegrounds(List<TemplateBackground> foregrounds) {
        this.foregrounds = foregrounds;
    }

    public void setMasks(List<TemplateMask> masks) {
        this.masks = masks;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<TemplateBackground> getBackgrounds() {
        return backgrounds;
    }

    public List<TemplateBackground> getForegrounds() {
        return foregrounds;
    }

    public List<TemplateElement> getElements() {
        return elements;
    }

    public List<TemplateMask> getMasks() {
        return masks;
    }

    public int getCorner() {
        return corner;
    }

    public int getSpace() {
        return space;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Copies the scalar fields and rebuilds each list item through its own copy constructor, so
     * adding to or removing from the copy's lists does not change the source's lists. A null list
     * in the source leaves the copy's list null, while an empty one becomes a new empty list.
     */
    public TemplateResEntry(TemplateResEntry another) {
        this.version = another.version;
        this.space = another.space;
        this.corner = another.corner;

        if(another.backgrounds != null) {
            List<TemplateBackground> back = new ArrayList<>();
            for (TemplateBackground template : another.backgrounds) {
                back.add(new TemplateBackground(template));
            }
            this.backgrounds = back;
        }

         if(another.foregrounds != null) {
             List<TemplateBackground> fore = new ArrayList<>();
             for(TemplateBackground template : another.foregrounds) {
                 fore.add(new TemplateBackground(template));
             }
             this.foregrounds = fore;
         }

         if(another.elements != null) {
             List<TemplateElement> list = new ArrayList<>();
             for(TemplateElement element : another.elements) {
                 list.add(new TemplateElement(element));
             }
             this.elements = list;
         }

         if(another.masks != null) {
             List<TemplateMask> list = new ArrayList<>();
             for(TemplateMask mask : another.masks) {
                 list.add(new TemplateMask(mask));
             }
             this.masks = list;
         }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "TemplateResEntry{" +
                "version=" + version +
                ", space=" + space +
                ", corner=" + corner +
                ", backgrounds=" + backgrounds +
                ", foregrounds=" + foregrounds +
                ", elements=" + elements +
                ", masks=" + masks +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the Parcel constructor reads back.
        dest.writeInt(version);
        dest.writeInt(space);
        dest.writeInt(corner);
        dest.writeTypedList(backgrounds);
        dest.writeTypedList(foregrounds);
        dest.writeTypedList(elements);
        dest.writeTypedList(masks);
    }
}
