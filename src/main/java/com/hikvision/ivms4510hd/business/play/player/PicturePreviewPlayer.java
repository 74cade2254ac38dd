/*
 * Plays a live picture preview of one signal. requestStart opens an HCNetSDK picture-preview
 * session for the request's user and signal, whose callback feeds ChannelPlayer.onInputData, then
 * blocks up to 15 seconds for the first frame. If no frame arrives or the device reports data type
 * 0, the session and port are torn down and start returns false. release stops recording, the
 * session and the port under stateLock. The request must be a LivePlayRequest, since requestStart
 * casts it.
 */
package com.hikvision.ivms4510hd.business.play.player;

import com.hikvision.ivms4510hd.business.play.request.LivePlayRequest;
import com.hikvision.ivms4510hd.business.play.request.PlayRequest;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_START_PIC_VIEW_INFO;
import com.hikvision.netsdk.PicDataCallback;

import java.util.concurrent.TimeUnit;

/**
 * 在预览时播放图片
 */
public final class PicturePreviewPlayer extends ChannelPlayer {

    /**
     * Built by initCallback in the constructor, before any session can start.
     */
    private PicDataCallback picCallback = null;
    /**
     * Callbacks received so far; every 100th (0, 100, 200, ...) is logged.
     */
    private int frameCount = 0;

    public PicturePreviewPlayer(PlayRequest request) {
        super(request);//superclass 引用父类
        this.initCallback();
    }

    @Override
    public final boolean requestStart() {
        synchronized (this.stateLock) {
            boolean startSucc = false;
            // The base check fails when a session is already open, leaving errorCode at 5607.
            if (!super.requestStart()) {
                startSucc = false;
            } else {
                NET_DVR_START_PIC_VIEW_INFO previewInfo = new NET_DVR_START_PIC_VIEW_INFO();
                previewInfo.dwSignalIndex = ((LivePlayRequest) super.getRequest()).signalIndex;
                previewInfo.bySupportStreamView = 1;
                // The callback passed here is what delivers data and, through it, releases
                // firstFrameLatch, so the session must be started before the wait below.
                this.netHandle = HCNetSDK.getInstance().NET_DVR_StartPicPreview(((LivePlayRequest) super.getRequest()).userId, previewInfo, this.picCallback);
                LogUtil.i("【mNetHandle】 = " + this.netHandle + " userId = " + ((LivePlayRequest) super.getRequest()).userId + " signalIndex = " + previewInfo.dwSignalIndex);
                // -1 means the session did not start: state returns to STOPPED and the SDK error
                // is stored without the 8000 offset.
                if (-1 == this.netHandle) {
                    this.playState = BasePlayer.PlayState.STOPPED;
                    this.errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    LogUtil.e("【开启回显】SDKError = " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                } else {
                    try {
                        // Blocks the caller while holding stateLock for up to 15 s, and a timeout
                        // sets 5609; an interrupt is only printed and the ready flag then decides
                        // the result.
                        if (!this.firstFrameLatch.await(15L, TimeUnit.SECONDS)) {
                            this.errorCode = 5609;
                            this.setFrameReady(false);
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    // Not ready covers timeout, open failure and a type-0 report: the SDK session
                    // is stopped, its handle cleared and the port closed.
                    if (!this.isReady()) {
                        this.playState = BasePlayer.PlayState.STOPPED;
                        if (!HCNetSDK.getInstance().NET_DVR_StopScreenPic(this.netHandle)) {
                            this.errorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        }
                        this.netHandle = -1;
                        this.closePlayer();
                        startSucc = false;
                    } else {
                        this.playState = BasePlayer.PlayState.PLAYING;
                        this.frameHandler.setStatus(this.netHandle);
                        startSucc = true;
                    }
                }
            }
            return startSucc;
        }
    }

    /**
     * The handle is stopped only while set, and closePlayer does nothing without a port, so a
     * repeated call does not stop either twice.
     */
    @Override
    public final void release() {
        synchronized (this.stateLock) {
            this.playState = BasePlayer.PlayState.STOPPED;
            if (this.picSaver.isRecording()) {
                this.picSaver.stop();
            }
            if (-1 != this.netHandle) {
                HCNetSDK.getInstance().NET_DVR_StopScreenPic(this.netHandle);
                this.netHandle = -1;
            }

            this.closePlayer();
            super.release();
        }

    }

    /**
     * Data type 0 is taken as a failure report: code 5608, ready cleared and the latch released so
     * requestStart stops waiting; every other type goes to onInputData.
     */
    @Override
    protected final void initCallback() {
        this.picCallback = new PicDataCallback() {
            @Override
            public final void fPicDataCallback(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
                if (frameCount % 100 == 0) {
                    LogUtil.d("iRealHandle = " + iRealHandle + " iDataType = " + iDataType + " iDataSize = " + iDataSize + " count = " + frameCount);
                }
                frameCount++;
                switch (iDataType) {
                    case 0:
                        setFrameReady(false);
                        errorCode = 5608;
                        if (firstFrameLatch.getCount() > 0L) {
                            firstFrameLatch.countDown();
                        }
                        break;
                    default:
                        onInputData(iDataType, pDataBuffer, iDataSize);
                }
            }
        };
    }
}
