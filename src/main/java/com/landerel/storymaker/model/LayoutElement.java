/*
 * Models one cell of a layout whose bounds lie in a unit square, and lets the user drag an edge
 * that the cell shares with its neighbours. updateSnapFlags marks which of this cell's edges meet
 * another cell's opposite edge inside the square. moveEdgeBy uses those flags to shift every edge
 * on the same line by one delta, and refuses the move if any affected cell would shrink below 0.1.
 * Edges are matched by exact float equality; because all moved edges get the same new value, they
 * still match on the next drag.
 */
package com.landerel.storymaker.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutElement {

    public float weight;
    /**
     * A true flag means that side lies on an interior line shared with a neighbour, so moveEdgeBy
     * may drag it; only updateSnapFlags sets these.
     */
    public boolean snapLeft, snapTop, snapRight, snapBottom;
    public int shape = 0;
    public ArrayList<PointF> points;
    public PhotoMaterial border = new PhotoMaterial();
    public String label;
    public ArrayList<PointF> vertices = new ArrayList<>();
    /**
     * Position in units of the layout square, where 0 and 1 are the outer border; the edge checks
     * below read and write these coordinates directly.
     */
    public RectF bounds = new RectF();
    public Integer imageId = null;
    public Path clipPath = null;
    public float scaleX = 1.0f;
    public float rotation = 0f;
    public RectF cropRect = null;
    public Integer tag;
    public boolean selected = false;
    public boolean locked = false;
    public HashMap<PointF, PointF> pointMap;
    public boolean visible = false;
    public boolean dragging = false;
    public boolean resizing = false;
    public float scale = 1.0f;
    public boolean flippedH = false;
    public boolean flippedV = false;
    public boolean highlighted = false;
    public int zIndex = 0;
    public int padding = 0;
    public boolean bordered = false;
    public Path outlinePath = null;
    public boolean editable = false;
    public RectF originalBounds = null;
    public boolean animating = false;
    public boolean hidden = false;
    public float alpha = 1.0f;
    public boolean snapEnabled = false;
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;
    public float skew = 0.0f;
    public boolean enabled = true;
    /**
     * Gate for updateSnapFlags: while it is false, all four snap flags stay false and moveEdgeBy
     * changes nothing.
     */
    public boolean autoSnap = false;

    /**
     * Scratch rectangle reused by the collapse checks so no rectangle is allocated per test; each
     * check overwrites it.
     */
    private RectF tempRect = new RectF();

    // Edges match only when equal and not lying on the outer border (0 or 1)
    private boolean isMatchingEdge(float edgeA, float edgeB) {
        return edgeA == edgeB && edgeA != 0f && edgeA != 1f;
    }

    /**
     * Reports whether moving the horizontal line at oldY to newY would leave any cell under 0.1 in
     * height. A cell with its bottom on the line is tested with that bottom moved; otherwise a
     * cell with its top on the line is tested with that top moved. A cell spanning 0.5 to 0.9
     * whose top moves to 0.85 becomes 0.05 high, so the result is true. A crossed edge gives a
     * negative size, which also counts.
     */
    private boolean collapsesAlongBottomTop(List<LayoutElement> elements, float oldY, float newY) {
        for (LayoutElement other : elements) {
            if (isMatchingEdge(other.bounds.bottom, oldY)) {
                tempRect.set(other.bounds.left, other.bounds.top, other.bounds.right, newY);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            } else if (isMatchingEdge(other.bounds.top, oldY)) {
                tempRect.set(other.bounds.left, newY, other.bounds.right, other.bounds.bottom);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same test for a vertical line at oldX, checking left edges first. For cells 0.0 to 0.5
     * and 0.5 to 1.0, moving 0.5 to 0.95 leaves the right cell 0.05 wide, so the result is true.
     */
    private boolean collapsesAlongLeftRight(List<LayoutElement> elements, float oldX, float newX) {
        for (LayoutElement other : elements) {
            if (isMatchingEdge(other.bounds.left, oldX)) {
                tempRect.set(newX, other.bounds.top, other.bounds.right, other.bounds.bottom);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            } else if (isMatchingEdge(other.bounds.right, oldX)) {
                tempRect.set(other.bounds.left, other.bounds.top, newX, other.bounds.bottom);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of collapsesAlongLeftRight that checks right edges first; the two agree unless a cell
     * has both sides on oldX.
     */
    private boolean collapsesAlongRightLeft(List<LayoutElement> elements, float oldX, float newX) {
        for (LayoutElement other : elements) {
            if (isMatchingEdge(other.bounds.right, oldX)) {
                tempRect.set(other.bounds.left, other.bounds.top, newX, other.bounds.bottom);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            } else if (isMatchingEdge(other.bounds.left, oldX)) {
                tempRect.set(newX, other.bounds.top, other.bounds.right, other.bounds.bottom);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirror of collapsesAlongBottomTop that checks top edges first.
     */
    private boolean collapsesAlongTopBottom(List<LayoutElement> elements, float oldY, float newY) {
        for (LayoutElement other : elements) {
            if (isMatchingEdge(other.bounds.top, oldY)) {
                tempRect.set(other.bounds.left, newY, other.bounds.right, other.bounds.bottom);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            } else if (isMatchingEdge(other.bounds.bottom, oldY)) {
                tempRect.set(other.bounds.left, other.bounds.top, other.bounds.right, newY);
                if (tempRect.width() < 0.1f || tempRect.height() < 0.1f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recomputes the four snap flags against every other cell, clearing them first so no flag from
     * an earlier layout survives.
     */
    public void updateSnapFlags(List<LayoutElement> elements) {
        this.snapLeft = false;
        this.snapTop = false;
        this.snapRight = false;
        this.snapBottom = false;

        if (!autoSnap) return;

        for (LayoutElement other : elements) {
            // One cell under 0.1 in either direction, this one included, turns off all snapping
            // and ends the scan.
            if (other.bounds.width() < 0.1f || other.bounds.height() < 0.1f) {
                this.snapLeft = false;
                this.snapTop = false;
                this.snapRight = false;
                this.snapBottom = false;
                return;
            }
            if (this == other) continue;

            // Only coordinates are compared, not whether the edges overlap, and the else-if chain
            // lets each neighbour set at most one flag, in the order left, top, right, bottom.
            if (isMatchingEdge(this.bounds.left, other.bounds.right)) {
                this.snapLeft = true;
            } else if (isMatchingEdge(this.bounds.top, other.bounds.bottom)) {
                this.snapTop = true;
            } else if (isMatchingEdge(this.bounds.right, other.bounds.left)) {
                this.snapRight = true;
            } else if (isMatchingEdge(this.bounds.bottom, other.bounds.top)) {
                this.snapBottom = true;
            }
        }
    }

    /**
     * Edge indices run 0 left, 1 top, 2 right, 3 bottom; 0 and 2 are the vertical edges.
     */
    public boolean isLeftOrRightEdge(int edgeIndex) {
        return edgeIndex == 0 || edgeIndex == 2;
    }

    /**
     * Drags the edge chosen by edgeIndex by delta and returns whether any cell's edge moved. It
     * acts only when that edge's snap flag is set and the matching collapse check passes. It then
     * moves every edge on the old line, this cell's own included. Moving 0.5 by +0.1 puts both the
     * left cell's right edge and the right cell's left edge at 0.6.
     */
    public boolean moveEdgeBy(List<LayoutElement> layoutElementList, float delta, int edgeIndex) {
        float oldX, oldY, newX, newY;
        boolean updated = false;

        if (this.snapLeft && edgeIndex == 0) {
            oldX = this.bounds.left;
            newX = delta + oldX;
            if (!collapsesAlongLeftRight(layoutElementList, oldX, newX)) {
                for (LayoutElement other : layoutElementList) {
                    if (isMatchingEdge(other.bounds.left, oldX)) {
                        other.bounds.left = newX;
                        updated = true;
                    } else if (isMatchingEdge(other.bounds.right, oldX)) {
                        other.bounds.right = newX;
                        updated = true;
                    }
                }
            }
        } else if (this.snapTop && edgeIndex == 1) {
            oldY = this.bounds.top;
            newY = delta + oldY;
            if (!collapsesAlongTopBottom(layoutElementList, oldY, newY)) {
                for (LayoutElement other : layoutElementList) {
                    if (isMatchingEdge(other.bounds.top, oldY)) {
                        other.bounds.top = newY;
                        updated = true;
                    } else if (isMatchingEdge(other.bounds.bottom, oldY)) {
                        other.bounds.bottom = newY;
                        updated = true;
                    }
                }
            }
        } else if (this.snapRight && edgeIndex == 2) {
            oldX = this.bounds.right;
            newX = delta + oldX;
            if (!collapsesAlongRightLeft(layoutElementList, oldX, newX)) {
                for (LayoutElement other : layoutElementList) {
                    if (isMatchingEdge(other.bounds.right, oldX)) {
                        other.bounds.right = newX;
                        updated = true;
                    } else if (isMatchingEdge(other.bounds.left, oldX)) {
                        other.bounds.left = newX;
                        updated = true;
                    }
                }
            }
        } else if (this.snapBottom && edgeIndex == 3) {
            oldY = this.bounds.bottom;
            newY = delta + oldY;
            if (!collapsesAlongBottomTop(layoutElementList, oldY, newY)) {
                for (LayoutElement other : layoutElementList) {
                    if (isMatchingEdge(other.bounds.bottom, oldY)) {
                        other.bounds.bottom = newY;
                        updated = true;
                    } else if (isMatchingEdge(other.bounds.top, oldY)) {
                        other.bounds.top = newY;
                        updated = true;
                    }
                }
            }
        }

        // Runs whether or not anything moved, so the flags match the current bounds; for example,
        // a side that now meets a neighbour's edge gains its flag.
        updateSnapFlags(layoutElementList);
        return updated;
    }
}
