package com.hikvision.ivms4510hd.view.component.leftmenu;

import com.hikvision.ivms4510hd.view.component.common.ViewListener;

/**
 * 信号监听器
 * 
 */
public interface SignalViewListener extends ViewListener {
	/**
	 * 选择信号源
	 * 
	 * @param signalNo
	 *            信号编号
	 */
	void onSignalSelected(int signalNo);

	/**
	 * 删除信号源
	 * 
	 * @param signalNo
	 *            信号编号
	 */
	void onSignalRemoved(int signalNo);

	/**
	 * 更名信号源
	 * 
	 * @param signalNo
	 *            信号编号
	 * @param newName
	 *            新名称
	 */
	void onSignalRenamed(int signalNo, String newName);

	/**
	 * 刷新所有信号源
	 */
	void onRefresh();

}
