package com.landerel.storymaker.util;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Polygon helpers for the photo cells: outline paths with rounded corners, inset outlines and
 * hit tests. Points are in view pixels.
 */
public class GeometryUtils {

    /**
     * Replaces path with the closed polygon through points, each corner rounded by up to corner
     * px (never more than half of either edge).
     */
    public static void createPolygonPath(Path path, List<PointF> points, float corner) {
        path.reset();
        int n = points.size();
        if (n < 2) {
            return;
        }
        for (int i = 0; i < n; i++) {
            PointF prev = points.get((i + n - 1) % n);
            PointF cur = points.get(i);
            PointF next = points.get((i + 1) % n);
            float r = Math.min(corner, Math.min(distance(prev, cur), distance(cur, next)) / 2f);
            if (r <= 0f) {
                if (i == 0) path.moveTo(cur.x, cur.y);
                else path.lineTo(cur.x, cur.y);
                continue;
            }
            PointF a = towards(cur, prev, r);
            PointF b = towards(cur, next, r);
            if (i == 0) path.moveTo(a.x, a.y);
            else path.lineTo(a.x, a.y);
            path.quadTo(cur.x, cur.y, b.x, b.y);
        }
        path.close();
    }

    /**
     * Every edge moved inward by inset.
     */
    public static List<PointF> insetPoints(List<PointF> points, float inset, RectF bounds) {
        float[] insets = new float[points.size()];
        java.util.Arrays.fill(insets, inset);
        return offsetPolygon(points, insets);
    }

    /**
     * Only the two edges meeting at the inner corner points[index] move inward by inset.
     */
    public static List<PointF> insetPointsFromIndex(List<PointF> points, int index, float inset, RectF bounds) {
        int n = points.size();
        float[] insets = new float[n];
        if (n > 0) {
            insets[index] = inset;
            insets[(index + n - 1) % n] = inset;
        }
        return offsetPolygon(points, insets);
    }

    /**
     * Each point moves by inset times the direction the map holds for it; unmapped points stay.
     */
    public static List<PointF> insetMappedPoints(List<PointF> points, float inset, Map<PointF, PointF> map) {
        List<PointF> result = new ArrayList<>();
        for (PointF p : points) {
            PointF dir = map.get(p);
            result.add(dir == null ? new PointF(p.x, p.y) : new PointF(p.x + dir.x * inset, p.y + dir.y * inset));
        }
        return result;
    }

    /**
     * Replaces path with a regular polygon of the given sides inside a size x size box.
     */
    public static void reshapePath(Path path, float size, int sides, float corner) {
        List<PointF> points = new ArrayList<>();
        float radius = size / 2f;
        for (int i = 0; i < sides; i++) {
            double angle = Math.PI * 2 * i / sides - Math.PI / 2;
            points.add(new PointF(radius + (float) (radius * Math.cos(angle)), radius + (float) (radius * Math.sin(angle))));
        }
        createPolygonPath(path, points, corner);
    }

    public static void reshapePathToSize(Path path, float width, float height, float corner) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, width, height), corner, corner, Path.Direction.CW);
    }

    /**
     * Even-odd ray cast to the right of the point.
     */
    public static boolean isPointInPolygon(List<PointF> polygon, PointF point) {
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j);
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Moves edge i (points[i] to points[i+1]) inward by insets[i]; each new corner is where its two
     * moved edges cross.
     */
    private static List<PointF> offsetPolygon(List<PointF> points, float[] insets) {
        int n = points.size();
        List<PointF> result = new ArrayList<>();
        float area = 0f;
        for (int i = 0; i < n; i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % n);
            area += a.x * b.y - b.x * a.y;
        }
        float sign = area >= 0 ? 1f : -1f;
        for (int i = 0; i < n; i++) {
            PointF prev = points.get((i + n - 1) % n);
            PointF cur = points.get(i);
            PointF next = points.get((i + 1) % n);
            PointF n1 = inwardNormal(prev, cur, sign, insets[(i + n - 1) % n]);
            PointF n2 = inwardNormal(cur, next, sign, insets[i]);
            float d1x = cur.x - prev.x, d1y = cur.y - prev.y;
            float d2x = next.x - cur.x, d2y = next.y - cur.y;
            float cross = d1x * d2y - d1y * d2x;
            if (Math.abs(cross) < 1e-6f) {
                result.add(new PointF(cur.x + n2.x, cur.y + n2.y));
                continue;
            }
            // Line 1: prev + n1 + t * d1; line 2: cur + n2 + s * d2.
            float px = cur.x + n2.x - (prev.x + n1.x);
            float py = cur.y + n2.y - (prev.y + n1.y);
            float t = (px * d2y - py * d2x) / cross;
            result.add(new PointF(prev.x + n1.x + t * d1x, prev.y + n1.y + t * d1y));
        }
        return result;
    }

    private static PointF inwardNormal(PointF a, PointF b, float sign, float length) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len = (float) Math.hypot(dx, dy);
        if (len == 0f) {
            return new PointF();
        }
        return new PointF(-dy / len * length * sign, dx / len * length * sign);
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static PointF towards(PointF from, PointF to, float length) {
        float d = distance(from, to);
        return new PointF(from.x + (to.x - from.x) * length / d, from.y + (to.y - from.y) * length / d);
    }
}
