/*
 * Manages video-wall plans on the session's current device through HCNetSDK and mirrors their
 * state in SelectionManager. loadPlanList fetches a wall's plans and rebuilds the selection map
 * grouped by each plan's wall number. startPlan and stopPlan send a remote control with a computed
 * device plan number and mark the plan selected or not, and getPlayingPlan asks which plan runs on
 * a channel and updates the selection to match. Each method returns false when SessionManager has
 * no device, and SDK failures are logged, stored in ErrorCodeManager and return false before any
 * selection changes.
 */
package com.hikvision.ivms4510hd.business.videowall;

import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.LabeledValue;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.SelectionManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_CONTROL_PARAM;
import com.hikvision.netsdk.NET_DVR_PLAN_CFG;
import com.hikvision.netsdk.NET_DVR_PLAN_LIST;

import java.util.ArrayList;

public class PlanController {
	private static PlanController instance = null;

	public static PlanController getInstance() {
		if (instance == null) {
			synchronized (PlanController.class) {
				if (instance == null) {
					instance = new PlanController();
				}
			}
		}
		return instance;
	}

	/**
	 * synchronized on the single instance, so plan calls from different threads run one at a time.
	 */
	public final synchronized boolean loadPlanList(int wallNo) {
		DeviceItem deviceItem = SessionManager.getInstance().device;
		if (deviceItem == null) {
			return false;
		}
		NET_DVR_PLAN_LIST struPlanList = new NET_DVR_PLAN_LIST();
		// wallNo is cast to byte, keeping its low 8 bits.
		struPlanList.byWallNo = (byte) wallNo;
		if (!HCNetSDK.getInstance().NET_DVR_GetPlanList(deviceItem.index, 0,
				struPlanList)) {
			LogUtil.e("Get plan list failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		// 清空数据
		SelectionManager.getInstance().selections.clear();

		// Only the first dwPlanNums entries of struPlanCfg are read.
		for (int index = 0; index < struPlanList.dwPlanNums; index++) {
			NET_DVR_PLAN_CFG struPlanCfg = struPlanList.struPlanCfg[index];
			int planNo = 0;
			// Fall back to the list position when the device reports no plan number
			if (struPlanCfg.dwPlanNo > 0) {
				planNo = struPlanCfg.dwPlanNo;
			} else {
				planNo = index + 1;
			}
			LogUtil.i("planNO: " + planNo);

			// A nonzero byValid marks the plan valid; ByteUtil turns the raw name bytes into a
			// String.
			LabeledValue planItem = new LabeledValue(struPlanCfg.byValid != 0,
					struPlanCfg.byWallNo, planNo,
					ByteUtil.netSDKByteToString(struPlanCfg.byPlanName));

			SelectionManager selectionManager = SelectionManager.getInstance();
			// Grouping uses each plan's own byWallNo as a byte key, not the requested wallNo;
			// within a wall, plans keep the device's order.
			byte planWallNo = struPlanCfg.byWallNo;
			ArrayList<LabeledValue> plans = selectionManager.selections.get(planWallNo);
			if (plans == null) {
				plans = new ArrayList<LabeledValue>();
				selectionManager.selections.put(planWallNo, plans);
			}
			plans.add(planItem);
		}
		return true;
	}

	public final synchronized boolean startPlan(int planIndex, int chan) {
		DeviceItem deviceItem = SessionManager.getInstance().device;
		if (deviceItem == null) {
			return false;
		}
		NET_DVR_CONTROL_PARAM struControlParam = new NET_DVR_CONTROL_PARAM();
		// chan is cast to short.
		struControlParam.wChan = (short) chan;
		// Device plan number is planIndex + (chan - 1) * layout.planCount; e.g. layout.planCount 4, chan 2,
		// planIndex 3 gives 7.
		struControlParam.dwPlanNo = planIndex
				+ (chan - 1)
				* SessionManager.getInstance().device.layout.planCount;
		struControlParam.dwControlParam = 1;
		if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(deviceItem.index,
				1617, struControlParam)) {
			LogUtil.e("Start plan failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		// The selection changes only after the device accepts the command.
		SelectionManager.getInstance().setSelected(planIndex, chan, true);
		return true;
	}

	public final synchronized boolean getPlayingPlan(int chan) {
		DeviceItem deviceItem = SessionManager.getInstance().device;
		if (deviceItem == null) {
			return false;
		}
		INT_PTR struCurrentPlan = new INT_PTR();
		if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(deviceItem.index,
				1773, chan << 24,
				struCurrentPlan)) {
			LogUtil.e("Get playing plan failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		// planIndex==0: 没有预案运行
		if (struCurrentPlan.iValue == 0) {
			SelectionManager.getInstance().clearSelected(chan);
		} else {
			// Inverse of the numbering in startPlan: with layout.planCount 4, device plan 7 maps back to
			// planIndex 3.
			int planIndex = (struCurrentPlan.iValue - 1)
					% SessionManager.getInstance().device.layout.planCount + 1;
			SelectionManager.getInstance().setSelected(planIndex, chan, true);
		}
		LogUtil.i("正在执行的预案为：" + struCurrentPlan.iValue);
		return true;
	}

	public final synchronized boolean stopPlan(int planIndex, int chan) {
		DeviceItem deviceItem = SessionManager.getInstance().device;
		if (deviceItem == null) {
			return false;
		}
		NET_DVR_CONTROL_PARAM struControlParam = new NET_DVR_CONTROL_PARAM();
		struControlParam.wChan = (short) chan;
		struControlParam.dwPlanNo = planIndex
				+ (chan - 1)
				* SessionManager.getInstance().device.layout.planCount;
		// Uses the same numbering as startPlan; only the control value (2 here, 1 there) and the
		// selection flag differ.
		struControlParam.dwControlParam = 2;
		if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(deviceItem.index,
				1617, struControlParam)) {
			LogUtil.e("Stop plan failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		SelectionManager.getInstance().setSelected(planIndex, chan, false);
		return true;
	}
}
