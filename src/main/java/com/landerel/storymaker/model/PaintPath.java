/*
 * Pairs a single Paint with a Path and a selection flag, and the two-argument constructor stores
 * copies of both. equals looks only at the selected flag, so two instances with different paths
 * but the same flag compare equal.
 */
package com.landerel.storymaker.model;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintPath {

    private final Paint paint;

    private final Path path;

    private boolean selected = false;

    public PaintPath() {
        paint = new Paint();
        path = new Path();
    }

    public PaintPath(Path path, Paint paint) {
        this.paint = new Paint(paint);
        this.path = new Path(path);
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean equals(Object other) {
        if (!(other instanceof PaintPath)) {
            return false;	// 类型不对，一定不相等
        }
        return selected == ((PaintPath) other).isSelected();
    }
}
