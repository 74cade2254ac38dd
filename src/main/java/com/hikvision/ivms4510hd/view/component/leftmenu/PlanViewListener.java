/*
 * Callbacks PlanMenu sends to its listener: a plan's code from the list, a title click, and
 * stopping the running plan.
 */
package com.hikvision.ivms4510hd.view.component.leftmenu;

import com.hikvision.ivms4510hd.view.component.common.ViewListener;

public abstract interface PlanViewListener extends ViewListener {

	/**
	 * 选择了预案
	 */
	public abstract void onPlanSelected(int signal);

	/**
	 * 预案头部
	 */
	public abstract void onTitleClick();

	/**
	 * 停止预案
	 */
	public abstract void onStopPlan();
}
