/*
 * Keeps one PlayWindow per TextureView and routes start and stop requests into each window's
 * action queue. start() wraps a StreamView in a StreamPlayItem and a PlayController and hands it
 * to startPlay(), which either starts it at once or queues it behind an action being stopped; the
 * window's callback later starts the newest queued action. A window is removed when its start
 * fails or when a stop leaves it with no actions, and results go to the single
 * PreviewPlayer.PlayerListener set through setListener().
 */
package com.hikvision.ivms4510hd.business.play.manager;

import android.os.Handler;
import android.view.TextureView;

import com.hikvision.ivms4510hd.business.play.control.PlayController;
import com.hikvision.ivms4510hd.business.play.item.PlayItem;
import com.hikvision.ivms4510hd.business.play.item.StreamPlayItem;
import com.hikvision.ivms4510hd.business.player.PreviewPlayer;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.entity.StreamView;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;

/**
 * 
 * 管理所有可用窗口的单例对象
 * 
 * 使用说明：使用PlayManager.getInstance() 得到预览单实例
 * 
 */
public final class PlayManager implements PreviewPlayer {

	/**
	 * getInstance() and getPlaybackInstance() each lazily create their own manager, so the two
	 * keep separate window lists.
	 */
	private static PlayManager previewInstance = null;
	private static PlayManager playbackInstance = null;
	private static PlayManager replayInstance = null;

	// 所有可用的窗口，具体内容为 窗口->动作列表->动作
	private final ArrayList<PlayWindow> windows = new ArrayList<PlayWindow>();

	/**
	 * Given to every PlayWindow created here, so window callbacks run on this handler's thread.
	 */
	private Handler handler = null;

	// 窗体状态监听器
	private PlayItem.ItemListener itemListener = null;
	private PreviewPlayer.PlayerListener observer = null;
	private PlayWindow.WindowListener winListener = null;
	private PlayItem.ItemListener stopListener = null;

	private PlayManager() {
		this.handler = CustomApp.getInstance().handler;

		// One listener shared as the owner of every window this manager creates.
		this.winListener = new PlayWindow.WindowListener() {
			@Override
			public void onStart(boolean result, int errorCode, final PlayItem item) {

				LogUtil.d("【onStartFinishUI】TextureView = " + item.textureView);

				PlayWindow window = findWindow(item.textureView);
				if (window != null) {
					LogUtil.d("【onStartFinishUI】ActionSize = "
							+ window.getSize());
					// 如果预览失败，则删除窗口
					if (!result) {
						// A failed start drops the whole window, so the next start() for that view
						// builds a new one.
						synchronized (windows) {
							windows.remove(window);
							LogUtil.d("【onStartFinishUI】从播放列表中删除窗口");
						}
					}
				}

				if (observer != null) {
					observer.onFinished(result, errorCode, item);
				}
			}

			@Override
			public void onStop(final PlayItem item) {

				LogUtil.d("【onStopFinishUI】TextureView = " + item.textureView);
				PlayWindow window = findWindow(item.textureView);
				if (window != null) {
					LogUtil.d("【onStopFinishUI】ActionSize = "
							+ window.getSize());
					// 整个窗口动作集合中所有的动作已经被清空的情况下，需要删除窗口对象
					if (window.getSize() == 0) {
						// PlayWindow calls onStop only after clearing its last action, so size 0
						// here means no restart is pending.
						synchronized (windows) {
							windows.remove(window);
							LogUtil.d("【onStopFinishUI】从播放列表中删除窗口");
						}
					}
				}

				if (observer != null) {
					observer.onOpened();
				}
			}

			@Override
			public void onRestart() {
				if (observer != null) {
					observer.onClosed();
				}
			}
		};

		this.stopListener = new PlayItem.ItemListener() {
  
		};
	}

	/**
	 * Keeps at most the first action and the new one. Empty window: the new action starts now.
	 * First is IDLE: it is dropped and the new one starts. PLAYING or STARTING: the first is
	 * stopped and the new one waits behind it. STOPING: the new one waits. STARTFAIL: the first is
	 * dropped and the new one is only queued. Example: [A PLAYING] plus B gives [A, B] and
	 * A.stop(); when A finishes stopping, the window starts B. If C then arrives while A is
	 * STOPING, the list becomes [A, C] and B never starts.
	 */
	private PlayWindow startPlay(PlayController action) {
		synchronized (windows) {
			// 查找播放窗口
			PlayWindow window = findWindow(action.item.textureView);
			// 如果不存在则新建播放窗口，并把窗口加入到播放窗口集合中
			if (window == null) {
				window = new PlayWindow(action.item.textureView, handler);
				window.owner = winListener;
				windows.add(window);
			}
			// 播放动作管理
			synchronized (window.actions) {
				// Set before start() so the start thread's onStartFinish reaches this window's
				// callback.
				action.setListener(window.callback);
				if (window.actions.size() > 0) {
					// 获取动作列表中第一个动作
					PlayController firstAction = window.actions.get(0);
					window.actions.clear();
					LogUtil.i("startPlay1 A status: " + firstAction.state);
					switch (firstAction.state) {
					case IDLE:
						action.start();
						break;
					case PLAYING:
						window.actions.add(firstAction);
						firstAction.stop();
						break;
					case STARTING: // 停止正在开启的动作
						window.actions.add(firstAction);
						firstAction.stop();
						break;
					case STOPING: 
						window.actions.add(firstAction);
						break;
					default:
						break;
					}
				} else {
					action.start();
				}
				LogUtil.i("startPlay1 B size: " + window.actions.size());
				window.actions.add(action);
			}
			return window;
		}
	}

	/**
	 * Returns the window's first action after asking it to stop, or null when the view has no
	 * window.
	 */
	private PlayController peekAction(TextureView textureView) {
		synchronized (windows) {
			PlayController action = null;
			// 找到对应的窗口
			PlayWindow window = findWindow(textureView);
			if (window != null) {
				action = window.takeAction();
			}
			return action;
		}
	}

	// 得到预览单实例
	public static synchronized PreviewPlayer getInstance() {
		if (previewInstance == null) {
			previewInstance = new PlayManager();
		}
		return previewInstance;
	}

	// 参数: textureView对象
	private PlayWindow findWindow(TextureView textureView) {
		synchronized (windows) {
			for (PlayWindow window : windows) {
				// Windows match by object identity of the TextureView, not by equals().
				if (window.view == textureView) {
					return window;
				}
			}
			return null;
		}
	}

	// 得到回放单实例
	public static synchronized PreviewPlayer getPlaybackInstance() {
		if (playbackInstance == null) {
			playbackInstance = new PlayManager();
		}
		return playbackInstance;
	}
 
	// 获取当前播放窗口的个数
	@Override
	public final int getState() {
		// A count of windows that hold or recently held actions, not a State value.
		synchronized (windows) {
			return windows.size();
		}
	}

	@Override
	public final PlayController attachView(TextureView textureView) {
		return peekAction(textureView);
	}

	@Override
	public final void setListener(PreviewPlayer.PlayerListener listener) {
		observer = listener;
	}

	@Override
	public final void start(StreamView streamInfo) {
		// Each call makes a new controller and item, even for a view that is already playing.
		PlayController action = new PlayController(new StreamPlayItem(
				streamInfo, handler));
		action.item.callback = this.stopListener;
		startPlay(action);
	}

	@Override
	public final void stop() {
		synchronized (this.windows) {
			int index = 0;
			for (PlayWindow window : windows) {
				if (window != null) {
					// Stops only the first action and drops queued ones; the window itself is
					// removed later through winListener.onStop once its queue is empty.
					window.takeAction();
					LogUtil.i("【播放组件全部关闭】 index = " + index);
					index++;
				}
			}
		}
	}
}
