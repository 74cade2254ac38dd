/*
 * Picks a request and a player from the StreamView's displayType when canPlay() runs, and asks
 * that player to start; onStop() releases it. Both methods are synchronized on the item, so a
 * release waits for a start in progress to return. The stopped flag checked here is set through
 * markStopped() by PlayController.stop().
 */
package com.hikvision.ivms4510hd.business.play.item;

import android.os.Handler;

import com.hikvision.ivms4510hd.business.play.player.PicturePreviewPlayer;
import com.hikvision.ivms4510hd.business.play.player.RealPlay;
import com.hikvision.ivms4510hd.business.play.request.LivePlayRequest;
import com.hikvision.ivms4510hd.business.play.request.PlayRequest;
import com.hikvision.ivms4510hd.business.play.request.PlaybackRequest;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;
import com.hikvision.ivms4510hd.entity.StreamView;

public final class StreamPlayItem extends PlayItem {

	private boolean connecting = false;
 
	public StreamPlayItem(StreamView info, Handler handler) {
		super(info, handler);
	}

	@Override
	public final synchronized boolean canPlay() {
		// No network means no player is built and the error code is left as it is.
		if (!super.canPlay()) {
			return false;
		}
		// A stop that arrived before the start thread got here gives false with error code 0, so
		// nothing is built.
		if (this.isStopped()) {
			ErrorCodeManager.getInstance().setErrorCode(0);
			return false;
		}
		if (this.isStopped()) {
			ErrorCodeManager.getInstance().setErrorCode(0);
			return false;
		}
		PlayRequest request = null;
		// LIVE_VIEW gives a PlaybackRequest and so a RealPlay; any other type gives a
		// LivePlayRequest and a PicturePreviewPlayer.
		if (this.getInfo().displayType == CaptureConfig.CaptureType.LIVE_VIEW) {
			request = new PlaybackRequest(textureView,
					this.getInfo().channelIndex, this.getInfo().wallIndex, this
							.getInfo().streamType, this.getInfo().audioEnabled);

		} else {
			request = new LivePlayRequest(textureView,
					this.getInfo().channelIndex, this.getInfo().wallIndex, this
							.getInfo().streamType, this.getInfo().audioEnabled);
		}
		request.enabled = this.getInfo().pending;

		if (request instanceof PlaybackRequest) {
			this.task = new RealPlay(request);
		} else {
			this.task = new PicturePreviewPlayer(request);
		}

		// 开启任务
		if (this.task.requestStart()) {
			// 开启成功
			this.connecting = true;
		} else {
			// Stored so the PlayController start thread can read the code and pass it to
			// onStartFinish after this returns false.
			ErrorCodeManager.getInstance()
					.setErrorCode(this.task.getErrorCode());
			return false;
		}
		return true;
	}

	@Override
	public final synchronized void onStop() {
		super.onStop();
		// Set again here so that a canPlay() running later on this item returns false.
		this.markStopped();
		if (this.task != null) {
			this.task.release();
			this.task = null;
			// 关闭完毕
			if (this.connecting) {
				this.connecting = false;
			}
		}
	}
}
