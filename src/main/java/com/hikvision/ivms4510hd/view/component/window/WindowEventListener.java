/*
 * Callback contract through which video-wall window views report user actions to their owner:
 * taps, long presses, drags, raises, resizes, layout segment choice, pane selection, data drops,
 * fullscreen changes and clicks. Windows are identified by window number and panes by sub-window
 * number.
 */
package com.hikvision.ivms4510hd.view.component.window;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.component.common.ViewListener;

public interface WindowEventListener extends ViewListener {
    public void onWindowDoubleTapped(int windowNo);

    public void onWindowLongPressed(int windowNo, int subWindowNo);

    public void onLastSubWindowDoubleTapped(int windowNo, int subWindowNo);

    public void onWindowGestureStarted(int windowNo);

    public void onWindowRaised(int windowNo);

    public void onResizeClicked(int windowNo);

    /**
     * Only the raw vertical coordinate of the drag is passed; no window number is given.
     */
    public void onWindowDragged(int rawY);

    public void onSegmentChosen(int windowNo, int segmentMode);

    public void onRemoteDesktopClicked(int windowNo, int subWindowNo);

    public void onCancelSignalClicked(int windowNo, int subWindowNo);

    public void onSubWindowSelected(int windowNo, int subWindowNo);

    public void onWindowSizeChanged(int windowNo, IntRect rect);

    public void onSubWindowDataDropped(int windowNo, int subWindowNo, Object data);

    /**
     * Passes the dropped data together with the drop point.
     */
    public void onCreateWindowAt(int windowNo, Object data, int x, int y);

    public void onFullScreenChanged(boolean fullscreen);

    public void onWindowMoveEnded(int windowNo);

    public void onSetBottomClicked(int windowNo);

    public void onWindowClick(int winNo);

	public void onWindowUpdated(int windowNo);
}
