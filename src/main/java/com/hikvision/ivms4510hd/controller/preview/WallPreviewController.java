/*
 * Preview controller for wall windows, which it marks with windowType 1. Its open methods set that
 * type and call startPreview. Its close methods find playing wall entries by view identity and
 * pass them to stopPreview, iterating a copy of wallPlayingList because stopPreview removes
 * entries from it. reopenWallWindow swaps the entry on one view through reopenPreview.
 */
package com.hikvision.ivms4510hd.controller.preview;

import android.view.TextureView;

import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 电视墙预览控制器
 *
 */
public final class WallPreviewController extends PreviewController {

    /**
     * 关闭辅屏预览
     */
    public final void closeWallPreviews(ArrayList<PlayInfo> infos) {
        DeviceItem device = SessionManager.getInstance().device;
        // Nothing is closed when there is no session device, no playing wall entry, or no input
        // list.
        if (device == null || wallPlayingList == null || wallPlayingList.isEmpty()
                || infos == null) {
            LogUtil.w("有数据为空！");
        } else {
            PlayInfo info, mInfo;
            ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
            list.addAll(wallPlayingList);
            // 遍历要关闭的集合，在播放列表中找到
            for (int i = 0; i < infos.size(); i++) {
                info = infos.get(i);
                for (int j = 0; j < list.size(); j++) {
                    mInfo = list.get(j);
                    // Entries are matched by view, so callers may pass fresh PlayInfo objects. The
                    // playing entry on that view is what gets stopped, and every such entry is
                    // stopped, not only the first.
                    if (mInfo.view == info.view) {
                        stopPreview(mInfo);
                    }
                }
            }
            list.clear();
        }
    }

    /**
     * 开启一批辅屏预览窗口
     *
     * @param infos: 窗口信息
     */
    public final void openWallPreviews(ArrayList<PlayInfo> infos) {
        if (infos != null) {
            int size = infos.size();
            for (int i = 0; i < size; i++) {
                // 辅屏播放
                infos.get(i).windowType = 1;
                // 设置立即播放
                startPreview(infos.get(i));
            }
            LogUtil.i("开启多个子窗口预览（立即）size = " + size);
        }
    }

    /**
     * 关闭电视墙的播放
     *
     * @param textureView: 播放View
     */
    public final void closeWallPreview(TextureView textureView) {
        if (textureView != null) {
            if (wallPlayingList == null || wallPlayingList.isEmpty()) {
                LogUtil.w("mWallPlayingList为空！");
            } else {
                PlayInfo info;
                ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
                list.addAll(wallPlayingList);
                for (int i = 0; i < list.size(); i++) {
                    info = list.get(i);
                    // Every playing entry on this view is stopped, not only the first.
                    if (info.view == textureView) {
                        stopPreview(info);
                    }
                }
                list.clear();
            }
        }
    }

    /**
     * 关闭单个子窗口预览
     * @param info: 窗口信息
     */
    public final void closeWallWindow(PlayInfo info) {
        // The entry is stopped as given, without checking that it is playing; stopPreview still
        // notifies the target either way.
        if (info != null) {
            // 停止预览
            stopPreview(info);
        }
    }

    /**
     * 开启单个子窗口预览
     *
     * @param newInfo: 新窗口信息
     */
    public final void openWallWindow(PlayInfo newInfo) {
        if (newInfo != null) {
            // windowType must be set before startPreview so a successful start lands in the wall
            // list.
            newInfo.windowType = 1;
            // 开启新窗口
            LogUtil.i("开启单个子窗口预览");
            // 设置立即播放
            startPreview(newInfo);
        }
    }

    /**
     * 重新开启单个子窗口预览
     *
     * @param newInfo: 新窗口信息
     */
    public final void reopenWallWindow(PlayInfo newInfo) {
        if (newInfo != null) {
            if (wallPlayingList == null) {
                LogUtil.w("mWallPlayingList == null");
            } else {
                newInfo.windowType = 1;
                // 获取旧窗口信息
                PlayInfo oldInfo = null;
                PlayInfo temp;
                // Only the first playing entry on the same view is taken as the old one. If none
                // exists, reopenPreview just starts the new entry.
                for (Iterator<PlayInfo> iterator = wallPlayingList.iterator(); iterator.hasNext();) {
                    temp = iterator.next();
                    if (temp.view == newInfo.view) {
                        oldInfo = temp;
                        LogUtil.i("重新开启窗口预览，老信号源号 = " + oldInfo.signalNo
                                + " 新信号源号 = " + newInfo.signalNo);
                        break;
                    }
                }
                // 重新开启
                reopenPreview(oldInfo, newInfo);
            }
        }
    }

    public final void clearWallPreviews() {
        /* 关闭所有辅屏预览 */
        ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
        list.addAll(wallPlayingList);
        // Iterates a copy because stopPreview removes each entry from wallPlayingList.
        for (int i = 0; i < list.size(); i++) {
            stopPreview(list.get(i));
        }
        // The copy is emptied here so only prepared wall entries are collected next.
        list.clear();
        /* 清除准备播放列表中的所有辅屏预览 */
        for (PlayInfo info : preparePlayList) {
            if (info.windowType == 1) {
                list.add(info);
            }
        }
        // Prepared wall entries are dropped without stop callbacks, so a later PlayManager result
        // for one finds no entry and is reported with windowType 2.
        preparePlayList.removeAll(list);
        list.clear();
    }
}
