/*
 * Models a segment between two integer points for horizontal and vertical lines. overlapLength
 * measures how far two segments of the same direction share a span along their axis, and
 * isAdjacentTo tests whether two parallel segments lie within a given distance of each other.
 * Segments that are points or diagonal give 0 or false from both.
 */
package com.hikvision.ivms4510hd.view.component.common;

import android.graphics.Point;

// 水平或垂直的线段
public final class LineSegment {
    public final Point start = new Point(0, 0);
    public final Point end = new Point(0, 0);

    // by default initialize it to origin
    public LineSegment() {
    }

    public LineSegment(int x1, int y1, int x2, int y2) {
        this.start.x = x1;
        this.start.y = y1;
        this.end.x = x2;
        this.end.y = y2;
    }

    /**
     * True when start and end coincide; such a segment counts as both horizontal and vertical.
     */
    private boolean isPoint() {
        if (this.start.x != this.end.x || this.start.y != this.end.y) {
            return false;
        } else {
            return true;
        }
    }

    // @return 如果两线段重合则返回具体的重合长度，或者重合像素个数，否则为0
    public final int overlapLength(LineSegment ls) {
        // invalid param checking
        if (ls == null) {
            return 0;
        }
        // neighter is a point
        if (this.start.x == this.end.x && this.start.y == this.end.y) {
            return 0;
        }
        if (ls.start.x == ls.end.x && ls.start.y == ls.end.y) {
            return 0;
        }
        // it is allowed only both are either horizontal or vertical
        boolean validTestObjs = (this.start.x == this.end.x || this.start.y == this.end.y)
                && (ls.start.x == ls.end.x || ls.start.y == ls.end.y);
        // After the point checks, each segment is exactly one of horizontal or vertical.
        if (!validTestObjs) {
            return 0;
        }

        // maxStart and minEnd hold the low and high ends of this segment along the shared axis,
        // and the 2 variants those of ls.
        int maxStart, minEnd, maxStart2, minEnd2;
        maxStart = maxStart2 = minEnd = minEnd2 = 0;

        if (this.start.x == this.end.x) {
            // vertical comparison
            // valid_test_objs指示了both are vertical.
            if (ls.start.x != ls.end.x) {
                return 0;
            }
            // compare y
            maxStart = Math.min(this.start.y, this.end.y);
            minEnd = Math.max(this.start.y, this.end.y);
            maxStart2 = Math.min(ls.start.y, ls.end.y);
            minEnd2 = Math.max(ls.start.y, ls.end.y);
        } else {
            // horizontal comparison
            if (ls.start.y != ls.end.y) {
                return 0;
            }
            // compare x
            maxStart = Math.min(this.start.x, this.end.x);
            minEnd = Math.max(this.start.x, this.end.x);
            maxStart2 = Math.min(ls.start.x, ls.end.x);
            minEnd2 = Math.max(ls.start.x, ls.end.x);
        }
        // 检查重合
        if (minEnd < maxStart2 || maxStart > minEnd2) {
            return 0;
        } else {
            // 检查包含：线段一完全包含线段二
            if (maxStart < maxStart2 && minEnd > minEnd2) {
                return minEnd2 - maxStart2;
            }
            // 检查包含：线段二完全包含线段一
            if (maxStart > maxStart2 && minEnd < minEnd2) {
                return (minEnd - maxStart);
            }
            // 检查相交：线段一左侧压线
            if (maxStart < maxStart2) {
                // 0..10 against 5..20 returns 10 - 5 = 5, while spans meeting at one end, 0..10
                // and 10..20, return 0.
                return (minEnd - maxStart2);
            }
            // 检查相交：线段二在右侧压线
            return (Math.min(minEnd, minEnd2) - maxStart);
        }
    }

    public final boolean isHorizontal() {
        return this.start.y == this.end.y;
    }

    /**
     * Checks only the distance between two parallel lines, not their extent: vertical x=100 over y
     * 0..10 and x=102 over y 50..60 with adjacentDist 2 return true; perpendicular segments return
     * false.
     */
    public final boolean isAdjacentTo(LineSegment ls, int adjacentDist) {
        // invalid param checking
        if (ls == null) {
            return false;
        }
        // neighter is a point
        if (this.isPoint() || ls.isPoint()) {
            return false;
        }
        // it is allowed only horizontal or vertical
        if (!(this.isHorizontal() || this.isVertical()) || !(ls.isHorizontal() || ls.isVertical())) {
            return false;// unknow objects
        }

        // 如果本身、参数都是相同的方向，作为相邻，需要平行才行
        if (this.isVertical()) {
            if (!ls.isHorizontal()) {
                if (Math.abs(this.start.x - ls.start.x) <= adjacentDist) {
                    return true;
                }
            }
        } else {
            if (!ls.isVertical()) {
                if (Math.abs(this.start.y - ls.start.y) <= adjacentDist) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isVertical() {
        return this.start.x == this.end.x;
    }

    public final String toString() {
        // A point prints as Horizontal because isHorizontal is checked first.
        return "[start" + this.start + "  end" + this.end + "] " + (this.isHorizontal() ? " Horizontal" : "Vertical");
    }
}
