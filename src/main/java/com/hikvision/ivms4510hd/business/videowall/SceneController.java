/*
 * Manages the scenes (presets) of each video wall on the logged-in device through the HCNetSDK,
 * and keeps PresetManager's per-wall preset lists in step with the device. Public methods check
 * that a device is logged in and check their input, then make device calls through the private
 * helpers controlScene, controlVideoWallScene and setSceneConfig. The cache is changed only after
 * the device call succeeds. A failure returns false and leaves an error code in ErrorCodeManager.
 * loadWallScenes fills the cache that renameScene, addScene and deleteScene read, and
 * fetchSceneInfoList adds ISAPI preview data to the enabled presets.
 */
package com.hikvision.ivms4510hd.business.videowall;

import android.text.TextUtils;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.PresetInfo;
import com.hikvision.ivms4510hd.entity.scene.ScenePreviewInfo;
import com.hikvision.ivms4510hd.manager.PresetManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.IsapErrorCodeUtils;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_SCENE_CONTROL_INFO;
import com.hikvision.netsdk.NET_DVR_VIDEO_WALL_INFO;
import com.hikvision.netsdk.NET_DVR_WALLSCENECFG;

import java.util.ArrayList;

/**
 * 控制场景处理控制器
 * 
 */
public class SceneController {
	/**
	 * The single shared controller, created lazily by getInstance.
	 */
	private static SceneController instance = null;

	/**
	 * Protected, so outside this package and its subclasses a controller can only be obtained
	 * through getInstance.
	 */
	protected SceneController() {

	}

	public static SceneController getInstance() {
		// The outer null test skips the lock once the instance exists. The inner test stops two
		// threads that both passed the outer test from creating two instances.
		if (instance == null) {
			synchronized (SceneController.class) {
				if (instance == null) {
					instance = new SceneController();
				}
			}
		}
		return instance;
	}

	/**
	 * 向设备发送场景控制命令
	 */
	private synchronized boolean controlScene(int sceneNo, int targetNo, int cmd) {
		// With no logged-in device nothing is sent and false is returned without an error code, so
		// public callers check first and set 10002 themselves.
		DeviceItem device = SessionManager.getInstance().device;
		if (device == null) {
			return false;
		}
		boolean success = false;// true 表示成功，false表示失败。
		NET_DVR_SCENE_CONTROL_INFO mSceneInfo = new NET_DVR_SCENE_CONTROL_INFO();
		mSceneInfo.dwCmd = cmd;
		mSceneInfo.struVideoWallInfo.dwSceneNo = sceneNo;
		// The wall number goes into the top byte of the window number, e.g. targetNo 3 gives 3 <<
		// 24 = 50331648 (0x03000000). Callers pass a wall number here.
		mSceneInfo.struVideoWallInfo.dwWindowNo = (targetNo << 24);
		// Sends command code 1744 with the filled struct. On failure the SDK's last error is both
		// logged and stored for the caller.
		if (HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index,
				1744, mSceneInfo)) {
			success = true;
		} else {
			LogUtil.e("switchToScene scene failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
		}
		return success;
	}

	/**
	 * Builds a fresh wall-info struct for each call. Only moveWindowScene calls it, with cmd 4 or
	 * 6.
	 */
	private static boolean controlVideoWallScene(int sceneNo, int destSceneNo,
			int wallNo, int destWallNo, int cmd) {
		DeviceItem device = SessionManager.getInstance().device;
		if (device == null) {
			return false;
		}
		boolean success = false;// true 表示成功，false表示失败。
		NET_DVR_SCENE_CONTROL_INFO mSceneInfo = new NET_DVR_SCENE_CONTROL_INFO();
		mSceneInfo.dwCmd = cmd;
		NET_DVR_VIDEO_WALL_INFO mVideoWallInfo = new NET_DVR_VIDEO_WALL_INFO();
		// With cmd 6 both source and destination fields are filled. Otherwise only the destination
		// wall and scene are sent, e.g. cmd 4 with destWallNo 1 and destSceneNo 5 sends window
		// 0x01000000 and scene 5, and sceneNo and wallNo are ignored.
		if (cmd == 6) {
			mVideoWallInfo.dwWindowNo = wallNo << 24;
			mVideoWallInfo.dwSceneNo = sceneNo;
			mVideoWallInfo.dwDestWallNo = destWallNo << 24;
			mVideoWallInfo.dwDestSceneNo = destSceneNo;
		} else {
			mVideoWallInfo.dwWindowNo = destWallNo << 24;
			mVideoWallInfo.dwSceneNo = destSceneNo;
		}

		// Replaces the struct's embedded wall info with the one built above.
		mSceneInfo.struVideoWallInfo = mVideoWallInfo;
		if (HCNetSDK.getInstance().NET_DVR_RemoteControl(device.index,
				1744, mSceneInfo)) {
			success = true;
		} else {
			LogUtil.e("switchToScene scene failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
		}

		return success;
	}

	/**
	 * Writes one scene's configuration back with code 1747 and count 1. The scene number comes
	 * from sceneCfg.bySceneIndex, so the struct must already hold its index. Both callers pass a
	 * struct read from the device. bySceneNum only fills the status-array argument and is not read
	 * afterwards.
	 */
	private synchronized boolean setSceneConfig(int userId, int wallNo,
			NET_DVR_WALLSCENECFG sceneCfg) {

		NET_DVR_VIDEO_WALL_INFO videoWallInfo[] = new NET_DVR_VIDEO_WALL_INFO[1];
		videoWallInfo[0] = new NET_DVR_VIDEO_WALL_INFO();
		videoWallInfo[0].dwWindowNo = wallNo << 24;
		videoWallInfo[0].dwSceneNo = sceneCfg.bySceneIndex;
		int bySceneNum[] = new int[1];
		NET_DVR_WALLSCENECFG[] wallSceneCfg = { sceneCfg };
		if (!HCNetSDK.getInstance().NET_DVR_SetDeviceConfig(userId,
				1747, 1, videoWallInfo,
				bySceneNum, wallSceneCfg)) {
			LogUtil.i("Set scene cfg failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		return true;
	}

	/**
	 * 逐个获取场景的场景信息
	 */
	public static boolean fetchSceneInfoList(int wallNo) {
		final DeviceItem device = SessionManager.getInstance().device;
		// Walks only the wall's enabled presets from the cache and makes one request per preset. A
		// failed request records its error code and moves on to the next preset.
		for (PresetInfo presetInfo : PresetManager.getInstance().getEnabledPresets(wallNo)) {
			// For wall 1 and scene 3 the request is "GET
			// /ISAPI/DisplayDev/VideoWall/1/scene/3/sceneInfo?format=json". It is copied into a
			// fixed 512-byte buffer, and the input declares that same length.
			final String url = "GET /ISAPI/DisplayDev/VideoWall/" + wallNo
					+ "/scene/" + presetInfo.sceneId
					+ "/sceneInfo?format=json";
			byte[] urlBytes = new byte[512];
			ByteUtil.stringToNetSDKByteArray(url, urlBytes);
			HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT inputParam = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_INPUT();
			inputParam.dwSize = inputParam.size();
			inputParam.dwRequestUrlLen = 512;
			HCNetSDKByJNA.BYTE_ARRAY urlArray = new HCNetSDKByJNA.BYTE_ARRAY(urlBytes.length);
			urlArray.byValue = urlBytes;
			inputParam.lpRequestUrl = urlArray.getPointer();
			// JNA structures keep Java fields and native memory separate. write() copies the
			// fields into native memory, so each buffer and both parameter structs are written
			// only after all their fields are set, and before the SDK call.
			urlArray.write();
			HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT outputParam = new HCNetSDKByJNA.NET_DVR_XML_CONFIG_OUTPUT();
			outputParam.dwSize = outputParam.size();
			outputParam.dwStatusSize = 512;
			// 10MB 输出缓冲区
			outputParam.lpOutBuffer = new HCNetSDKByJNA.BYTE_ARRAY(10485760).getPointer();
			outputParam.dwOutBufferSize = 10485760;
			HCNetSDKByJNA.BYTE_ARRAY statusArray = new HCNetSDKByJNA.BYTE_ARRAY(outputParam.dwStatusSize);
			outputParam.lpStatusBuffer = statusArray.getPointer();
			statusArray.write();
			inputParam.write();
			outputParam.write();
			if (!HCNetSDKJNAInstance
					.getInstance()
					.NET_DVR_STDXMLConfig(device.index, inputParam, outputParam)) {
				// On failure the status buffer holds the device's JSON status, which is turned
				// into an error code.
				int errorCode = IsapErrorCodeUtils.getIsapErrorCodeJson(outputParam.lpStatusBuffer);
				ErrorCodeManager.getInstance().setErrorCode(errorCode);
				continue;
			}
			
			// Reads the output buffer as a NUL-terminated string starting at offset 0.
			String sceneInfoString = outputParam.lpOutBuffer.getString(0);
			com.google.gson.Gson gson = new com.google.gson.Gson();
			try {
				// The text is trimmed before parsing. A parse failure is only logged, and the
				// preset keeps its previous previewInfo.
				ScenePreviewInfo sceneInfo = gson.fromJson(sceneInfoString.trim(), ScenePreviewInfo.class);
				LogUtil.d("getSceneInfoList: sceneId " + presetInfo.sceneId
						+ " sceneInfoString " + sceneInfoString);
				presetInfo.previewInfo = sceneInfo;
			} catch (Exception e) {
				LogUtil.e("getSceneInfoList format error: sceneId " + presetInfo.sceneId
						+ " sceneInfoString " + sceneInfoString);
			}
		}
		// Returns true whatever happened to the individual requests, so callers learn of failures
		// only through ErrorCodeManager and missing previewInfo.
		return true;
	}

	private synchronized boolean moveWindowScene(int sceneNo, int destSceneNo,
			int wallNo, int destWallNo) {
		// On the same wall, one cmd 4 call is made for the destination scene. Across walls, cmd 4
		// is first sent for the source scene on the source wall, then cmd 6 moves it to the
		// destination. The method stops at the first failure, so if cmd 6 fails the first call has
		// already taken effect.
		if (wallNo == destWallNo) {
			return controlVideoWallScene(sceneNo, destSceneNo, wallNo,
					destWallNo, 4);
		} else {
			if (!controlVideoWallScene(sceneNo, sceneNo, wallNo, wallNo,
					4)) {
				return false;
			}
			if (!controlVideoWallScene(sceneNo, destSceneNo, wallNo, destWallNo,
					6)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * 应用一个预置方案
	 */
	private synchronized boolean applyScene(int sceneNo, int wallNo) {
		// 如果用户未登陆，则返回错误代码
		if (SessionManager.getInstance().device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		// Sends cmd 4 for the scene on the wall. addScene calls this right after enabling a new
		// scene.
		if (!controlScene(sceneNo, wallNo, 4)) {
			return false;
		}
		return true;
	}

	/**
	 * 加载场景
	 */
	public final synchronized boolean loadWallScenes(int wallNo) {
		DeviceItem device = SessionManager.getInstance().device;
		// When no device is logged in, each public method sets 10002 and returns false before any
		// SDK call.
		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		// 获取视频墙信息
		NET_DVR_VIDEO_WALL_INFO[] videoWallInfo = new NET_DVR_VIDEO_WALL_INFO[1];
		videoWallInfo[0] = new NET_DVR_VIDEO_WALL_INFO();
		// Only the window number is set. A count of -1 with a null status list asks for every
		// scene of the wall.
		videoWallInfo[0].dwWindowNo = wallNo << 24;
		// 获取场景列表
		NET_DVR_WALLSCENECFG wallSceneCfg[] = new NET_DVR_WALLSCENECFG[32];
		// The first read offers 32 empty slots, and the device reports the real count in sceneNum.
		for (int i = 0; i < 32; i++) {
			wallSceneCfg[i] = new NET_DVR_WALLSCENECFG();
		}
		INT_PTR sceneNum = new INT_PTR();

		if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index,
				1746, -1,
				null, videoWallInfo, wallSceneCfg, sceneNum)) {
			LogUtil.i("Get scene failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		// If more than 32 scenes exist, the query is repeated with an array of exactly the
		// reported size, e.g. 40 reported gives 40 new structs.
		if (sceneNum.iValue > 32) {
			// 可能数据量比较大，需要新开空间，再去获取.
			wallSceneCfg = new NET_DVR_WALLSCENECFG[sceneNum.iValue];
			for (int i = 0; i < wallSceneCfg.length; i++) {
				wallSceneCfg[i] = new NET_DVR_WALLSCENECFG();
			}
			if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index,
					1746,
					-1, null, videoWallInfo, wallSceneCfg,
					sceneNum)) {
				LogUtil.i("Get window position failed! "
						+ HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(
						HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}
		}

		LogUtil.i("Scene count: " + sceneNum.iValue);
		// The wall's cached list is dropped only after the read succeeded, so the rebuilt list
		// holds exactly what the device returned. Disabled slots are kept as disabled presets.
		PresetManager.getInstance().presets.remove(wallNo);
		for (int i = 0; i < sceneNum.iValue; i++) {
			NET_DVR_WALLSCENECFG sceneCfg = wallSceneCfg[i];
			// Each config becomes a PresetInfo with its index and decoded name, and it counts as
			// enabled when byEnable is non-zero.
			PresetInfo presetInfo = new PresetInfo(sceneCfg.bySceneIndex,
					ByteUtil.netSDKByteToString(sceneCfg.sSceneName),
					sceneCfg.byEnable != 0);
			PresetManager presetManager = PresetManager.getInstance();
			ArrayList<PresetInfo> presetList = presetManager.presets.get(wallNo);
			if (presetList == null) {
				presetList = new ArrayList<>();
				presetManager.presets.put(wallNo, presetList);
			}
			presetList.add(presetInfo);
		}

		INT_PTR sceneNo = new INT_PTR();
		// Code 1745 reads the wall's current scene number into sceneNo. If this read fails, false
		// is returned, but the preset list has already been replaced and no entry is marked
		// selected.
		if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index,
				1745, videoWallInfo[0],
				sceneNo)) {
			LogUtil.i("Get current scene failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		LogUtil.i("Current scene no: " + sceneNo.iValue);
		// Marks the device's current scene as selected in the cache.
		PresetManager.getInstance().markSelected(sceneNo.iValue, wallNo);
		return true;
	}

	/**
	 * 指定电视墙调用某一个预览方案
	 */
	public final synchronized boolean selectScene(int sceneNo, int wallNo) {
		// 如果用户未登陆，则返回错误代码
		if (SessionManager.getInstance().device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		// Sends cmd 3, and the cache is marked selected only after the device accepts it.
		if (!controlScene(sceneNo, wallNo, 3)) {
			return false;
		}
		PresetManager.getInstance().markSelected(sceneNo, wallNo);
		return true;
	}

	/**
	 * 将一个窗口的预览方案移到另外一个窗口
	 */
	public final synchronized boolean swapScenes(int sceneNo, int destScenenNo,
			int destWallNo, int wallNo) {
		// 如果用户未登陆，则返回错误代码
		if (SessionManager.getInstance().device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		// The public signature takes destWallNo before wallNo, while moveWindowScene takes wallNo
		// first. The arguments are reordered here.
		return moveWindowScene(sceneNo, destScenenNo, wallNo, destWallNo);
	}

	/**
	 * 重命名一个预置方案
	 */
	public final synchronized boolean renameScene(int sceneNo,
			String presetName, int wallNo) {
		DeviceItem device = SessionManager.getInstance().device;
		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		if (TextUtils.isEmpty(presetName)) {
			ErrorCodeManager.getInstance().setErrorCode(10302);
			return false;
		}
		
		PresetInfo cachePreset = null;
		ArrayList<PresetInfo> presetList = PresetManager.getInstance()
				.presets.get(wallNo);
		if (presetList != null) {
			// The preset is looked up by sceneId in the cached list, so loadWallScenes must have
			// filled this wall first. Otherwise the method fails with 10002.
			for (PresetInfo cachePreset_ : presetList) {
				if (cachePreset_.sceneId == sceneNo) {
					cachePreset = cachePreset_;
					break;
				}
			}
		}
		if (cachePreset == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}
		// Keeping the same name returns true without any device call. The duplicate check comes
		// after that test, so a preset is never rejected for its own current name.
		if (cachePreset.name.equals(presetName)) {
			return true;
		} else if (PresetManager.getInstance().hasEnabledPreset(wallNo,
				presetName)) {
			ErrorCodeManager.getInstance().setErrorCode(10303);
			return false;
		}

		// 获取视频墙信息
		NET_DVR_VIDEO_WALL_INFO[] videoWallInfo = new NET_DVR_VIDEO_WALL_INFO[1];
		videoWallInfo[0] = new NET_DVR_VIDEO_WALL_INFO();
		videoWallInfo[0].dwWindowNo = wallNo << 24;
		// Reads only this scene's configuration (count 1, scene number set), so every field except
		// the name is written back unchanged.
		videoWallInfo[0].dwSceneNo = sceneNo;
		int[] statusList = new int[1];
		// 获取场景列表
		NET_DVR_WALLSCENECFG wallSceneCfg[] = new NET_DVR_WALLSCENECFG[1];
		wallSceneCfg[0] = new NET_DVR_WALLSCENECFG();
		INT_PTR sceneNum = new INT_PTR();

		if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index,
				1746, 1,
				statusList, videoWallInfo, wallSceneCfg, sceneNum)) {
			LogUtil.i("Get scene cfg failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}

		// 更新
		ByteUtil.stringToNetSDKByteArray(presetName, wallSceneCfg[0].sSceneName);

		// 更新场景信息
		if (!setSceneConfig(device.index, wallNo, wallSceneCfg[0])) {
			return false;
		}
		// The cache is renamed only after the device write succeeds.
		PresetManager.getInstance().renamePreset(sceneNo, presetName, wallNo);
		return true;
	}

	/**
	 * 增加一个预置方案
	 */
	public final synchronized boolean addScene(String presetName, int wallNo) {
		DeviceItem device = SessionManager.getInstance().device;
		if (device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		// An empty or null name fails with 10302, and a name already used by an enabled preset on
		// this wall fails with 10303.
		if (TextUtils.isEmpty(presetName)) {
			ErrorCodeManager.getInstance().setErrorCode(10302);
			return false;
		} else if (PresetManager.getInstance().hasEnabledPreset(wallNo,
				presetName)) {
			ErrorCodeManager.getInstance().setErrorCode(10303);
			return false;
		}

		// 获取视频墙信息
		NET_DVR_VIDEO_WALL_INFO[] videoWallInfo = new NET_DVR_VIDEO_WALL_INFO[1];
		videoWallInfo[0] = new NET_DVR_VIDEO_WALL_INFO();
		videoWallInfo[0].dwWindowNo = wallNo << 24;
		// 获取场景列表
		NET_DVR_WALLSCENECFG wallSceneCfg[] = new NET_DVR_WALLSCENECFG[32];
		for (int i = 0; i < 32; i++) {
			wallSceneCfg[i] = new NET_DVR_WALLSCENECFG();
		}
		INT_PTR sceneNum = new INT_PTR();

		if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index,
				1746, -1,
				null, videoWallInfo, wallSceneCfg, sceneNum)) {
			LogUtil.i("Get scene failed! "
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}

		if (sceneNum.iValue > 32) {
			// 可能数据量比较大，需要新开空间，再去获取.
			wallSceneCfg = new NET_DVR_WALLSCENECFG[sceneNum.iValue];
			for (int i = 0; i < wallSceneCfg.length; i++) {
				wallSceneCfg[i] = new NET_DVR_WALLSCENECFG();
			}
			if (!HCNetSDK.getInstance().NET_DVR_GetDeviceConfig(device.index,
					1746,
					-1, null, videoWallInfo, wallSceneCfg,
					sceneNum)) {
				LogUtil.i("Get window position failed! "
						+ HCNetSDK.getInstance().NET_DVR_GetLastError());
				ErrorCodeManager.getInstance().setErrorCode(
						HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}
		}

		// 找到一个未使用的预置方案
		NET_DVR_WALLSCENECFG usableScene = null;
		// Takes the first slot, in device order, whose byEnable is 0. usableScene is reset after
		// each enabled slot, so it stays null when every slot is enabled or the count is zero, and
		// that gives 10301.
		for (int i = 0; i < sceneNum.iValue; i++) {
			usableScene = wallSceneCfg[i];
			if (usableScene.byEnable == 0) {
				break;
			}
			usableScene = null;
		}
		if (usableScene == null) {
			// No more usable scene. 超出支持的场景数量
			ErrorCodeManager.getInstance().setErrorCode(10301);
			return false;
		}

		// 更新
		usableScene.byEnable = 1;
		// Enables the slot and writes the new name into it before the configuration is sent.
		ByteUtil.stringToNetSDKByteArray(presetName, usableScene.sSceneName);

		// 更新场景信息
		if (!setSceneConfig(device.index, wallNo, usableScene)) {
			return false;
		}
		// After the write, the new scene is applied with cmd 4 and then recorded by enablePreset.
		// If applying fails, the device keeps the scene enabled but the cache is not updated.
		if (!applyScene(usableScene.bySceneIndex, wallNo)) {
			return false;
		}
		PresetManager.getInstance().enablePreset(usableScene.bySceneIndex,
				presetName, wallNo);
		return true;
	}

	/**
	 * 删除指定的预置方案
	 */
	public final synchronized boolean deleteScene(int sceneNo, int wallNo) {
		// 如果用户未登陆，则返回错误代码
		if (SessionManager.getInstance().device == null) {
			ErrorCodeManager.getInstance().setErrorCode(10002);
			return false;
		}

		ArrayList<PresetInfo> presetList = PresetManager.getInstance()
				.presets.get(wallNo);
		PresetInfo presetInfo = null;
		// Finds the cached entry marked selected. Without a cached list for the wall, this in-use
		// check is skipped.
		if (presetList != null) {
			for (PresetInfo item : presetList) {
				if (item.selected) {
					presetInfo = item;
					break;
				}
			}
		}
		// The selected entry in the cached list is the scene in use, and deleting it is refused
		// with 10304.
		if (presetInfo != null && presetInfo.sceneId == sceneNo) {
			// 当前正在使用的场景，不能删除
			ErrorCodeManager.getInstance().setErrorCode(10304);
			return false;
		}

		// Sends cmd 5 for the scene. The device's last error is stored again here after
		// controlScene has already stored it.
		if (!controlScene(sceneNo, wallNo, 5)) {
			ErrorCodeManager.getInstance().setErrorCode(
					HCNetSDK.getInstance().NET_DVR_GetLastError());
			return false;
		}
		// After the device accepts the delete, the cached entry is disabled with its name cleared,
		// so it leaves the enabled list.
		presetList = PresetManager.getInstance().presets.get(wallNo);
		if (presetList != null) {
			// Only the first cached entry with this sceneId is changed.
			for (PresetInfo item : presetList) {
				if (item.sceneId == sceneNo) {
					item.enabled = false;
					item.name = "";
					break;
				}
			}
		}
		return true;
	}
}
