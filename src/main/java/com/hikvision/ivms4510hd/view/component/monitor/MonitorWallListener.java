/*
 * Callbacks a video wall raises when its monitor grid's bounds change and when something is
 * dropped on a monitor cell.
 */
package com.hikvision.ivms4510hd.view.component.monitor;

import com.hikvision.ivms4510hd.view.component.common.ViewListener;

public interface MonitorWallListener extends ViewListener {

    void onWallBoundsChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);

    void onMonitorDrop(Monitor monitor, Object source, int dragPointOnWallX, int dragPointOnWallY);

}
