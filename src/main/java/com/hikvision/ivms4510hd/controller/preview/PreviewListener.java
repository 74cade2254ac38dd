package com.hikvision.ivms4510hd.controller.preview;

import android.view.TextureView;

import com.hikvision.ivms4510hd.controller.ControllerTarget;

/**
 * 预览控制器监听器
 *
 */
public interface PreviewListener extends ControllerTarget {

    /**
     * 开启预览被准备到等待列表时调用
     *
     * @param info: 播放信息
     */
    void onPreviewPrepared(PlayInfo info);

    /**
     * 开启预览结果
     *
     * @param success: 播放是否成功
     * @param errorCode: 返回的错误码
     * @param textureView: 播放View
     * @param windowType: 主/辅预览模式
     */
    void onPreviewResult(boolean success, int errorCode, TextureView textureView, int windowType);

    /**
     * 正在播放个数改变时调用
     *
     * @param count: 播放个数
     */
    void onPlayingCountChanged(int count);

    /**
     * 关闭预览时调用
     *
     * @param textureView: 播放View
     */
    void onPreviewStopping(TextureView textureView);

    /**
     * 关闭预览后调用
     *
     * @param textureView: 播放View
     */
    void onPreviewStopped(TextureView textureView);
}
