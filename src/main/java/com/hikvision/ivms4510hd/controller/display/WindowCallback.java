package com.hikvision.ivms4510hd.controller.display;

import com.hikvision.ivms4510hd.controller.ControllerTarget;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.model.ViewTree;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频墙、窗口变化监听接口
 */

public interface WindowCallback extends ControllerTarget {
    /**
     * 窗口选中
     * @param id 窗口id
     */
    void onWindowSelected(int id);


    /**
     * 窗口模式状态发生变化
     *
     * @param windowNo    窗口编号
     * @param windowState 窗口状态
     */
    void onWindowStateChanged(int windowNo, int windowState);

    /**
     * 窗口解码模式发生变更
     *
     * @param wallNo   电视墙编号
     * @param windowNo 窗口编号
     * @param mode     窗口解码模式
     */
    void onWindowModeChanged(int wallNo, int windowNo, int mode);

    /**
     * 分割发生变更
     *
     * @param wallNo   电视墙编号
     * @param windowNo 窗口编号
     * @param split    分割模式
     * @param flag     附加标志
     */
    void onWindowSplitChanged(int wallNo, int windowNo, int split, int flag);

    /**
     * 窗口中视频通道发生变化
     *
     * @param wallNo    电视墙编号
     * @param windowNo  窗口编号
     * @param eventType 事件类型
     * @param eventData 事件内容
     */
    void onWindowChannelChanged(int wallNo, int windowNo, int eventType, String eventData, boolean silent, int streamType, int mode);

    /**
     * 窗口中音频通道发生变化
     *
     * @param wallNo    电视墙编号
     * @param windowNo  窗口编号
     * @param eventType 事件类型
     * @param eventData 事件内容
     */
    void onWindowAudioChanged(int wallNo, int windowNo, int eventType, boolean eventData);

    /**
     * 视窗发生变更
     *
     * @param wallNo   电视墙编号
     * @param windowNo 窗口编号
     * @param viewTree 视窗布局
     */
    void onWindowViewChanged(int wallNo, int windowNo, ViewTree viewTree);

    /**
     * 窗口位置或大小发送变更
     *
     * @param wallNo     电视墙编号
     * @param windowRect 窗口
     */
    void onWindowRectChanged(int wallNo, IntRect windowRect);

    /**
     * 电视墙初始化完成
     *
     * @param wallList 电视墙编号列表
     */
    void onWallsLoaded(ArrayList<Integer> wallList);

    /**
     * 所有窗口初始化完成
     *
     * @param viewTrees 视窗布局列表
     */
    void onViewTreesLoaded(List<ViewTree> viewTrees);

    /**
     * 电视墙删除完成
     *
     * @param wallNo 删除的电视墙编号
     */
    void onWallDeleted(int wallNo);

    /**
     * 窗口删除完成
     *
     * @param wallNo   窗口所在的电视墙编号
     * @param windowNo 删除的窗口编号
     */
    void onWindowRemoved(int wallNo, int windowNo);

    /**
     * 窗口增加或删除的事件
     * @param wallNo 窗口所在的电视墙编号
     * @param windowFirstNo 窗口首个编号
     * @param newWindowPageCount 窗口页面数
     */
    void onWindowsChanged(int wallNo, int windowFirstNo, int newWindowPageCount);

    /**
     * 电视墙复位完成
     *
     * @param wallNo 复位的电视墙编号
     */
    void onWallReset(int wallNo);

    /**
     * 窗口翻页事件
     * @param wallNo 窗口所在的电视墙编号
     * @param windowFirstNo 窗口首个编号
     * @param pageNo 窗口页面编号
     */
    void onPageChanged(int wallNo, int windowFirstNo, int pageNo);

    // WindowController 的操作结果

    void onWindowRect(int windowNo, IntRect rect);

    void onWindowList(ArrayList<ViewTree> trees);

    void onShowModeChanged(int result, int windowNo, int mode, int info);

    void onWindowResized(int result, int windowNo, int type);

    void onSignalList(ArrayList<Integer> signals);

    void onWindowToBottom(int result, int windowNo);

    void onWindowDeleted(int result, int windowNo);

    void onWindowAllDeleted(int result);

    void onWindowNoDisplay(int result);

    void onWindowSplit(int result, int windowNo, int split);

    void onWindowUpdate(int result, int windowNo, ViewTree viewTree);

    void onSignalAssociated(int result, int windowNo, int subWindowNo, String title, boolean audio, int signalNo, int type);

    void onSignalAssociationDone(int result, int windowNo, int subWindowNo, boolean flag);

    void onAudioOutputResult(int result, int windowNo, int state);

    void onRemoteControlStarted(int result);
}
