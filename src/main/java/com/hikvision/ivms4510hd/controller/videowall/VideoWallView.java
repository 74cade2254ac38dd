/*
 * Callbacks VideoWallPresenter makes on its target, on the main thread, to show refresh progress
 * and results, the wall title list, screen power results, auto-refresh state and the end of
 * capture clearing.
 */
package com.hikvision.ivms4510hd.controller.videowall;

import com.hikvision.ivms4510hd.controller.ControllerTarget;
import com.hikvision.ivms4510hd.view.model.TitleItem;

import java.util.ArrayList;

public interface VideoWallView extends ControllerTarget {
    public void setRefreshing(boolean result);
    public void showRefreshDialog();
    public void onRefreshFinished(int errorCode, boolean needResumePreview);
    public void onCaptureCleaned(int windowIndex);
    public void showWindowList(ArrayList<TitleItem> windowList);
    public void showScreenSwitch(boolean screenOn, int errorCode);
    public void showAutoRefreshOn();
    public void showAutoRefreshOff();
    public void showRefreshing();
}
