package com.landerel.storymaker.util;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.util.SizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * Lenient parsing of the text values found in template, sticker and config data. Sizes are
 * "width*height" (e.g. "360*640"), rectangles "left,top,right,bottom", point lists
 * "x,y;x,y;...". Anything that does not parse gives the default, or null.
 */
public class ParseUtils {

    /**
     * A hash that folds each char the same way as equalsIgnoreCase, so strings equal ignoring case
     * share it.
     */
    public static int hashIgnoreCase(String content) {
        int h = 0;
        for (int i = 0; i < content.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(content.charAt(i)));
        }
        return h;
    }

    public static boolean isBlank(String content) {
        return FileUtils.isBlank(content);
    }

    /** True for a non-empty run of the digits 0-9, e.g. "12"; false for "a1" or "". */
    public static boolean isDigits(String text) {
        if (isBlank(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** "#rrggbb" or "#aarrggbb" (or a colour name Color knows); the default when blank or bad. */
    public static Integer parseColor(String color, Integer def) {
        if (isBlank(color)) {
            return def;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public static float parseFloat(String value, float def) {
        if (isBlank(value)) {
            return def;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int parseInt(String value, int def) {
        if (isBlank(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static float[] parseFloats(String value, String separator, int count) {
        if (isBlank(value)) {
            return null;
        }
        String[] parts = value.split(separator);
        if (parts.length != count) {
            return null;
        }
        float[] result = new float[count];
        try {
            for (int i = 0; i < count; i++) {
                result[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    public static SizeF parseSizeF(String size) {
        float[] values = parseFloats(size, "\\*", 2);
        return values == null ? null : new SizeF(values[0], values[1]);
    }

    public static Size parseSize(String size) {
        SizeF sizeF = parseSizeF(size);
        return sizeF == null ? null : new Size(Math.round(sizeF.getWidth()), Math.round(sizeF.getHeight()));
    }

    public static RectF parseRectF(String rect) {
        float[] values = parseFloats(rect, ",", 4);
        return values == null ? null : new RectF(values[0], values[1], values[2], values[3]);
    }

    public static List<PointF> parsePointList(String points) {
        if (isBlank(points)) {
            return null;
        }
        List<PointF> list = new ArrayList<>();
        for (String point : points.split(";")) {
            float[] values = parseFloats(point, ",", 2);
            if (values == null) {
                return null;
            }
            list.add(new PointF(values[0], values[1]));
        }
        return list;
    }

    /** The part at index of text split by separator, e.g. ("story_daily_002", "_", 0) gives "story"; null when absent. */
    public static String splitAt(String text, String separator, int index) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(java.util.regex.Pattern.quote(separator));
        return index >= 0 && index < parts.length ? parts[index] : null;
    }
}
