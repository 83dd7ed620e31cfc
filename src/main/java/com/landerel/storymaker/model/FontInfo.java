/*
 * Describes a font by name and by where its Typeface comes from, either a system family with a
 * style or a bundled asset path. The Typeface is built on first request and then cached. Two fonts
 * are equal when their names are equal.
 */
package com.landerel.storymaker.model;

import android.graphics.Typeface;

import com.landerel.storymaker.StoryApp;

import java.io.File;

public class FontInfo {

    /**
     * Values for sourceType; the no-argument constructor leaves sourceType at 0, which is the
     * system kind.
     */
    private int typeSystem = 0;
    private int typeAsset = 1;
    private int typeFile = 2;
    private int sourceType;
    private String name;
    private Typeface typeface;

    private String family;
    private int style;

    private String assetPath;

    private String filePath;

    public FontInfo() {
    }

    public FontInfo(String name, String family, int style) {
        this.sourceType = typeSystem;
        this.name = name;
        this.family = family;
        this.style = style;
    }

    public FontInfo(String name, String assetPath) {
        this.sourceType = typeAsset;
        this.name = name;
        this.assetPath = assetPath;
    }

    /**
     * Copies every field, including the reference to any cached Typeface, so the copy does not
     * build it again.
     */
    public FontInfo(FontInfo second){
        this.sourceType = second.sourceType;
        this.name = second.name;
        this.typeface = second.typeface;
        this.family = second.family;
        this.style = second.style;
        this.assetPath = second.assetPath;
        this.filePath = second.filePath;
    }

    /**
     * Returns the cached Typeface if there is one; otherwise it builds one from the source that
     * sourceType selects and stores it, so later calls reuse that instance. A sourceType outside
     * the three kinds leaves the result null.
     */
    public Typeface getTypeface() {
        if (this.typeface != null) {
            return typeface;
        }
        if (this.sourceType == typeSystem) {
            this.typeface = Typeface.create(this.family, this.style);
        } else if (this.sourceType == typeAsset) {
            this.typeface = Typeface.createFromAsset(StoryApp.getInstance().getAssets(), this.assetPath);
        } else if (this.sourceType == typeFile) {
            this.typeface = Typeface.createFromFile(new File(this.filePath));
        }
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof FontInfo){
            // A font with a null name is never equal to anything, not even to itself.
            return this.name != null && this.name.equals(((FontInfo)obj).name);
        }
        return false;
    }
}
