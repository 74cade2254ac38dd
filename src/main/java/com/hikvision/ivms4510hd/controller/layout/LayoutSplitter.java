/*
 * Splits a rectangle either into a grid of cell rectangles or into the divider lines of one of
 * seven merge patterns. Both methods round the cell size up to alignment multiples and leave the
 * remainder to the last row and column. They compute in coordinates relative to the rectangle's
 * corner and add rect.x and rect.y to every result at the end. Neither keeps state; each call
 * returns a new list.
 */
package com.hikvision.ivms4510hd.controller.layout;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.Range;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;

import java.util.ArrayList;

/**
 * 网格分割器
 */
public final class LayoutSplitter {

    /**
     * 在指定区域内分割矩形
     * 
     * @param area
     *            分割跨度, startX不使用
     * @param rect
     *            待分割区域
     * @param alignWidth
     *            按宽度补齐
     * @param alignHeight
     *            按高度补齐
     * @return 矩形分割结果
     */
    public static ArrayList<IntRect> splitRects(Rect4 area, IntRect rect, int alignWidth,
            int alignHeight) {
        // Each grid cell yields exactly one rectangle, added row by row, so the list ends with
        // rows × cols entries. A rows or cols of 0 throws ArithmeticException at the division
        // below, and so does an alignment of 0 at the modulo.
        ArrayList<IntRect> results = new ArrayList<IntRect>();
        int rows = area.spanY; // 行
        int cols = area.spanX; // 列
        // 单元格宽高，按对齐值向上补齐
        int w = rect.width / cols;
        // Rounds the cell width up to a multiple of alignWidth: width 1000 over 3 columns gives
        // 333, which alignWidth 4 raises to 336.
        if (w % alignWidth != 0) {
            w += alignWidth - w % alignWidth;
        }
        int h = rect.height / rows;
        // Same rounding for height: 600 over 2 rows gives 300, which alignHeight 8 raises to 304.
        if (h % alignHeight != 0) {
            h += alignHeight - h % alignHeight;
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // 优先级1: 中间
                if (j != cols - 1 && i != rows - 1) {
                    IntRect inner = new IntRect(j * w, i * h, w, h);
                    results.add(inner);
                }
                // 优先级2: 右边
                if (j == cols - 1) {
                    // The last column takes whatever width is left, here 1000 - 2 × 336 = 328. In
                    // the last row it also takes the leftover height, 600 - 304 = 296. The larger
                    // the rounding, the smaller this remainder, down to zero or below.
                    int w2 = rect.width - j * w;
                    int h2 = i == rows - 1 ? (rect.height - i * h) : h;
                    IntRect right = new IntRect(j * w, i * h, w2, h2);
                    results.add(right);
                }
                // 优先级3: 底边
                else if (i == rows - 1) {
                    // 不在垂直边上
                    int w2 = j == cols - 1 ? (rect.width - j * w) : w;
                    int h2 = rect.height - i * h;
                    IntRect bottom = new IntRect(j * w, i * h, w2, h2);
                    results.add(bottom);
                }
            }
        }
        // 在原块内加偏移
        for (IntRect rr : results) {
            // Cells were built from (0, 0), so this shift places them inside rect.
            rr.x += rect.x;
            rr.y += rect.y;
        }
        return results;
    }

    /**
     * 在指定区域内分割线条
     * 
     * @param wall
     *            分割模式、行数、列数
     * @param rect
     *            待分割区域
     * @param alignWidth
     *            按宽度补齐
     * @param alignHeight
     *            按高度补齐
     * @return 分割结果
     */
    public static ArrayList<LineSegment> splitLines(Range wall, IntRect rect,
            int alignWidth, int alignHeight) {
        ArrayList<LineSegment> results = new ArrayList<LineSegment>();
        int startX = wall.start; // 分割模式
        final int rows = wall.step; // 行
        final int cols = wall.count; // 列
        // Mode 0 returns before any division, so rows and cols are not read. A mode outside 1 to 7
        // still computes the cell size and then returns an empty list.
        if (startX == 0) {
            return results;
        }
        // 单元格宽高，按对齐值向上补齐
        int w = rect.width / cols;
        // Rounding matches splitRects, so the lines fall on the edges of the rectangles it returns
        // for the same grid.
        if (w % alignWidth != 0) {
            w += alignWidth - w % alignWidth;
        }
        int h = rect.height / rows;
        if (h % alignHeight != 0) {
            h += alignHeight - h % alignHeight;
        }
        // 计算绘图线条
        switch (startX) {
        // Mode 1 is the full grid: rows - 1 horizontals and cols - 1 verticals spanning rect.
        case 1: {
            // —
            for (int i = 1; i < rows; i++) {
                results.add(new LineSegment(0, i * h, rect.width, i * h));
            }
            // |
            for (int i = 1; i < cols; i++) {
                results.add(new LineSegment(i * w, 0, i * w, rect.height));
            }
            break;
        }
        // Mode 2 merges the top-left (cols - 1) × (rows - 1) cells into one block. Full lines run
        // above the last row and left of the last column, and short lines split only that column
        // and that row. For 3 × 3 that is y = 2h, x = 2w, a horizontal from 2w to the right edge
        // at y = h, and a vertical at x = w from 2h down.
        case 2: {
            // 横线
            if (rows > 1) {
                results.add(
                        new LineSegment(0, (rows - 1) * h, rect.width, (rows - 1) * h));
            }
            // 竖线
            if (cols > 1) {
                results.add(new LineSegment((cols - 1) * w, 0, (cols - 1) * w,
                        rect.height));
            }
            // 右横线
            for (int i = 1; i < rows - 1; i++) {
                results.add(new LineSegment((cols - 1) * w, i * h, rect.width, i * h));
            }
            // 下竖线
            for (int i = 1; i < cols - 1; i++) {
                results.add(
                        new LineSegment(i * w, (rows - 1) * h, i * w, rect.height));
            }
            break;
        }
        // Mode 3 mirrors mode 2 left to right: the full vertical sits after the first column and
        // bottom verticals start at column 2, leaving the block at top right.
        case 3: {
            // 横线
            if (rows > 1) {
                results.add(
                        new LineSegment(0, (rows - 1) * h, rect.width, (rows - 1) * h));
            }
            // 竖线
            if (cols > 1) {
                results.add(new LineSegment(w, 0, w, rect.height));
            }
            // 左横线
            for (int i = 1; i < rows - 1; i++) {
                results.add(new LineSegment(0, i * h, w, i * h));
            }
            // 下竖线
            for (int i = 2; i < cols; i++) {
                results.add(
                        new LineSegment(i * w, (rows - 1) * h, i * w, rect.height));
            }
            break;
        }
        // Mode 4 puts the block at bottom left: the full horizontal lies below the first row,
        // right-column horizontals start at row 2 and short verticals split only the first row.
        case 4: {
            // 横线
            if (rows > 1) {
                results.add(new LineSegment(0, h, rect.width, h));
            }
            // 竖线
            if (cols > 1) {
                results.add(new LineSegment(
                        (cols - 1) * w, 0, (cols - 1) * w, rect.height));
            }
            // 右横线
            for (int i = 2; i < rows; i++) {
                results.add(new LineSegment((cols - 1) * w, i * h, rect.width, i * h));
            }
            // 上竖线
            for (int i = 1; i < cols - 1; i++) {
                results.add(new LineSegment(i * w, 0, i * w, h));
            }
            break;
        }
        // Mode 5 puts the block at bottom right, with full lines after the first row and column
        // and short lines from index 2 inside them.
        case 5: {
            // 横线
            if (rows > 1) {
                results.add(new LineSegment(0, h, rect.width, h));
            }
            // 竖线
            if (cols > 1) {
                results.add(new LineSegment(w, 0, w, rect.height));
            }
            // 左横线
            for (int i = 2; i < rows; i++) {
                results.add(new LineSegment(0, i * h, w, i * h));
            }
            // 上竖线
            for (int i = 2; i < cols; i++) {
                results.add(new LineSegment(i * w, 0, i * w, h));
            }
            break;
        }
        // Mode 6 leaves a merged block at top middle, bordered by the first column, the last
        // column and the last row.
        case 6: {
            // 横线
            if (rows > 1) {
                results.add(
                        new LineSegment(0, (rows - 1) * h, rect.width, (rows - 1) * h));
            }
            // 竖线
            if (cols == 2) {
                results.add(new LineSegment(w, 0, w, rect.height));
            } else if (cols > 2) {
                results.add(new LineSegment(w, 0, w, rect.height));
                results.add(
                        new LineSegment((cols - 1) * w, 0, (cols - 1) * w, rect.height));
            }
            for (int i = 1; i < rows - 1; i++) {
                // 左横线
                results.add(new LineSegment(0, i * h, w, i * h));
                // 右横线
                results.add(
                        new LineSegment((cols - 1) * w, i * h, rect.width, i * h));
            }
            // 下竖线
            for (int i = 2; i < cols - 1; i++) {
                // Starting at 2 skips x = w, which a full vertical already covers.
                results.add(
                        new LineSegment(i * w, (rows - 1) * h, i * w, rect.height));
            }
            break;
        }
        // Mode 7 is mode 6 upside down: the block sits at bottom middle, and short lines split the
        // first row and the side columns from row 2 down.
        case 7: {
            // 横线
            if (rows > 1) {
                results.add(new LineSegment(0, h, rect.width, h));
            }
            // 竖线
            if (cols == 2) {
                results.add(new LineSegment(w, 0, w, rect.height));
            } else if (cols > 2) {
                results.add(new LineSegment(w, 0, w, rect.height));
                results.add(
                        new LineSegment((cols - 1) * w, 0, (cols - 1) * w, rect.height));
            }
            for (int i = 2; i < rows; i++) {
                // 左横线
                results.add(new LineSegment(0, i * h, w, i * h));
                // 右横线
                results.add(
                        new LineSegment((cols - 1) * w, i * h, rect.width, i * h));
            }
            // 上竖线
            for (int i = 2; i < cols - 1; i++) {
                results.add(new LineSegment(i * w, 0, i * w, h));
            }
            break;
        }
        default:
            break;
        }
        // 加上矩形偏移量
        for (LineSegment ls: results) {
            ls.start.x += rect.x;
            ls.start.y += rect.y;
            ls.end.x += rect.x;
            ls.end.y += rect.y;
        }
        return results;
    }

}
