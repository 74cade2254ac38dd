package com.hikvision.ivms4510hd.controller.videowall2;

import com.hikvision.ivms4510hd.controller.ControllerTarget;
import com.hikvision.ivms4510hd.view.model.tree.GroupNode;

import java.util.List;

/**
 * 叠加信号源 -- 控制器事件监听
 */
public interface SignalListener extends ControllerTarget {

	/**
	 * 显示叠加信号源信息
	 * 
	 * @param signals
	 *            叠加信号源信息
	 */
	void showSignals(List<GroupNode> signals);
}
