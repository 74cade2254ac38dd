/*
 * Geometry for placing a window rectangle among other rectangles and line segments: growing it out
 * to the nearest surrounding lines, snapping it to a neighbouring rect or nearby lines, finding a
 * rect that encloses it, and pushing it inside the container. Subclasses share tolerance, which
 * attachRect may force to 25 for one call and restores before returning, and containerBounds,
 * which must be set before clampToContainer. Null input to the helpers that return a rect yields a
 * new default IntRect instead of null.
 */
package com.hikvision.ivms4510hd.controller.layout;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowLayoutAlgorithm {

    /**
     * Snap distance for attachRect and findAdjacentRect, in the same units as the rect
     * coordinates; a gap equal to it still counts.
     */
    protected int tolerance = 25;
    protected int originX;
    protected int originY;
    /**
     * Must be set before clampToContainer, which reads it without a null check.
     */
    protected IntRect containerBounds;

    /**
     * 窗口填充
     * 将目标矩形的四边分别扩展到该方向上最近的、与其有重叠的线段
     */
    protected static IntRect fillWindow(IntRect target, ArrayList<LineSegment> lines) {

        // Each side moves only to a line that overlaps it and lies on or beyond it; a side with no
        // such line stays where it is.
        IntRect rect;

        if (target != null && lines != null) {

            LogUtil.d("[窗口填充计算开始]" + target);

            // 目标矩形
            int fillLeft = target.x;
            int fillTop = target.y;
            int fillRight = target.x + target.width;
            int fillBottom = target.y + target.height;

            LineSegment left = new LineSegment(fillLeft, fillTop, fillLeft, fillBottom);
            LineSegment top = new LineSegment(fillLeft, fillTop, fillRight, fillTop);
            LineSegment right = new LineSegment(fillRight, fillTop, fillRight, fillBottom);
            LineSegment bottom = new LineSegment(fillLeft, fillBottom, fillRight, fillBottom);

            // Distances start at MAX_VALUE so the first qualifying line is taken; a later one
            // replaces it only when strictly closer, so at equal distance the earlier line in the
            // list is kept.
            int leftVal = Integer.MAX_VALUE;
            int topVal = Integer.MAX_VALUE;
            int rightVal = Integer.MAX_VALUE;
            int bottomVal = Integer.MAX_VALUE;

            for (LineSegment line : lines) {
                if (line.isVertical()) {
                    if (line.overlapLength(left) > 0) {
                        // Example: target x=100 with vertical lines overlapping the left side at
                        // x=80 and x=40 gives distances 20 and 60, so the left side becomes 80; a
                        // line at x=120 lies inside and is ignored.
                        if (line.start.x <= target.x && target.x - line.start.x < leftVal) {
                            fillLeft = line.start.x;
                            leftVal = target.x - line.start.x;
                        }
                    }
                    if (line.overlapLength(right) > 0) {
                        // Distance is measured from the right side; for x=100 and width 50, a line
                        // at 170 is 20 away.
                        if (line.start.x >= target.x + target.width && line.start.x - target.x - target.width < rightVal) {
                            fillRight = line.start.x;
                            rightVal = line.start.x - target.x - target.width;
                        }
                    }
                }
                if (line.isHorizontal()) {
                    if (line.overlapLength(top) > 0) {
                        if (line.start.y <= target.y && target.y - line.start.y < topVal) {
                            fillTop = line.start.y;
                            topVal = target.y - line.start.y;
                        }
                    }
                    if (line.overlapLength(bottom) > 0) {
                        if (line.start.y >= target.y + target.height && line.start.y - target.y - target.height < bottomVal) {
                            fillBottom = line.start.y;
                            bottomVal = line.start.y - target.y - target.height;
                        }
                    }
                }
            }
            // Each chosen side lies on or outside the matching target side, so the result always
            // contains the target.
            rect = new IntRect(fillLeft, fillTop, fillRight - fillLeft, fillBottom - fillTop);

            LogUtil.d("[窗口填充计算结束]" + rect);
        } else {
            rect = new IntRect();
        }

        return rect;
    }

    /**
     * 寻找相邻的矩形
     * 找到与源矩形某一边相邻的矩形时，返回源矩形贴靠到该矩形后的位置，否则返回 null
     */
    private IntRect findAdjacentRect(IntRect src, List<IntRect> copySurfaceRects, int origTolerance) {

        // A null list returns null so attachRect falls back to line snapping. The passes run left,
        // top, right, bottom, and the first hit ends the search, so a left-side match beats any
        // top match. The result keeps src's size and moves along one axis; only the edge
        // coordinates are compared, not overlap on the other axis.
        if (copySurfaceRects == null)
            return null;

        int left = src.x;
        int top = src.y;
        int right = src.x + src.width;
        int bottom = src.y + src.height;
        int width = src.width;
        int height = src.height;

        for (IntRect compare : copySurfaceRects) {
            // This check uses the current field, like the other three checks. Example: compare.x=0,
            // width=100, src.x=110 gives a difference of 10. That is within 25, so src moves to x=100.
            if (Math.abs((compare.x + compare.width) - left) <= this.tolerance) {
                return new IntRect(compare.x + compare.width, top, width, height);
            }
        }

        for (IntRect compare : copySurfaceRects) {
            // Example: compare y=0 and height 200 against src.y=190 differ by 10, so src moves to
            // y=200, directly below it.
            if (Math.abs(compare.y + compare.height - top) <= this.tolerance) {
                return new IntRect(left, compare.y + compare.height, width, height);
            }
        }

        for (IntRect compare : copySurfaceRects) {
            // Example: compare.x=400 and src x=290, width 100 put its right edge at 390, 10 away,
            // so src moves to x=300 and its right edge meets 400.
            if (Math.abs(compare.x - right) <= this.tolerance) {
                return new IntRect(compare.x - width, top, width, height);
            }
        }

        for (IntRect compare : copySurfaceRects) {
            if (Math.abs(compare.y - bottom) <= this.tolerance) {
                return new IntRect(left, compare.y - height, width, height);
            }
        }

        return null;
    }

    /**
     * 查找包含源矩形的矩形，未找到时返回空矩形
     */
    protected static IntRect findContainingRect(IntRect src, ArrayList<IntRect> targets) {
        // Returns the first target that contains src as the list's own object, so changing the
        // result changes that entry; with no match it returns a new default IntRect.
        IntRect rect;

        if (src != null && targets != null) {
            rect = new IntRect();
        } else {
            rect = new IntRect();
            return rect;
        }

        for (IntRect compare : targets) {
            if (compare.contains(src)) {
                rect = compare;
                break;
            }
        }

        return rect;
    }

    /**
     * 窗口吸附
     * 优先贴靠相邻矩形，否则将各边吸附到容差范围内且有重叠的线段
     */
    protected final IntRect attachRect(boolean defaultTolerance, IntRect target, ArrayList<LineSegment> surfaceLines, List<IntRect> copySurfaceRects) {

        IntRect rect;

        if (target != null && surfaceLines != null) {

            // The caller's tolerance is saved here and put back on both result paths, so a forced
            // 25 lasts only for this call.
            int origTolerance = tolerance;

            if (defaultTolerance) {
                tolerance = 25;
            }

            LogUtil.d("[窗口吸附计算开始]" + target);

            // An adjacent rect takes priority; when one is found, the line snapping below is
            // skipped.
            rect = findAdjacentRect(target, copySurfaceRects, origTolerance);

            if (rect != null) {
                LogUtil.i("[窗口吸附计算结束]" + rect);
                tolerance = origTolerance;
            } else {
                int adjustLeft = target.x;
                int adjustTop = target.y;
                int adjustRight = target.x + target.width;
                int adjustBottom = target.y + target.height;

                int width = target.width;
                int height = target.height;
                boolean updateLeft = false;
                boolean updateTop = false;
                boolean updateRight = false;
                boolean updateBottom = false;

                LineSegment left = new LineSegment(adjustLeft, adjustTop, adjustLeft, adjustBottom);
                LineSegment right = new LineSegment(adjustRight, adjustTop, adjustRight, adjustBottom);
                LineSegment top = new LineSegment(adjustLeft, adjustTop, adjustRight, adjustTop);
                LineSegment bottom = new LineSegment(adjustLeft, adjustBottom, adjustRight, adjustBottom);

                // 首次调整( 调整各个边使得到合适位置)
                for (LineSegment line : surfaceLines) {
                    // Each edge snaps to the first line in the list that is within tolerance and
                    // overlaps it; the update flags stop later lines from moving that edge again.
                    if (!updateLeft && left.isAdjacentTo(line, tolerance) && left.overlapLength(line) > 0) {
                        adjustLeft = line.start.x;
                        updateLeft = true;
                    }
                    if (!updateTop && top.isAdjacentTo(line, tolerance) && top.overlapLength(line) > 0) {
                        adjustTop = line.start.y;
                        updateTop = true;
                    }
                    if (!updateRight && right.isAdjacentTo(line, tolerance) && right.overlapLength(line) > 0) {
                        adjustRight = line.start.x;
                        updateRight = true;
                    }
                    if (!updateBottom && bottom.isAdjacentTo(line, tolerance) && bottom.overlapLength(line) > 0) {
                        adjustBottom = line.start.y;
                        updateBottom = true;
                    }
                }

                // 首次修正( 只有一边调整完毕时，对边按原宽高同步移动)
                if (updateLeft && !updateRight) {
                    // Example: x=100 and width 200 with only the left edge snapped to 90 puts the
                    // right edge at 290, a move rather than a resize; when both edges snap, the
                    // width becomes the gap between the two lines.
                    adjustRight = adjustLeft + width;
                } else if (!updateLeft && updateRight) {
                    adjustLeft = adjustRight - width;
                }
                if (updateTop && !updateBottom) {
                    adjustBottom = adjustTop + height;
                } else if (!updateTop && updateBottom) {
                    adjustTop = adjustBottom - height;
                }

                // The segments are rebuilt from the adjusted edges so the second pass tests
                // adjacency at the moved positions.
                left.start.y = adjustTop;
                left.end.y = adjustBottom;
                left.start.x = adjustLeft;
                left.end.x = adjustLeft;
                top.start.x = adjustLeft;
                top.end.x = adjustRight;
                top.start.y = adjustTop;
                top.end.y = adjustTop;
                right.start.y = adjustTop;
                right.end.y = adjustBottom;
                right.start.x = adjustRight;
                right.end.x = adjustRight;
                bottom.start.x = adjustLeft;
                bottom.end.x = adjustRight;
                bottom.start.y = adjustBottom;
                bottom.end.y = adjustBottom;

                // 再次调整( 对随动的边再做一次吸附)
                for (LineSegment line : surfaceLines) {
                    // Only an edge that followed its partner is tried, with no flag, so the last
                    // qualifying line wins; continuing the example, a line at 300 makes the right
                    // edge 300 and the width 210.
                    if (!updateLeft && updateRight && left.isAdjacentTo(line, tolerance) && left.overlapLength(line) > 0) {
                        adjustLeft = line.start.x;
                    }
                    if (updateLeft && !updateRight && right.isAdjacentTo(line, tolerance) && right.overlapLength(line) > 0) {
                        adjustRight = line.start.x;
                    }
                    if (!updateTop && updateBottom && top.isAdjacentTo(line, tolerance) && top.overlapLength(line) > 0) {
                        adjustTop = line.start.y;
                    }
                    if (updateTop && !updateBottom && bottom.isAdjacentTo(line, tolerance) && bottom.overlapLength(line) > 0) {
                        adjustBottom = line.start.y;
                    }
                }

                // On an axis where neither edge snapped, position and size stay as in the target.
                rect = new IntRect(adjustLeft, adjustTop, adjustRight - adjustLeft, adjustBottom - adjustTop);
                LogUtil.i("[窗口吸附计算结束]" + rect);
                tolerance = origTolerance;
            }
        } else {
            rect = new IntRect();
        }

        return rect;
    }

    /**
     * 容器边界校正
     */
    protected final void clampToContainer(IntRect rect) {

        // 水平方向校正
        if (rect.width > containerBounds.width) {
            // A rect wider than the container takes the container's left edge and width; otherwise
            // it is only shifted and keeps its width.
            rect.x = containerBounds.x;
            rect.width = containerBounds.width;
        } else if (rect.x < containerBounds.x) {
            rect.x = containerBounds.x;
        } else if (rect.x + rect.width > containerBounds.x + containerBounds.width) {
            // Example: container x=0, width 1000 and rect x=900, width 200 give x=800, so the
            // right edges meet.
            rect.x = containerBounds.x + containerBounds.width - rect.width;
        }

        // 垂直方向校正
        if (rect.height > containerBounds.height) {
            // The vertical case mirrors the horizontal one, and the rect is changed in place.
            rect.y = containerBounds.y;
            rect.height = containerBounds.height;
        } else if (rect.y < containerBounds.y) {
            rect.y = containerBounds.y;
        } else if (rect.y + rect.height > containerBounds.y + containerBounds.height) {
            rect.y = containerBounds.y + containerBounds.height - rect.height;
        }
    }
}
