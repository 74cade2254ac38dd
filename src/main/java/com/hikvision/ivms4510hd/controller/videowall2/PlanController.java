/*
 * Links a plan view to the videowall plan business layer. loadPlans turns the valid entries that
 * SelectionManager holds for a wall into IdLabel pairs. The AsyncTasks call the business
 * PlanController off the UI thread, then report a result code and the plan that SelectionManager
 * marks as selected. startRefresh and stopRefresh run a self-rescheduling 10 s timer on the app
 * Handler. Every outcome goes to target cast to PlanListener, so the target must implement that
 * interface.
 */
package com.hikvision.ivms4510hd.controller.videowall2;

import android.os.AsyncTask;
import android.os.Handler;

import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.LabeledValue;
import com.hikvision.ivms4510hd.manager.SelectionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.IdLabel;

import java.util.ArrayList;

/**
 * 预案控制器
 */
public final class PlanController extends BaseController {

	/**
	 * Counts timer ticks since startRefresh, only for logging; stopRefresh resets it to 0.
	 */
	int refreshCount;

	// 定时刷新任务
	private Runnable refreshTask;
	// 是否开启
	private boolean refreshing;

	Handler handler;

	public PlanController() {
		handler = CustomApp.getInstance().handler;
	}

	/**
	 * 开启定时刷新（10s刷新一次）
	 */
	public final void startRefresh() {
		// Prevents a second timer chain: only the latest refreshTask is kept, so stopRefresh could
		// never remove a duplicate chain.
		if (refreshing) {
			return;
		}
		refreshing = true;

		// The runnable re-posts itself after each run, so ticks repeat every 10000 ms until
		// stopRefresh removes it; even the first tick waits 10 s instead of running at once.
		refreshTask = new Runnable() {
			@Override
			public void run() {
				refreshCount++;
				LogUtil.i("定时刷新RunningPlan，time = 10 秒，执行次数 = " + refreshCount);
				if (null != target) {
					((PlanListener) target).refreshRunningPlan();
				}
				// 下次10s
				handler.postDelayed(this, 10000);
			}
		};
		handler.postDelayed(refreshTask, 10000);
	}

	/**
	 * 查询预案
	 */
	public final void loadPlans(int wallNo) {
		ArrayList<LabeledValue> plans = SelectionManager.getInstance().selections
				.get(wallNo);

		// 过滤出有效的预案
		ArrayList<LabeledValue> enabledPlans = null; 
		// A wall with no cached entry leaves enabledPlans null and size 0, so the listener still
		// receives an empty list, never null.
		if(plans != null){
			enabledPlans= new ArrayList<LabeledValue>();
			for(LabeledValue info:plans){
				if(info.valid){
					enabledPlans.add(info);
				}
			}
		}
		
		int size = enabledPlans == null ? 0 : enabledPlans.size();
		ArrayList<IdLabel> results = new ArrayList<IdLabel>();
		for (int i = 0; i < size; i++) {
			LabeledValue info = enabledPlans.get(i);
			results.add(new IdLabel(info.count, info.label));
		}

		LogUtil.i("预案数量 = " + results.size());

		// The list is built and logged even without a target; the method then just returns.
		if (null == target) {
			LogUtil.e("OnPlanControllerListener 还未设置！");
			return;
		}
		((PlanListener) target).showPlans(results);
	}

	/**
	 * 停止定时下发刷新
	 */
	public final void stopRefresh() {
		// Calling this while no timer runs does nothing.
		if (!refreshing || refreshTask == null) {
			return;
		}
		// Because each run re-posts itself, dropping the pending post is what ends the chain.
		handler.removeCallbacks(refreshTask);

		refreshTask = null;
		refreshCount = 0;
		refreshing = false;
	}

	public final void queryPlayingPlan(int wallNo) {
		GetPlayingPlanTask task = new GetPlayingPlanTask(wallNo);
		// doInBackground ignores these params; only the wallNo given to the constructor is used.
		task.execute((Object) null, null, null);
	}

	private final class GetPlayingPlanTask extends AsyncTask<Object, Object, Object> {

		private int result;
		private int wallNo;

		public GetPlayingPlanTask(int wallNo) {
			this.wallNo = wallNo;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Thread.currentThread().setName("GetPlayingPlanTaskThread");

			// 查询预案
			if (!com.hikvision.ivms4510hd.business.videowall.PlanController.getInstance().loadPlanList(wallNo)) {
				// On failure the ErrorCodeManager code is kept and getPlayingPlan is not
				// attempted.
				result = ErrorCodeManager.getInstance().getErrorCode();
				return false;
			}
			
			// 查询正在运行的预案
			if (!com.hikvision.ivms4510hd.business.videowall.PlanController.getInstance().getPlayingPlan(wallNo)) {
				result = ErrorCodeManager.getInstance().getErrorCode();
				return false;
			}

			result = 0;
			return true;
		}

		@Override
		protected void onPostExecute(Object ret) {
			// Runs on the UI thread. The reported plan is whatever SelectionManager marks as
			// selected for the wall. It is read even when result is nonzero, and no selection
			// gives a null plan.
			LabeledValue selected = SelectionManager.getInstance()
					.getSelected(wallNo);
			IdLabel playingPlan = selected != null ? new IdLabel(
					selected.count, selected.label) : null;
			if (null != target) {
				((PlanListener) target).onPlayingPlan(result, playingPlan);
			}
		}
	}

	public final class StartPlanTask extends AsyncTask<Object, Object, Object> {

		int wallNo;
		int planNo;
		int result;

		public StartPlanTask(int wallNo, int planNo) {
			this.wallNo = wallNo;
			this.planNo = planNo;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Thread.currentThread().setName("StartPlanTaskThread");

			if (!com.hikvision.ivms4510hd.business.videowall.PlanController.getInstance().startPlan(planNo, wallNo)) {
				result = ErrorCodeManager.getInstance().getErrorCode();
				return false;
			}
			result = 0;
			return true;
		}

		@Override
		protected void onPostExecute(Object ret) {
			// As in GetPlayingPlanTask, the selection is read and passed on whether or not the
			// start succeeded.
			LabeledValue selected = SelectionManager.getInstance()
					.getSelected(wallNo);
			LogUtil.i("wallNo: " + wallNo);
			IdLabel curPlan = selected != null ? new IdLabel(selected.count,
					selected.label) : null;
			if (null != target) {
				((PlanListener) target).onPlanStarted(result, curPlan);
			}
		}
	}

	public final class StopPlanTask extends AsyncTask<Object, Object, Object> {

		int wallNo;
		int result;
		IdLabel plan = null;

		public StopPlanTask(int wallNo) {
			this.wallNo = wallNo;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Thread.currentThread().setName("StopPlanTaskThread");

			com.hikvision.ivms4510hd.entity.LabeledValue selected = com.hikvision.ivms4510hd.manager.SelectionManager
					.getInstance().getSelected(wallNo);
			// Without a selected plan nothing is sent and the result is 10002.
			if (null == selected) {
				result = 10002;
				return false;
			}

			// On failure the playing plan is queried again and compared by count with the one this
			// client tried to stop. No selection gives 10306. A different count gives 10305 and
			// hands that plan to the listener. The same plan falls back to ErrorCodeManager's
			// code.
			if (!com.hikvision.ivms4510hd.business.videowall.PlanController.getInstance().stopPlan(selected.count, wallNo)) {
				// 查询正在运行的预案
				com.hikvision.ivms4510hd.business.videowall.PlanController.getInstance().getPlayingPlan(wallNo);
				LogUtil.i("wallNo: stop" + wallNo);
				com.hikvision.ivms4510hd.entity.LabeledValue curSelected = com.hikvision.ivms4510hd.manager.SelectionManager
						.getInstance().getSelected(wallNo);
				if (null == curSelected) {
					result = 10306;
					LogUtil.i("当前预案已经被关闭");
				} else if (curSelected.count != selected.count) {
					result = 10305;
					plan = new IdLabel(curSelected.count, curSelected.label);
					LogUtil.i("本客户端打开的预案为：" + selected.label + " 当前预案为："
							+ curSelected.label);
				} else {
					result = ErrorCodeManager.getInstance().getErrorCode();
				}
				return false;
			}
			result = 0;
			return true;
		}

		@Override
		protected void onPostExecute(Object ret) {
			if (null != target) {
				((PlanListener) target).onPlanStopped(result, plan);
			}
		}

	}
}
