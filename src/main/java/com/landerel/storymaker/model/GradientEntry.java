/*
 * Parcelable description of a gradient: a name, colour and ratio arrays, a GradientDrawable
 * orientation, a type int, and radial centre and radius values. The constructor sets every field
 * except the radial ones, which stay 0 until their setters are called. The orientation enum
 * travels through a Parcel as its ordinal, with -1 standing for null.
 */
package com.landerel.storymaker.model;

import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

public class GradientEntry implements Parcelable {

    private String name;

    private int[] colorArray;

    private float[] ratioArray;

    private GradientDrawable.Orientation orientation;

    private int gradientType;

    private float radiusCenterX;

    private float radiusCenterY;

    private float gradientRadius;

    /**
     * The arrays are kept by reference, so later changes to the caller's arrays show through this
     * entry. radiusCenterX, radiusCenterY and gradientRadius stay 0 here.
     */
    public GradientEntry(String name, int[] colorArray, float[] ratioArray,
                         int gradientType, GradientDrawable.Orientation orientation) {
        this.name = name;
        this.colorArray = colorArray;
        this.ratioArray = ratioArray;
        this.orientation = orientation;
        this.gradientType = gradientType;
    }

    public int[] getColorArray() {
        return colorArray;
    }

    public float getGradientRadius() {
        return gradientRadius;
    }

    public int getGradientType() {
        return gradientType;
    }

    public String getName() {
        return name;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }

    public float getRadiusCenterX() {
        return radiusCenterX;
    }

    public float getRadiusCenterY() {
        return radiusCenterY;
    }

    public float[] getRatioArray() {
        return ratioArray;
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
    }

    public void setGradientRadius(float gradientRadius) {
        this.gradientRadius = gradientRadius;
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrientation(GradientDrawable.Orientation orientation) {
        this.orientation = orientation;
    }

    public void setRadiusCenterX(float radiusCenterX) {
        this.radiusCenterX = radiusCenterX;
    }

    public void setRadiusCenterY(float radiusCenterY) {
        this.radiusCenterY = radiusCenterY;
    }

    public void setRatioArray(float[] ratioArray) {
        this.ratioArray = ratioArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected GradientEntry(Parcel in) {
        name = in.readString();
        // createIntArray and createFloatArray return null when a null array was written, so null
        // arrays survive the round trip.
        colorArray = in.createIntArray();
        ratioArray = in.createFloatArray();
        // Maps the stored ordinal back through Orientation.values(), and -1 restores null. For
        // example, TOP_BOTTOM is written as ordinal 0, and reading 0 gives TOP_BOTTOM again. This
        // depends on the enum's declaration order being the same when writing and reading.
        int tmpOrientation = in.readInt();
        this.orientation = tmpOrientation == -1 ? null : GradientDrawable.Orientation.values()[tmpOrientation];
        gradientType = in.readInt();
        radiusCenterX = in.readFloat();
        radiusCenterY = in.readFloat();
        gradientRadius = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, including the
        // ordinal-or-minus-one slot for orientation.
        dest.writeString(name);
        dest.writeIntArray(colorArray);
        dest.writeFloatArray(ratioArray);
        dest.writeInt(this.orientation == null ? -1 : this.orientation.ordinal());
        dest.writeInt(gradientType);
        dest.writeFloat(radiusCenterX);
        dest.writeFloat(radiusCenterY);
        dest.writeFloat(gradientRadius);
    }

    public static final Creator<GradientEntry> CREATOR = new Creator<GradientEntry>() {
        @Override
        public GradientEntry createFromParcel(Parcel in) {
            return new GradientEntry(in);
        }

        @Override
        public GradientEntry[] newArray(int size) {
            return new GradientEntry[size];
        }
    };
}
