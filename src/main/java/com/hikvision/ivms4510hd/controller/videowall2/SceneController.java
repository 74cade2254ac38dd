/*
 * Serves a wall's enabled scenes from PresetManager and runs scene edits in the background.
 * getScenes returns the scenes, converted to PreviewItem, and loadScenes pushes them to the
 * SceneListener target. Both stamp the wall's query time, which isSceneCached checks against a
 * five-minute window. SceneOperateTask picks a business call by opType. For add and swap it
 * reloads the wall's scenes before reporting a single result code to the listener.
 */
package com.hikvision.ivms4510hd.controller.videowall2;

import android.os.AsyncTask;

import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.PresetInfo;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.PresetManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.PreviewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 场景控制器
 */
public final class SceneController extends BaseController {
	/**
	 * 300000 ms. Example: with a stamp at t, a check at t+299999 counts as cached and one at
	 * t+300000 does not.
	 */
	private long validityMillis = 5 * 60 * 1000; // 5min
	private Map<Integer, Long> lastQueryTimes = new HashMap<Integer, Long>();

	public final boolean isSceneCached(int wallNo) {
		ArrayList<PresetInfo> presets = PresetManager.getInstance()
				.getEnabledPresets(wallNo);
		// A wall never stamped by getScenes or loadScenes is never cached; this check also keeps
		// the unboxing below from meeting null.
		if (lastQueryTimes.get(wallNo) == null) {
			return false;
		}
		// An empty or missing preset list is not cached even inside the window, so an empty result
		// never counts as fresh.
		return presets != null
				&& presets.size() > 0
				&& (System.currentTimeMillis() - lastQueryTimes.get(wallNo)) < validityMillis;
	}

	public final ArrayList<PreviewItem> getScenes(int wallNo) {
		ArrayList<PresetInfo> scenes = PresetManager.getInstance()
				.getEnabledPresets(wallNo);
		int size = scenes == null ? 0 : scenes.size();
		ArrayList<PreviewItem> results = new ArrayList<PreviewItem>();
		PresetInfo ps;
		PreviewItem item;
		for (int i = 0; i < size; i++) {
			ps = scenes.get(i);
			item = new PreviewItem(ps.sceneId, ps.name, ps.selected);
			item.previewInfo = ps.previewInfo;
			results.add(item);
		}
		// Stamps the time even for an empty list; isSceneCached rejects that case by size.
		lastQueryTimes.put(wallNo, System.currentTimeMillis());
		LogUtil.i("场景数量 = " + results.size());
		return results;
	}

	/**
	 * 加载场景预览信息
	 */
	public final void loadScenes(int wallNo) {
		ArrayList<PresetInfo> scenes = PresetManager.getInstance()
				.getEnabledPresets(wallNo);
		int size = scenes == null ? 0 : scenes.size();
		ArrayList<PreviewItem> results = new ArrayList<PreviewItem>();
		PresetInfo ps;
		PreviewItem item;
		for (int i = 0; i < size; i++) {
			ps = scenes.get(i);
			item = new PreviewItem(ps.sceneId, ps.name, ps.selected);
			item.previewInfo = ps.previewInfo;
			results.add(item);
		}
		LogUtil.i("场景数量 = " + results.size());
		lastQueryTimes.put(wallNo, System.currentTimeMillis());
		if (null == target) {
			LogUtil.e("OnSceneControllerListener 还未设置！");
			return;
		}
		((SceneListener) target).showScenes(results);
	}

	public final class SceneOperateTask extends AsyncTask<Object, Object, Object> {

		/**
		 * 0 on success, otherwise ErrorCodeManager's code; onPostExecute reads it.
		 */
		int result;
		int sceneNo;
		int wallNo;
		int sceneId;
		// 1 选择，2 重命名，3 删除，4 新建，5 交换
		int opType;
		int index;
		String sceneName;

		/**
		 * Constructor for select, delete and swap; only swap uses sceneNo and index.
		 */
		public SceneOperateTask(int sceneNo, int wallNo, int sceneId,
				int opType, int index) {
			this.sceneNo = sceneNo;
			this.wallNo = wallNo;
			this.sceneId = sceneId;
			this.opType = opType;
			this.index = index;
		}

		/**
		 * Constructor for rename and add, which need the name; sceneNo and index stay 0.
		 */
		public SceneOperateTask(int wallNo, int sceneId, String sceneName,
				int opType) {
			this.wallNo = wallNo;
			this.sceneId = sceneId;
			this.sceneName = sceneName;
			this.opType = opType;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Thread.currentThread().setName("SceneOperateTaskThread");

			boolean success = false;

			switch (opType) {

			case 1:
				success = com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance().selectScene(wallNo,
						sceneId);
				break;

			case 2:
				success = com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance().renameScene(wallNo,
						sceneName, sceneId);
				break;

			case 3:
				success = com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance()
						.deleteScene(wallNo, sceneId);
				break;

			case 4:
				success = com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance().addScene(sceneName,
						sceneId);
				// After a successful add the task waits 1 s and then reloads the wall's scenes.
				// The add counts as success only if that reload also succeeds, and an interrupt
				// just ends the wait early.
				if (success) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					success = verifyScene();
				} else {
					// On failure the reload still runs, but its outcome is ignored and success
					// stays false.
					verifyScene();
				}
				break;

			case 5:
				success = com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance().swapScenes(sceneNo,
						wallNo, sceneId, index);
				if (success) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					success = verifyScene();
				} else {
					verifyScene();
				}
				break;

			// Any other opType does nothing and reports ErrorCodeManager's current code.
			default:
				break;

			}

			result = success ? 0
					: ErrorCodeManager.getInstance().getErrorCode();

			return success;
		}

		/**
		 * Reloads scenes via loadWallScenes with sceneId. When the session's device reports
		 * scene-info support, it also fetches the scene info list, whose outcome is not checked.
		 */
		private Boolean verifyScene() {
			if (!com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance().loadWallScenes(sceneId)) {
				result = ErrorCodeManager.getInstance().getErrorCode();
				return false;
			}

			if (SessionManager.getInstance().device.sceneAbilityInfo.isSupportSceneInfo) {
				com.hikvision.ivms4510hd.business.videowall.SceneController.getInstance().fetchSceneInfoList(sceneId);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Object ret) {

			// Without a target the result is only logged.
			if (null == target) {
				LogUtil.e("OnSceneControllerListener 还未设置！");
				return;
			}

			// opType 1 reports through onSceneOpened, 2 through onSceneSaved with the name, 3
			// through onSceneClosed, 4 through onSceneStopped and 5 through onSceneStarted; other
			// values give no callback.
			switch (opType) {

			case 1:
				((SceneListener) target).onSceneOpened(result, wallNo);
				break;

			case 2:
				((SceneListener) target).onSceneSaved(result, wallNo,
						sceneName);
				break;

			case 3:
				((SceneListener) target).onSceneClosed(result, wallNo);
				break;

			case 4:
				((SceneListener) target).onSceneStopped(result);
				break;

			case 5:
				((SceneListener) target).onSceneStarted(result);
				break;
			default:
				break;
			}

		}
	}
}
