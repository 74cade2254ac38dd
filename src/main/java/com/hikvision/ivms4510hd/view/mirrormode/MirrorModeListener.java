package com.hikvision.ivms4510hd.view.mirrormode;

import com.hikvision.ivms4510hd.entity.WindowSlot2;

/**
 * Callbacks from mirror mode to its host screen.
 */
public interface MirrorModeListener {

    /**
     * 点击首页事件的回调
     */
    void onHomeClick();

    /**
     * 点击确定镜像的回调
     *
     * @param source 镜像源窗口
     * @param target 镜像目标区域ID
     * @return 返回请求确认结果
     */
    boolean onMirrorConfirm(WindowSlot2 source, int target);

}
