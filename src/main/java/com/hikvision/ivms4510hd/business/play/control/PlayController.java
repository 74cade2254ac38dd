package com.hikvision.ivms4510hd.business.play.control;

import com.hikvision.ivms4510hd.business.play.item.PlayItem;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

// 播放动作
// !!!需要线程同步!!!
public final class PlayController {
	// 状态机
	public static enum State {
		IDLE, STARTING, STARTFAIL, PLAYING, STOPING
	}

	/**
	 * Polling interval for the stop thread; 600 waits of 50 ms give at most 30 s.
	 */
	public static int WAIT_INTERVAL_MS = 50;
	public static int MAX_WAIT_COUNT = 600;

	// 状态
	public State state = State.IDLE;
	// 开启预览的监听接口
	protected Listener listener = null;
	public PlayItem item = null;
	Object lock = new Object();
	protected boolean started = false;
	protected boolean stopped = false;

	public PlayController(PlayItem item) {
		this.item = item;
	}

	/**
	 * Runs only once per controller. STARTING is set before this returns, so a caller reading
	 * state right after start() never sees IDLE. canPlay() runs on a new thread so the caller is
	 * not blocked.
	 */
	public final synchronized void start() {
		if (!this.started) {
			this.started = true;
			this.state = State.STARTING;
			(new Thread() {
				@Override
				public void run() {
					boolean result = false;
					if (!stopped)
						result = item.canPlay();
					// The result is applied under the same lock stop() uses. If stop() came first,
					// state stays STOPING and no onStartFinish is sent.
					synchronized (lock) {
						if (!stopped) {
							if (result)
								state = PlayController.State.PLAYING;
							else {
								state = PlayController.State.IDLE;
								LogUtil.w("开启播放失败："
										+ ErrorCodeManager.getInstance()
												.getErrorCode());
							}

							if (listener != null) {
								// The code is read from the shared ErrorCodeManager, so it holds
								// whatever canPlay() last set.
								int code = ErrorCodeManager.getInstance()
										.getErrorCode();
								listener.onStartFinish(result, code, item);
							}
						}
					}
				}
			}).start();
		}
	}

	public interface Listener {
		// 参数: item为当前的流
		public void onStopFinish(PlayItem item);

		// 参数: result为开启预览是否成功, item为当前的流
		public void onStartFinish(boolean result, int errorCode, PlayItem item);
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Acts only after start() and only once. stopped, markStopped() and STOPING change together
	 * under the lock, so the start thread sees all three or none.
	 */
	public final synchronized void stop() {
		if (this.started && !this.stopped) {
			synchronized (this.lock) {
				this.stopped = true;
				item.markStopped();
				this.state = State.STOPING;
			}
			(new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < MAX_WAIT_COUNT && !started; i++) {
						try {
							Thread.sleep(WAIT_INTERVAL_MS);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						if (MAX_WAIT_COUNT - 1 == i) {
							// 不应该发生的
							LogUtil.w("不应该发生，开启预览阻塞!");
							return;
						}
					}
					// onStopFinish is sent whether or not the start succeeded.
					item.onStop();
					if (listener != null) {
						listener.onStopFinish(item);
					}
				}
			}).start();
		}
	}
}
