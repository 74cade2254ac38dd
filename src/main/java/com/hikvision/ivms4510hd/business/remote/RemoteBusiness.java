/*
 * Holds one remote-control session to a device through HCNetSDK. login() signs in with the public
 * host, port and credential fields, opens a long-lived remote-config channel and starts a
 * background EventThread, and logout() tears all three down. Mouse and mark events put into
 * commandQueue are taken off by that thread and turned into screen-control commands, while
 * openMediaLibrary and operateMediaList send media-list commands directly on the caller's thread.
 * Every send path needs configHandle set by login first, and failures log the SDK error, store it
 * in ErrorCodeManager and return false. configCallback reports abnormal channel states to
 * exceptionListener.
 */
package com.hikvision.ivms4510hd.business.remote;

import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CONFIG;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_MARK_PARAM;
import com.hikvision.netsdk.NET_DVR_MEDIA_LIST_PARAM;
import com.hikvision.netsdk.NET_DVR_MOUSE_PARAM;
import com.hikvision.netsdk.NET_DVR_RGB_COLOR;
import com.hikvision.netsdk.NET_DVR_SCREEN_CTRL_CMD;
import com.hikvision.netsdk.NET_DVR_SCREEN_CTRL_PARAM;
import com.hikvision.netsdk.NET_DVR_SCREEN_POINT;
import com.hikvision.netsdk.NET_DVR_STATE;
import com.hikvision.netsdk.RemoteConfigCallback;

import java.util.concurrent.LinkedBlockingQueue;

public class RemoteBusiness {
	public String host;
	public int port;
	public String userName;
	public String password;
	/**
	 * -1 means no SDK login; login sets it, and logout or a failed channel open resets it to -1.
	 */
	public int userId = -1;
	/**
	 * -1 means no open channel; the send methods and login's early return test this value rather
	 * than userId.
	 */
	public int configHandle = -1;
	/**
	 * Optional; called from configCallback on whatever thread the SDK runs that callback.
	 */
	public ExceptionListener exceptionListener;

	// 登录远程桌面
	public final synchronized boolean login() {
		// Port is not checked; a missing host or credential fails with error 10002 before any SDK
		// call.
		if (host == null || userName == null || password == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}
		// A set configHandle means a session is already open, so repeated calls return true
		// without a second login or a second thread.
		if (configHandle != -1) {
			return true;
		}
		NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
		userId = HCNetSDK.getInstance().NET_DVR_Login_V30(host, port, userName,
				password, deviceInfo);
		if (-1 == userId) {
			LogUtil.e("login failed! "
					+ "Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		// The channel reports its state through configCallback, which is already assigned here
		// because the instance initializer runs at construction.
		configHandle = HCNetSDK.getInstance()
				.NET_DVR_StartRemoteConfig(userId,
						9226, null,
						configCallback, null);
		if (-1 == configHandle) {
			LogUtil.e("start remote config failed! "
					+ "Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			// Undo the login so a failed channel open leaves userId at -1 and no half-open session
			// behind.
			HCNetSDK.getInstance().NET_DVR_Logout_V30(userId);
			userId = -1;
			return false;
		}
		// The thread starts only after configHandle is valid, so the first event it polls can be
		// sent.
		eventThread = new EventThread();
		eventThread.start();
		return true;
	}

	// 登出远程桌面
	public final synchronized boolean logout() {
		// Teardown runs only with an open channel; calling logout when not logged in does nothing
		// and still returns true.
		if (configHandle != -1) {
			HCNetSDK.getInstance().NET_DVR_StopRemoteConfig(configHandle);
			configHandle = -1;
			LogUtil.i("关闭远程桌面长连接成功！");
			HCNetSDK.getInstance().NET_DVR_Logout_V30(userId);
			userId = -1;
			if (eventThread != null) {
				// stopped is volatile, so the loop sees it on its next check; an event polled in
				// between is rejected by the configHandle == -1 test in the send methods.
				eventThread.stopped = true;
				try {
					// The send methods are not synchronized, so the thread can finish its current
					// event and exit while logout holds this monitor during join.
					eventThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				eventThread = null;
			}
		}
		return true;
	}

	/* 远程桌面控制方式 */
	// 打开媒体库
	public final synchronized boolean openMediaLibrary() {
		return sendMediaListCommand(4);
	}

	// 操作媒体库
	public final synchronized boolean operateMediaList(int operateCmd) {
		return sendMediaListCommand(operateCmd);
	}

	/**
	 * Shared by both media-list entry points; command is cast to byte and keeps only its low 8
	 * bits, so 260 is sent as 4.
	 */
	private boolean sendMediaListCommand(int command) {
		if (configHandle == -1) {
			ErrorCodeManager.getInstance().setErrorCode(10501);
			return false;
		}
		NET_DVR_MEDIA_LIST_PARAM mediaListParam = new NET_DVR_MEDIA_LIST_PARAM();
		mediaListParam.byOperateCmd = (byte) command;
		NET_DVR_SCREEN_CTRL_PARAM ctrlParam = new NET_DVR_SCREEN_CTRL_PARAM();
		ctrlParam.struMediaListParam = mediaListParam;

		NET_DVR_SCREEN_CTRL_CMD screenCtrldCmd = new NET_DVR_SCREEN_CTRL_CMD();
		screenCtrldCmd.byCmdType = 8;
		screenCtrldCmd.struScreenCtrlParam = ctrlParam;

		if (!HCNetSDK.getInstance().NET_DVR_SendRemoteConfig(
				configHandle,
				7,
				screenCtrldCmd)) {
			LogUtil.i("open media lib failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		return true;
	}

	private EventThread eventThread;

	/**
	 * Events are sent in FIFO order, and only while EventThread runs, between login and logout.
	 */
	public LinkedBlockingQueue<MouseEvent> commandQueue = new LinkedBlockingQueue<MouseEvent>();

	private final class EventThread extends Thread {
		volatile boolean stopped = false;

		@Override
		public final void run() {
			MouseEvent event;
			// Polls instead of blocking on take(), so with an empty queue the stopped flag is
			// rechecked every 5 ms.
			while (!stopped) {
				synchronized (commandQueue) {
					event = commandQueue.poll();
				}
				if (event != null) {
					// MarkEvent must be tested first: as a MouseEvent subclass it would otherwise
					// go out as a plain mouse command.
					if (event instanceof MarkEvent) {
						MarkEvent markEvent = (MarkEvent) event;
						// The event's eventType is passed as the mark's mouse-event value.
						sendMarkCommand(markEvent.getX(), markEvent.getY(),
								markEvent.markEvent, markEvent.markTool,
								markEvent.getEventType(), markEvent.lineWidth,
								markEvent.color);
					} else {
						sendMouseCommand(event.getX(), event.getY(),
								event.getEventType());
					}
				} else {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Builds a point, wraps it in mouse parameters inside a screen-control command and sends it on
	 * the open channel; the event type is cast to byte, keeping its low 8 bits.
	 */
	private boolean sendMouseCommand(int x, int y, int mouseEvent) {
		if (configHandle == -1) {
			ErrorCodeManager.getInstance().setErrorCode(10501);
			return false;
		}
		NET_DVR_SCREEN_POINT screenPoint = new NET_DVR_SCREEN_POINT();
		screenPoint.wX = x;
		screenPoint.wY = y;

		NET_DVR_MOUSE_PARAM mouseParam = new NET_DVR_MOUSE_PARAM();
		mouseParam.byMouseEvent = (byte) mouseEvent;
		mouseParam.struMousePoint = screenPoint;

		NET_DVR_SCREEN_CTRL_PARAM ctrlParam = new NET_DVR_SCREEN_CTRL_PARAM();
		ctrlParam.struMouseParam = mouseParam;

		NET_DVR_SCREEN_CTRL_CMD screenCtrldCmd = new NET_DVR_SCREEN_CTRL_CMD();
		screenCtrldCmd.byCmdType = 1;
		screenCtrldCmd.struScreenCtrlParam = ctrlParam;

		if (!HCNetSDK.getInstance().NET_DVR_SendRemoteConfig(
				configHandle,
				7,
				screenCtrldCmd)) {
			LogUtil.i("send mouse event failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		return true;
	}

	/**
	 * Follows the same path as sendMouseCommand with mark parameters; markEvent, markTool,
	 * mouseEvent and lineWidth are each cast to byte, so a lineWidth of 258 is sent as 2.
	 */
	private boolean sendMarkCommand(int x, int y, int markEvent, int markTool,
			int mouseEvent, int lineWidth, int color) {
		if (configHandle == -1) {
			ErrorCodeManager.getInstance().setErrorCode(10501);
			return false;
		}
		NET_DVR_SCREEN_POINT screenPoint = new NET_DVR_SCREEN_POINT();
		screenPoint.wX = x;
		screenPoint.wY = y;

		NET_DVR_MARK_PARAM markParam = new NET_DVR_MARK_PARAM();
		markParam.byMarkEvent = (byte) markEvent;
		markParam.byMarkTool = (byte) markTool;
		markParam.byMouseEvent = (byte) mouseEvent;
		markParam.byLineWidth = (byte) lineWidth;
		markParam.struPoint = screenPoint;

		NET_DVR_RGB_COLOR rgbColor = new NET_DVR_RGB_COLOR();
		// Colour codes: 1 yellow, 2 green, 3 blue, otherwise red
		if (markTool == 1) {
			switch (color) {
			case 1:
				rgbColor.byRed = (byte) 0xFF;
				rgbColor.byGreen = (byte) 0xFF;
				break;
			case 2:
				rgbColor.byGreen = (byte) 0xFF;
				break;
			case 3:
				rgbColor.byBlue = (byte) 0xFF;
				break;
			default:
				rgbColor.byRed = (byte) 0xFF;
				break;
			}
		}
		markParam.struColor = rgbColor;

		NET_DVR_SCREEN_CTRL_PARAM ctrlParam = new NET_DVR_SCREEN_CTRL_PARAM();
		ctrlParam.struMarkParam = markParam;

		NET_DVR_SCREEN_CTRL_CMD screenCtrldCmd = new NET_DVR_SCREEN_CTRL_CMD();
		screenCtrldCmd.byCmdType = 2;
		screenCtrldCmd.struScreenCtrlParam = ctrlParam;

		if (!HCNetSDK.getInstance().NET_DVR_SendRemoteConfig(
				configHandle,
				7,
				screenCtrldCmd)) {
			LogUtil.i("send mark event failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		return true;
	}

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed object to
	 * other threads.
	 */
	private static volatile RemoteBusiness instance = null;

	private RemoteBusiness() {
	}

	public static RemoteBusiness getInstance() {
		if (instance == null) {
			synchronized (RemoteBusiness.class) {
				if (instance == null) {
					instance = new RemoteBusiness();
				}
			}
		}
		return instance;
	}

	private RemoteConfigCallback configCallback = null;
	{
		// Runs after the field initializer above because Java runs them in textual order; placed
		// before the declaration, the later "= null" would overwrite this callback.
		configCallback = new RemoteConfigCallback() {
			@Override
			public final void fRemoteConfigCallback(int lCommand,
					NET_DVR_CONFIG configInfo, byte[] userBuf) {
				LogUtil.i("RemoteBusiness", "fRemoteConfigCallback type "
						+ lCommand);
				// Only callbacks with lCommand 0 that carry a NET_DVR_STATE are examined;
				// everything else is just logged.
				if (lCommand != 0) {
					return;
				}

				if (!(configInfo instanceof NET_DVR_STATE)) {
					return;
				}
				int dwState = ((NET_DVR_STATE) configInfo).dwState;
				if (dwState == 1002
						|| dwState == 1003) {// 异常断开
					LogUtil.i("RemoteBusiness", "Remote config exception: "
							+ dwState);
					// The callback neither resets configHandle nor logs out; any recovery is left
					// to the listener.
					if (exceptionListener != null) {
						exceptionListener.onException();
					}
				}
			}
		};
	}

	public interface ExceptionListener {
		void onException();
	}
}
