/*
 * Describes a fill that is either a horizontal linear gradient built from color and ratio arrays
 * (type 0) or a repeating bitmap from a drawable resource (type 1). getShader builds the matching
 * Android Shader when it is first needed and caches it. Gradients are rebuilt when the requested
 * width changes, while a bitmap shader is kept once it is made. Only the two arrays, the drawable
 * id and the type go through a Parcel; the cached shader, the width and the newColor flag are not
 * written.
 */
package com.landerel.storymaker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import com.landerel.storymaker.resource.ImageLoader;

public class ShaderEntry implements Parcelable {

    public static final Creator<ShaderEntry> CREATOR = new Creator<ShaderEntry>() {
        @Override
        public ShaderEntry createFromParcel(Parcel in) {
            return new ShaderEntry(in);
        }

        @Override
        public ShaderEntry[] newArray(int size) {
            return new ShaderEntry[size];
        }
    };

    /**
     * 0为为linearShaders
     * 1为BitmapShader
     */
    int type;
    int mWidth;
    int[] colorArray;
    float[] ratioArray;
    int drawId;
    Shader shader;
    boolean newColor;

    public ShaderEntry(int drawId) {
        this(drawId, false);
    }

    public ShaderEntry(int drawId, boolean newColor) {
        this.drawId = drawId;
        this.newColor = newColor;
        this.type = 1;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: color array, ratio array, drawable
     * id, type. An entry read back this way has newColor false.
     */
    protected ShaderEntry(Parcel in) {
        colorArray = in.createIntArray();
        ratioArray = in.createFloatArray();
        drawId = in.readInt();
        type = in.readInt();
    }

    public ShaderEntry(int[] colorArray, float[] ratioArray) {
        this(colorArray, ratioArray, false);
    }

    public ShaderEntry(int[] colorArray, float[] ratioArray, boolean newColor) {
        this.colorArray = colorArray;
        this.ratioArray = ratioArray;
        this.type = 0;
        this.newColor = newColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getColorArray() {
        return colorArray;
    }

    public int getDrawableId() {
        return drawId;
    }

    public float[] getRatioArray() {
        return ratioArray;
    }

    /**
     * Example: a gradient first requested at width 300 is built and cached, a second call with 300
     * returns the cached one, and a call with 500 builds a new gradient spanning 0 to 500 px along
     * x.
     */
    public Shader getShader(Context context, int width) {
        if ((mWidth == width || type == 1) && shader != null)
            return shader;
        if (type == 0) {
            shader = new LinearGradient(0.0f, 0.0f, width, 0.0f, colorArray, ratioArray, Shader.TileMode.CLAMP);
        } else if (type == 1) {
            Bitmap bitmap = ImageLoader.getInstance().loadResource(context, drawId);
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        mWidth = width;
        return shader;
    }

    public boolean isNewColor() {
        return newColor;
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        // Clearing the cache makes the next getShader call rebuild with the new colors.
        // setRatioArray and setDrawableId leave the cache in place.
        this.shader = null;
    }

    public void setDrawableId(int drawId) {
        this.drawId = drawId;
    }

    public void setRatioArray(float[] ratioArray) {
        this.ratioArray = ratioArray;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeIntArray(colorArray);
        dest.writeFloatArray(ratioArray);
        dest.writeInt(drawId);
        dest.writeInt(type);
    }

}
