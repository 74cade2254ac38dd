/*
 * Preview controller for signal-source windows, which it marks with windowType 0 before starting
 * them. openSignalPreviews starts each entry through startPreview. clearSignalPreviews stops every
 * playing signal window, then drops signal entries still waiting in the prepare list.
 */
package com.hikvision.ivms4510hd.controller.preview;

import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;

/**
 * 信号源预览控制器
 *
 */
public final class SignalPreviewController extends PreviewController {

    /**
     * 开启所有信号源预览
     * @param infos: 窗口信息
     */
    public final void openSignalPreviews(ArrayList<PlayInfo> infos) {
        if (infos != null) {
            PlayInfo info;
            for (int i = 0; i < infos.size(); i++) {
                info = infos.get(i);
                // windowType must be set before startPreview, because it decides which playing
                // list the entry joins on success.
                info.windowType = 0;
                startPreview(info);
            }
            LogUtil.w(" === 开启信号源预览 === size = " + infos.size());
        }
    }

    public final void clearSignalPreviews() {
        /* 关闭所有信号源预览 */
        ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
        list.addAll(signalPlayingList);
        for (int i = 0; i < list.size(); i++) {
            stopPreview(list.get(i));
        }
        /* 清除准备播放列表中的所有信号源预览 */
        for (PlayInfo info : preparePlayList) {
            // Dropped prepare entries get no stop callback, and a later PlayManager result for one
            // finds no entry and reports windowType 2.
            if (info.windowType == 0) {
                list.add(info);
            }
        }
        if (!list.isEmpty()) {
            // The list also still holds the stopped entries, but stopPreview already removed those
            // from the prepare list.
            preparePlayList.removeAll(list);
        }
        list.clear();
    }
}
