/*
 * Drives a video wall controller's windows through the network SDK. It creates, moves, deletes,
 * stacks and splits windows, starts decoding a channel into a sub-window, switches its audio and
 * loads a wall's full state. Window-level device calls address a target with one packed int: the
 * wall number sits in the top byte, the sub-window number in bits 16–23 and the window number in
 * the low bits. Successful changes are mirrored into the WallLayout zones that ZoneManager keeps
 * per wall, and most failures store an error code in ErrorCodeManager for the caller to read.
 * loadVideoWall rebuilds a wall in a fixed order: positions, zones, split parameters, subsystem
 * views, then each sub-window's decode source, enable flag and, where supported, audio state,
 * fetched with small thread pools.
 */
package com.hikvision.ivms4510hd.business.videowall;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.entity.CellRect;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.ChannelKey;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.IndexHolder;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.MediaServerConfig;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WallLayout;
import com.hikvision.ivms4510hd.entity.SubWindowDecInfo;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.DeviceManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.IsapErrorCodeUtils;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.wall.node.DeviceView;
import com.hikvision.netsdk.COND_INT_PTR;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_MATRIX_DEC_CHAN_INFO_V41;
import com.hikvision.netsdk.NET_DVR_PU_STREAM_CFG_V41;
import com.hikvision.netsdk.NET_DVR_VIDEOWALLWINDOWPOSITION;
import com.hikvision.netsdk.NET_DVR_WALLWINPARAM;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Window operations that need no shared state are static. The instance methods, reached through
 * getInstance and several of them synchronized on the singleton, do the per-wall loading and
 * resizing work. timer, callbackSuccess and retryCount are the state those instance methods share.
 */
public class VideoWallManager2 {

	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static VideoWallManager2 instance = null;

	/**
	 * Stream-mode codes compared with byStreamMode in buildChannelStatus and written by
	 * startWindowDynamic. Value 2 is used inline for the URL form, which startWindowDynamic pairs
	 * with struUrlInfo.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_DEVICE = 1;
	/**
	 * Channel type codes written to and compared with byChanType. startWindowDynamic also writes
	 * the literal types 8 and 4, which have no named field here.
	 */
	public static int CHAN_TYPE_ANALOG = 0;
	public static int CHAN_TYPE_IP = 3;
	public static int CHAN_TYPE_MATRIX = 6;
	public static int CHAN_TYPE_IP_PROXY = 5;
	public static int CHAN_TYPE_DIGITAL = 7;

	/**
	 * Delay after which loadVideoWall's timer task frees a caller still waiting for the subsystem
	 * list, so a missing status callback cannot block loading forever.
	 */
	private static int SIGNAL_TIMEOUT_MS = 15 * 1000;
	/**
	 * Created anew on each subsystem load in loadVideoWall and cancelled once the waiting acquire
	 * returns.
	 */
	private Timer timer;

	/**
	 * Handed the complete subsystem list when the remote config stream reports its status
	 * callback. loadVideoWall's implementation rebuilds DeviceManager's views from it and releases
	 * the semaphore the loader waits on.
	 */
	interface SubSystemCallback {
		void onSubSystemsLoaded(ArrayList<HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO> subsystems);
	}

	/**
	 * Returns the new window number, or -1 on failure. It returns -1 without setting an error code
	 * when there is no session device or neither geometry is given. If both are passed, windowArea
	 * is used. A zone is added to ZoneManager only after the device accepts the window, so the
	 * cache never holds a window the device refused.
	 */
	public static int createWindow(int videoWallNo, IntRect windowRect, CellRect windowArea) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			return -1;
		}

		if (windowRect == null && windowArea == null) {
			return -1;
		}

		COND_INT_PTR[] walls = new COND_INT_PTR[1];
		COND_INT_PTR wall = walls[0] = new COND_INT_PTR();
		// Only the wall number is packed, with the window part left at 0. The device assigns the
		// number and returns it through ids.
		wall.iValue = videoWallNo << 24;

		NET_DVR_VIDEOWALLWINDOWPOSITION windows[] = new NET_DVR_VIDEOWALLWINDOWPOSITION[1];
		NET_DVR_VIDEOWALLWINDOWPOSITION window;
		window = windows[0] = new NET_DVR_VIDEOWALLWINDOWPOSITION();
		window.byEnable = 1;

		// Mode 1 places the window relative to one screen cell: struResolution holds the rectangle
		// inside the cell, and the two top-level coordinates hold the cell indices. Mode 0 uses
		// struRect in whole-wall coordinates. The fields the chosen mode doesn't use are zeroed.
		if (windowArea != null) {
			window.byWndOperateMode = 1;
			window.struResolution.dwXCoordinate = windowArea.rect.x;
			window.struResolution.dwYCoordinate = windowArea.rect.y;
			window.struResolution.dwWidth = windowArea.rect.width;
			window.struResolution.dwHeight = windowArea.rect.height;

			// rowIndex goes into dwXCoordinate and colIndex into dwYCoordinate. adjustWindowRect
			// writes them the same way, and loadVideoWall reads them back into a CellRect in that
			// order, so keep the pairing consistent across all three.
			window.dwXCoordinate = windowArea.rowIndex;
			window.dwYCoordinate = windowArea.colIndex;

			window.struRect.dwXCoordinate = 0;
			window.struRect.dwYCoordinate = 0;
			window.struRect.dwWidth = 0;
			window.struRect.dwHeight = 0;
		} else {
			window.byWndOperateMode = 0;
			window.struRect.dwXCoordinate = windowRect.x;
			window.struRect.dwYCoordinate = windowRect.y;
			window.struRect.dwWidth = windowRect.width;
			window.struRect.dwHeight = windowRect.height;

			window.struResolution.dwXCoordinate = 0;
			window.struResolution.dwYCoordinate = 0;
			window.struResolution.dwWidth = 0;
			window.struResolution.dwHeight = 0;

			window.dwXCoordinate = 0;
			window.dwYCoordinate = 0;
		}
		// statuses gets the per-entry result and ids the window id the device assigned; both are
		// one element because exactly one window is sent.
		int[] statuses = new int[1];
		int[] ids = new int[1];
		// Failure is checked at two levels. A false return means the whole call failed, and the
		// SDK's last error is recorded. A true return with a non-zero status means this entry was
		// rejected, and that status itself becomes the error code.
		if (!HCNetSDK.getInstance().NET_DVR_SetDeviceConfigEx(device.index,
				1736, 1, walls, windows, statuses, 0, ids)) {
			LogUtil.i("createWindow  failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;

		} else if (statuses[0] != 0) {
			LogUtil.i("Create window position failed! " + statuses[0]);
			ErrorCodeManager.getInstance().setErrorCode(statuses[0]);
			return -1;

		} else {
			WallLayout layout = new WallLayout();
			layout.enabled = true;
			// The window number is the low 16 bits of the returned id: an id of 0x01000005 gives
			// window 5.
			layout.selectedWindow = ids[0] & 0xFFFF;
			if (windowArea != null) {
				layout.wallMode = 1;
				layout.setWallArea(windowArea);
			} else {
				layout.wallMode = 0;
				layout.setWallRect(windowRect);
			}

			// The layout stores only the geometry form that was sent, with wallMode saying which
			// one applies.
			ZoneManager.getInstance().addZone(layout, videoWallNo);
			return layout.selectedWindow;
		}
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first calls build only one
	 * instance.
	 */
	public static VideoWallManager2 getInstance() {
		if (instance == null) {
			synchronized (VideoWallManager2.class) {
				if (instance == null) {
					instance = new VideoWallManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * Converts one sub-window's decode info into the cached SubWindowDecInfo. decInfoType comes
	 * out as 0 for stream mode none, and as 3 for stream mode 2, for unknown modes, or when
	 * dwGetStreamMode is 2. In device mode it is 1 for IP and IP-proxy channels, 2 for analog,
	 * digital and matrix channels, and 3 for other types. isWindowActive treats type 0 as an idle
	 * sub-window.
	 */
	private static SubWindowDecInfo buildChannelStatus(int windowNo, NET_DVR_MATRIX_DEC_CHAN_INFO_V41 chanInfo) {
		// A null result still yields an entry carrying the sub-window number, so the caller can
		// store it without a null check.
		if (chanInfo == null) {
			SubWindowDecInfo channel = new SubWindowDecInfo(windowNo);
			return channel;
		}

		SubWindowDecInfo channel = new SubWindowDecInfo(windowNo);
		if (MODE_NONE == chanInfo.byStreamMode) {
			if (chanInfo.dwGetStreamMode == 2) {
				channel.decInfoType = 3;
			} else {
				channel.decInfoType = 0;
			}

		} else if (2 == chanInfo.byStreamMode) {
			channel.decInfoType = 3;

		} else if (MODE_DEVICE == chanInfo.byStreamMode) {
			// The source device is matched by address and port against DeviceManager's subsystem
			// views, which loadVideoWall refreshes before it calls refreshDecChannels.
			String devAddr = ByteUtil.netSDKByteToString(chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byAddress);
			short devPort = chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.wDVRPort;

			DeviceView device = DeviceManager.getInstance().findDeviceView(devAddr,
					devPort);

			byte chanType = chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType;
			int localChan = 0;
			if (device != null) {
				// With a matching view, the local channel packs devNo into the top byte and
				// belongBoard into bits 16–23, then adds the channel offset from startChanNo. For
				// devNo 1, board 2, byChannel 3 and startChanNo 1, this gives 16777216 + 131072 +
				// 3 + 1 − 1 = 16908291, which is 0x01020003.
				localChan = (device.devNo << 24) + (device.belongBoard << 16) + chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChannel
						+ device.startChanNo - 1;
			} else {
				// Without a matching view, only analog, IP, IP-proxy and digital types take
				// dwChannel as reported. Matrix and any other type get local channel 0.
				if (chanType == CHAN_TYPE_ANALOG || chanType == CHAN_TYPE_IP || chanType == CHAN_TYPE_IP_PROXY
						|| chanType == CHAN_TYPE_DIGITAL) {
					localChan = chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.dwChannel;

				} else {
					localChan = 0;
				}
			}

			String devUser = ByteUtil.netSDKByteToString(chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.sUserName);
			String devPwd = ByteUtil.netSDKByteToString(chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.sPassword);

			ChannelKey key = new ChannelKey(devAddr, devPort, devUser, devPwd, localChan);
			key.chanType = chanType;
			channel.devChanInfo = key;
			channel.localChanNo = localChan;

			// Stream media server details are copied only when byValid is non-zero.
			// useStreamServer tells readers whether streamServerInfo is meaningful.
			if (chanInfo.uDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.byValid != 0) {
				String serverAddr = ByteUtil.netSDKByteToString(chanInfo.uDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.byAddress);
				short port = chanInfo.uDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.wDevPort;
				byte transmitType = chanInfo.uDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.byTransmitType;
				MediaServerConfig serverConfig = new MediaServerConfig(serverAddr, port, transmitType);
				channel.streamServerInfo = serverConfig;
				channel.useStreamServer = true;
			}

			if (CHAN_TYPE_ANALOG == chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType
					|| chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType == CHAN_TYPE_DIGITAL) {
				channel.decInfoType = 2;

				// IP
			} else if (CHAN_TYPE_IP == chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType
					|| CHAN_TYPE_IP_PROXY == chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType) {
				channel.decInfoType = 1;

				// MATRIX
			} else if (CHAN_TYPE_MATRIX == chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType) {
				channel.decInfoType = 2;
				// isConnectRemote is set only for matrix channels, and only when the session
				// device's sceneId is 2.
				if (SessionManager.getInstance().device.sceneId == 2) {
					channel.isConnectRemote = true;
				}

			} else {
				channel.decInfoType = 3;
			}

			// This check runs after the type mapping on purpose: dwGetStreamMode 2 overrides
			// whatever type-based value was chosen above.
			if (chanInfo.dwGetStreamMode == 2) {
				channel.decInfoType = 3;
			}
			channel.chanType = chanInfo.uDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType;

		} else {
			channel.decInfoType = 3;
		}
		return channel;
	}

	/**
	 * Queries the decode info (command 1749) of count windows in parallel, one SDK call per
	 * window. Each task reads windows[index] and chanInfo[index], writes only statuses[index], and
	 * stores 0 on success or -1 on failure. The method blocks until every task has ended, so the
	 * arrays can be read as soon as it returns. count must not exceed any array's length.
	 */
	private void fetchDecChannels(int userID, COND_INT_PTR[] windows, int[] statuses, NET_DVR_MATRIX_DEC_CHAN_INFO_V41[] chanInfo,
			int count) {
		// A new pool is made per call, so at most five of these SDK queries run at once per
		// refresh.
		ExecutorService executor = Executors.newFixedThreadPool(5);

		for (int ii = 0; ii < count; ii++) {
			final int index = ii;
			executor.submit(new Runnable() {
				@Override
				public void run() {
					COND_INT_PTR[] tempWindows = new COND_INT_PTR[] { windows[index] };
					int[] status = new int[1];

					NET_DVR_MATRIX_DEC_CHAN_INFO_V41[] channel = new NET_DVR_MATRIX_DEC_CHAN_INFO_V41[] { chanInfo[index] };
					INT_PTR errNo = new INT_PTR();
					if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(userID, 1749, 1, status,
							tempWindows, channel, errNo)) {
						LogUtil.i("Get window dec info failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
						// -1 marks a failed query; callers rebuild cache entries only where the
						// status is 0.
						status[0] = -1;

					} else {
						LogUtil.i("Get window dec info succ!");
					}
					statuses[index] = status[0];
				}

			});

		}

		// shutdown lets the queued tasks finish, and the unbounded awaitTermination then waits for
		// all of them.
		executor.shutdown();
		try {
			executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disables one window by sending it with byEnable 0. The condition and dwWindowNo both carry
	 * the same packed wall and window number. The zone is removed from ZoneManager only after the
	 * device reports success.
	 */
	public static boolean deleteWindow(int videoWallNo, int windowNo) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		COND_INT_PTR[] walls = new COND_INT_PTR[1];
		COND_INT_PTR wall = walls[0] = new COND_INT_PTR();
		// << binds tighter than |, so this is (videoWallNo << 24) | windowNo. Wall 1, window 5
		// gives 0x01000005.
		wall.iValue = videoWallNo << 24 | windowNo;

		NET_DVR_VIDEOWALLWINDOWPOSITION windows[] = new NET_DVR_VIDEOWALLWINDOWPOSITION[1];
		NET_DVR_VIDEOWALLWINDOWPOSITION window;
		window = windows[0] = new NET_DVR_VIDEOWALLWINDOWPOSITION();
		window.byEnable = 0;
		window.dwWindowNo = videoWallNo << 24 | windowNo;

		int[] statuses = new int[1];
		int[] ids = new int[1];

		if (!HCNetSDK.getInstance().NET_DVR_SetDeviceConfigEx(device.index,
				1736, 1, walls, windows, statuses, 0, ids)) {

			LogUtil.i("deleteWindow  failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;

		} else if (statuses[0] != 0) {
			LogUtil.i("Delete window position failed! " + statuses[0]);
			ErrorCodeManager.getInstance().setErrorCode(statuses[0]);
			return false;

		} else {
			ZoneManager.getInstance().removeZone(windowNo, videoWallNo);
			return true;
		}
	}

	/**
	 * Answers from the cache only, with no device call. It returns false when the zone or
	 * sub-window is not cached, or when the sub-window's decInfoType is 0.
	 */
	public static boolean isWindowActive(int windowNo, int subWindowNo, int videoWallNo) {
		WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
		if (layout != null) {
			SubWindowDecInfo channel = layout.getWindow(subWindowNo);
			if (channel == null || channel.decInfoType == 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts decoding a channel, found by chanNo in WindowManager2, into one sub-window, and then
	 * records that channel in the zone cache. The source is built in one of three forms. A
	 * special-type signal that is decoding uses URL mode 2. Any other special-type signal uses
	 * device mode with the signal's own address, credentials and optional stream server. An
	 * ordinary signal uses device mode pointing at the session device itself.
	 */
	public static boolean startWindowDynamic(int videoWallNo, int windowNo, int subWindowNo, int chanNo) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		ChannelInfo signal = WindowManager2.getInstance().findByIndex(chanNo);
		if (signal == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		NET_DVR_PU_STREAM_CFG_V41 decChanCfg = new NET_DVR_PU_STREAM_CFG_V41();
		byte[] sHttpUrl;
		if (device != null && signal != null) {
			decChanCfg.byStreamMode = (byte) MODE_DEVICE;

			if (signal.isSpecialType()) {
				if (signal.isDecoding) {
					decChanCfg.byStreamMode = 2;

					// getBytes uses the platform default charset, and the URL must fit in strURL
					// or System.arraycopy throws IndexOutOfBoundsException.
					sHttpUrl = signal.devChanInfo.url.getBytes();
					System.arraycopy(sHttpUrl, 0, decChanCfg.stuDecStreamMode.struUrlInfo.strURL, 0, sHttpUrl.length);
					decChanCfg.stuDecStreamMode.struUrlInfo.byEnable = 1;

				} else {
					decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType = (byte) CHAN_TYPE_ANALOG;
					// The stream server is applied only for locked signals that carry server info;
					// otherwise byValid stays at its default.
					if (signal.isLocked) {
						if (signal.streamServerInfo != null) {
							decChanCfg.stuDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.byValid = 1;
							ByteUtil.stringToNetSDKByteArray(signal.streamServerInfo.address,
									decChanCfg.stuDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.byAddress);
							decChanCfg.stuDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.wDevPort = (short) signal.streamServerInfo.port;
							decChanCfg.stuDecStreamMode.struDecStreamDev.struStreamMediaSvrCfg.byTransmitType = (byte) signal.streamServerInfo.transmitType;
						}
					}

					// Without devChanInfo, no source address or channel is written for this form,
					// and only the type and stream-server fields go to the device.
					if (signal.devChanInfo != null) {
						decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.dwChannel = signal.devChanInfo.channelNo;
						ByteUtil.stringToNetSDKByteArray(signal.devChanInfo.address,
								decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byAddress);
						decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.wDVRPort = (short) signal.devChanInfo.port;
						ByteUtil.stringToNetSDKByteArray(signal.devChanInfo.userName,
								decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.sUserName);
						ByteUtil.stringToNetSDKByteArray(signal.devChanInfo.password,
								decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.sPassword);
						decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byTransProtocol = 0;
						decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byTransMode = 0;
					}
				}

			} else {

				// Ordinary signals are described as a channel on the logged-in device, using the
				// session's address, port and credentials with the signal's chanNo.
				ByteUtil.stringToNetSDKByteArray(device.address, decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byAddress);

				ByteUtil.stringToNetSDKByteArray(device.userName,
						decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.sUserName);
				ByteUtil.stringToNetSDKByteArray(device.password,
						decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.sPassword);

				// The type is refined in sequence: IP by default, IP proxy when isProxy is set,
				// then 8 for type 18, 4 for type 19 and digital for type 22. Later checks
				// overwrite earlier ones, so a proxy signal of type 19 ends as 4.
				decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType = (byte) CHAN_TYPE_IP;
				if (signal.isProxy) {
					decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType = (byte) CHAN_TYPE_IP_PROXY;
				}
				if (signal.type == 18) {
					decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType = 8;
				}

				if (signal.type == 19) {
					decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType = 4;
				} else if (signal.type == 22) {
					decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byChanType = (byte) CHAN_TYPE_DIGITAL;
				}

				decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.dwChannel = signal.chanNo;
				// byFactoryType is taken from the signal's protocol only when the device's sceneId
				// is 2.
				if (device.sceneId == 2) {
					decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.byFactoryType = signal.protocol;
				}
				decChanCfg.stuDecStreamMode.struDecStreamDev.struDevChanInfo.wDVRPort = (short) device.port;

			}

		}

		// The sub-window number is packed in bits 16–23: wall 1, sub-window 2, window 5 gives
		// 0x01020005.
		int command = videoWallNo << 24 | (subWindowNo << 16) | windowNo;

		try {
			// A false return and any thrown exception are handled alike: both record the SDK's
			// last error and return false before the cache is touched.
			if (!HCNetSDK.getInstance().NET_DVR_MatrixStartDynamic_V41(device.index, command, decChanCfg)) {
				LogUtil.w("startWindowDynamic  failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}
		} catch (Exception e) {
			LogUtil.w("startWindowDynamic  failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}

		// The cache is updated only after the device has started decoding. A zone missing from
		// ZoneManager still returns false with 10002.
		WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
		if (layout == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			// The new entry mirrors the source kind chosen above: type 2 with the device channel
			// and stream server for special signals, and type 1 with the local channel number for
			// ordinary ones.
			SubWindowDecInfo window = new SubWindowDecInfo(subWindowNo);
			if (signal != null) {
				if (signal.isSpecialType()) {
					window.decInfoType = 2;
					window.devChanInfo = signal.devChanInfo;
					window.useStreamServer = signal.isLocked;
					if (signal.isLocked) {
						window.streamServerInfo = signal.streamServerInfo;
					}

				} else {
					window.decInfoType = 1;
					window.localChanNo = signal.chanNo;
				}
			}

			layout.putWindow(window);
			// The flag is set true here. refreshDecEnable is the path that clears it when the
			// device reports a sub-window disabled.
			layout.setWindowFlag(subWindowNo, true);

			// The audio state is read only when the device layout supports audio switching. A
			// failed read is only logged, and the start still counts as successful.
			if (device.layout != null && device.layout.supportAudioSwitch) {
				HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL decCtrl = new HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL();
				if (!getDecChanControl(device.index, videoWallNo << 24 | (subWindowNo << 16) | windowNo, decCtrl)) {
					LogUtil.d("operation fail: " + ErrorCodeManager.getInstance().getErrorCode());
				} else {
					// read() copies the native memory the SDK filled into the structure's Java
					// fields; byEnableAudio is stale without it.
					decCtrl.read();

					IndexHolder plan = new IndexHolder(subWindowNo);
					layout.putPlan(plan);
					layout.setPlanState(subWindowNo, decCtrl.byEnableAudio);
				}
			}

			return true;
		}
	}

	/**
	 * Fills lpDecCtrl's native memory through its pointer and records the SDK error on failure.
	 * Callers must call read() afterwards to see the values, as each caller in this class does.
	 */
	public static boolean getDecChanControl(int userID, int dwDecChanID, HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL lpDecCtrl) {
		if (!HCNetSDKJNAInstance.getInstance().NET_DVR_MatrixGetDecChanCfg(userID, dwDecChanID, lpDecCtrl.getPointer())) {
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			LogUtil.d("getAudioStatusOpen fail");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Filters positions reported by the device before loadVideoWall caches them. Mode 1 needs a
	 * screen from ChannelManager whose area x and y equal the position's cell coordinates, with
	 * the sub-rectangle non-negative and inside that screen's width and height. Mode 0 checks
	 * struRect against the whole wall. For example, 3 columns of windowBaseX 1920 give a width of
	 * 5760, so x 3840 with width 1920 fits and width 1921 does not.
	 */
	private static boolean isWindowInBounds(DeviceItem device, int videoWallNo, NET_DVR_VIDEOWALLWINDOWPOSITION position) {
		WallInfo wall = VideoWallManager.getInstance().findVideoWall(videoWallNo);
		if (wall == null || position == null || device == null) {
			return false;
		}

		if (position.byWndOperateMode == 1) {
			ArrayList<LayoutWindow> screens = ChannelManager.getInstance().getChannels(videoWallNo);
			// A screen that matches the cell but fails the size checks doesn't end the search; any
			// later matching screen that fits still returns true.
			for (LayoutWindow w : screens) {
				if (position.dwXCoordinate != w.area.x || position.dwYCoordinate != w.area.y) {
					continue;
				}

				if (position.struResolution.dwXCoordinate < 0 || position.struResolution.dwYCoordinate < 0) {
					continue;
				}

				if (position.struResolution.dwXCoordinate + position.struResolution.dwWidth > w.area.width
						|| position.struResolution.dwYCoordinate + position.struResolution.dwHeight > w.area.height) {
					continue;
				}

				return true;
			}
			return false;

		} else {
			int nTotalWidth = wall.columns * device.layout.windowBaseX;
			int nTotalHeight = wall.rows * device.layout.windowBaseY;

			return position.struRect.dwXCoordinate >= 0 && position.struRect.dwYCoordinate >= 0
					&& position.struRect.dwXCoordinate + position.struRect.dwWidth <= nTotalWidth
					&& position.struRect.dwYCoordinate + position.struRect.dwHeight <= nTotalHeight;
		}
	}


	/**
	 * Re-reads the decode source of every sub-window in the wall's zones in one parallel batch. It
	 * flattens all zones into one address array, fetches them, and then walks the zones again in
	 * the same order to store the results. Entries whose query failed keep their old cache value.
	 * The result is callbackSuccess, which the subsystem timer in loadVideoWall may set false, not
	 * the outcome of these queries.
	 */
	private boolean refreshDecChannels(int userID, int videoWallNo) {

		ArrayList<WallLayout> layouts = ZoneManager.getInstance().getZones(videoWallNo);
		if (layouts == null || layouts.isEmpty()) {

			return false;
		}
		int count = 0;
		for (WallLayout layout : layouts) {
			count += layout.winCount;
		}

		// The array length is the sum of winCount over all zones, so each sub-window gets exactly
		// one slot.
		COND_INT_PTR[] windowsTemp = new COND_INT_PTR[count];
		for (int iiTemp = 0; iiTemp < windowsTemp.length; iiTemp++) {
			windowsTemp[iiTemp] = new COND_INT_PTR();
		}
		int indexTemp = 0;
		for (WallLayout layoutTemp : layouts) {
			for (int subWindowNo = 0; subWindowNo < layoutTemp.winCount; subWindowNo++) {
				// Device sub-window numbers are 1-based, hence subWindowNo + 1. Wall 2, zone
				// window 7, third sub-window gives 0x02030007.
				windowsTemp[indexTemp++].iValue = videoWallNo << 24 | ((subWindowNo + 1) << 16) | layoutTemp.selectedWindow;
			}
		}

		int[] statusesTemp = new int[indexTemp];
		NET_DVR_MATRIX_DEC_CHAN_INFO_V41[] chanInfoTemp = new NET_DVR_MATRIX_DEC_CHAN_INFO_V41[indexTemp];
		for (int jjTemp = 0; jjTemp < chanInfoTemp.length; jjTemp++) {
			chanInfoTemp[jjTemp] = new NET_DVR_MATRIX_DEC_CHAN_INFO_V41();
		}

		fetchDecChannels(userID, windowsTemp, statusesTemp, chanInfoTemp, indexTemp);

		// The second walk must visit zones and sub-windows in exactly the order of the first, so
		// indexTemp points at the slot fetched for that sub-window.
		indexTemp = 0;
		for (WallLayout layoutTemp : layouts) {
			for (int subWindowNo = 0; subWindowNo < layoutTemp.winCount; subWindowNo++) {
				if (statusesTemp[indexTemp] == 0) {
					layoutTemp.putWindow(buildChannelStatus(subWindowNo + 1, chanInfoTemp[indexTemp]));

				}
				indexTemp++;
			}
		}

		return callbackSuccess;
	}

	/**
	 * Reads each sub-window's decode enable value in parallel and clears the cached window flag
	 * where the device reports 0. It never sets a flag. It returns true whenever the wall has
	 * zones, even if every query failed.
	 */
	private boolean refreshDecEnable(int userID, int videoWallNo) {

		ArrayList<WallLayout> layouts = ZoneManager.getInstance().getZones(videoWallNo);
		if (layouts == null || layouts.isEmpty()) {

			return false;
		}
		int count = 0;
		for (WallLayout layout : layouts) {
			count += layout.winCount;
		}

		int[] windows = new int[count];
		int index = 0;
		for (int ii = 0; ii < layouts.size(); ii++) {
			WallLayout layout = layouts.get(ii);
			for (int subWindowNo = 0; subWindowNo < layout.winCount; subWindowNo++) {
				windows[index++] = videoWallNo << 24 | ((subWindowNo + 1) << 16) | layout.selectedWindow;
			}
		}

		// Slots start at 1, so a failed query leaves the sub-window looking enabled, and only an
		// explicit 0 from the device clears its flag.
		int[] status = new int[windows.length];
		for (int jj = 0; jj < status.length; jj++) {
			status[jj] = 1;
		}
		// Each task writes only its own status slot, so the tasks share no writable element.
		ExecutorService executor = Executors.newFixedThreadPool(5);

		for (int kk = 0; kk < windows.length; kk++) {
			final int ll = kk;
			executor.submit(new Runnable() {
				@Override
				public void run() {
					INT_PTR enable = new INT_PTR();
					if (!HCNetSDK.getInstance().NET_DVR_MatrixGetDecChanEnable(userID, windows[ll], enable)) {
						LogUtil.i("Get window dec statu failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());

					} else {
						LogUtil.i("Get window dec statu succ!");
						status[ll] = enable.iValue;
					}
				}

			});
		}

		executor.shutdown();
		try {
			// Results are applied only if all tasks end within the wait. The zones are walked in
			// the same order used to build the windows array.
			if (executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS)) {
				int index2 = 0;
				for (WallLayout layout : layouts) {
					for (int subWindowNo = 0; subWindowNo < layout.winCount; subWindowNo++) {
						if (status[index2] == 0) {
							layout.setWindowFlag(subWindowNo + 1, false);
						}
						index2++;
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Sends remote control command 9017 for the packed wall and window. Neither this nor
	 * windowToBottom changes the zone cache.
	 */
	public static boolean windowToTop(int videoWallNo, int windowNo) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			INT_PTR window = new INT_PTR();
			window.iValue = videoWallNo << 24 | windowNo;

			if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index, 9017, window)) {
				LogUtil.w("窗口置顶2：墙号 = " + videoWallNo + " 窗口号 = " + windowNo);
				LogUtil.i("windowToTop failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;

			} else {
				return true;
			}
		}
	}

	/**
	 * Same form as windowToTop, but with command 9018.
	 */
	public static boolean windowToBottom(int videoWallNo, int windowNo) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			INT_PTR window = new INT_PTR();
			window.iValue = videoWallNo << 24 | windowNo;

			if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index, 9018, window)) {
				LogUtil.i("windowToBottom failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;

			} else {
				return true;
			}
		}
	}

	/**
	 * Read-modify-write of a sub-window's decode control block. It fetches the current block,
	 * changes only byEnableAudio and sends the whole block back. A missing device or a negative
	 * device index returns false with 10002. The zone's plan state is updated only after the
	 * device accepts the change; a missing zone is skipped silently.
	 */
	public static boolean setWindowAudio(int videoWallNo, int windowNo, int subWindowNo, int state) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null || device.index < 0) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			boolean audio = true;
			int decChanID = videoWallNo << 24 | subWindowNo << 16 | windowNo;
			HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL decCtrl = new HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL();
			if (!getDecChanControl(device.index, decChanID, decCtrl)) {
				LogUtil.d("operation fail: " + ErrorCodeManager.getInstance().getErrorCode());
				return false;
			}
			// Reading first keeps every other field at the device's current value, so only the
			// audio switch changes.
			decCtrl.read();
			decCtrl.byEnableAudio = (byte) state;
			// write() copies the Java fields into native memory; without it the pointer passed
			// below would carry the old audio value.
			decCtrl.write();
			if (!HCNetSDKJNAInstance.getInstance().NET_DVR_MatrixSetDecChanCfg(device.index, decChanID, decCtrl.getPointer())) {
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				LogUtil.d("operation fail");
				audio = false;
			} else {
				WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
				if (layout != null) {
					IndexHolder plan = new IndexHolder(subWindowNo);
					layout.putPlan(plan);
					layout.setPlanState(subWindowNo, state);
				}
			}
			return audio;
		}
	}

	/**
	 * Fills DeviceManager's subsystem views from the fixed subsystem table, for devices without
	 * subsystem basic info support in scenes 1 and 4. On failure it only records the error, and
	 * deviceViews keeps whatever it held.
	 */
	private static void getSubSystemInfosOld(int userID) {
		HCNetSDKByJNA.NET_DVR_ALLSUBSYSTEMINFO_V40 lpSubSystemInfo = new HCNetSDKByJNA.NET_DVR_ALLSUBSYSTEMINFO_V40();
		if (!HCNetSDKJNAInstance.getInstance().NET_DVR_MatrixGetSubSystemInfo_V40(userID, lpSubSystemInfo)) {
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			LogUtil.d("getSubSystemInfosOld fail");
		} else {

			// Scans all 120 entries and keeps only subsystem type 2. Earlier views are cleared
			// first, and devNo is fixed at 1.
			DeviceManager.getInstance().deviceViews.clear();
			for (int i = 0; i < 120; i++) {
				HCNetSDKByJNA.NET_DVR_SUBSYSTEMINFO_V40 subSystemInfo = lpSubSystemInfo.struSubSystemInfo[i];
				if (subSystemInfo.bySubSystemType == 2) {
					DeviceView deviceView = new DeviceView();
					deviceView.subSystemType = subSystemInfo.bySubSystemType;
					deviceView.subSystemNo = subSystemInfo.bySlotNum;
					deviceView.ipAddress = ByteUtil.netSDKByteToString(subSystemInfo.struSubSystemIP.sIpV4);
					deviceView.channel = subSystemInfo.byChan;
					deviceView.serialNumber = ByteUtil.netSDKByteToString(subSystemInfo.sSerialNumber);
					deviceView.port = subSystemInfo.wSubSystemPort;
					deviceView.belongBoard = subSystemInfo.byBelongBoard;
					// startChanNo comes from byAudioChanStartNum here. buildChannelStatus adds it
					// when computing a local channel number.
					deviceView.startChanNo = subSystemInfo.byAudioChanStartNum;
					deviceView.devNo = 1;
					DeviceManager.getInstance().deviceViews.add(deviceView);

				}
			}

		}
	}

	/**
	 * Reads every sub-window's audio switch in parallel and stores it as the zone's plan state.
	 * Unlike the other refreshes, an empty wall also sets error 10002. Every sub-window's state is
	 * written after the wait, including failed ones, which keep the prefilled 1.
	 */
	private boolean refreshAudioStatus(int userID, int videoWallNo) {

		ArrayList<WallLayout> layouts = ZoneManager.getInstance().getZones(videoWallNo);
		if (layouts == null || layouts.isEmpty()) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}
		int count = 0;
		for (WallLayout layout : layouts) {
			count += layout.winCount;
		}

		int[] windows = new int[count];
		int index = 0;
		for (int ii = 0; ii < layouts.size(); ii++) {
			WallLayout layout = layouts.get(ii);
			for (int jj = 0; jj < layout.winCount; jj++) {
				windows[index++] = videoWallNo << 24 | ((jj + 1) << 16) | layout.selectedWindow;
			}
		}

		// index equals the summed winCount here, so the array has one slot per sub-window in
		// flattening order.
		final int[] audioStatus = new int[index];
		for (int kk = 0; kk < audioStatus.length; kk++) {
			audioStatus[kk] = 1;
		}

		ExecutorService executor = Executors.newFixedThreadPool(5);
		for (int ll = 0; ll < index; ll++) {
			final int i = ll;
			executor.submit(new Runnable() {
				@Override
				public void run() {
					HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL decCtrl = new HCNetSDKByJNA.NET_DVR_MATRIX_DECCHAN_CONTROL();
					// getDecChanControl stores its failure code in the shared ErrorCodeManager, so
					// concurrent failures may overwrite each other's code before it is logged.
					if (!getDecChanControl(userID, windows[i], decCtrl)) {
						LogUtil.i("getWindowAudioStatus fail: " + ErrorCodeManager.getInstance().getErrorCode());

					} else {
						decCtrl.read();
						LogUtil.i("getWindowAudioStatus statu succ!");
						LogUtil.i("audioStatus: " + decCtrl.byEnableAudio + ";thread: " + Thread.currentThread().getName());
						audioStatus[i] = decCtrl.byEnableAudio;
					}
				}

			});
		}
		executor.shutdown();
		try {
			if (executor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS)) {
				index = 0;
				for (WallLayout layout : layouts) {
					for (int subWindowNo = 0; subWindowNo < layout.winCount; subWindowNo++) {
						LogUtil.i("audioStatus: " + "thread: " + Thread.currentThread().getName());
						layout.setPlanState(subWindowNo + 1, audioStatus[index++]);
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Reads each zone's window parameters (command 9006) in parallel and updates the WallLayout
	 * objects. The window count is set to byWinMode when it is one of the listed grid sizes, else
	 * 1. rows takes byWndShowMode, and columns takes the enlarged sub-window when the show mode is
	 * 2. The list copies references, so tasks change the same objects ZoneManager holds, and the
	 * map entry is replaced only if all tasks finish in time.
	 */
	private void loadWindowParams(int userID, int videoWallNo) {

		ArrayList<WallLayout> layouts = new ArrayList<WallLayout>();
		layouts.addAll(ZoneManager.getInstance().getZones(videoWallNo));

		ExecutorService executor = Executors.newCachedThreadPool();
		final CountDownLatch latch = new CountDownLatch(layouts.size());

		for (final WallLayout ll : layouts) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Only wall and window are packed, with the sub-window part 0, so the whole
					// window's parameters are read.
					int windows = videoWallNo << 24 | ll.selectedWindow;
					NET_DVR_WALLWINPARAM param = new NET_DVR_WALLWINPARAM();
					if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(userID, 9006, windows, param)) {
						LogUtil.i("Get wall wind param failed! " + "Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
						// A failed read falls back to a single 1 by 1 window, so later loops over
						// winCount still have one sub-window.
						ll.setWindowCount(1);
						ll.rows = 1;
						ll.columns = 1;

					} else {
						switch (param.byWinMode) {
							case 1:
							case 4:
							case 6:
							case 8:
							case 9:
							case 12:
							case 16:
							case 25:
							case 36:
							ll.setWindowCount(param.byWinMode);
								break;

							default:
							ll.setWindowCount(1);
								break;
						}

					ll.changed = param.byWndTopKeep != 0;
					ll.loaded = param.byWndOpenKeep != 0;
					ll.rows = param.byWndShowMode;
					if (param.byWndShowMode == 2) {
						// The sub-window number sits in bits 16–23, the same packing setWindowMode
						// writes: 0x01030005 gives 3.
						int fullscreenAmplifyingSubWndNo = (param.dwAmplifyingSubWndNo & 0x00FF0000) >> 16;
						LogUtil.d("全屏子窗口号 = " + fullscreenAmplifyingSubWndNo);
						ll.columns = fullscreenAmplifyingSubWndNo;
					}
				}

					// Counted down on both outcomes, so the latch reaches zero once every zone has
					// been handled.
					latch.countDown();
				}
			});
		}

		try {
			// The timeout scales with the zone count: 4 zones allow 12 seconds. With no zones the
			// latch is already at zero, and an empty list is stored.
			if (latch.await(layouts.size() * 3, TimeUnit.SECONDS)) {
				ZoneManager instance = ZoneManager.getInstance();
				if (instance.zones != null) {
					// This replaces only the zones of videoWallNo with this wall's layouts.
					instance.zones.remove(videoWallNo);
					// The entry is removed before put; put alone would also replace the previous
					// value.
					instance.zones.put(videoWallNo, layouts);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Function: loadVideoWall
	 * @Description: 加载电视墙
	 * @param videoWallNo:
	 *            墙号
	 * @return boolean
	 */
	public synchronized boolean loadVideoWall(int videoWallNo) {
		// Rebuilds all cached state for one wall, in order. It reads window positions, replaces
		// the wall's zones with the in-bounds ones and loads split parameters. It refreshes
		// subsystem views, then decode sources, enable flags and, if supported, audio state. It
		// returns false only when the session device is missing or the position read fails. Once
		// positions are read it returns true, whatever the later steps report.
		DeviceItem device = SessionManager.getInstance().device;
		LogUtil.i("电视墙号 = " + videoWallNo);

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		COND_INT_PTR[] windows = new COND_INT_PTR[1];
		COND_INT_PTR window = new COND_INT_PTR();
		window.iValue = videoWallNo << 24;
		windows[0] = window;

		// The first read uses 64 preallocated entries. The device reports the real count in num,
		// which drives a second read when it is larger.
		NET_DVR_VIDEOWALLWINDOWPOSITION[] positions = new NET_DVR_VIDEOWALLWINDOWPOSITION[64];
		int bg;
		for (bg = 0; bg < 64; bg++) {
			positions[bg] = new NET_DVR_VIDEOWALLWINDOWPOSITION();
		}

		INT_PTR num = new INT_PTR();
		if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index, 1735, -1, null,
				windows, positions, num)) {
			LogUtil.i("Get window position failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;

		} else {
			// If the device reports more windows than fit, the array is rebuilt at that size and
			// the query repeated; 80 windows gives an 80-entry array.
			if (num.iValue > 64) {
				positions = new NET_DVR_VIDEOWALLWINDOWPOSITION[num.iValue];
				for (bg = 0; bg < positions.length; bg++) {
					positions[bg] = new NET_DVR_VIDEOWALLWINDOWPOSITION();
				}

				if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index, 1735,
						-1, null, windows, positions, num)) {
					LogUtil.i("Get window position failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
					ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
					return false;
				}
			}

			LogUtil.i("window count: " + num.iValue);
			// Zones are cleared only after a successful read, so a failed read leaves the previous
			// cache intact.
			ZoneManager.getInstance().removeZones(videoWallNo);
			// 清空后重新加载
			for (int i = 0; i < num.iValue; i++) {
				NET_DVR_VIDEOWALLWINDOWPOSITION position = positions[i];

				// Positions outside the wall's geometry are skipped without an error and never
				// become zones.
				if (!isWindowInBounds(device, videoWallNo, position)) {
					continue;
				}

				WallLayout layout = new WallLayout();
				layout.enabled = position.byEnable != 0;
				// Both the rectangle and the cell area are stored whatever the mode; wallMode
				// records which one the device uses.
				layout.selectedWindow = position.dwWindowNo & 0xFFFF;
				layout.selectedPlan = position.dwLayerIndex;
				layout.wallMode = position.byWndOperateMode;
				layout.setWallRect(new IntRect(position.struRect.dwXCoordinate, position.struRect.dwYCoordinate,
						position.struRect.dwWidth, position.struRect.dwHeight));
				layout.setWallArea(new CellRect(position.struResolution.dwXCoordinate, position.struResolution.dwYCoordinate,
						position.struResolution.dwWidth, position.struResolution.dwHeight, position.dwXCoordinate,
						position.dwYCoordinate));

				ZoneManager.getInstance().addZone(layout, videoWallNo);
			}

			// This must follow zone rebuilding, because it reads the zones just added and writes
			// their window counts used by the refreshes below.
			loadWindowParams(device.index, videoWallNo);

			int index = device.index;
			boolean isSupport = false;
			// The support flag decides between the fixed-table read (scene 1 or 4 only) and the
			// callback-driven stream below.
			if (SessionManager.getInstance().device.layout != null
					&& SessionManager.getInstance().device.layout.supportSubSystemBasicInfo) {
				isSupport = true;
			}
			if (!isSupport) {
				if ((SessionManager.getInstance().device.sceneId == 1 || SessionManager.getInstance().device.sceneId == 4)) {
					getSubSystemInfosOld(index);
				}
			} else {

				LogUtil.d("isSupport = true");
				int streamHandle = -1;
				// A one-permit semaphore synchronizes the loader with the SDK callback. The loader
				// takes the permit, starts the remote config stream, then blocks in a second
				// acquire. The status callback releases the permit; otherwise the timer does after
				// SIGNAL_TIMEOUT_MS and sets callbackSuccess false. After that the timer is
				// cancelled, the stream is stopped and the permit is returned.
				final Semaphore semaphore = new Semaphore(1);
				try {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// hasQueuedThreads is true when the loader is still blocked in its
							// second acquire, that is, when the callback never released.
							if (semaphore.hasQueuedThreads()) {
								LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "信号量被锁住，释放信号量 ");
								semaphore.release();
								callbackSuccess = false;
							} else {
								LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "信号量已释放 ");
							}
						}
					}, SIGNAL_TIMEOUT_MS);
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程1获取信号量 ");
					semaphore.acquire();

					SubSystemCallback callback = new SubSystemCallback() {
						@Override
						public void onSubSystemsLoaded(final ArrayList<HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO> subsystemArrayList) {
							// Runs on the thread that delivers the status callback. It clears and
							// refills deviceViews and keeps the raw list in
							// DeviceManager.subsystems.
							DeviceManager.getInstance().deviceViews.clear();
							DeviceManager.getInstance().subsystems = subsystemArrayList;
							for (HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO subsystem : subsystemArrayList) {
								DeviceView deviceView = new DeviceView();
								deviceView.subSystemType = subsystem.bySubSystemType;
								deviceView.subSystemNo = subsystem.bySubSystemNo;
								deviceView.channel = subsystem.dwChan;
								deviceView.ipAddress = ByteUtil.netSDKByteToString(subsystem.struSubSystemIP.sIpV4);
								deviceView.serialNumber = ByteUtil.netSDKByteToString(subsystem.sSerialNumber);
								deviceView.port = subsystem.wSubSystemPort;
								deviceView.belongBoard = subsystem.byBelongBoard;
								deviceView.startChanNo = subsystem.dwStartChanNo;
								deviceView.devNo = subsystem.byDevNo;
								DeviceManager.getInstance().deviceViews.add(deviceView);
							}
							LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程1释放信号量 wait");
							semaphore.release();
						}
					};

					// Data callbacks append one entry each to this list; it is handed to the
					// callback as a whole when the status callback arrives.
					final ArrayList<HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO> subsystemArrayList = new ArrayList<HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO>();
					HCNetSDKByJNA.fRemoteConfigCallback callBack = new HCNetSDKByJNA.fRemoteConfigCallback() {

						@Override
						public void invoke(int dwType, Pointer lpBuffer, int dwBufLen, Pointer pUserData) {
							LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA " + dwType + "  userID = " + index);
							// status callback: collection finished
							if (dwType == 0) {
								if (callback != null) {
									callback.onSubSystemsLoaded(subsystemArrayList);
								}
							}
							// data callback: one subsystem entry
							if (dwType == 2) {
								if (callback != null) {

									// read() copies the callback's buffer into the new object's
									// fields, so the entry stays valid after the callback returns.
									HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO item = new HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO(lpBuffer);
									item.read();
									subsystemArrayList.add(item);

								}
							}
						}

					};

					int command = 1554;
					// The input is a single int written to native memory before its pointer is
					// passed with a length of 4 bytes.
					HCNetSDKByJNA.INT_ARRAY iNumber = new HCNetSDKByJNA.INT_ARRAY(1);
					iNumber.iValue[0] = 16777216;
					iNumber.write();

					streamHandle = HCNetSDKJNAInstance.getInstance().NET_DVR_StartRemoteConfig(index, command, iNumber.getPointer(),
							4, callBack, null);
					LogUtil.e("new interface get signalList  handle = " + streamHandle);
					// A handle of -1 means the stream never started. No callback will come, so the
					// second acquire below waits for the timer.
					if (streamHandle == -1) {
						LogUtil.e("new interface get signalList failed ERROR = " + HCNetSDK.getInstance().NET_DVR_GetLastError());
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程1释放信号量 wait");
					semaphore.release();
				}

				try {
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程2企图获取信号量 wait");
					semaphore.acquire();
					if (timer != null) {
						timer.cancel();
					}
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "关闭计时器");
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程2获取信号量 wait");
					// The stream is stopped only when it was started; a handle of -1 is not passed
					// to NET_DVR_StopRemoteConfig.
					if (streamHandle >= 0) {
						HCNetSDKJNAInstance.getInstance().NET_DVR_StopRemoteConfig(streamHandle);
					}

					semaphore.release();
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程2释放信号量 wait");
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtil.d("NET_SDK_CALLBACK_TYPE_DATA", "线程1释放信号量 wait");
					semaphore.release();

				}

			}

			// These run after the subsystem refresh, because buildChannelStatus looks up source
			// devices in the freshly loaded views.
			refreshDecChannels(device.index, videoWallNo);
			refreshDecEnable(device.index, videoWallNo);

			if (device.layout != null && device.layout.supportAudioSwitch) {
				refreshAudioStatus(device.index, videoWallNo);
			}
			return true;
		}
	}

	/**
	 * Starts true and is set false only by loadVideoWall's timer when the subsystem callback
	 * didn't arrive in time. refreshDecChannels returns it.
	 */
	private boolean callbackSuccess = true;

	/**
	 * This is an instance field, so it is shared by all calls to adjustWindowRect. Each call
	 * resets it to 0 on entry, which limits each call to one retry on error 995.
	 */
	private int retryCount = 0;

	/**
	 * @Function: adjustWindowRect
	 * @param windowNo
	 *            : 窗口号
	 * @param videoWallNo
	 *            : 墙号
	 * @return boolean
	 */
	public boolean adjustWindowRect(int videoWallNo, int windowNo, IntRect windowRect, CellRect windowArea) {
		// The loop sends the position at most twice. On the first send, error 995 causes the
		// current position to be re-read into the cache before the loop sends again. Any other
		// error, or a second failure, returns false. If both geometries are null the loop doesn't
		// run, and the method returns false with 10002.
		retryCount = 0;

		while (windowRect != null || windowArea != null) {

			DeviceItem device = SessionManager.getInstance().device;

			if (device == null) {
				ErrorCodeManager.getInstance().setErrorCode(10002);
				return false;
			}

			WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
			if (layout == null) {
				ErrorCodeManager.getInstance().setErrorCode(10002);
				return false;
			}
			
			// Only the area form is compared with the cache; a rectangle request is always sent
			// even if it is unchanged.
			CellRect wallArea = layout.getWallArea();
			if (windowArea != null
					&& (windowArea.rect.equalsRect(wallArea.rect) && windowArea.rowIndex == wallArea.rowIndex && windowArea.colIndex == wallArea.colIndex)) {
				LogUtil.d("窗口分辨率坐标相同，不做修改");
				return true;
			}

			int[] statuses = new int[1];

			COND_INT_PTR[] windows = new COND_INT_PTR[1];
			COND_INT_PTR window = new COND_INT_PTR();
			window.iValue = videoWallNo << 24 | windowNo;
			windows[0] = window;

			NET_DVR_VIDEOWALLWINDOWPOSITION[] positions = new NET_DVR_VIDEOWALLWINDOWPOSITION[1];
			positions[0] = new NET_DVR_VIDEOWALLWINDOWPOSITION();
			// Enable state and layer index come from the cache, so only the geometry changes on
			// the device.
			positions[0].byEnable = (byte) (layout.enabled ? 1 : 0);
			positions[0].dwWindowNo = videoWallNo << 24 | windowNo;
			positions[0].dwLayerIndex = layout.selectedPlan;
			if (windowArea != null) {
				positions[0].byWndOperateMode = 1;
				positions[0].struResolution.dwXCoordinate = windowArea.rect.x;
				positions[0].struResolution.dwYCoordinate = windowArea.rect.y;
				positions[0].struResolution.dwWidth = windowArea.rect.width;
				positions[0].struResolution.dwHeight = windowArea.rect.height;
				positions[0].dwXCoordinate = windowArea.rowIndex;
				positions[0].dwYCoordinate = windowArea.colIndex;
				positions[0].struRect.dwXCoordinate = 0;
				positions[0].struRect.dwYCoordinate = 0;
				positions[0].struRect.dwWidth = 0;
				positions[0].struRect.dwHeight = 0;

			} else {
				positions[0].byWndOperateMode = 0;
				positions[0].struRect.dwXCoordinate = windowRect.x;
				positions[0].struRect.dwYCoordinate = windowRect.y;
				positions[0].struRect.dwWidth = windowRect.width;
				positions[0].struRect.dwHeight = windowRect.height;
				positions[0].struResolution.dwXCoordinate = 0;
				positions[0].struResolution.dwYCoordinate = 0;
				positions[0].struResolution.dwWidth = 0;
				positions[0].struResolution.dwHeight = 0;
				positions[0].dwXCoordinate = 0;
				positions[0].dwYCoordinate = 0;
			}

			int[] ids = new int[1];

			if (!HCNetSDK.getInstance().NET_DVR_SetDeviceConfigEx(device.index, 1736
					, 1, windows, positions, statuses, 0, ids)) {

				LogUtil.i("Set window position failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				int errNo = HCNetSDK.getInstance().NET_DVR_GetLastError();
				ErrorCodeManager.getInstance().setErrorCode(errNo);

				// on error 995 re-read the current position once and retry
				if (errNo == 995 && retryCount == 0) {
					// With retryCount at 1, a second 995 reaches the else branch and returns
					// false.
					retryCount++;
				} else {
					retryCount = 0;
					return false;
				}

			} else {
				retryCount = 0;

				if (statuses[0] != 0) {
					LogUtil.i("Set window position failed! " + statuses[0]);
					ErrorCodeManager.getInstance().setErrorCode(statuses[0]);
					return false;

				} else {

					// After success the position is read back into the same arrays, and the cache
					// below is filled from them, so it holds the values the device reports.
					INT_PTR num = new INT_PTR();
					HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index, 1735, 1,
							statuses, windows, positions, num);

					// wallMode follows whichever geometry the caller passed.
					layout.wallMode = windowArea != null ? 1 : 0;
					layout.setWallRect(new IntRect(positions[0].struRect.dwXCoordinate, positions[0].struRect.dwYCoordinate,
							positions[0].struRect.dwWidth, positions[0].struRect.dwHeight));
					layout.setWallArea(new CellRect(positions[0].struResolution.dwXCoordinate, positions[0].struResolution.dwYCoordinate,
							positions[0].struResolution.dwWidth, positions[0].struResolution.dwHeight, positions[0].dwXCoordinate,
							positions[0].dwYCoordinate));

					return true;
				}
			}

			// Retry path: the device and zone are looked up again, the device's current position
			// is stored in the zone, and the loop resends the caller's original geometry.
			DeviceItem device1 = SessionManager.getInstance().device;

			if (device1 == null) {
				ErrorCodeManager.getInstance().setErrorCode(10002);
				return false;
			}

			WallLayout layout1 = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
			if (layout1 == null) {
				ErrorCodeManager.getInstance().setErrorCode(10002);
				return false;
			}
			INT_PTR num = new INT_PTR();
			int[] statuses1 = new int[1];

			COND_INT_PTR[] windows1 = new COND_INT_PTR[1];
			COND_INT_PTR window1 = new COND_INT_PTR();
			window1.iValue = videoWallNo << 24 | windowNo;
			windows1[0] = window1;

			NET_DVR_VIDEOWALLWINDOWPOSITION[] positions1 = new NET_DVR_VIDEOWALLWINDOWPOSITION[1];
			positions1[0] = new NET_DVR_VIDEOWALLWINDOWPOSITION();
			positions1[0].byEnable = (byte) (layout1.enabled ? 1 : 0);
			positions1[0].dwWindowNo = videoWallNo << 24 | windowNo;
			positions1[0].dwLayerIndex = layout1.selectedPlan;

			if (HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device1.index, 1735, 1,
					statuses1, windows1, positions1, num)) {

				layout1.setWallRect(new IntRect(positions1[0].struRect.dwXCoordinate, positions1[0].struRect.dwYCoordinate,
						positions1[0].struRect.dwWidth, positions1[0].struRect.dwHeight));
				layout1.setWallArea(new CellRect(positions1[0].struResolution.dwXCoordinate, positions1[0].struResolution.dwYCoordinate,
						positions1[0].struResolution.dwWidth, positions1[0].struResolution.dwHeight, positions1[0].dwXCoordinate,
						positions1[0].dwYCoordinate));
			} else {
				LogUtil.i("get window position failed! reMoveWindow" + HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}
		}

		ErrorCodeManager.getInstance().setErrorCode(10002);
		return false;

	}

	/**
	 * Refreshes one sub-window's cached decode source through fetchDecChannels with count 1. Only
	 * the first element of windows is set and used. It does nothing when the zone is missing or
	 * subWindowNo exceeds winCount, and it keeps the old entry when the query fails.
	 */
	public void refreshWindowChannel(int userID, int videoWallNo, int windowNo, int subWindowNo) {
		WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
		if (layout != null) {
			COND_INT_PTR[] windows = new COND_INT_PTR[256];
			COND_INT_PTR window = new COND_INT_PTR();
			windows[0] = window;
			if (subWindowNo <= layout.winCount) {
				// subWindowNo is packed as given, with no + 1 as in refreshDecChannels, so callers
				// pass the 1-based device number.
				windows[0].iValue = videoWallNo << 24 | (subWindowNo << 16) | layout.selectedWindow;
				int[] statuses = new int[1];
				NET_DVR_MATRIX_DEC_CHAN_INFO_V41[] chanInfo = new NET_DVR_MATRIX_DEC_CHAN_INFO_V41[1];
				for (int ii = 0; ii <= 0; ii++) {
					chanInfo[0] = new NET_DVR_MATRIX_DEC_CHAN_INFO_V41();
				}
				fetchDecChannels(userID, windows, statuses, chanInfo, 1);
				if (statuses[0] == 0) {
					layout.putWindow(buildChannelStatus(subWindowNo, chanInfo[0]));
				}
			}
		}
	}

	/**
	 * @Function: deleteAllWindows
	 * @Description: 删除电视墙所有窗口
	 * @param videoWallNo:
	 *            墙号
	 * @return boolean
	 */
	public synchronized boolean deleteAllWindows(int videoWallNo) {
		// Sends command 1737 with only the wall number packed, and clears the wall's zones only
		// after the device accepts.
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			INT_PTR window = new INT_PTR();
			window.iValue = videoWallNo << 24;

			if (!HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index, 1737, window)) {
				LogUtil.i("deleteAllWindow failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;

			} else {
				ZoneManager.getInstance().removeZones(videoWallNo);
				return true;
			}
		}
	}

	/**
	 * @Function: setWindowMode
	 * @Description:设置窗口显示模式:正常或全屏
	 * @param windowNo
	 *            : 窗口号
	 * @param videoWallNo
	 *            : 墙号
	 * @return boolean
	 */
	public synchronized boolean setWindowMode(int videoWallNo, int windowNo, int mode, int subWindowNo, int windowCount) {
		// Read-modify-write of a window's parameters: command 9006 reads them, and command 9005
		// writes back the grid size, show mode and enlarged sub-window. On success the cache
		// stores mode in rows and subWindowNo in columns, the same fields loadWindowParams fills
		// from the device. The cast truncates windowCount to a byte.
		DeviceItem device = SessionManager.getInstance().device;
		boolean setWindowMode = true;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			NET_DVR_WALLWINPARAM wallWinParam = new NET_DVR_WALLWINPARAM();

			int windowMode = videoWallNo << 24 | (subWindowNo << 16) | windowNo;

			if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.index, 9006, windowMode, wallWinParam)) {

				LogUtil.i("Get window param failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}

			wallWinParam.byWinMode = (byte) windowCount;
			wallWinParam.byWndShowMode = (byte) mode;
			// The packed value carries the sub-window in bits 16–23, which loadWindowParams reads
			// back: wall 1, sub-window 3, window 5 gives 0x01030005 and back 3.
			wallWinParam.dwAmplifyingSubWndNo = windowMode; // 设置需要全屏的子窗口号

			if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(device.index, 9005, windowMode,
					wallWinParam)) {

				LogUtil.e("Set window param failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;

			} else {
				// 设置成功后更新缓存
				WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
				if (layout != null) {
					layout.rows = mode;
					layout.columns = subWindowNo;
				}

				return setWindowMode;
			}

		}
	}

	/**
	 * @Function: setWindowSplit
	 * @Description: 设置子窗口拼接
	 * @param windowNo
	 *            : 窗口号
	 * @param videoWallNo
	 *            : 墙号
	 * @return boolean
	 */
	public synchronized boolean setWindowSplit(int videoWallNo, int windowNo, int windowCount) {
		// Same read-modify-write as setWindowMode, but only byWinMode changes, and the address has
		// no sub-window part. The count is not checked against the grid sizes loadWindowParams
		// accepts; the cache takes it as given.
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			NET_DVR_WALLWINPARAM wallWinParam = new NET_DVR_WALLWINPARAM();

			int windowMode = videoWallNo << 24 | windowNo;

			if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.index, 9006, windowMode, wallWinParam)) {

				LogUtil.i("Get window param failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}

			wallWinParam.byWinMode = (byte) windowCount;

			if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(device.index, 9005, windowMode,
					wallWinParam)) {

				LogUtil.i("Set window param failed! " + HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;

			} else {
				// 设置成功后更新缓存
				WallLayout layout = ZoneManager.getInstance().findZone(windowNo, videoWallNo);
				if (layout != null) {
					layout.setWindowCount(windowCount);
				}

				return true;
			}
		}
	}

	/**
	 * Sends an ISAPI PUT through NET_DVR_STDXMLConfig with an XML body that enables the
	 * window-number display for a duration of 5. On failure the error code is parsed from the
	 * response status buffer rather than taken from the SDK's last error. The zone cache is not
	 * touched.
	 */
	public synchronized boolean setWindowNoDisplay(int videoWallNo) {
		DeviceItem device = SessionManager.getInstance().device;

		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;

		} else {
			String xmlCfg = "<WinNoDisplayCfg version=\"2.0\">\n" + "<enableDisplay>true</enableDisplay>\n"
					+ "<duration>5</duration>\n" + "</WinNoDisplayCfg>\n";

			String requestURL = "PUT /ISAPI/DisplayDev/VideoWall/" + videoWallNo + "/windows/winNoDisplay\r\n";
			// The URL is placed in a 512-byte buffer, and the full 512 is passed as the request
			// length, not the URL's own length.
			byte[] strURL = new byte[512];
			ByteUtil.stringToNetSDKByteArray(requestURL, strURL);

			HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT struXMLInput = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
			// dwSize tells the native side how large the structure is; it must match the JNA
			// layout's size().
			struXMLInput.dwSize = struXMLInput.size();
			struXMLInput.dwRequestUrlLen = strURL.length;

			HCNetSDKByJNA.BYTE_ARRAY ptrRequestUrl = new HCNetSDKByJNA.BYTE_ARRAY(struXMLInput.dwRequestUrlLen);
			ptrRequestUrl.byValue = strURL;
			struXMLInput.lpRequestUrl = ptrRequestUrl.getPointer();
			// write() copies byValue into the native memory behind the pointer stored above,
			// before the SDK reads it.
			ptrRequestUrl.write();

			// getBytes uses the platform default charset, and the size is its byte length, which
			// can differ from the string length.
			struXMLInput.dwInBufferSize = xmlCfg.getBytes().length;
			HCNetSDKByJNA.BYTE_ARRAY ptrIn = new HCNetSDKByJNA.BYTE_ARRAY(struXMLInput.dwInBufferSize);
			ptrIn.byValue = xmlCfg.getBytes();
			struXMLInput.lpInBuffer = ptrIn.getPointer();
			ptrIn.write();

			HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT struXMLOutput = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
			struXMLOutput.dwSize = struXMLOutput.size();
			// The SDK writes its XML status response into this 1024-byte native buffer, which the
			// failure path parses.
			struXMLOutput.dwStatusSize = 1024;
			HCNetSDKByJNA.BYTE_ARRAY ptrStatusByte = new HCNetSDKByJNA.BYTE_ARRAY(struXMLOutput.dwStatusSize);
			struXMLOutput.lpStatusBuffer = ptrStatusByte.getPointer();
			ptrStatusByte.write();

			// Both structures are written last so every field set above, including the buffer
			// pointers, is in native memory for the call.
			struXMLInput.write();
			struXMLOutput.write();
			if (!HCNetSDKJNAInstance.getInstance().NET_DVR_STDXMLConfig(device.index, struXMLInput, struXMLOutput)) {
				LogUtil.i("setWindow failed! " + IsapErrorCodeUtils.getIsapErrorCode(struXMLOutput.lpStatusBuffer));
				ErrorCodeManager.getInstance().setErrorCode(IsapErrorCodeUtils.getIsapErrorCode(struXMLOutput.lpStatusBuffer));
				return false;

			} else {
				return true;
			}
		}
	}

}
