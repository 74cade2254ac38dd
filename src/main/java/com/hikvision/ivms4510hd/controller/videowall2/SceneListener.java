/*
 * Callbacks through which SceneController hands the scene list and each SceneOperateTask outcome
 * to the view, with 0 meaning success.
 */
package com.hikvision.ivms4510hd.controller.videowall2;

import com.hikvision.ivms4510hd.controller.ControllerTarget;
import com.hikvision.ivms4510hd.view.model.PreviewItem;

import java.util.ArrayList;

/**
 * 场景 -- 事件监听
 */
public interface SceneListener extends ControllerTarget {

	/**
	 * 显示场景信息
	 * 
	 * @param scenes
	 *            场景信息
	 */
	void showScenes(ArrayList<PreviewItem> scenes);

	/**
	 * 打开场景完成
	 * 
	 * @param result
	 *            0表示成功；其他为错误码（ErrorCodeManager.getErrorCode()）
	 */
	void onSceneOpened(int result, int wallNo);

	void onSceneClosed(int result, int wallNo);

	void onSceneSaved(int result, int wallNo, String sceneName);

	/**
	 * Reported after a swap, opType 5.
	 */
	void onSceneStarted(int result);

	/**
	 * Reported after an add, opType 4.
	 */
	void onSceneStopped(int result);
}
