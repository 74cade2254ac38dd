/*
 * Holds the PlayControllers queued on one TextureView and the PlayController.Listener they report
 * to. Finish callbacks arriving on controller threads are posted to the handler, so queue changes
 * from callbacks and calls to the WindowListener owner run on that handler's thread. Index 0 is
 * the action running or stopping and the last entry is the one to start next.
 */
package com.hikvision.ivms4510hd.business.play.manager;

import android.os.Handler;
import android.view.TextureView;

import com.hikvision.ivms4510hd.business.play.control.PlayController;
import com.hikvision.ivms4510hd.business.play.item.PlayItem;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;

/**
 * 
 * 单个播放窗口及其播放动作
 * 
 */
public final class PlayWindow {

	/**
	 * Compared by identity in PlayManager.findWindow() to map a view to this window.
	 */
	TextureView view = null;
	Handler handler = null;

	/**
	 * 当前窗口的播放动作集合
	 */
	final ArrayList<PlayController> actions = new ArrayList<PlayController>();
	WindowListener owner = null;

	// 状态值
	private Boolean ready = false;
 
	// 播放动作回调
	PlayController.Listener callback = null;
	// 窗口状态监听器
	public static interface WindowListener {
		// 参数： item为当前预览的请求
		public void onStop(PlayItem item);

		// 参数： result为开启实况是否成功, errorCode为错误码, item为当前预览的请求
		public void onStart(boolean result, int errorCode, PlayItem item);

		// 重新开启最后加入的动作时回调
		public void onRestart();
	}

	public PlayWindow(TextureView textureView, Handler handler) {

		this.view = textureView;
		this.handler = handler;

		this.callback = new PlayController.Listener() {
			@Override
			public void onStopFinish(final PlayItem item) {
				PlayWindow.this.handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (actions) {
							// 只剩一个动作时清空并通知停止，否则重新开启最后加入的动作
							if (actions.size() > 0) {
								if (actions.size() == 1) {
									actions.clear();
									if (owner != null) {
										owner.onStop(item);
									}
								} else {
									LogUtil.i("重新开启预览");
									PlayController newAction = actions.get(actions
											.size() - 1);
									actions.clear();
									actions.add(newAction);
									newAction.start(); // 开启最后添加进来的action
									if (owner != null) {
										owner.onRestart();
									}
								}
							}
						}
					}
				});
			}

			@Override
			public void onStartFinish(final boolean result, final int errorCode,
					final PlayItem item) {
				// Only forwards the result; the queue is left unchanged here.
				PlayWindow.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (owner != null) {
							owner.onStart(result, errorCode, item);
						}
					}
				});
			}
		};
	}

	/**
	 * Drops every action but the first and asks it to stop; PlayController.stop() does nothing if
	 * that action was never started or is already stopping, and then no onStopFinish follows.
	 */
	public final PlayController takeAction() {
		synchronized (actions) {
			if (actions.size() > 0) {
				// 只保留第一个动作并将其停止
				PlayController action = actions.get(0);
				actions.clear();
				actions.add(action);
				action.stop();
				return action;
			}
			return null;
		}
	}

	/**
	 * 获取当前窗口的播放动作堆积数目
	 */
	public final int getSize() {
		synchronized (actions) {
			return actions.size();
		}
	}
}
