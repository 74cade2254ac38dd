/*
 * Singleton holding one video wall's geometry in a base coordinate system and converting
 * rectangles between that system and the on-screen container. loadLayout fills the base size, cell
 * grid, divider segments and window regions from the managers, and setUiRect supplies the
 * container. Until the container is set, baseToUi and uiToBase return empty rectangles. The query
 * methods then read these lists for cell lookup, divider snapping, zone placement and overlap or
 * containment tests against the window regions.
 */
package com.hikvision.ivms4510hd.controller.layout;

import android.graphics.Rect;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WallLayout;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * View算法<br>
 * 单例。处理视图间的位置关系：
 * <ul>
 * <li>布局</li>
 * <li>UI、基准坐标系转换</li>
 * <li>查找UI坐标所在的分割线、窗口区域</li>
 * </ul>
 */
public class ViewLayout extends WindowLayoutAlgorithm {

    private static ViewLayout instance = null;

    /**
     * Wall size in base units, set by loadLayout; both are 0 when the wall id is unknown.
     */
    public int baseWidth;
    public int baseHeight;
    /**
     * Not assigned in this class; loadLayout multiplies by whatever values they hold when it runs,
     * so they must be set first.
     */
    public int cellWidth; // 方格宽度
    public int cellHeight; // 方格高度
    /**
     * These lists are final and rebuilt in place by loadLayout, so references to them stay valid
     * across reloads.
     */
    private final ArrayList<IntRect> cells = new ArrayList<IntRect>();
    private final ArrayList<LineSegment> dividers = new ArrayList<LineSegment>();
    private final ArrayList<IntRect> regions = new ArrayList<IntRect>();

    private ViewLayout() {
    }

    public static ViewLayout getInstance() {
        if (instance == null) {
            synchronized (ViewLayout.class) {
                if (instance == null) {
                    instance = new ViewLayout();
                }
            }
        }
        return instance;
    }

    /**
     * 查找控件坐标对应的方格区域
     * 
     * @param x
     *            UI x坐标
     * @param y
     *            UI y坐标
     * @return 方格区域
     */
    public final IntRect getCellAt(int x, int y) {
        // The point becomes a zero-size rectangle so the rectangle conversion applies. Because the
        // object is new, uiToBase alters nothing the caller holds.
        IntRect rect = uiToBase(new IntRect(x, y, 0, 0));
        return findContainingRect(rect, cells);
    }

    /**
     * 计算基准坐标在UI中的矩形位置
     * 
     * @param baseRect
     *            基准坐标
     * @return UI坐标
     */
    public final IntRect getZoneUiRect(final IntRect baseRect, int id) {
        if (baseRect == null) {
            LogUtil.w("基准坐标为空!");
            return new IntRect();
        }
        // 设备类型为4时，收集模式为0的区域
        List<IntRect> inner = null;
        // Zone rectangles with wallMode 0 are collected only when deviceType is 4. Otherwise inner
        // is still null when it is passed to attachRect.
        if (SessionManager.getInstance().device.sceneId == 4) {
            ArrayList<WallLayout> zones = ZoneManager.getInstance().getZones(id);
            // When sceneId is 4 but no zone has wallMode 0, inner ends as an empty list, not null.
            inner = new ArrayList<IntRect>();
            for (WallLayout zone : zones) {
                if (zone.wallMode == 0) {
                    inner.add(zone.getWallRect());
                }
            }
        }
        IntRect zoneUiRect = attachRect(false, baseRect, dividers, inner);
        return zoneUiRect;
    }

    /**
     * 加载布局信息
     * 
     * @param wallId
     */
    public final void loadLayout(int wallId) {
        // Base size is cleared before the lookup, but an unknown wall keeps the cells, dividers
        // and regions from the previous load.
        baseWidth = 0;
        baseHeight = 0;
        WallInfo vWall = VideoWallManager.getInstance().findVideoWall(wallId);
        if (vWall == null) {
            return;
        }
        baseWidth = vWall.width; // 墙的宽度
        baseHeight = vWall.height; // 墙的高度
        originX = vWall.rows;
        originY = vWall.columns;
        // 窗口区域
        regions.clear();
        List<LayoutWindow> channels = ChannelManager.getInstance().getChannels(wallId);
        for (LayoutWindow ci : channels) {
            // Window spans are cell indices scaled to base units: startX 1 and spanX 2 with
            // cellWidth 960 give x 960 and width 1920.
            Rect4 area = ci.startIndex;
            // 按照格子大小比例换算
            IntRect winRect = new IntRect(area.startX * cellWidth, area.startY
                    * cellHeight, area.spanX * cellWidth, area.spanY * cellHeight);
            regions.add(winRect);
        }
        // 方格
        cells.clear();
        // Cells run row by row: originX rows of originY cells.
        for (int y = 0; y < originX; y++) {
            for (int x = 0; x < originY; x++) {
                IntRect cell = new IntRect(x * cellWidth, y * cellHeight, cellWidth, cellHeight);
                cells.add(cell);
            }
        }
        // 分割线
        dividers.clear();
        // 横向
        for (int y = 1; y < originX; y++) {
            LineSegment line = new LineSegment(0, y * cellHeight, baseWidth, y * cellHeight);
            dividers.add(line);
        }
        // 纵向
        for (int x = 1; x < originY; x++) {
            LineSegment line = new LineSegment(x * cellWidth, 0, x * cellWidth, baseHeight);
            dividers.add(line);
        }
        dividers.add(new LineSegment(0, 0, 0, baseHeight)); // 左
        dividers.add(new LineSegment(0, 0, baseWidth, 0)); // 上
        dividers.add(new LineSegment(baseWidth, 0, baseWidth, baseHeight)); // 右
        dividers.add(new LineSegment(0, baseHeight, baseWidth, baseHeight)); // 下

        // For 3 rows by 4 columns this gives 25 × 4 = 100.
        tolerance = 25 * Math.max(originX, originY);
    }

    /**
     * 设置视频墙容器矩形
     * 
     * @param rect
     *            = {startX, startY, width, height}
     */
    public final void setUiRect(Rect rect) {
        // A null rect is ignored and the previous bounds stay in use.
        if (rect != null) {
            containerBounds = new IntRect(rect.left, rect.top, rect.width(), rect.height());
        }
    }

    /**
     * 基准坐标转换为UI坐标系
     * 
     * @param baseRect
     *            基准坐标
     * @return UI坐标
     */
    public final IntRect baseToUi(final IntRect baseRect) {
        if (baseRect == null || containerBounds == null) {
            LogUtil.w("基准坐标或墙UI坐标为空");
            return new IntRect();
        }
        // ui坐标
        LogUtil.d("[baseToUi] baseRect = " + baseRect);
        IntRect uiRect = new IntRect();
        // Positions are scaled by container over base size and shifted by the container origin;
        // sizes are only scaled. With a 3840 × 2160 base and a 960 × 540 container at (100, 50),
        // base x 1920 maps to 1920 / 3840 × 960 + 100 = 580. The float is truncated toward zero.
        uiRect.x = (int) (((float) baseRect.x) / baseWidth * containerBounds.width + containerBounds.x);
        uiRect.y = (int) (((float) baseRect.y) / baseHeight * containerBounds.height + containerBounds.y);
        uiRect.width = (int) (((float) baseRect.width) / baseWidth * containerBounds.width);
        uiRect.height = (int) (((float) baseRect.height) / baseHeight * containerBounds.height);
        LogUtil.d("[baseToUi] uiRect = " + uiRect);
        return uiRect;
    }

    /**
     * UI坐标转换为基准坐标系<br>
     * 注意:改变UI坐标的内容
     * 
     * @param uiRect
     *            UI坐标
     * @return 基准坐标
     */
    public final IntRect uiToBase(IntRect uiRect) {
        if (uiRect == null || containerBounds == null) {
            LogUtil.w("UI坐标或墙UI坐标为空!");
            return new IntRect();
        }
        LogUtil.d("[uiToBase 1] uiRect " + uiRect);
        // The rect goes through clampToContainer first, and the conversion reads its fields
        // afterwards.
        clampToContainer(uiRect);
        LogUtil.d("[uiToBase 2] uiRect " + uiRect);
        // base坐标
        int x = (int) (((float) (uiRect.x - containerBounds.x)) / containerBounds.width * baseWidth);
        int y = (int) (((float) (uiRect.y - containerBounds.y)) / containerBounds.height * baseHeight);
        int xE = (int) (((float) uiRect.width) / containerBounds.width * baseWidth);
        int yE = (int) (((float) uiRect.height) / containerBounds.height * baseHeight);
        IntRect baseRect = new IntRect(x, y, xE, yE);
        LogUtil.d("[uiToBase 3] baseRect = " + baseRect);
        return baseRect;
    }

    /**
     * 查找UI坐标所在的分割线位置
     * 
     * @param baseRect
     *            基准坐标
     * @return 起点或终点由容忍值转换的基准坐标
     */
    public final IntRect dividerRect(IntRect baseRect) {
        if (baseRect == null) {
            LogUtil.w("基准坐标为空!");
            return new IntRect();
        }
        IntRect result = fillWindow(baseRect, dividers);
        return result;
    }

    /**
     * UI坐标所在的位置是否应该引发窗口区域分割<br>
     * 限用于基准坐标系
     * 
     * @param baseRect
     *            基准坐标
     * @return true=引发窗口区域分割
     */
    public final boolean overlapsRegion(IntRect baseRect) {
        // Edges compare strictly, so merely touching a region is no overlap; a null baseRect gives
        // false.
        for (IntRect region : regions) {
            if (baseRect != null && region.x < baseRect.x + baseRect.width
                    && baseRect.x < region.x + region.width
                    && region.y < baseRect.y + baseRect.height
                    && baseRect.y < region.y + region.height) {
                // 重叠并且UI坐标没有被包含在窗口内。
                if (!containedInRegion(baseRect)) {
                    return true;
                }
                // Only the first overlapping region is examined; if baseRect lies wholly inside
                // any region, the result is false.
                break;
            }
        }
        return false;
    }

    /**
     * UI坐标是否被包含在窗口内
     * 
     * @param baseRect
     *            基准坐标
     * @return true=完全被包含在窗口内
     */
    public final boolean containedInRegion(IntRect baseRect) {
        // True when one region holds the whole rectangle; with no regions loaded it is false.
        for (IntRect region : regions) {
            if (region.contains(baseRect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 基准坐标是否超出视频墙范围
     *
     * @param baseRect
     *            基准坐标
     * @return true=超出范围
     */
    public final boolean isOutOfRange(IntRect baseRect) {
        // Edges exactly on the border count as in range: x 0 with width equal to baseWidth passes.
        return baseRect.x < 0 || baseRect.y < 0 || baseRect.x + baseRect.width > baseWidth
                || baseRect.y + baseRect.height > baseHeight;
    }

}
