/*
 * Holds what a player needs: the TextureView it draws into, device user id, signal index, stream
 * type and whether hard decoding is wanted. Fields are public and all but enabled are set by the
 * constructor, which overrides the defaults; enabled stays false.
 */
package com.hikvision.ivms4510hd.business.play.request;

import android.view.TextureView;

import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;

/**
 * 播放请求参数
 */
public class PlayRequest {
    public int userId = -1;
    public int signalIndex = -1;
    public TextureView textureView;
    public CaptureConfig.StreamType streamType = CaptureConfig.StreamType.MAIN_STREAM;
    public boolean hardDecode = false;//是否硬解
    public boolean enabled;
    public PlayRequest(TextureView textureView, int userId, int signalIndex,
                       CaptureConfig.StreamType streamType, boolean hardDecode) {
        this.textureView = textureView;
        this.userId = userId;
        this.signalIndex = signalIndex;
        this.streamType = streamType;
        this.hardDecode = hardDecode;
    }


}
