/*
 * Maps every PaintPath in a list through a Matrix into a new list, leaving the source paths
 * unchanged.
 */
package com.landerel.storymaker.model;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.LinkedList;

public class PathUtils {

    public static LinkedList<PaintPath> transformPaths(LinkedList<PaintPath> sourcePaths, Matrix matrix) {
        LinkedList<PaintPath> newPaths = new LinkedList<>();
        Path tempPath = new Path();
        for (PaintPath paintPath : sourcePaths) {
            Path sourcePath = paintPath.getPath();
            // One scratch Path serves every item: rewind empties it before each transform, and the
            // PaintPath constructor copies it, so each result owns separate geometry.
            tempPath.rewind();
            sourcePath.transform(matrix, tempPath);
            newPaths.addLast(new PaintPath(tempPath, paintPath.getPaint()));
        }
        return newPaths;
    }

    public LinkedList<PaintPath> getPaths() {
        throw null;
    }
}
