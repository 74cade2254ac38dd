/*
 * Models one window on a wall layout and derives its geometry. Callers set area, split and
 * startIndex, then call recalcAreas. It rebuilds four lists from them: split cells, start-index
 * rectangles, split lines (the latter two from LayoutSplitter) and four border segments. Cell
 * sizes are rounded up to the gridAlignX and gridAlignY steps given to the constructor.
 * toDbRecord, copyFrom and isSameWindow work only on the identity and index fields, never on the
 * derived lists.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.controller.layout.LayoutSplitter;
import com.hikvision.ivms4510hd.database.model.LedArea;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;

import java.util.ArrayList;

public final class LayoutWindow {
    public long dbId = 0;       //对应数据库中的ID
    public String name = "";    //窗口名称
    public int wallNo;
    public int ledAreaNo;

    //分割模式、行数、列数
    public Range split = new Range();
    /**
     * Start position and span of the window. setStartIndex and copyFrom copy it by value, and
     * isSameWindow compares it field by field.
     */
    public Rect4 startIndex = new Rect4();
    //大窗口信息
    public IntRect area = new IntRect();
    //按分割模式划分出的子区域
    public final ArrayList<IntRect> areas = new ArrayList();
    //分割对应的线段
    public final ArrayList<LineSegment> splitRects = new ArrayList();
    //大窗口的边框线段
    public final ArrayList<LineSegment> borderRects = new ArrayList();

    //起始索引对应的区域
    private final ArrayList<IntRect> startAreas = new ArrayList();
    /**
     * These defaults of 4 and 2 are always replaced, since the only constructor assigns both.
     */
    private int gridAlignX = 4;
    private int gridAlignY = 2;

    public LayoutWindow(int gridAlignX, int gridAlignY) {
        this.gridAlignX = gridAlignX;
        this.gridAlignY = gridAlignY;
    }

    /**
     * Maps split.start to the split mode, split.step to rows, split.count to columns and name to
     * the serial number. area and ledAreaNo are not stored.
     */
    public final LedArea toDbRecord() {
        LedArea led = new LedArea();
        led.setId(this.dbId);
        led.setSerialNo(this.name);
        led.setVideoWallNo(this.wallNo);
        led.setSplitMode(this.split.start);
        led.setSplitRow(this.split.step);
        led.setSplitColumn(this.split.count);
        led.setStartIndexX(this.startIndex.startX);
        led.setStartIndexY(this.startIndex.startY);
        led.setSpanCountY(this.startIndex.spanY);
        led.setSpanCountX(this.startIndex.spanX);
        return led;
    }

    public final void copyFrom(LayoutWindow win) {
        // A null source is ignored, leaving this window unchanged. Only identity, start index and
        // split are copied, so area and the derived lists need their own update.
        if (win != null) {
            this.dbId = win.dbId;
            this.name = win.name;
            this.wallNo = win.wallNo;
            this.startIndex.copyFrom(win.startIndex);
            this.split.copyFrom(win.split);
        }
    }

    public final void setStartIndex(Rect4 index) {
        this.startIndex.copyFrom(index);
    }

    public final String describe() {
        return "dbId = " + this.dbId + " mWallNo = " + this.wallNo + " mLedAreaNo = " +
                this.ledAreaNo + " mSplitMode = " +
                this.split.start + " mSplitRow = " + this.split.step +
                " mSplitColumn = " + this.split.count + " mStartIndexX = " +
                this.startIndex.startX + " mStartIndexY = " + this.startIndex.startY +
                " mSpanCountX = " + this.startIndex.spanX + " mSpanCountY = " + this.startIndex.spanY;
    }

    public final boolean isSameWindow(LayoutWindow win) {
        // Windows match on name, wall number and all four start-index values. dbId, ledAreaNo,
        // split and area are ignored.
        if (win != null && this.name.equals(win.name) && this.wallNo == win.wallNo) {
            Rect4 index = this.startIndex;
            Rect4 other = win.startIndex;
            // win.startIndex is a public, non-final field, so it is checked for null before its
            // fields are read.
            if (other != null && index.startX == other.startX && index.startY == other.startY
                    && index.spanY == other.spanY && index.spanX == other.spanX)
                return true;
        }
        return false;
    }

    //重新计算子区域、分割线和边框
    public final void recalcAreas() {
        // Each list is cleared before it is refilled, so a repeat call replaces rather than
        // appends. All four read area, so area must be set first.
        this.areas.clear();
        ArrayList rs = this.areas;
        rs.addAll(calcAreas(this.split, this.area, this.gridAlignX, this.gridAlignY));

        this.startAreas.clear();
        this.startAreas.addAll(LayoutSplitter.splitRects(this.startIndex, this.area,
                                                  this.gridAlignX, this.gridAlignY));

        this.splitRects.clear();
        this.splitRects.addAll(LayoutSplitter.splitLines(this.split, this.area,
                                                  this.gridAlignX, this.gridAlignY));

        this.borderRects.clear();
        ArrayList border = this.borderRects;
        border.addAll(calcBorders(this.area));
    }

    private ArrayList<LineSegment> calcBorders(IntRect max) {
        // Returns the left, top, right and bottom edges in that order. For example, area
        // (0,0,100,50) gives (0,0)-(0,50), (0,0)-(100,0), (100,0)-(100,50) and (0,50)-(100,50).
        ArrayList rects = new ArrayList();
        rects.add(new LineSegment(max.x, max.y, max.x, max.y + max.height));
        rects.add(new LineSegment(max.x, max.y, max.x + max.width, max.y));
        rects.add(new LineSegment(max.x + max.width, max.y, max.x + max.width, max.y + max.height));
        rects.add(new LineSegment(max.x, max.y + max.height, max.x + max.width, max.y + max.height));

        return rects;
    }

    private ArrayList<IntRect> calcAreas(Range split, IntRect area, int gridAlignX, int gridAlignY) {
        ArrayList list = new ArrayList();

        // split.start selects the shape, split.step is the row count and split.count is the column
        // count. Both counts must be nonzero, or the divisions below throw ArithmeticException,
        // even for mode 0.
        int mode = split.start;
        int stepNum = split.step;
        int splitNum = split.count;
        // Base cell width, rounded up to a multiple of gridAlignX. For example, width 1000 in 3
        // columns with alignment 4 gives 333 with remainder 1, so the width becomes 336.
        int x = area.width / splitNum;
        if (x % gridAlignX != 0) {
            x += gridAlignX - x % gridAlignX;
        }
        // Same rounding for height: 1000 in 3 rows with alignment 2 gives 333, which becomes 334.
        int y = area.height / stepNum;
        if (y % gridAlignY != 0) {
            y += gridAlignY - y % gridAlignY;
        }
        // Mode 0 is a single cell equal to the whole area.
        if (mode == 0) {
            list.add(new IntRect(area));
        } else if ((mode == 1) || (stepNum <= 2) && (splitNum <= 2)) {
            // This plain grid runs for mode 1, or for any other nonzero mode with at most 2 rows
            // and 2 columns, since && binds tighter than ||.
            for (int i = 0; i < stepNum; i++) {
                for (int m = 0; m < splitNum; m++) {
                    int x1 = x * m;
                    int y1 = y * i;
                    // Cells are added row by row, and the last column and last row take the
                    // remainder. For example, 1000 wide in 3 columns gives widths 336, 336 and
                    // 1000 - 672 = 328.
                    int w = m != splitNum - 1 ? x : area.width - x * m;
                    int h = i != stepNum - 1 ? y : area.height - y * i;

                    list.add(new IntRect(x1, y1, w, h));
                }
            }
        } else {
            int x2;
            int y2;
            int w;
            int h;
            int yy;
            // Modes 2 to 7 add one merged cell first, then the surrounding cells in row-major
            // order. Any other mode with a larger grid returns an empty list.
            switch (mode) {
                case 2:
                    // Mode 2 puts the merged cell top-left, over all but the last row and column.
                    // For example, 3x3 on 1200x900 gives (0,0,800,600), then (800,0) and (800,300)
                    // on the right, then the bottom row at y 600.
                    x2 = x * (splitNum - 1);
                    y2 = y * (stepNum - 1);
                    list.add(new IntRect(0, 0, x2, y2));

                    for (int i = 0; i < stepNum; i++) {
                        for (int m3 = 0; m3 < splitNum; m3++) {
                            if ((i == stepNum - 1) || (m3 == splitNum - 1)) {
                                if (i == stepNum - 1) {
                                    yy = x * m3;
                                    w = m3 != splitNum - 1 ? x : area.width - x * m3;
                                    h = area.height - y2;
                                    list.add(new IntRect(yy, y2, w, h));
                                } else if (m3 == splitNum - 1) {
                                    yy = y * i;
                                    w = area.width - x2;
                                    h = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(x2, yy, w, h));
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // Mode 3 puts the merged cell top-right, from x to the right edge. Here x2
                    // holds its height, y times one less than the row count. The left column and
                    // bottom row surround it.
                    x2 = y * (stepNum - 1);
                    list.add(new IntRect(x, 0, area.width - x, x2));
                    for (int i = 0; i < stepNum; i++) {
                        for (int m = 0; m < splitNum; m++) {
                            if ((i == stepNum - 1) || (m == 0)) {
                                if (i == stepNum - 1) {
                                    yy = x * m;
                                    w = m != splitNum - 1 ? x : area.width - x * m;
                                    h = area.height - x2;
                                    list.add(new IntRect(yy, x2, w, h));
                                } else if (m == 0) {
                                    yy = y * i;
                                    w = x;
                                    h = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(0, yy, w, h));
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    // Mode 4 puts the merged cell bottom-left, below the first row and left of the
                    // last column. The top row and right column fill the rest.
                    x2 = x * (splitNum - 1);
                    y2 = area.height - y;
                    list.add(new IntRect(0, y, x2, y2));
                    for (int i = 0; i < stepNum; i++) {
                        for (int m = 0; m < splitNum; m++) {
                            if ((i == 0) || (m == splitNum - 1)) {
                                if (i == 0) {
                                    yy = x * m;
                                    w = m != splitNum - 1 ? x : area.width - x * m;
                                    h = y;
                                    list.add(new IntRect(yy, 0, w, h));
                                } else if (m == splitNum - 1) {
                                    yy = y * i;
                                    w = area.width - x2;
                                    h = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(x2, yy, w, h));
                                }
                            }
                        }
                    }
                    break;
                case 5:
                    // Mode 5 puts the merged cell bottom-right, from (x, y) to the far corner. The
                    // top row and left column fill the rest.
                    x2 = area.width - x;
                    y2 = area.height - y;
                    list.add(new IntRect(x, y, x2, y2));
                    for (int i = 0; i < stepNum; i++) {
                        for (int m = 0; m < splitNum; m++) {
                            if ((i == 0) || (m == 0)) {
                                if (i == 0) {
                                    yy = x * m;
                                    w = m != splitNum - 1 ? x : area.width - x * m;
                                    h = y;
                                    list.add(new IntRect(yy, 0, w, h));
                                } else if (m == 0) {
                                    yy = y * i;
                                    w = x;
                                    h = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(0, yy, w, h));
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    // Mode 6 puts the merged cell top-centre, spanning all columns but the first
                    // and last and all rows but the last. The left and right columns and the
                    // middle of the bottom row surround it.
                    x2 = x * (splitNum - 2);
                    y2 = y * (stepNum - 1);
                    list.add(new IntRect(x, 0, x2, y2));

                    for (int i = 0; i < stepNum; i++) {
                        for (int m = 0; m < splitNum; m++) {
                            if ((i == stepNum - 1) || (m == splitNum - 1) || (m == 0)) {
                                // The test m == 0 comes first, then m == splitNum - 1, and only
                                // then the last-row test. So both bottom corners come from the
                                // side-column branches.
                                if (m == 0) {
                                    yy = y * i;
                                    w = x;
                                    h = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(0, yy, w, h));
                                } else if (m == splitNum - 1) {
                                    // Here w holds the y position, h the width and vh the height.
                                    // The right column starts at x + x2 and takes the leftover
                                    // width.
                                    yy = x + x2;
                                    w = y * i;
                                    h = area.width - x2 - x;
                                    int vh = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(yy, w, h, vh));
                                } else if (i == stepNum - 1) {
                                    yy = x * m;
                                    w = m != splitNum - 1 ? x : area.width - x * m;
                                    h = area.height - y2;
                                    list.add(new IntRect(yy, y2, w, h));
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    // Mode 7 puts the merged cell bottom-centre, below the first row and between
                    // the outer columns. The outer columns and the middle of the top row surround
                    // it.
                    x2 = x * (splitNum - 2);
                    y2 = area.height - y;
                    list.add(new IntRect(x, y, x2, y2));

                    for (int i = 0; i < stepNum; i++) {
                        for (int m = 0; m < splitNum; m++) {
                            if ((i == 0) || (m == splitNum - 1) || (m == 0)) {
                                if (m == 0) {
                                    yy = y * i;
                                    w = x;
                                    h = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(0, yy, w, h));
                                } else if (m == splitNum - 1) {
                                    // As in mode 6, w is the y position, h the width and vh the
                                    // height.
                                    yy = x + x2;
                                    w = y * i;
                                    h = area.width - x2 - x;
                                    int vh = i != stepNum - 1 ? y : area.height - y * i;
                                    list.add(new IntRect(yy, w, h, vh));
                                } else if (i == 0) {
                                    yy = x * m;
                                    w = m != splitNum - 1 ? x : area.width - x * m;
                                    h = y;
                                    list.add(new IntRect(yy, 0, w, h));
                                }
                            }
                        }
                    }
                    break;
            }

        }

        //子区域坐标相对大窗口，需加上大窗口的起点
        if (mode != 0) {
            // Mode 0 is left out because its single cell was built from area itself rather than
            // from the origin.
            for (IntRect rect : (ArrayList<IntRect>) list) {
                rect.x += area.x;
                rect.y += area.y;
            }
        }
        return list;
    }
}
