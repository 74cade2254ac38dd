package com.hikvision.ivms4510hd.view.component.window;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.component.common.ViewListener;

/**
 * Callbacks for changes to wall windows, each identified by its window number.
 */
public interface WindowEventListener extends ViewListener {
    public void onWindowRemoved(int windowNo);

    public void onWindowBound(int windowNo, int signalCode);

    public void onWindowUnbound(int windowNo, int signalCode);

    public void onWindowRefreshed(int windowNo);

    public void onWindowHidden(int windowNo);

    public void onWindowShown(int windowNo);

    public void onWindowLocked(int windowNo);

    public void onWindowSwap(int windowNo1, int windowNo2);

    public void onWindowMoved(int windowNo, int toWindowNo);

    /**
     * windowSize is an int here and in onWindowRelocated, unlike onWindowSizeChanged, which passes
     * a rectangle.
     */
    public void onWindowResized(int windowNo, int windowSize);

    public void onWindowRelocated(int windowNo, int windowSize);

    public void onWindowSizeChanged(int windowNo, IntRect rect);

    public void onWindowDataChanged(int windowNo, int dataType, Object data);

    /**
     * Passes the content together with its width and height.
     */
    public void onWindowContentChanged(int windowNo, Object data, int width, int height);

    public void onFullScreenChanged(boolean fullscreen);

    public void onWindowAdded(int winNo);

    public void onWindowFocused(int winNo);

    public void onWindowClick(int winNo);

	public void onWindowUpdated(int windowNo);
}
