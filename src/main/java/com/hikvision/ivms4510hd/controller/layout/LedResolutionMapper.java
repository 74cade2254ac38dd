/*
 * Maps rectangles between the wall's device-resolution space and on-screen UI pixels, and snaps,
 * fills and aligns them for an LED video wall. A resolution rectangle is a CellRect whose rowIndex
 * and colIndex equal the x and y origin of one layout window's area, with its rect kept relative
 * to that origin. Lookups go through ChannelManager's windows for the wall, matched on that
 * origin. The UI side depends on the container bounds from setScreenRect and on the row and column
 * counts stored by loadResolutionConfig, which set the size of one grid cell on screen.
 */
package com.hikvision.ivms4510hd.controller.layout;

import android.graphics.Rect;

import com.hikvision.ivms4510hd.entity.CellRect;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WallLayout;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LedResolutionMapper extends WindowLayoutAlgorithm
{
	private LedResolutionMapper()
	{
	}

	private static LedResolutionMapper instance = null;

	/**
	 * Lazily creates the single shared mapper, taking the class lock only while the instance is
	 * still null.
	 */
	public static LedResolutionMapper getInstance()
	{
		if (null == instance)
		{
			synchronized (LedResolutionMapper.class)
			{
				if (null == instance)
				{
					instance = new LedResolutionMapper();
				}
			}
		}

		return instance;
	}

	/**
	 * Step used by alignResolutionRect for x and width, and the lower bound for the snap tolerance
	 * in loadResolutionConfig.
	 */
	public int alignWidth = 4;

	/**
	 * Step used by alignResolutionRect for y and height.
	 */
	public int alignHeight = 2;

	/**
	 * Scales a block-relative resolution rect into UI pixels inside the first window whose area
	 * origin matches the rect's rowIndex and colIndex, returning an unfilled IntRect when none
	 * matches or an argument is null.
	 */
	private IntRect resolutionToUi(int videoWallID, CellRect resolutionRect, IntRect containerRect)
	{
		IntRect uiRect = new IntRect();

		if (resolutionRect == null || containerRect == null)
		{
			LogUtil.w("分辨率坐标块为空");
			return uiRect;
		}

		LogUtil.d("[resolutionToUi] resolutionRect = " + resolutionRect);

		ArrayList<LayoutWindow> windows = ChannelManager.getInstance().getChannels(videoWallID);
		for (LayoutWindow window : windows)
		{
			// 定位分辨率坐标块在画面窗口的位置
			IntRect portArea = window.area;
			if (portArea.x == resolutionRect.rowIndex && portArea.y == resolutionRect.colIndex)
			{
				IntRect windowRect = calculateLedUiRect(window.startIndex, containerRect);
				// 计算x
				if (portArea.width * windowRect.width + windowRect.x != 0)
				{
					// Float division keeps the fraction before it is scaled, e.g. rect x 960 in an
					// area 1920 wide drawn 480 px wide at x 100 gives 960 / 1920 * 480 + 100 =
					// 340.
					uiRect.x = (int) ((float) resolutionRect.rect.x
							/ portArea.width * windowRect.width + windowRect.x);
				}
				else
				{
					uiRect.x = 0;
				}
				// 计算y
				if (portArea.height * windowRect.height + windowRect.y != 0)
				{
					uiRect.y = (int) ((float) resolutionRect.rect.y
							/ portArea.height * windowRect.height + windowRect.y);
				}
				else
				{
					uiRect.y = 0;
				}
				// 计算w
				if (portArea.width * windowRect.width != 0)
				{
					uiRect.width = (int) ((float) resolutionRect.rect.width
							/ portArea.width * windowRect.width);
				}
				else
				{
					uiRect.width = 0;
				}
				// 计算h
				if (portArea.height * windowRect.height != 0)
				{
					uiRect.height = (int) ((float) resolutionRect.rect.height
							/ portArea.height * windowRect.height);
				}
				else
				{
					uiRect.height = 0;
				}

				break;
			}
		}

		LogUtil.d("[resolutionToUi] uiRect = " + uiRect);

		return uiRect;
	}

	/**
	 * Converts a window's grid placement into UI pixels, with one cell being the container width
	 * divided by originY (columns) and height divided by originX (rows). For example, width 1920
	 * over 4 columns gives 480 px cells, so startX 1 and spanX 2 give x = 480 + container x and
	 * width 960. A zero row or column count throws inside the try, and null is returned.
	 */
	private IntRect calculateLedUiRect(Rect4 r, IntRect rect)
	{
		IntRect ledRect = null;

		try
		{
			int areaWidth = rect.width / originY;
			int areaHeight = rect.height / originX;

			int tx = r.startX * areaWidth + rect.x;
			int ty = r.startY * areaHeight + rect.y;
			int tw = r.spanX * areaWidth;
			int th = r.spanY * areaHeight;

			ledRect = new IntRect(tx, ty, tw, th);
		}
		catch (Exception e)
		{
			LogUtil.e("calculateLedUiRect", e.toString());
		}

		return ledRect;
	}

	/**
	 * 把LED区域内的拼接线转换成UI坐标
	 */
	public static ArrayList<LineSegment> splitLinesToUi(int videoWallID, long windowId, IntRect containerRect)
	{
		ArrayList<LineSegment> uiLines = new ArrayList<LineSegment>();
		LayoutWindow window = ChannelManager.getInstance().findById(videoWallID, windowId);
		if (window != null && containerRect != null)
		{
			IntRect portArea = window.area;
			// One CellRect keyed by this window's origin is reused for every line so
			// resolutionToUi finds this same window; its rect is overwritten on each pass.
			CellRect lineRect = new CellRect(null, portArea.x, portArea.y);
			for (LineSegment line : window.splitRects)
			{
				if (line.isHorizontal())
				{
					// Line ends are absolute resolution coordinates, so the area origin is
					// subtracted to make them block-relative; a horizontal line is passed as a
					// rect of height 0.
					lineRect.rect.x = line.start.x - portArea.x;
					lineRect.rect.y = line.start.y - portArea.y;
					lineRect.rect.width = line.end.x - line.start.x;
					lineRect.rect.height = 0;
					IntRect uiRect = getInstance().resolutionToUi(videoWallID, lineRect, containerRect);
					uiLines.add(new LineSegment(uiRect.x, uiRect.y, uiRect.x + uiRect.width, uiRect.y));
					continue;
				}
				if (line.isVertical())
				{
					// A vertical line is passed as a rect of width 0; lines that are neither
					// horizontal nor vertical are skipped.
					lineRect.rect.x = line.start.x - portArea.x;
					lineRect.rect.y = line.start.y - portArea.y;
					lineRect.rect.width = 0;
					lineRect.rect.height = line.end.y - line.start.y;
					IntRect uiRect = getInstance().resolutionToUi(videoWallID, lineRect, containerRect);
					uiLines.add(new LineSegment(uiRect.x, uiRect.y, uiRect.x, uiRect.y + uiRect.height));
				}
			}
		}
		return uiLines;
	}

	/**
	 * Uses the container bounds stored by setScreenRect.
	 */
	public IntRect resolutionToUiRect(int videoWallID, CellRect resolutionRect)
	{
		return resolutionToUi(videoWallID, resolutionRect, this.containerBounds);
	}

	/**
	 * Inverse of resolutionToUi: the first window whose on-screen LED rect fully contains the UI
	 * rect supplies the scale and the rowIndex/colIndex, and a rect of all zeros comes back when
	 * no window contains it.
	 */
	public CellRect uiRectToResolution(int videoWallID, IntRect uiRect)
	{
		CellRect resolutionRect = null;

		// 入参为空从函数返回空对象
		if (uiRect == null || this.containerBounds == null)
		{
			LogUtil.w("UI坐标或墙UI坐标为空!");
			return new CellRect();
		}

		LogUtil.d("[uiToResolution 1] uiRect " + uiRect);

		// Keeps the selection inside the container before the containment test.
		clampToContainer(uiRect);

		ArrayList<LayoutWindow> windows = ChannelManager.getInstance().getChannels(videoWallID);
		for (LayoutWindow window : windows)
		{
			// 定位被选中区域在LED模块的位置
			IntRect ledUiRect = calculateLedUiRect(window.startIndex, this.containerBounds);
			if (!ledUiRect.contains(uiRect))
			{
				continue;
			}
			// 计算当前选择区域的分辨率坐标
			IntRect portArea = window.area;

			// For example, UI x 340 in an LED rect at x 100 that is 480 px wide, over an area 1920
			// wide, gives (340 - 100) / 480 * 1920 = 960.
			int tx = (int) ((float) (uiRect.x - ledUiRect.x)
					/ (float) ledUiRect.width * (float) portArea.width);
			int ty = (int) ((float) (uiRect.y - ledUiRect.y)
					/ (float) ledUiRect.height * (float) portArea.height);
			int tw = (int) ((float) (uiRect.width) / (float) ledUiRect.width * (float) portArea.width);
			int th = (int) ((float) (uiRect.height) / (float) ledUiRect.height * (float) portArea.height);

			int tRowIndex = portArea.x;
			int tColIndex = portArea.y;

			resolutionRect = new CellRect(tx, ty, tw, th, tRowIndex, tColIndex);

			break;
		}

		if (null == resolutionRect)
		{
			resolutionRect = new CellRect(0, 0, 0, 0, 0, 0);
		}

		LogUtil.d("[uiToResolution 3] resolutionRect = " + resolutionRect);

		return resolutionRect;
	}

	/**
	 * Returns the layout sub-area that contains a UI point, as a block-relative rect.
	 */
	public CellRect uiPointToResolution(int videoWallID, int x, int y)
	{
		// A zero-size rect stands for the point, so containment only needs the point inside the
		// LED rect.
		CellRect resolutionRect = uiRectToResolution(videoWallID, new IntRect(x, y, 0, 0));

		LayoutWindow window = LedResolutionMapper.findLedAreaByResolution(videoWallID, resolutionRect);

		if (window == null)
		{
			LogUtil.w("找不到LED区域");
			resolutionRect = new CellRect();
		}
		else
		{
			IntRect window_rect = window.area;
			// Made absolute so it can be compared with window.areas; the chosen rect is then
			// shifted back by the same origin.
			resolutionRect.rect.x = resolutionRect.rect.x + window_rect.x;
			resolutionRect.rect.y = resolutionRect.rect.y + window_rect.y;

			IntRect rect;

			// With no split the whole window area is the answer; otherwise findContainingRect
			// picks the sub-area holding the point.
			if (window.split.count != 0)
			{
				rect = findContainingRect(resolutionRect.rect, window.areas);
			}
			else
			{
				rect = window.area;
			}
			resolutionRect.rect.copyFrom(rect);
			resolutionRect.rect.x = resolutionRect.rect.x - window_rect.x;
			resolutionRect.rect.y = resolutionRect.rect.y - window_rect.y;
		}

		return resolutionRect;
	}

	/**
	 * Gathers the absolute rects of zones in wall mode 1 that sit in the same LED area (same
	 * ledAreaNo) as the given window.
	 */
	private static List<IntRect> collectLedWindows(int videoWallID, LayoutWindow ledArea)
	{
		List<IntRect> ledWindows;
		ArrayList<WallLayout> zones = ZoneManager.getInstance().getZones(videoWallID);
		ledWindows = new ArrayList<IntRect>();
		for (WallLayout zone : zones)
		{
			if (zone.wallMode == 1)
			{
				IntRect wall = new IntRect();
				wall.copyFrom(zone.getWallArea().rect);
				LayoutWindow window = findLedAreaByResolution(videoWallID, zone.getWallArea());
				if (window.ledAreaNo == ledArea.ledAreaNo)
				{
					// The zone's wall-area rect is block-relative, so adding its origin makes it
					// absolute like the rect being snapped.
					wall.x = wall.x + zone.getWallArea().rowIndex;
					wall.y = wall.y + zone.getWallArea().colIndex;
					ledWindows.add(wall);
				}
			}
		}
		LogUtil.d("ledWindows", "ledWindows: " + ledWindows.size());
		return ledWindows;
	}

	/**
	 * Matches on area origin: a window is chosen when area.x equals rowIndex and area.y equals
	 * colIndex; returns null for a null rect or no match.
	 */
	public static LayoutWindow findLedAreaByResolution(int videoWallID,
													   CellRect resolutionRect)
	{
		if (resolutionRect == null)
			return null;

		// 查找分辨率坐标块对应的LED区域
		ArrayList<LayoutWindow> windows = ChannelManager.getInstance().getChannels(videoWallID);
		for (LayoutWindow window : windows)
		{
			IntRect block = window.area;
			if (block.x == resolutionRect.rowIndex && block.y == resolutionRect.colIndex)
			{
				return window;
			}
		}

		return null;
	}

	/**
	 * Snaps a resolution rect to the LED area's border and split lines, working in absolute
	 * coordinates and returning a block-relative result; a null rect or unknown area yields an
	 * empty CellRect.
	 */
	public CellRect attachResolutionRect(boolean toCenter, int videoWallID, CellRect resolutionRect)
	{
		CellRect attachedRect;

		if (resolutionRect == null)
		{
			LogUtil.w("分辨率坐标为空!");
			attachedRect = new CellRect();
			return attachedRect;
		}

		// 查找分辨率坐标块对应的LED区域
		LayoutWindow ledArea = findLedAreaByResolution(videoWallID, resolutionRect);
		if (ledArea == null)
		{
			LogUtil.w("找不到LED区域");
			attachedRect = new CellRect();
			return attachedRect;
		}

		// 把分辨率坐标转成绝对坐标
		IntRect absRect = new IntRect();
		ArrayList<LineSegment> innerBorder = new ArrayList<LineSegment>();
		// Both outer borders and inner split lines serve as snap lines.
		innerBorder.addAll(ledArea.borderRects);
		innerBorder.addAll(ledArea.splitRects);
		absRect.copyFrom(resolutionRect.rect);
		absRect.x += resolutionRect.rowIndex;
		absRect.y += resolutionRect.colIndex;
		// 吸附
		IntRect attachedAbsRect;
		// In scene 4 the other zone rects in the same LED area are passed as extra snap targets;
		// other scenes snap to lines only.
		if (SessionManager.getInstance().device.sceneId == 4)
		{
			List<IntRect> ledWindows = collectLedWindows(videoWallID, ledArea);
			attachedAbsRect = attachRect(toCenter, absRect, innerBorder, ledWindows);
		}
		else
		{
			attachedAbsRect = attachRect(toCenter, absRect, innerBorder, null);
		}

		// 转成块坐标
		attachedAbsRect.x -= resolutionRect.rowIndex;
		attachedAbsRect.y -= resolutionRect.colIndex;

		attachedRect = new CellRect(attachedAbsRect, resolutionRect.rowIndex, resolutionRect.colIndex);

		LogUtil.d("[分辨率坐标吸附结束] " + attachedRect);

		return attachedRect;
	}

	public void setAlignment(int alignWidth, int alignHeight)
	{
		this.alignWidth = alignWidth;
		this.alignHeight = alignHeight;
	}

	/**
	 * Converts Android's left/top/right/bottom form into x, y, width and height; a null argument
	 * leaves the previous bounds in place.
	 */
	public void setScreenRect(Rect screenRect)
	{
		if (screenRect != null)
		{
			this.containerBounds = new IntRect(screenRect.left,
					screenRect.top, screenRect.width(), screenRect.height());
		}
	}

	/**
	 * Rounds x and width up to multiples of alignWidth and y and height up to multiples of
	 * alignHeight, changing the rect in place. With alignWidth 4, x 5 becomes 5 + 4 - 1 = 8 and
	 * width 8 stays 8. A step of 0 makes the modulo throw.
	 */
	public void alignResolutionRect(CellRect resolutionRect)
	{
		if (resolutionRect != null)
		{
			IntRect rect = resolutionRect.rect;
			LogUtil.d("[resolutionComplete] 对齐前坐标 = " + rect);

			rect.x = (rect.x % this.alignWidth == 0) ? rect.x : (rect.x + this.alignWidth - rect.x
					% this.alignWidth);
			rect.y = (rect.y % this.alignHeight == 0) ? rect.y : (rect.y + this.alignHeight - rect.y
					% this.alignHeight);
			rect.width = (rect.width % this.alignWidth == 0) ? rect.width : (rect.width
					+ this.alignWidth - rect.width % this.alignWidth);
			rect.height = (rect.height % this.alignHeight == 0) ? rect.height : (rect.height
					+ this.alignHeight - rect.height % this.alignHeight);

			LogUtil.d("[resolutionComplete] 对齐后坐标 = " + rect);
		}
	}

	// 获取屏幕UI尺寸
	public IntRect getScreenRect()
	{
		if (this.containerBounds != null)
		{
			return this.containerBounds;
		}
		else
		{
			return new IntRect();
		}
	}

	/**
	 * 根据点坐标确定拼接源范围
	 */
	public CellRect getSpliceSourceArea(int videoWallID, int x, int y)
	{
		CellRect pickArea = uiRectToResolution(videoWallID, new IntRect(x, y, 0, 0));

		LayoutWindow window = findLedAreaByResolution(videoWallID, pickArea);

		if (window == null)
		{
			LogUtil.w("找不到LED区域");
			pickArea = new CellRect();
		}
		else
		{
			LogUtil.d("从UI坐标转过来的分辨率坐标 = " + pickArea);
			IntRect pickRect = new IntRect(pickArea.rect);
			pickRect.x += pickArea.rowIndex;
			pickRect.y += pickArea.colIndex;
			// Because findLedAreaByResolution matched area.x to rowIndex and area.y to colIndex,
			// subtracting them leaves the area at 0, 0 with its full size.
			IntRect pointBlock = new IntRect(window.area);
			pointBlock.x -= pickArea.rowIndex;
			pointBlock.y -= pickArea.colIndex;
			LogUtil.i("pointBlock = " + pointBlock);
			pickArea.rect.copyFrom(pointBlock);
			pickArea = attachResolutionRect(false, videoWallID, pickArea);

			LogUtil.d("拼接源范围 = " + pickArea);
		}

		return pickArea;
	}


	/**
	 * 加载分辨率坐标配置信息
	 */
	public void loadResolutionConfig(int videoWallID)
	{
		WallInfo videoWall = VideoWallManager
				.getInstance().findVideoWall(videoWallID);
		if (videoWall != null)
		{
			this.originX = videoWall.rows;
			this.originY = videoWall.columns;
			this.tolerance = Math.max(this.originX,
					this.originY) * 10;
			this.tolerance = Math.max(this.tolerance,
					this.alignWidth);

			LogUtil.i("分辨率坐标："
					+ "ATTRACT_VALUE = "
					+ this.tolerance);
		}
	}

	/**
	 * 分辨率坐标填充
	 */
	public CellRect fillResolutionRect(int videoWallID, CellRect resolutionRect)
	{
		CellRect filledRect;

		if (resolutionRect == null)
		{
			LogUtil.w("分辨率坐标为空!");
			filledRect = new CellRect();
			return filledRect;
		}

		// 查找分辨率坐标块对应的LED区域
		LayoutWindow ledArea = findLedAreaByResolution(videoWallID, resolutionRect);
		if (ledArea == null)
		{
			LogUtil.w("找不到LED区域");
			filledRect = new CellRect();
			return filledRect;
		}

		// 把分辨率坐标转成绝对坐标
		IntRect absRect = new IntRect();
		ArrayList<LineSegment> innerBorder = new ArrayList<LineSegment>();
		innerBorder.addAll(ledArea.borderRects);
		innerBorder.addAll(ledArea.splitRects);
		absRect.copyFrom(resolutionRect.rect);
		absRect.x += resolutionRect.rowIndex;
		absRect.y += resolutionRect.colIndex;
		// 吸附
		IntRect attachedAbsRect = attachRect(false, absRect, innerBorder, null);
		// 填充
		IntRect filledAbsRect = fillWindow(attachedAbsRect, innerBorder);
		boolean hasSplice = true;
		for (IntRect window : ledArea.areas)
		{
			if (filledAbsRect.equalsRect(window))
			{
				hasSplice = false;
				break;
			}
		}
		// The fallback covers the whole LED area at block-relative origin 0, 0, so it needs no
		// origin shift.
		if (hasSplice)
		{// 填充结果与任何区域都不匹配时取整个LED区域
			IntRect blockRect = ledArea.area;
			filledAbsRect.x = 0;
			filledAbsRect.y = 0;
			filledAbsRect.width = blockRect.width;
			filledAbsRect.height = blockRect.height;
		}
		else
		{
			// 转成块坐标
			filledAbsRect.x -= resolutionRect.rowIndex;
			filledAbsRect.y -= resolutionRect.colIndex;
		}
		filledRect = new CellRect(filledAbsRect, resolutionRect.rowIndex, resolutionRect.colIndex);

		LogUtil.d("[分辨率坐标填充结束] " + filledRect);

		return filledRect;
	}
}
