/*
 * Marks a play request as playback, so ChannelPlayer chooses mode 1; it adds no fields to
 * PlayRequest.
 */
package com.hikvision.ivms4510hd.business.play.request;

import android.view.TextureView;

import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;

/**
 * 回放请求参数
 */
public final class PlaybackRequest extends PlayRequest {
    public PlaybackRequest(TextureView textureView, int userId, int signalIndex,
                           CaptureConfig.StreamType streamType, boolean hardDecode) {
        super(textureView, userId, signalIndex, streamType, hardDecode);
    }
}
