package com.hikvision.ivms4510hd.view.component.leftmenu;

import com.hikvision.ivms4510hd.business.capture.SignalBusiness.TaskCallback;
import com.hikvision.ivms4510hd.view.component.common.ViewListener;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 信号源菜单的事件监听器
 * 
 */
public interface SignalSubWindowListener extends ViewListener {
	/**
	 * 关闭选择
	 */
	void onClose();

	/**
	 * 点击标题
	 */
	void onTitleClicked();

	/**
	 * 关闭回显
	 */
	void closeEcho();

	/**
	 * 搜索框失去焦点
	 */
	void onSearchFocusLost();

	/**
	 * 点击分组
	 */
	void onGroupClicked();

	/**
	 * 模式发生变化
	 * 
	 * @param mode
	 *            菜单模式(0-4)
	 */
	void onModeChanged(int mode);

	/**
	 * 可见的预览窗口发生变化
	 * 
	 * @param windows
	 *            窗口列表
	 */
	void onWindowsChanged(ArrayList<CustomSubWindow> windows);

	/**
	 * 请求抓图
	 * 
	 * @param signals
	 *            信号编号
	 * @param callback
	 *            抓图结果回调
	 */
	void requestCaptures(List<Integer> signals, TaskCallback callback);
}
