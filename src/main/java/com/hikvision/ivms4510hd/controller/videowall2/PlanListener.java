package com.hikvision.ivms4510hd.controller.videowall2;

import com.hikvision.ivms4510hd.controller.ControllerTarget;
import com.hikvision.ivms4510hd.view.model.IdLabel;

import java.util.ArrayList;

/**
 * 预案 -- 控制器事件监听
 */
public interface PlanListener extends ControllerTarget {

	/**
	 * 定时刷新当前运行的预案
	 */
	void refreshRunningPlan();

	/**
	 * 显示预案信息
	 * 
	 * @param plans
	 *            预案信息
	 */
	void showPlans(ArrayList<IdLabel> plans);

	/**
	 * 开启预案完成
	 * 
	 * @param result
	 *            0表示成功；其他为错误码（ErrorCodeManager.getErrorCode()）
	 * @param plan
	 *            当前上墙的预案，没有时为空
	 */
	void onPlanStarted(int result, IdLabel plan);

	/**
	 * 关闭预案完成
	 * 
	 * @param result
	 *            0表示成功；其他为错误码（ErrorCodeManager.getErrorCode()）
	 * @param plan
	 *            不为空时说明该客户端打开的预案已经不同于当前预案，其他情况为空
	 */
	void onPlanStopped(int result, IdLabel plan);

	/**
	 * 获取当前上墙预案
	 * 
	 * @param result
	 *            0表示成功；其他为错误码（ErrorCodeManager.getErrorCode()）
	 * @param plan
	 *            当plan为空是说明当前预案未开，不为空时说明预案已开
	 */
	void onPlayingPlan(int result, IdLabel plan);
}
