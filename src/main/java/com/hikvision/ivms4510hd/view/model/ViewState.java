/*
 * Holds a view's state. applyConfig copies the given range into the existing serverInfo object
 * instead of replacing the reference.
 */
package com.hikvision.ivms4510hd.view.model;

import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.entity.Range;

/**
 * 保存视图的状态。
 * 
 */
public final class ViewState {
	public long lastId = -1;
	public Range serverInfo;
	public Rect4 channelInfo;

	public ViewState() {
		serverInfo = new Range();
		channelInfo = new Rect4();
	}
	
	public final void applyConfig(Range config) {
	    serverInfo.copyFrom(config);
	}
}
