/*
 * Mutable record of one preview window: the view it draws into, the source that feeds it, and
 * flags read when its stream starts. windowType has package access, so classes in this package
 * such as the signal and wall controllers set it.
 */
package com.hikvision.ivms4510hd.controller.preview;

import android.view.TextureView;

import com.hikvision.ivms4510hd.entity.ChannelKey;

/**
 * 预览信息
 *
 */
public final class PlayInfo {

    /**
     * 播放view
     */
    public TextureView view;

    /**
     * 信号源号
     */
    public int signalNo = -1;

    /**
     * 来源：1 - 本地源，2 - 网络源，默认为 1
     */
    public int sourceType = 1;

    /**
     * 通道号
     */
    public int channelNo = -1;

    /**
     * 播放类型：0 - 信号源预览，1 - 电视墙预览
     */
    int windowType = -1;

    /**
     * When true, the StreamView is marked pending and a live-view stream is started with false
     * instead of true.
     */
    public boolean keepAlive;

    /**
     * 网络源信息
     */
    public ChannelKey netSource;

    /**
     * 设备是否支持CC
     */
    public boolean supportCC;
}
