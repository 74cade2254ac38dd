/*
 * Event contract through which the toolbar and its more-menu pass each user action to the screen
 * hosting them; most calls carry no data, and a few pass scene numbers, a scene name or a refresh
 * period.
 */
package com.hikvision.ivms4510hd.view.component.autorefresh;

import com.hikvision.ivms4510hd.view.component.common.ViewListener;

/**
 * 工具栏及更多菜单的事件监听
 */
public interface ToolbarListener extends ViewListener {

	void onLeftMenuSwitch();

	void onVoiceControl();

	void onSaveScene();

	void onRefresh();

	void onMagnifier();

	/** 放大镜面板关闭，墙区还原 */
	void onMagnifierClosed();

	void onWindowNo();

	void startLiveView();

	void stopLiveView();

	void onLed();

	void onMirror();

	void enterPvw();

	void exitPvw();

	void onCopyWall();

	void saveScene(int sceneNo, int wallNo);

	void createScene(String sceneName);

	/**
	 * @param time 毫秒，0 表示关闭自动刷新
	 */
	void setAutoRefresh(long time);

	void closeAllWindows();

	void onScreenOff();

	void onScreenOn();
}
