/*
 * Base for one stream bound to a wall channel and a TextureView, built from a StreamView and a
 * Handler. canPlay() is the hook a PlayController runs on its start thread; here it only checks
 * network connectivity, and subclasses build a player into task. markStopped() sets the flag
 * subclasses check while starting, and onStop() is the release hook run on the stop thread.
 */
package com.hikvision.ivms4510hd.business.play.item;

import android.os.Handler;
import android.view.TextureView;

import com.hikvision.ivms4510hd.business.play.player.PlayerControl;
import com.hikvision.ivms4510hd.business.media.stream.record.RecordController;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.entity.StreamView;
import com.hikvision.ivms4510hd.utils.NetworkUtil;

import java.util.Calendar;

// 播放流信息，子类可重写 canPlay 以开启播放
public abstract class PlayItem {

	public static interface Observer {
	}

	public static interface ItemListener {
	}

	public PlayItem(StreamView info, Handler handler) {
		this.textureView = info.view;
		this.channel = info.wallIndex;
		this.info = info;
		this.handler = handler;

		this.listener = new RecordController.RecordListener() {		 
		};
	}

	protected StreamView info = null;
	protected Handler handler = null;
	protected RecordController.RecordListener listener = null;
	public TextureView textureView; 
	protected final Calendar startTime = Calendar.getInstance();
	protected final Calendar endTime = Calendar.getInstance();
	protected int channel = -1;
	public ItemListener callback = null;
	protected boolean enabled = true;
	protected boolean stopped = false;
	/**
	 * Player built by a subclass in canPlay(); stays null until then and after a subclass releases
	 * it.
	 */
	protected PlayerControl task = null;
	private Observer state = null;

	public final StreamView getInfo() {
		return info;
	}

	/**
	 * Returns false when no player exists yet; otherwise passes the flag to the player's
	 * setDecodeKeyFrameOnly() and returns its result.
	 */
	public final boolean startStream(boolean subStream) {
		if (this.task == null) {
			return false;
		}
		return this.task.setDecodeKeyFrameOnly(subStream);
	}

	public boolean canPlay() {
		return NetworkUtil.isConnected(CustomApp.getInstance()
				.getApplicationContext());
	}

	public void onStop() {

	}

	public final void markStopped() {
		this.stopped = true;
	}

	public final boolean isStopped() {
		return stopped;
	}
}
