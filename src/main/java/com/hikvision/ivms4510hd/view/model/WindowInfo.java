/*
 * Describes one window: its row and column position plus channel and stream rectangles, both
 * created empty.
 */
package com.hikvision.ivms4510hd.view.model;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.Rect4;

/**
 * 窗口信息类。
 *
 */
public final class WindowInfo {
	public Rect4 channelInfo;
	public IntRect streamInfo;
	public int rowIndex;
	public int columnIndex;

	public WindowInfo() {
		channelInfo = new Rect4();
		streamInfo = new IntRect();
	}
}
