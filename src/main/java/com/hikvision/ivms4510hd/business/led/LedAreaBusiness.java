/*
 * Pulls the LED areas of one video wall from the device and reconciles them with the local
 * database and the in-memory caches. syncLedAreas does most of the work. It picks the alignment
 * from the scene id and queries the device twice: the first call returns only the area count, and
 * the second fills a native array sized for that count. It then builds a LayoutWindow for each
 * type-0 area and a WindowSlot2 for every area. Database rows the device no longer reports are
 * deleted, unseen windows are inserted, and the results are appended to ChannelManager.channels
 * and AreaCache.areaMap. updateLedArea writes one window to the database and then patches the
 * cached copy with the same dbId.
 */
package com.hikvision.ivms4510hd.business.led;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.controller.layout.LedResolutionMapper;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.ivms4510hd.database.model.LedArea;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.Rect4;
import com.hikvision.ivms4510hd.entity.WindowSlot2;
import com.hikvision.ivms4510hd.manager.AreaCache;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance with two locks: the public methods synchronize on the instance, and the
 * private database helpers also hold lock, so a database call made from a public method holds
 * both.
 */
public class LedAreaBusiness {

    private static LedAreaBusiness instance = null;

    /**
     * getInstance
     * @return LedAreaBusiness
     */
    public static LedAreaBusiness getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // class lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (LedAreaBusiness.class) {
                if (instance == null) {
                    instance = new LedAreaBusiness();
                }
            }
        }
        return instance;
    }

    /**
     * Serializes the insert, update and delete helpers on LedAreaDatabase; loadAreasFromDb does
     * not take it.
     */
    private final Object lock = new Object();

    /**
     * 添加区域到数据库中
     * @param layoutWindow LayoutWindow
     * @return bool
     */
    private boolean addAreaToDb(LayoutWindow layoutWindow) {
        // A null window returns false without touching the database.
        if (layoutWindow != null) {
            synchronized (lock) {
                long id = LedAreaDatabase.INSTANCE.insertArea(layoutWindow.toDbRecord());
                // A negative id counts as failure and leaves dbId unchanged; on success dbId keeps
                // the row id that deleteAreaFromDb and the dbId match in updateLedArea rely on.
                if (id >= 0) {
                    layoutWindow.dbId = id;
                    LogUtil.d("添加LED区域到数据库：" + layoutWindow.describe());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从数据库中删除区域
     * @param dbId long
     * @return bool
     */
    private boolean deleteAreaFromDb(long dbId) {
        synchronized (lock) {
            LogUtil.d("从数据库中删除，dbId = " + dbId);
            // Returns the database result as is; syncLedAreas ignores it.
            return LedAreaDatabase.INSTANCE.deleteArea(dbId);
        }
    }

    /**
     * 通过墙号加载数据库中的 LED 区域数据
     * @param wallNo int
     * @return ArrayList< LayoutWindow>
     */
    private static ArrayList<LayoutWindow> loadAreasFromDb(int wallNo) {
        // Every window is built with the mapper's current alignment, so syncLedAreas sets the
        // alignment before calling this.
        ArrayList<LayoutWindow> windows = new ArrayList<LayoutWindow>();
        List<LedArea> areas = LedAreaDatabase.INSTANCE.queryByWall(wallNo);
        for (LedArea area : areas) {
            LayoutWindow w = new LayoutWindow(LedResolutionMapper.getInstance().alignWidth,
                    LedResolutionMapper.getInstance().alignHeight);
            // A null row still adds a window with constructor defaults, so the list always has one
            // entry per row.
            if (area != null) {
                w.dbId = area.getId();
                w.name = area.getSerialNo();
                w.wallNo = area.getVideoWallNo();
                w.split.start = area.getSplitMode();
                w.split.step = area.getSplitRow();
                // Split mode, row and column are stored into start, step and count in that order.
                w.split.count = area.getSplitColumn();

                w.startIndex.startX = area.getStartIndexX();
                w.startIndex.startY = area.getStartIndexY();
                w.startIndex.spanY = area.getSpanCountY();
                w.startIndex.spanX = area.getSpanCountX();
            }
            windows.add(w);
        }
        return windows;
    }

    /**
     * 通过Id更新区域在数据库中的信息
     * @param layoutWindow LayoutWindow
     * @return bool
     */
    private boolean updateAreaInDb(LayoutWindow layoutWindow) {
        // Null returns false; otherwise the result is whatever updateArea reports for the record
        // built by toDbRecord.
        if (layoutWindow == null) {
            return false;
        }

        synchronized (lock) {
            LogUtil.d("更新数据库中数据: " + layoutWindow.describe());
            return LedAreaDatabase.INSTANCE.updateArea(layoutWindow.toDbRecord());
        }
    }

    /**
     * 从数据库中删除所有LED区域
     * @return bool
     */
    private boolean deleteAllAreasFromDb() {
        synchronized (lock) {
            LogUtil.d("从数据库中删除所有LED区域");
            // Removes the rows of every wall, not just one.
            return LedAreaDatabase.INSTANCE.deleteAll();
        }
    }

    /**
     * 通过墙号删除数据库中的 LED 区域
     * @param wallNo int
     * @return bool
     */
    private boolean deleteAreasByWallFromDb(int wallNo) {
        synchronized (lock) {

            LogUtil.d("删除数据库中墙号为" + wallNo + "下的所有LED区域");
            // Called when the device does not keep LED areas and when it reports zero areas.
            return LedAreaDatabase.INSTANCE.deleteByWall(wallNo);
        }
    }

    //---------------------------- 1-LED区域编辑相关接口


    /**
     * 同步 LED 区域，删除旧数据，更新新数据。
     * @param dwVideoWallNo int
     * @return bool
     */
    public final synchronized boolean syncLedAreas(int dwVideoWallNo) {
        // With no session device, error 10002 is recorded and false is returned before any cache
        // or row is changed.
        DeviceItem device = SessionManager.getInstance().device;
        if (device == null) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        }

        //根据场景类型设置对齐尺寸
        int sceneId = device.sceneId;
        // The device's alignment units are used when both are positive; otherwise each scene has a
        // fallback: scene 0 uses 4x2, scenes 1, 3, 4 and 5 use 16x4, and scene 2 uses 16x8. For
        // example, scene 3 with a width unit of 0 gets 16x4. Any other scene leaves the mapper
        // unchanged. This must run before any LayoutWindow below is constructed, because the
        // constructor reads the alignment.
        switch (sceneId) {
            case 0:
                int width = device.layout.wndWidthAlignUnit;
                int height = device.layout.wndHeightAlignUnit;
                if (width <= 0 || height <= 0) {
                    width = 4;
                    height = 2;
                }
                LedResolutionMapper.getInstance().setAlignment(width, height);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
                width = device.layout.wndWidthAlignUnit;
                height = device.layout.wndHeightAlignUnit;
                if (width <= 0 || height <= 0) {
                    width = 16;
                    height = 4;
                }
                LedResolutionMapper.getInstance().setAlignment(width, height);
                break;
            case 2:
                width = device.layout.wndWidthAlignUnit;
                height = device.layout.wndHeightAlignUnit;
                if (width <= 0 || height <= 0) {
                    width = 16;
                    height = 8;
                }
                LedResolutionMapper.getInstance().setAlignment(width, height);
                break;
            default:
                break;
        }
        // 不保留本地数据时，清除应用层中该墙的LED区域
        if (!device.layout.supportLEDArea) {
            ChannelManager.getInstance().removeChannels(dwVideoWallNo);
            // 从数据库中删除对应的LED区域数据
            deleteAreasByWallFromDb(dwVideoWallNo);
        }

        // Each dwSize field is set to the structure's own size before the structures are handed to
        // the SDK.
        HCNetSDKByJNA.NET_DVR_LED_AREA_COND lpCondBuffer = new HCNetSDKByJNA.NET_DVR_LED_AREA_COND();
        lpCondBuffer.dwVideoWallNo = dwVideoWallNo;
        lpCondBuffer.dwSize = lpCondBuffer.size();

        // On the first call there is no area buffer (null pointer, size 0), so the device only
        // reports dwLEDAreaNum.
        HCNetSDKByJNA.NET_DVR_LED_AREA_INFO_LIST lpOutBuffer = new HCNetSDKByJNA.NET_DVR_LED_AREA_INFO_LIST();
        lpOutBuffer.dwSize = lpOutBuffer.size();
        lpOutBuffer.lpstruBuffer = null;
        lpOutBuffer.dwBufferSize = 0;

        HCNetSDKByJNA.NET_DVR_STD_CONFIG conf = new HCNetSDKByJNA.NET_DVR_STD_CONFIG();
        // conf carries native pointers to the condition and output structures together with their
        // sizes.
        conf.lpCondBuffer = lpCondBuffer.getPointer();
        conf.dwCondSize = lpCondBuffer.size();
        conf.lpInBuffer = null;
        conf.lpOutBuffer = lpOutBuffer.getPointer();
        conf.dwOutSize = lpOutBuffer.size();

        //------结构体和Pointer互相写
        lpCondBuffer.write();
        lpOutBuffer.write();
        conf.write();     //write Pointer

        // The call uses device.index as the session handle and passes the same command value on
        // both calls. On failure the SDK's last error becomes the app error code and no cache is
        // touched.
        boolean result = HCNetSDKJNAInstance.getInstance().NET_DVR_GetSTDConfig(device.index, 9295, conf.getPointer());
        if (!result) {
            LogUtil.d("Get LED Area Info List Failed! "
                    + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            ErrorCodeManager.getInstance().setErrorCode(HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            return false;
        }

        // The count is read from the output structure once the first call has succeeded.
        lpOutBuffer.read();
        int dwLEDAreaNum = lpOutBuffer.dwLEDAreaNum;                                // LED区域数量
        LogUtil.d("Business 第一次获取到的LED区域数量 = " + dwLEDAreaNum);
        //如果LED区域数量为0
        if (dwLEDAreaNum <= 0) {
            ChannelManager.getInstance().removeChannels(dwVideoWallNo);
            // 从数据库中删除对应的LED区域数据
            deleteAreasByWallFromDb(dwVideoWallNo);
            return true;
        }

        // Pointer 转 结构体数组
        HCNetSDKByJNA.NET_DVR_LED_AREA_INFO sample = new HCNetSDKByJNA.NET_DVR_LED_AREA_INFO();
        // toArray allocates dwLEDAreaNum structures in one contiguous native block, so element 0's
        // pointer is the block start. For example, 3 areas of S bytes each give a buffer size of
        // 3S.
        HCNetSDKByJNA.NET_DVR_LED_AREA_INFO[] lpstruBuffer = (HCNetSDKByJNA.NET_DVR_LED_AREA_INFO[])sample.toArray(dwLEDAreaNum);
        lpOutBuffer.lpstruBuffer = lpstruBuffer[0].getPointer();
        lpOutBuffer.dwBufferSize = lpstruBuffer[0].size() * dwLEDAreaNum;

        //------结构体和Pointer互相写
        lpCondBuffer.write();
        lpOutBuffer.write();
        conf.write();     //write Pointer
        // Everything is written again so the output structure now points at the array block.
        lpstruBuffer[0].write();

        // The second call fills the array. If it fails, the rows and channels may already have
        // been cleared above when LED areas are unsupported.
        result = HCNetSDKJNAInstance.getInstance().NET_DVR_GetSTDConfig(device.index, 9295, conf.getPointer());
        if (!result) {
            LogUtil.d("Get LED Area Info List Failed! "
                    + HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            ErrorCodeManager.getInstance().setErrorCode(HCNetSDKJNAInstance.getInstance().NET_DVR_GetLastError());
            return false;
        }

        // 删除应用层，再加载新的
        ChannelManager.getInstance().removeChannels(dwVideoWallNo);
        AreaCache.getInstance().areaMap.remove(dwVideoWallNo);

        // 解析读取到的 LED 区域数据
        ArrayList<LayoutWindow> windows = new ArrayList<LayoutWindow>();
        ArrayList<WindowSlot2> slots = new ArrayList<WindowSlot2>();
        LayoutWindow layoutWindow;
        WindowSlot2 windowSlot2;
        // A scratch list reused for each area's output numbers and cleared before each use.
        ArrayList<Integer> origins = new ArrayList<Integer>();
        for (int i = 0; i < dwLEDAreaNum; ++i) {
            // Each array element must be read separately to pick up what the device wrote.
            lpstruBuffer[i].read();
            // 1-获取到应用层的窗口
            if (lpstruBuffer[i].byAreaType == 0) {
                layoutWindow = new LayoutWindow(LedResolutionMapper.getInstance().alignWidth,
                        LedResolutionMapper.getInstance().alignHeight);
                layoutWindow.wallNo = dwVideoWallNo;
                // Every window takes the device title as its name, so names do not tell areas
                // apart.
                layoutWindow.name = device.title;
                layoutWindow.ledAreaNo = lpstruBuffer[i].dwLEDAreaNo;

                IntRect intRect = new IntRect(lpstruBuffer[i].struRect.dwXCoordinate, lpstruBuffer[i].struRect.dwYCoordinate, lpstruBuffer[i].struRect.dwWidth, lpstruBuffer[i].struRect.dwHeight);
                layoutWindow.area.copyFrom(intRect);
                origins.clear();
                // Output numbers are collected up to the first non-positive entry or 512 entries.
                // For example, 5, 6, 9, 0 gives [5, 6, 9].
                for (int j = 0; j < 512; ++j) {
                    int no = lpstruBuffer[i].dwaOutputNo[j];
                    if (no <= 0) {
                        break;
                    }
                    origins.add(no);
                }
                // The wall's output numbers are turned into a bounds array, which becomes the
                // start index; recalcAreas then runs on that index.
                int[] bounds = LayoutManager.getInstance().computeBounds(dwVideoWallNo, origins);
                layoutWindow.setStartIndex(new Rect4(bounds));
                layoutWindow.recalcAreas();
                windows.add(layoutWindow);
            }
            // 2-保存所有的区域信息
            windowSlot2 = new WindowSlot2();
            windowSlot2.wallNo = dwVideoWallNo;
            windowSlot2.name = device.title;
            windowSlot2.ledAreaNo = lpstruBuffer[i].dwLEDAreaNo;
            windowSlot2.areaType = lpstruBuffer[i].byAreaType;

            IntRect intRect = new IntRect(lpstruBuffer[i].struRect.dwXCoordinate, lpstruBuffer[i].struRect.dwYCoordinate, lpstruBuffer[i].struRect.dwWidth, lpstruBuffer[i].struRect.dwHeight);
            windowSlot2.setArea(intRect);
            origins.clear();
            for (int j = 0; j < 512; ++j) {
                int no = lpstruBuffer[i].dwaOutputNo[j];
                if (no <= 0) {
                    break;
                }
                origins.add(no);
            }
            int[] bounds = LayoutManager.getInstance().computeBounds(dwVideoWallNo, origins);
            windowSlot2.setStartIndex(new Rect4(bounds));
            slots.add(windowSlot2);
        }

        // 3-对比数据库中的数据和刚刚获取到的数据
        // 3-1数据库中有的，刚刚获取到的没有，则应该删除
        ArrayList<LayoutWindow> oldWindows = loadAreasFromDb(dwVideoWallNo);
        ArrayList<LayoutWindow> needDel = new ArrayList<LayoutWindow>();
        for (LayoutWindow oldArea : oldWindows) {
            boolean isGone = true;
            for (LayoutWindow newArea : windows) {
                // Only the first matching new window is used. It is filled from the stored window
                // through copyFrom and recalculated, and isGone stays true when nothing matches.
                if (oldArea.isSameWindow(newArea)) {
                    //检测到没有修改过的旧数据,同步到新数据中
                    newArea.copyFrom(oldArea);
                    newArea.recalcAreas();
                    isGone = false;
                    break;
                }
            }
            if (isGone) {
                // Rows with no match on the device are deleted one by one and removed from
                // oldWindows, so the next pass compares only the surviving rows.
                deleteAreaFromDb(oldArea.dbId);
                needDel.add(oldArea);
            }
        }
        //移除已从数据库中删除的数据
        oldWindows.removeAll(needDel);

        //----------3-2数据库中没有的，刚刚获取到的有，则应该添加来的数据项
        for (LayoutWindow newArea : windows) {
            boolean isNew = true;
            for (LayoutWindow oldArea : oldWindows) {
                if (newArea.isSameWindow(oldArea)) {
                    isNew = false;
                    break;
                }
            }
            // A window that matches no surviving row is inserted, and addAreaToDb sets its dbId;
            // matched windows are not inserted again.
            if (isNew) {
                addAreaToDb(newArea);
            }
        }

        ChannelManager channelManager = ChannelManager.getInstance();
        ArrayList<LayoutWindow> cachedWindows = channelManager.channels.get(dwVideoWallNo);
        // The wall's list is created if absent, and the new windows are appended to it rather than
        // replacing it.
        if (cachedWindows == null) {
            cachedWindows = new ArrayList<LayoutWindow>();
            channelManager.channels.put(dwVideoWallNo, cachedWindows);
        }
        cachedWindows.addAll(windows);
        AreaCache areaCache = AreaCache.getInstance();
        // Slots of every area type are appended to the wall's AreaCache list, which is created
        // when missing.
        ArrayList<WindowSlot2> cachedSlots = areaCache.areaMap.get(dwVideoWallNo);
        if (cachedSlots == null) {
            cachedSlots = new ArrayList<WindowSlot2>();
            areaCache.areaMap.put(dwVideoWallNo, cachedSlots);
        }
        cachedSlots.addAll(slots);
        return true;
    }

    /**
     * 更新LED显示区域
     * @param dwVideoWallNo int
     * @param layoutWindow LayoutWindow
     * @return bool
     */
    public final synchronized boolean updateLedArea(int dwVideoWallNo, LayoutWindow layoutWindow) {
        // Returns true whenever the database update succeeds, even if no cached window matches or
        // the wall has no cached list.
        boolean isOk = false;
        if (layoutWindow != null) {
            // 1-更新数据库中的数据项
            boolean isUpdate = updateAreaInDb(layoutWindow);
            if (isUpdate) {
                // 2-更新应用层的数据项
                ArrayList<LayoutWindow> windows = ChannelManager.getInstance().channels.get(dwVideoWallNo);
                if (windows != null && layoutWindow != null) {
                    for (LayoutWindow w : windows) {
                        // The cached window is found by dbId, and only the first match is
                        // overwritten and recalculated.
                        if (w.dbId == layoutWindow.dbId) {
                            w.copyFrom(layoutWindow);
                            w.recalcAreas();
                            break;
                        }
                    }
                }
                isOk = true;
            }
        }
        return isOk;
    }


    /**
     * 删除本地所有的数据
     */
    public final synchronized void clear() {
        // Deletes every wall's rows and empties the channels map for all walls; AreaCache is left
        // as it is.
        deleteAllAreasFromDb();
        ChannelManager.getInstance().channels.clear();
    }
}
