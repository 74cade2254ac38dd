/*
 * Lists the events a remote-control session reports to its screen: reset, desktop size ready,
 * connection result, media mode start and stop results, and remote errors. It extends
 * ControllerTarget, and RemoteDesktopActivity passes its implementation to setTarget.
 */
package com.hikvision.ivms4510hd.controller.remote;

import com.hikvision.ivms4510hd.controller.ControllerTarget;

public interface RemoteDesktopCallback extends ControllerTarget {

    /**
     * 重置页面状态
     */
    void onSessionReset();

    /**
     * 桌面尺寸就绪，调整画面布局
     */
    void onDesktopSizeReady();

    /**
     * 连接完成回调(执行对应展示)
     */
    void onConnected(int status);

    /**
     * 切换模式回调
     */
    void onModeChanged(int state, int mode);

    /**
     * 关闭模式回调
     */
    void onModeStopped(int state);

    /** 远程桌面出错 */
    void onRemoteError();
}
