/*
 * Plays live preview of one channel through the network SDK and feeds the stream data to the base
 * player through a callback. requestStart, under stateLock, opens the stream with the V40 or V30
 * call depending on request.enabled. It then waits up to 15 s for the first frame. If the player
 * is not ready by then, it stops the stream and closes the player. Otherwise it marks the player
 * as PLAYING and gives the handle to frameHandler. release stops the picture saver, the stream and
 * the player before handing off to the base class.
 */
package com.hikvision.ivms4510hd.business.play.player;

import com.hikvision.ivms4510hd.business.play.request.PlayRequest;
import com.hikvision.ivms4510hd.business.play.request.PlaybackRequest;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import java.util.concurrent.TimeUnit;

public final class RealPlay extends ChannelPlayer {
	private RealPlayCallBack dataCallback = null;

	public RealPlay(PlayRequest request) {
		super(request);
		// The callback must exist before requestStart passes it to the SDK.
		this.initCallback();
	}

	@Override
	public final boolean requestStart() {
		boolean result;
		synchronized (stateLock) {
			if (super.requestStart() == false) {
				result = false;
			} else {
				PlayRequest request = (PlaybackRequest) super.getRequest();
				if (request.enabled == true) {
					NET_DVR_PREVIEWINFO previewinfo = new NET_DVR_PREVIEWINFO();
					previewinfo.lChannel = request.signalIndex;
					previewinfo.byProtoType = 1;
					previewinfo.bBlocked = 1;
					netHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(((PlaybackRequest)super.getRequest()).userId,previewinfo,this.dataCallback );				
				} else {
					NET_DVR_CLIENTINFO clientinfo = new NET_DVR_CLIENTINFO();
					clientinfo.lChannel = request.signalIndex;
					// The main stream uses link mode 0. Any other stream type sets the top bit,
					// 0x80000000.
					clientinfo.lLinkMode  = CaptureConfig.StreamType.MAIN_STREAM == request.streamType ? 0x0 : 0x80000000;
					clientinfo.sMultiCastIP = null;
					netHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(((PlaybackRequest)super.getRequest()).userId,clientinfo,this.dataCallback, true);									
				}

				// A handle of -1 means the SDK could not open the stream.
				if (-1 == netHandle) {
					playState = BasePlayer.PlayState.STOPPED;
					errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
					LogUtil.w("chenming : " + HCNetSDK.getInstance().NET_DVR_GetLastError());
					result = false;
				} else {
					LogUtil.w( "【测试】1" );
					try {
						// Waits at most 15000 ms for the first frame. On timeout it sets error
						// 5609 and marks the frame as not ready. If interrupted, whatever isReady
						// reports decides the outcome.
						if (this.firstFrameLatch.await(15000L, TimeUnit.MILLISECONDS) == false) {
							this.errorCode = 5609;
							this.setFrameReady(false);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					LogUtil.w( "【测试】2" );
					if (this.isReady() == false) {
						playState = BasePlayer.PlayState.STOPPED;
						// An error from the stop call replaces the earlier code only if the stop
						// fails.
						if(false == HCNetSDK.getInstance().NET_DVR_StopRealPlay(netHandle))
						{
					    	this.errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
						}
						// Cleared so that a later release does not stop this handle a second time.
						netHandle = -1;
						this.closePlayer();
						LogUtil.w( "【测试】3" );
						result = false;
					} else {
						LogUtil.w( "【测试】4" );
						playState = BasePlayer.PlayState.PLAYING;

						this.frameHandler.setStatus(netHandle);
						result = true;
					}
				}
			}
		}

		return result;
	}

	@Override
	public final void release() {
		synchronized (stateLock) {
			playState = BasePlayer.PlayState.STOPPED;

			// Any picture-saver recording is stopped before the stream that feeds it.
			if (this.picSaver.isRecording() == true) {
				this.picSaver.stop();
			}

			if (-1 != netHandle) {
				HCNetSDK.getInstance().NET_DVR_StopRealPlay(netHandle);
				netHandle = -1;
			}
			this.closePlayer();

			super.release();
		}
	}

	@Override
	protected final void initCallback() {
		this.dataCallback = new RealPlayCallBack() {
			@Override
			public final void fRealDataCallBack(int handle, int dataType, byte[] buffer, int size) {
				// Passes on the data type, buffer and size, and drops the SDK handle argument.
				RealPlay.this.onInputData(dataType, buffer, size);
			}
		};
	}
}
