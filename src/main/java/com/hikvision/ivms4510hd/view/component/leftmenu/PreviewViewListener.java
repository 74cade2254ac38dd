/*
 * Declares the callbacks, beyond ViewListener, for a preview selection panel: closing it, a
 * changed list of sub-windows, checking one signal by number, selecting or clearing all, and
 * starting or stopping preview. onSignalsLoaded passes a list of integers together with a
 * TaskCallback from SignalBusiness. This interface only declares these callbacks and implements
 * none of them.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import com.hikvision.ivms4510hd.business.capture.SignalBusiness.TaskCallback;
import com.hikvision.ivms4510hd.view.component.common.ViewListener;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;

import java.util.ArrayList;
import java.util.List;

public abstract interface PreviewViewListener extends ViewListener
{
	/**
	 * 关闭选择
	 */
	public abstract void onClose();

	/**
	 * 窗口发生变化
	 * 
	 * @param windows
	 */
	public abstract void onWindowsChanged(ArrayList<CustomSubWindow> windows);

	/**
	 * 选择信号源
	 * 
	 * @param signalNo
	 */
	public abstract void onSignalChecked(int signalNo);

	/**
	 * 全选
	 */
	public abstract void onSelectAll();

	/**
	 * 全不选
	 */
	public abstract void onDeselectAll();

	/**
	 * 开始播放
	 */
	public abstract void onPreviewStart();

	/**
	 * 停止播放
	 */
	public abstract void onPreviewStop();

	/**
	 * 信号列表加载完成
	 * 
	 * @param realplays
	 * @param listener
	 */
	public abstract void onSignalsLoaded(List<Integer> realplays,
	        TaskCallback listener);
}
