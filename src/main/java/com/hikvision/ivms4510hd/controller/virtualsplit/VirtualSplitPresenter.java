/*
 * Loads and saves virtual-split areas for one wall. loadAreas turns each stored LayoutWindow into
 * a ViewState and hands the list to callback. modifyArea builds a LayoutWindow from an edited
 * ViewState. Only if a record with that id already exists for the wall, it writes the window on a
 * background ModifyTask, whose result returns through callback.onAreaUpdated on the main thread.
 * Set callback before calling either method, or the results are dropped.
 */
package com.hikvision.ivms4510hd.controller.virtualsplit;

import android.os.AsyncTask;

import com.hikvision.ivms4510hd.business.led.LedAreaBusiness;
import com.hikvision.ivms4510hd.controller.layout.LedResolutionMapper;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.ViewState;

import java.util.ArrayList;

/**
 * 大屏虚拟分屏区域的加载与更新
 */
public final class VirtualSplitPresenter {

    /**
     * May be null; every notification checks it first.
     */
    public VirtualSplitListener callback;

    public void loadAreas(int bySelectedWall) {
        ArrayList<ViewState> areas = new ArrayList<ViewState>();
        ArrayList<LayoutWindow> windowArrayList = ChannelManager.getInstance().getChannels(bySelectedWall);
        /* 用于回调的视频区域集合 */
        for (LayoutWindow channel : windowArrayList) {
            ViewState area = null;
            // Null entries are skipped, so the list handed to the callback can be shorter than the
            // stored list.
            if (channel != null) {
                area = new ViewState();
                area.lastId = channel.dbId;
                area.applyConfig(channel.split);
                area.channelInfo.copyFrom(channel.startIndex);
            }
            if (area != null) {
                areas.add(area);
            }
            if (channel != null) LogUtil.w("获取LED区域数据结束：\n" + channel.describe());
        }

        if (callback != null) {
            callback.onAreasLoaded(areas);
        }
    }

    /**
     * 更新解码通道序号范围，修改普通分屏中已有区域的起始通道号及通道分配个数，
     * 并更新到数据库。
     *
     * @param area 被修改的区域
     */
    public void modifyArea(int bySelectedWall, ViewState area) {
        /* 没有修改，直接返回 */
        if (area == null) return;
        /* 查找并准备需要修改的普通分屏 */
        LayoutWindow channel = null;
        if (area != null) {
            // The new window is sized from the mapper's aligned width and height.
            channel = new LayoutWindow(
                    LedResolutionMapper.getInstance().alignWidth,
                    LedResolutionMapper.getInstance().alignHeight);
            /* 获取设备名称 */
            DeviceItem device = SessionManager.getInstance().device;
            // Without a current session device, the name is left empty.
            channel.name = device == null ? "" : device.title;
            /* 写入分屏参数 */
            channel.dbId = area.lastId;
            channel.wallNo = bySelectedWall;
            channel.split.copyFrom(area.serverInfo);
            channel.setStartIndex(area.channelInfo);
        }
        if (channel != null) {
            // Only existing records are updated. If the id is not found for this wall, nothing is
            // saved and no callback fires.
            if (ChannelManager.getInstance().
                    findById(bySelectedWall, area.lastId) != null) {
                /* 更新到数据库 */
                new ModifyTask(channel, bySelectedWall).execute();
            }
        }
    }

    private final class ModifyTask extends
            AsyncTask<Void, Void, Boolean> {

        private LayoutWindow area;

        private int wallNo;

        public ModifyTask(LayoutWindow area, int wallNo) {
            this.area = area;
            this.wallNo = wallNo;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Names the worker thread that runs the update.
            Thread.currentThread().setName("DBModifyTaskThread");
            /* 更新到数据库 */
            return LedAreaBusiness.getInstance()
                    .updateLedArea(wallNo, area);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (callback != null) {
                // This runs on the main thread, so the activity can touch views here. area.dbId is
                // the id copied from the edited ViewState.
                callback.onAreaUpdated(ok, area.dbId);
            }
        }

    }
}
