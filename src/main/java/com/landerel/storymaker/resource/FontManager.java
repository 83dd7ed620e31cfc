package com.landerel.storymaker.resource;

import android.graphics.Typeface;

import com.landerel.storymaker.model.FontInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts offered in the text editor's font grid. Index 1 is the default font.
 */
public class FontManager {
    private static FontManager instance;
    private final List<FontInfo> fonts = new ArrayList<>();

    private FontManager() {
        fonts.add(new FontInfo("Serif", "serif", Typeface.NORMAL));
        fonts.add(new FontInfo("Sans", "sans-serif", Typeface.NORMAL));
        fonts.add(new FontInfo("Bold", "sans-serif", Typeface.BOLD));
        fonts.add(new FontInfo("Mono", "monospace", Typeface.NORMAL));
        fonts.add(new FontInfo("Italic", "serif", Typeface.ITALIC));
        fonts.add(new FontInfo("Condensed", "sans-serif-condensed", Typeface.NORMAL));
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * A new list each call, so a caller may add to it.
     */
    public List<FontInfo> getFonts() {
        return new ArrayList<>(fonts);
    }
}
