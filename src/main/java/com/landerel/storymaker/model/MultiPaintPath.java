/*
 * Pairs one Path with a list of Paints so the same outline can be drawn in several styles. The
 * Path-and-Paints constructor stores copies of the path and of each paint, so later changes to the
 * caller's objects do not reach this instance. The getters hand out the live internal list and
 * path.
 */
package com.landerel.storymaker.model;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class MultiPaintPath {

    private final List<Paint> paints;

    private final Path path;

    public MultiPaintPath() {
        paints = new ArrayList<>();
        path = new Path();
    }

    /**
     * A null varargs array leaves the paint list empty.
     */
    public MultiPaintPath(Path path, Paint... paints) {
        this.paints = new ArrayList<>();
        if (paints != null) {
            for (Paint paint : paints) {
                this.paints.add(new Paint(paint));
            }
        }
        this.path = new Path(path);
    }

    public List<Paint> getPaints() {
        return paints;
    }

    public Path getPath() {
        return path;
    }

    /**
     * This returns true only for this same object and false for anything else, including another
     * MultiPaintPath.
     */
    public boolean equals(Object other) {
        if (!(other instanceof MultiPaintPath)) {
            return false;	// 类型不对，一定不相等
        }
        return this == other;
    }
}
