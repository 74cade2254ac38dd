/*
 * Marks a play request as live, so ChannelPlayer chooses mode 2 and PicturePreviewPlayer can cast
 * to it; it adds no fields.
 */
package com.hikvision.ivms4510hd.business.play.request;

import android.view.TextureView;

import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;

/**
 *
 *  实况播放请求参数
 */
public final class LivePlayRequest extends PlayRequest {

    public LivePlayRequest(TextureView textureView, int userId, int signalIndex,
                           CaptureConfig.StreamType streamType, boolean hardDecode) {
        super(textureView, userId, signalIndex, streamType, hardDecode);
    }
}
