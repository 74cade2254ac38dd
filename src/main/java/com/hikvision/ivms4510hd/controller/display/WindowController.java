/*
 * Drives video-wall window operations. Static lookups read zone data from ZoneManager and turn it
 * into UI rectangles, sub-window records or channel numbers. Instance methods convert gesture
 * rectangles between UI, base and LED-resolution coordinates, and inner AsyncTask classes make the
 * device calls off the main thread. Each task reads ErrorCodeManager right after a failed call in
 * doInBackground, then passes that code and its result to a WindowCallback method in onPostExecute
 * on the main thread. The resize paths report the adjusted rectangle to the UI first and only then
 * start a WindowResizeTask, so the UI shows the new geometry before the device answers.
 */
package com.hikvision.ivms4510hd.controller.display;

import android.content.Context;
import android.os.AsyncTask;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.remote.RemoteBusiness;
import com.hikvision.ivms4510hd.business.videowall.VideoWallManager2;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.controller.layout.LedResolutionMapper;
import com.hikvision.ivms4510hd.controller.layout.ViewLayout;
import com.hikvision.ivms4510hd.entity.CellRect;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.IndexHolder;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.SubWindowDecInfo;
import com.hikvision.ivms4510hd.entity.TaskInfo;
import com.hikvision.ivms4510hd.entity.WallLayout;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.ivms4510hd.view.model.ViewTree;
import com.hikvision.ivms4510hd.view.model.tree.TreeItem;
import com.hikvision.netsdk.HCNetSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Window logic for the video wall. It reads zone state, converts between UI, base and
 * LED-resolution coordinates, and runs device calls in AsyncTasks. Results come back through
 * target, which every path casts to WindowCallback.
 */
public final class WindowController extends BaseController {
    // 业务层-窗口

    /**
     * 设置业务启动标志位
     */
    public boolean enabled = true;

    /**
     * 当前集合窗口比较器
     */
    private Comparator<WallLayout> windowComparator;

    /**
     * 构造方法
     */
    public WindowController() {
        // The session device is read once, at construction; a device logged in later does not
        // update the cached cell size.
        DeviceItem device = SessionManager.getInstance().device;

        // Without a device, the ViewLayout singleton keeps whatever cell size it already had, and
        // only a warning is logged.
        if (device != null) {
            // 缓存基准坐标
            ViewLayout layout = ViewLayout.getInstance();
            // The device's window base values become the cell width and height on the process-wide
            // ViewLayout instance, so every controller built afterwards shares them.
            int cellWidth = device.layout.windowBaseX;
            int cellHeight = device.layout.windowBaseY;
            layout.cellWidth = cellWidth;
            layout.cellHeight = cellHeight;
        } else {
            LogUtil.w("不存在当前设备，得不到基准坐标");
        }

        // Orders zones by ascending selectedPlan; refreshWindowList sorts with it before building
        // the tree list, so trees that are not expanded appear in plan order.
        this.windowComparator = new Comparator<WallLayout>() {
            @Override
            public int compare(final WallLayout o1, final WallLayout o2) {
                // Subtraction gives the sign the Comparator contract needs: plans 2 and 5 give -3,
                // so plan 2 sorts first.
                int res = o1.selectedPlan - o2.selectedPlan;
                return res;
            }
        };
    }

    /**
     * 根据分屏模式，获取对应解码通道
     *
     * @param groupIndex      第几个视频墙
     * @param windowNo        窗口索引
     * @param subWindowNo     子窗口号
     * @return                解码通道，返回 -1 表示错误
     */
    public static int getSignalNo(int groupIndex, int windowNo, int subWindowNo) {
        // 返回值
        int result = -1;

        // 查找分组
        WallLayout window = ZoneManager.getInstance().findZone(windowNo, groupIndex);
        // An unknown zone yields -1, the same value as a sub-window with no matching channel, so
        // callers cannot tell the two cases apart.
        if (window == null) {
            return result;
        }

        // subWindowNo is 1-based: with four sub-windows, 4 reads index 3 and 5 fails the size
        // check below.
        ArrayList<SubWindowDecInfo> lstWindow = window.getWindowList();
        // Only the upper bound is checked, so callers must pass subWindowNo of at least 1.
        if (lstWindow.size() < subWindowNo) {
            return result;
        }

        // WindowManager2 maps the sub-window's decode record to a ChannelInfo; null means no
        // channel is bound, and the result stays -1.
        ChannelInfo chanInfo = WindowManager2.getInstance().findView(lstWindow.get(subWindowNo - 1));
        if (chanInfo != null) {
            result = chanInfo.chanNo;
        }

        return result;
    }

    /**
     * 根据电视墙号，获取窗口坐标
     *
     * @param groupIndex     第几个视频墙
     * @param windowNo       窗口索引
     * @return               窗口坐标
     */
    public static IntRect getWindowRect(final int groupIndex, int windowNo) {
        // 查找窗口，并计算矩形
        WallLayout window = ZoneManager.getInstance().findZone(windowNo, groupIndex);
        // Stays null when the zone is missing, so callers must null-check the result.
        IntRect rectWallBase = null;
        if (window == null) {
            LogUtil.w("[获取窗口坐标] 未找到相应窗口");
        } else {
            // The zone's base-coordinate rectangle is scaled to UI coordinates, which suits zones
            // placed in the base coordinate system.
            rectWallBase = ViewLayout.getInstance().baseToUi(window.getWallRect());
        }
        return rectWallBase;
    }

    /**
     * 根据窗口分辨率，获取窗口坐标
     *
     * @param groupIndex     第几个视频墙
     * @param windowNo       窗口索引
     * @return               窗口坐标
     */
    public static IntRect getWindowPixelRect(final int groupIndex, int windowNo) {
        // 查找窗口，并计算矩形
        WallLayout window = ZoneManager.getInstance().findZone(windowNo, groupIndex);
        // Returns null on a missing zone, like getWindowRect.
        IntRect rectWallBase = null;
        if (window == null) {
            LogUtil.w("[获取窗口坐标] 未找到相应窗口");
        } else {
            // Maps the zone's LED resolution area to UI pixels using the wall's own resolution
            // mapping, which is why groupIndex is passed.
            rectWallBase = LedResolutionMapper.getInstance().resolutionToUiRect(
                    groupIndex, window.getWallArea());
        }
        return rectWallBase;
    }

    /**
     * 获取窗口分辨率，未找到窗口时返回空的分辨率
     *
     * @param groupIndex     第几个视频墙
     * @param windowNo       窗口索引
     * @return               窗口分辨率
     */
    public static CellRect getResolution(final int groupIndex, int windowNo) {
        // 查找电视墙号，并计算矩形
        CellRect rectWallBase = new CellRect();
        // Unlike the two rect getters, a missing zone gives a fresh empty CellRect rather than
        // null, so callers never need a null check.
        WallLayout window = ZoneManager.getInstance().findZone(windowNo, groupIndex);
        if (window != null) {
            rectWallBase = window.getWallArea();
        }
        return rectWallBase;
    }

    /**
     * 根据所属窗口号、位置 获取子窗口信息（不一定有解码通道）
     *
     * @param groupNo     第几个视频墙
     * @param windowNo    窗口索引
     * @param subNo       子窗口索引
     * @return            子窗口结构体
     */
    public static SubWindowDecInfo getChannelInfo(int groupNo, int windowNo, int subNo) {
        // Stays null when no zone matches or every matching zone has too few sub-windows.
        SubWindowDecInfo chanInfo = null;
        ArrayList<WallLayout> groups = ZoneManager.getInstance().getZones(groupNo);
        // Matches on selectedWindow rather than through findZone; a matching zone that is too
        // short does not end the loop, so a later zone with the same window number can still
        // supply the entry.
        for (WallLayout g : groups) {
            if (g.selectedWindow == windowNo) {
                // subNo is 1-based; a size of 4 accepts subNo 1 to 4.
                if (g.getWindowList().size() >= subNo) {
                    chanInfo = g.getWindowList().get(subNo - 1);
                    break;
                }
            }
        }
        return chanInfo ;
    }

    /**
     * 根据所属窗口号、位置 获取子窗口信息（根据保存的分屏方案得到信息）
     *
     * @param groupNo     第几个视频墙
     * @param windowNo    窗口索引
     * @param subNo       子窗口索引
     * @return            子窗口结构体
     */
    public static IndexHolder getSubChannelInfo(int groupNo, int windowNo, int subNo) {
        // Same search as getChannelInfo, but against the saved split plan list instead of the live
        // decode list.
        IndexHolder IndexHolder = null;
        ArrayList<WallLayout> groups = ZoneManager.getInstance().getZones(groupNo);
        for (WallLayout g : groups) {
            if (g.selectedWindow == windowNo) {
                // A plan list shorter than subNo skips that zone, and if none fits the result is
                // null.
                if (g.getPlanList().size() >= subNo) {
                    IndexHolder = g.getPlanList().get(subNo - 1);
                    break;
                }
            }
        }
        return  IndexHolder;
    }

    /**
     * 修改矩形，并自动填充电视墙
     *
     * @param groupIndex   第几个视频墙
     * @param windowNo     区域索引
     * @param rectUi       UI坐标
     * @param onMove       是否填充
     * @param usingBase    是否重置窗口的宽高
     * @param baseRect     窗口的基准宽高
     * @return 填充后的矩形
     */
    public IntRect changeWindowRectByBase(final int groupIndex, int windowNo, IntRect rectUi,
            boolean onMove, boolean usingBase, IntRect baseRect) {
        // onMove chooses between filling the wall (dividerRect) and aligning the rectangle to
        // cells (getZoneUiRect).
        LogUtil.i("手势改变-基准，是否填充 = " + onMove);

        // 转换基准坐标系
        final IntRect rectBase = ViewLayout.getInstance().uiToBase(rectUi);
        // With usingBase, the stored base size replaces the gesture size while the converted
        // position is kept, so only the origin follows the gesture.
        LogUtil.d("hqq", "按基准坐标改变窗口尺寸" + usingBase + "   windowBaseRect : " + baseRect);
        // A null baseRect silently keeps the converted gesture size even when usingBase is true.
        if (usingBase && null != baseRect) {
            rectBase.width = baseRect.width;
            rectBase.height = baseRect.height;
        }

        // Holds the rectangle in base coordinates; it is sent to the device and returned, while
        // the UI gets a converted copy.
        IntRect adjustWallRect = null;

        // 填充或对齐到单元格
        if(onMove) {
            // The fill path works on the whole base rect; windowNo is not passed to it.
            adjustWallRect = ViewLayout.getInstance().dividerRect(rectBase);
        } else {
            // The align path gets windowNo so the layout can take the zone's own placement into
            // account.
            adjustWallRect = ViewLayout.getInstance().getZoneUiRect(rectBase, windowNo);
        }

        // 返回给UI的坐标
        rectUi = ViewLayout.getInstance().baseToUi(adjustWallRect);

        // 调用UI回调接口，返回窗口坐标
        ((WindowCallback) target).onWindowRect(windowNo, rectUi);

        // 发出线程，重设窗口坐标
        WindowResizeTask task = new WindowResizeTask(groupIndex, windowNo, adjustWallRect, null);
        // The device resize runs after the UI callback; its result arrives later through
        // onWindowResized with isDPI 0, because the task gets a base rect and no resolution.
        task.execute();

        // The return value is in base coordinates, not the UI coordinates sent to the callback.
        return adjustWallRect;
    }

    /**
     * 电视墙号 改变，刷新管理查看窗口列表
     *
     * @param groupNo   第几个视频墙
     */
    public void refreshWindowList(int groupNo) {
        // Sorting below reorders the list object returned by getZones in place.
        ArrayList<WallLayout> groups = ZoneManager.getInstance().getZones(groupNo);
        // The count is taken before sorting; sorting keeps the size, so it still bounds the loop.
        int count = groups.size();
        LogUtil.d("manager中，电视墙号 = " + groupNo + "窗口数量 = " + count);
        // 排序
        Collections.sort(groups, this.windowComparator);

        // The application context is used only to load the localized empty-window and
        // non-local-signal labels.
        Context cxt = CustomApp.getInstance().getApplicationContext();
        ArrayList<ViewTree> trees = new ArrayList<ViewTree>();
        boolean expanded = false;
        ViewTree tree;
        WallLayout window;
        // Builds one ViewTree per zone, carrying its index, grid size, flags, UI rectangle and one
        // TreeItem per sub-window slot.
        for (int i = 0; i < count; i++) {
            window = groups.get(i);
            tree = new ViewTree();
            tree.selectedIndex = window.selectedWindow;
            tree.pageCount = window.rows;
            tree.columnCount = window.columns;
            // The zone's changed flag becomes expanded, which also decides where the tree goes in
            // the list below.
            expanded = window.changed;
            tree.expanded = expanded;

            tree.loaded = window.loaded;

            // 如有分辨率，通过分辨率 转换
            tree.pageSize = window.wallMode;
            // wallMode 1 means the zone is placed by LED resolution, so its UI rect comes from
            // LedResolutionMapper; any other mode scales the base rect through ViewLayout.
            // pageSize keeps the mode for the UI.
            tree.applyInfo(window.wallMode == 1 ? 
                           LedResolutionMapper.getInstance().resolutionToUiRect(groupNo, 
                           window.getWallArea()) : 
                           ViewLayout.getInstance().baseToUi(window.getWallRect()));

            // Only base-mode trees are marked visible and get a copy of the base rectangle in
            // currentInfo; resolution-mode trees keep ViewTree's defaults for both.
            if (window.wallMode != 1) {
                LogUtil.d("hqq", "getWindowList  根据坐标类型获取base坐标保存到window里 ------ window.getBaseRect() ："
                        + window.getWallRect());
                tree.visible = true;
                tree.currentInfo.copyFrom(window.getWallRect());
            }

            // 创建子窗口
            int level = window.winCount;
            // Only the listed split counts are accepted; any other winCount, including 0 or 5, is
            // shown as a single window.
            switch (level) {
                case 1:
                case 4:
                case 6:
                case 8:
                case 9:
                case 12:
                case 16:
                case 25:
                case 36:
                    break;
                default:
                    level = 1;
                    break;
            }
            // level fixes how many TreeItems are made, whatever the length of the zone's decode
            // list.
            tree.level = level;

            // 子窗口获取
            String windowCode = "";
            // shortCut holds the sub-window's decInfoType and drives both the label choice and the
            // item's signal level.
            int shortCut = 0;
            ArrayList<SubWindowDecInfo> lstWindow = window.getWindowList();
            int windowCount = lstWindow.size();
            ArrayList<TreeItem> nodes = new ArrayList<TreeItem>();
            TreeItem item = null;
            // When the decode list is shorter than level, the extra slots become empty-window
            // items; for winCount 4 with 2 entries, items 3 and 4 are placeholders.
            for (int j = 0; j < level; j++) {
                item = new TreeItem();
                if (j < windowCount) {
                    SubWindowDecInfo subWindow = lstWindow.get(j);
                    subWindow.toString();
                    // A matching ChannelInfo means the signal is a known local channel, so its
                    // address key and channel number label the item.
                    ChannelInfo chanInfo = WindowManager2.getInstance().findView(subWindow);

                    // 获取地址key
                    windowCode = "";
                    shortCut = subWindow.decInfoType;
                    // With no known channel, the label depends on decInfoType and on the
                    // sub-window's device channel data.
                    if (chanInfo == null) {
                        // decInfoType 0 marks a sub-window with no decoding, shown as empty.
                        if (shortCut == 0) {
                            // 无解码通道的窗口，显示空窗口
                            windowCode = cxt.getString(R.string.kEmptyWindow);
                        } else {
                            // A decoding sub-window whose device channel has an empty address,
                            // type 0 and channel 0 carries no real source and is also shown as
                            // empty; every other unknown source is labelled non-local.
                            if (subWindow.devChanInfo != null
                                    && subWindow.devChanInfo.address.isEmpty()
                                    && subWindow.devChanInfo.chanType == 0
                                    && subWindow.devChanInfo.channelNo == 0) {
                                // 空窗口
                                windowCode = cxt.getString(R.string.kEmptyWindow);
                            } else {
                                // 非本地信号源
                                windowCode = cxt.getString(R.string.kNonLocalSignal);
                            }
                        }
                        item.code = windowCode;
                    } else {
                        // Only known channels set item.index; the other items keep TreeItem's
                        // default index.
                        windowCode = chanInfo.getAddressKey();
                        item.code = windowCode;
                        // The channel number stored here lets the UI map the item back to a signal
                        // source.
                        item.index = chanInfo.chanNo;
                    }

                    // 信号类型
                    switch (shortCut) {
                        case 1:
                            item.level = 1;
                            break;
                        case 2:
                            item.level = 2;
                            break;
                        case 3:
                            item.level = 3;
                            break;
                        default:
                            item.level = 0;
                            break;
                    }
                } else {
                    // Placeholder slots have no decode record and always get level 0.
                    item.code = cxt.getString(R.string.kEmptyWindow);
                    item.level = 0;
                }

                nodes.add(item);
            }

            // 添加子窗口
            tree.nodes = nodes;

            // Expanded trees go to the front, the rest to the back. With A normal, then B and C
            // expanded, the list grows [A], [B, A], [C, B, A].
            if (expanded) {
                trees.add(0, tree);
            } else {
                trees.add(tree);
            }
        }

        // 如果第1个窗口展开，则移到末尾
        if (trees.size() > 0 && trees.get(0) != null && trees.get(0).expanded) {
            // A leading expanded tree moves to the end: [C, B, A] becomes [B, A, C], so the last
            // expanded zone processed ends up last.
            trees.add(trees.remove(0));
        }

        LogUtil.e("获取窗口信息结束，电视墙号 = " + groupNo + "窗口数量 = " + trees.size());
        // Without a target the built list is dropped; nothing else receives it.
        if (target != null) {
            ((WindowCallback) target).onWindowList(trees);
        }
    }

    /**
     * 修改 子窗口显示模式
     *
     * @param groupIndex    第几个视频墙
     * @param windowNo      窗口号
     * @param changeParam   显示模式参数
     * @param infoShow      显示信息状态
     */
    public void changeShowMode(final int groupIndex, int windowNo, int changeParam, int infoShow) {
        // 是否错误
        int errorCode = 0;

        // 查找分组
        WallLayout window = ZoneManager.getInstance().findZone(windowNo, groupIndex);

        // 设备
        DeviceItem device = null;

        // A do-while(false) block acts as a breakable section: the first failed check sets
        // errorCode and skips the rest.
        do {
            // A missing zone and a missing device both give error 10002, so the callback cannot
            // tell them apart.
            if (window == null) {
                errorCode = 10002;
                break;
            }

            // 获取设备
            device = SessionManager.getInstance().device;
            if (device == null) {
                errorCode = 10002;
                break;
            } else if (!device.layout.supportLEDArea) {
                // Devices without LED area support are rejected with 23 before the split count is
                // checked.
                errorCode = 23;
                break;
            }

            // 窗口数量
            int windowCount = window.winCount;
            // A window that is not split (winCount 0 or 1) has no sub-window display mode to
            // change, and gets error 974.
            if (windowCount <= 1) {
                errorCode = 974;
                break;
            }
        } while (false);

        // 提前退出
        if (errorCode != 0) {
            // Validation errors go through the same onShowModeChanged callback as the task result,
            // echoing the requested parameters, so the UI handles both in one place.
            if (target != null) {
                ((WindowCallback) target).onShowModeChanged(errorCode, windowNo, changeParam,
                        infoShow);
            }
            // No task is started on validation failure, so the device is never contacted.
            return;
        }

        // 新建任务
        ChangeShowModeTask task = new ChangeShowModeTask(groupIndex, windowNo, changeParam,
                infoShow, window.winCount);
        // The zone's winCount is captured now and passed to the task, so the device call uses the
        // split count seen at validation time.
        task.execute();
    }

    /**
     * 关联信号源
     *
     * @param groupIndex    第几个视频墙
     * @param windowNo      窗口索引
     * @param subWindowNo   子窗口号
     * @param signalNo      信道号
     * @param playAudio     是否打开声音
     */
    public void associateSignal(final int groupIndex, int windowNo, int subWindowNo, int signalNo,
            boolean playAudio) {
        // The five-argument constructor always selects the associate operation, so this method can
        // only add a signal, never remove one.
        SignalAssociationTask task = new SignalAssociationTask(groupIndex, windowNo, subWindowNo,
                signalNo, playAudio);
        task.execute();
    }

    /**
     * 修改分辨率，并自动填充电视墙
     *
     * @param groupIndex   第几个视频墙
     * @param windowNo     区域索引
     * @param rectUi       UI坐标
     * @param onMove       是否填充
     */
    public void changeWindowResolution(final int groupIndex, int windowNo, IntRect rectUi,
            boolean onMove) {
        // Same flow as changeWindowRectByBase but in LED-resolution coordinates; the result
        // reaches onWindowResized with isDPI 1.
        LogUtil.i("手势改变-分辨率，是否填充 = " + onMove);

        // 转换分辨率
        CellRect resolution = LedResolutionMapper.getInstance().uiRectToResolution(groupIndex,
                rectUi);

        // 统一坐标系
        LedResolutionMapper.getInstance().alignResolutionRect(resolution);

        // 填充或吸附
        if (onMove) {
            // Filling stretches the aligned resolution across the wall around the gesture.
            resolution = LedResolutionMapper.getInstance().fillResolutionRect(groupIndex,
                    resolution);
        } else {
            // The false flag selects attaching to nearby edges in the gesture mode;
            // changeResolutionDirect passes true for a planned resolution.
            resolution = LedResolutionMapper.getInstance().attachResolutionRect(false, groupIndex,
                    resolution);
        }

        // 返回给UI的坐标
        rectUi = LedResolutionMapper.getInstance().resolutionToUiRect(groupIndex, resolution);

        // 调用UI回调接口，返回窗口坐标
        ((WindowCallback) target).onWindowRect(windowNo, rectUi);

        // 发出线程，重设窗口坐标
        WindowResizeTask task = new WindowResizeTask(groupIndex, windowNo, null, resolution);

        // The task gets only the resolution, so WindowResizeTask takes its resolution branch and
        // reports isDPI 1.
        task.execute();
    }

    /**
     * 切换到指定分辨率（不计算Base）
     *
     * @param groupIndex   第几个视频墙
     * @param windowNo     区域索引
     * @param resolution   规划后的分辨率
     */
    public void changeResolutionDirect(final int groupIndex, int windowNo, CellRect resolution) {
        // Used for a resolution already planned elsewhere, so no gesture conversion or fill step
        // happens; the rectangle is only aligned and attached.
        LogUtil.i("直接改变-分辨率");

        // 统一坐标系
        LedResolutionMapper.getInstance().alignResolutionRect(resolution);

        // 吸附
        resolution = LedResolutionMapper.getInstance().attachResolutionRect(true,
                groupIndex, resolution);

        // The UI rectangle is derived from the attached resolution, so the UI and the device get
        // the same geometry.
        IntRect rect = LedResolutionMapper.getInstance().resolutionToUiRect(groupIndex, resolution);

        // 调用UI回调接口，返回窗口坐标
        ((WindowCallback) target).onWindowRect(windowNo, rect);

        // 发出线程，重设窗口坐标
        WindowResizeTask task = new WindowResizeTask(groupIndex, windowNo, null, resolution);

        // Completion reaches onWindowResized with isDPI 1, as in changeWindowResolution.
        task.execute();
    }

    /**
     * 启动远程方案
     *
     * @param info     登录连接参数
     */
    public void startRemoteControl(TaskInfo info) {
        // The login runs in the background; the result arrives through onRemoteControlStarted.
        StartRemoteControlTask task = new StartRemoteControlTask(info);

        task.execute();
    }

    /**
     * 检查窗口移动
     * @param groupIndex  第几个视频墙
     * @param windowNo    窗口索引
     * @param window      窗口坐标
     * @return            是否可以移动
     * */
    public boolean checkWindowMove(int groupIndex, int windowNo, IntRect window) {
        // Runs synchronously on the caller's thread; it checks only and starts no device task.
        boolean success = true;
        // Zone, device and rectangle must all exist before the range test is worth running.
        WallLayout wall = ZoneManager.getInstance().findZone(windowNo, groupIndex);
        DeviceItem device = SessionManager.getInstance().device;
        int errorCode = 0;

        // 错误检查
        if (window != null && wall != null && device != null) {
            // A rectangle reaching outside the wall area is rejected with 10702 and is never sent
            // to the device.
            boolean moveOut = ViewLayout.getInstance().isOutOfRange(window);
            if (moveOut) {
                errorCode = 10702;
            }
        } else {
            // Any missing input, whether rectangle, zone or device, gives 10002.
            errorCode = 10002;
        }

        // Failures use onWindowResized with isDPI -1, a value the resize task never sends (it
        // sends 0 or 1), so the UI can tell a rejected move from a finished resize.
        if (errorCode != 0) {
            ((WindowCallback) target).onWindowResized(errorCode, windowNo, -1);
            LogUtil.i("【窗口移动缩放】未开启线程：windowNo = " + windowNo + " succ = false");
            // On success nothing is called back; the caller goes on to start the actual resize.
            success = false;
        }

        return success;
    }

    /**
     * 刷新信号源
     *
     * @param groupIndex     第几个视频墙
     */
    public void refreshSignalSources(int groupIndex) {
        // Collects the distinct channel numbers of sources bound to the wall's sub-windows and
        // hands them to onSignalList.
        int count = 0;
        int cellCount = 0;
        ArrayList<WallLayout> layouts = ZoneManager.getInstance().getZones(groupIndex);
        // A null zone list is treated as empty, so the callback still fires, with an empty list.
        count = null == layouts ? 0 : layouts.size();
        ArrayList<Integer> sources = new ArrayList<Integer>();
        ChannelInfo channel = null;
        boolean decode = false;
        // 查看所有墙
        for (int i = 0; i < count; i++) {
            ArrayList<SubWindowDecInfo> lstWindow = layouts.get(i).getWindowList();
            cellCount = lstWindow.size();
            // The loop runs to 36, the largest split count refreshWindowList accepts, but only
            // indices below the list size are read, so at most 36 sub-windows per zone count.
            for (int j = 0; j < 36; j++) {
                if (j < cellCount) {
                    SubWindowDecInfo subWindow = lstWindow.get(j);
                    channel = WindowManager2.getInstance().findView(subWindow);

                    // Only sub-windows with a non-zero decInfoType and a known ChannelInfo count
                    // as associated.
                    decode = subWindow.decInfoType != 0;
                    // 有解码
                    if (decode && channel != null) {
                        int code = channel.chanNo;
                        // contains compares boxed Integers by equals, so a channel used by several
                        // sub-windows is listed once; channels flagged isDecoding are left out.
                        if (!sources.contains(code) && !channel.isDecoding) {
                            sources.add(Integer.valueOf(code));
                        }
                    }
                }
            }
        }

        LogUtil.i("已经关联的信号源数量 = " + sources.size());
        // The list goes out only when a target is set.
        if (target != null) {
            ((WindowCallback) target).onSignalList(sources);
        }
    }

    /**
     * 窗口常规操作异步任务（置顶、置底、删除窗口、删除所有窗口、不显示窗口）
     */
    public final class WindowNormalOperationTask extends AsyncTask {

        /**
         * 第几个视频墙
         */
        private int deviceNo;

        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 操作码
         */
        private int operation;

        /**
         * 是否出错
         */
        private int errorCode;

        /**
         * 构造函数
         */
        public WindowNormalOperationTask(int deviceNo, int windowNo, int operation) {
            // Operation codes: 0 to top, 1 to bottom, 2 delete one window, 3 delete all windows, 6
            // set no-display; other codes do nothing and report a failure.
            this.deviceNo = deviceNo;
            this.windowNo = windowNo;
            this.operation = operation;
        }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Naming the worker thread makes it identifiable in thread dumps and logs.
            Thread.currentThread().setName("WindowNormalOperationTaskThread");
            boolean result = false;

            // Each branch sets result from one VideoWallManager2 call; an unlisted code leaves
            // result false.
            switch (this.operation) {
                case 0:
                    result = VideoWallManager2.getInstance().windowToTop(this.deviceNo,
                            this.windowNo);
                    break;

                // After a successful move to the bottom, the wall is reloaded so the
                // onWindowToBottom handler can rebuild the list in the new layer order.
                case 1:
                    result = VideoWallManager2.getInstance().windowToBottom(this.deviceNo,
                            this.windowNo);
                    // The reload runs only on success; a failed call keeps its error code, as it
                    // is read below before any other device call.
                    if (result) {
                        // 重新读取窗口图层，onWindowToBottom 按新的图层顺序刷新窗口列表
                        VideoWallManager2.getInstance().loadVideoWall(this.deviceNo);
                    }
                    break;

                case 2:
                    result = VideoWallManager2.getInstance().deleteWindow(this.deviceNo,
                            this.windowNo);
                    break;

                case 3:
                    result = VideoWallManager2.getInstance().deleteAllWindows(this.deviceNo);
                    break;

                case 6:
                    // This operation passes only the wall number; windowNo is ignored.
                    result = VideoWallManager2.getInstance().setWindowNoDisplay(deviceNo);
                    break;

                // An unknown code leaves result false, so its error code is whatever
                // ErrorCodeManager last held.
                default:
                    break;
            }

            // errorCode is read right after the device call on the same background thread, before
            // another task can overwrite the shared ErrorCodeManager value.
            this.errorCode = 0;
            if (!result) {
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            }

            return result;
        }

        /**
         * 耗时操作完成后，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // The Boolean result is unboxed here; the callbacks below take only the error code and
            // window number.
            boolean result = (Boolean) param0;
            if (target != null) {
                switch (this.operation) {
                    // Moving to the top only logs; no callback reports it, so the UI is not told
                    // whether it succeeded.
                    case 0:
                        LogUtil.i("【窗口置顶】onPostExecute：windowNo = " + windowNo + " succ = "
                                + result);
                        break;

                    // Each remaining operation has its own callback; errorCode 0 means success.
                    case 1:
                        ((WindowCallback) target).onWindowToBottom(this.errorCode, this.windowNo);
                        break;

                    case 2:
                        ((WindowCallback) target).onWindowDeleted(this.errorCode, this.windowNo);
                        break;

                    case 3:
                        ((WindowCallback) target).onWindowAllDeleted(this.errorCode);
                        break;

                    case 6:
                        ((WindowCallback) target).onWindowNoDisplay(this.errorCode);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 分割窗口异步任务
     */
    public final class SegmentWindowTask extends AsyncTask {

        /**
         * 第几个视频墙
         */
        private int deviceNo;

        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 分割模式
         */
        private int splitMode;

        /**
         * 是否出错
         */
        private int errorCode;

        /**
         * 构造函数
         *
         * @param deviceNo
         *            第几个视频墙
         * @param windowNo
         *            窗口号
         * @param splitMode
         *            分割模式
         */
        public SegmentWindowTask(int deviceNo, int windowNo, int splitMode) {
            // splitMode is passed straight to the device and echoed back in onWindowSplit.
            this.deviceNo = deviceNo;
            this.windowNo = windowNo;
            this.splitMode = splitMode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A successful split is followed by a wall reload, so zone data already reflects the
            // new split when the callback runs.
            Thread.currentThread().setName("SegmentWindowTaskThread");
            boolean result = false;
            result = VideoWallManager2.getInstance().setWindowSplit(this.deviceNo, this.windowNo,
                    this.splitMode);

            // The error code is read before the reload, so the reload's own device calls cannot
            // replace it.
            if (!result) {
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            } else {
                // Reloading runs in the background as well, keeping the main thread free until
                // onPostExecute.
                VideoWallManager2.getInstance().loadVideoWall(deviceNo);
                this.errorCode = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object param0) {
            // The callback fires on success and failure alike, with the requested splitMode in
            // both cases.
            if (target != null) {
                ((WindowCallback) target).onWindowSplit(this.errorCode, this.windowNo,
                        this.splitMode);
            }
        }
    }

    /**
     * 创建 正常窗口异步任务
     */
    public final class CreateNormalWindowTask extends AsyncTask {

        /**
         * 电视墙号
         */
        private int deviceNo;

        /**
         * 单跨列索引
         */
        private int rowIndex;

        /**
         * 单跨行索引
         */
        private int colIndex;

        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 解码器创建结果
         */
        private int resultCode;

        /**
         * 错误码
         */
        private int errorCode;

        /**
         * 常规窗口坐标
         */
        private IntRect windowRect;

        /**
         * 创建窗口的模式
         *
         * 0：基准坐标系 1：LED坐标系
         */
        private int mode;

        /**
         * 构造函数
         *
         * @param deviceNo      第几个视频墙
         * @param rowIndex      单跨列索引
         * @param colIndex      单跨行索引
         * @param windowNo      窗口号
         * @param mode          创建窗口的模式
         */
        public CreateNormalWindowTask(int deviceNo, int rowIndex, int colIndex, int windowNo, int mode) {
            // mode 1 places the window by LED resolution at the tapped point; any other value uses
            // the base cell at rowIndex, colIndex.
            this.deviceNo = deviceNo;
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
            this.windowNo = windowNo;
            this.mode = mode;
        }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // windowRect is set here on the background thread and read in onPostExecute, which
            // AsyncTask runs after doInBackground has finished.
            Thread.currentThread().setName("CreateNormalWindowTaskThread");
            boolean result = false;
            IntRect rect = null;
            CellRect resolution = null;
            // Only mode 1 selects the resolution path; every other mode takes the base path.
            if (this.mode == 1) {
                 // The tapped row and column are mapped to a resolution area, which is then
                 // converted back to the UI rect the tree shows.
                 resolution = LedResolutionMapper.getInstance().uiPointToResolution(deviceNo,
                        this.rowIndex, this.colIndex);
                // createWindow gets the resolution with a null rect in this branch, and the rect
                // with a null resolution in the other, so one argument always decides the
                // coordinate system.
                windowRect = LedResolutionMapper.getInstance().resolutionToUiRect(deviceNo,
                        resolution);

                this.resultCode = VideoWallManager2.getInstance().createWindow(
                        this.deviceNo, null, resolution);
            } else {
                // In base mode the window takes exactly one cell; CreateJointWindowTask handles
                // multi-cell windows.
                rect = ViewLayout.getInstance().getCellAt(this.rowIndex, this.colIndex);

                // 转为界面窗口
                windowRect = ViewLayout.getInstance().baseToUi(rect);
                // resultCode is either -1 for failure or the new window's number, which
                // onPostExecute uses as the tree's selectedIndex.
                this.resultCode = VideoWallManager2.getInstance().createWindow(
                        this.deviceNo, rect, null);
            }

            // errorCode is reset first so a successful create always reports 0.
            this.errorCode = 0;
            if (this.resultCode == -1) {
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            }
            // Success is derived from resultCode, so only -1 counts as failure.
            result = this.resultCode != -1;

            return result;
        }

        /**
         * 耗时操作完成后，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // The unboxed result decides whether the tree is filled in or sent empty.
            boolean result = (Boolean) param0;
            if (target != null) {
                //创建窗口成功，则发送窗口对象
                ViewTree tree = new ViewTree();
                // On failure an empty ViewTree is still sent along with the error code, so
                // onWindowUpdate always gets a non-null tree.
                if(result) {
                    // A new window starts unsplit: level 1, a 1x1 grid and a single empty-window
                    // item, matching a one-slot tree from refreshWindowList.
                    tree.selectedIndex = resultCode;
                    tree.applyInfo(windowRect);
                    tree.level = 1;
                    // pageSize carries the creation mode, the same role wallMode plays for it in
                    // refreshWindowList.
                    tree.pageSize = this.mode;
                    tree.pageCount = 1;
                    tree.columnCount = 1;
                    ArrayList<TreeItem> nodes = new ArrayList<TreeItem>();
                    TreeItem item = new TreeItem();
                    // 空窗口
                    item.code = CustomApp.getInstance().getApplicationContext().getString(R.string.kEmptyWindow);
                    nodes.add(item);
                    tree.nodes = nodes;
                }

                ((WindowCallback) target).onWindowUpdate(this.errorCode, this.windowNo, tree);
            }
        }
    }

    /**
     * 创建拼接窗口异步任务
     *
     */
    public final class CreateJointWindowTask extends AsyncTask {
        /**
         * 电视墙号
         */
        private int deviceNo;

        /**
         * 单跨列索引
         */
        private int rowIndex;

        /**
         * 单跨行索引
         */
        private int colIndex;

        /**
         * 跨行数
         */
        private int rowSpan;

        /**
         * 跨列数
         */
        private int colSpan;

        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 解码器创建结果
         */
        private int resultCode;

        /**
         * 拼接窗口坐标
         */
        private IntRect windowRect;

        /**
         * 错误码
         */
        private int errorCode;

        /**
         * 创建窗口的模式
         *
         * 0：基准坐标系 1：LED坐标系
         */
        private int mode;

        /**
         * 构造函数
         *
         * @param deviceNo      第几个视频墙
         * @param rowIndex      单跨列索引
         * @param colIndex      单跨行索引
         * @param windowNo      窗口号
         * @param mode          创建窗口的模式
         * @param rowSpan       跨行数
         * @param colSpan       跨列数
         */
        public CreateJointWindowTask(int deviceNo, int rowIndex, int colIndex, int windowNo,
                int mode, int rowSpan, int colSpan) {
            // Constructor parameter order differs from field order; windowNo comes before mode and
            // the spans in the signature.
            this.deviceNo = deviceNo;
            this.windowNo = windowNo;
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
            this.mode = mode;
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
        }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // The window is one base cell scaled by the spans; with a 1920x1080 cell at x 3840,
            // colSpan 2 gives width 3840.
            Thread.currentThread().setName("CreateJointWindowTaskThread");
            boolean result = false;
            IntRect rect = null;
            CellRect resolution = null;

            // A new IntRect is built from the cell and then scaled.
            rect = new IntRect(ViewLayout.getInstance().getCellAt(this.rowIndex, this.colIndex));
            // colSpan scales the width and rowSpan the height.
            rect.width *= this.colSpan;
            rect.height *= this.rowSpan;

            // 超出右边界或下边界时，向左或向上平移
            ViewLayout layout = ViewLayout.getInstance();
            // A window running past the right edge is shifted left; with baseWidth 5760, x 3840
            // and width 3840, x becomes 1920, so the window ends exactly at the edge.
            if (rect.width + rect.x > layout.baseWidth) {
                rect.x = layout.baseWidth - rect.width;
            }
            // The same shift applies vertically against baseHeight.
            if (rect.height + rect.y > layout.baseHeight) {
                rect.y = layout.baseHeight - rect.height;
            }

            // The bounds check applies only in base mode; LED mode replaces the rectangle with the
            // splice area further down.
            if (this.mode == 0) {
                ViewLayout bounds = ViewLayout.getInstance();
                // After shifting, x or y falls below 0 only when the span is wider or taller than
                // the wall, for example width 7680 on a 5760 wall gives x -1920.
                boolean isInRange = rect.x >= 0 && rect.width + rect.x <= bounds.baseWidth
                        && rect.y >= 0 && rect.height + rect.y <= bounds.baseHeight;
                if (!isInRange) {
                    // The early return leaves result false and resultCode 0, so onPostExecute
                    // sends an empty tree with error 10403.
                    this.errorCode = 10403;
                    return result;
                }
            }

            // A rectangle that passes the bounds check can still fail the layout's own range test,
            // which gives 10702 and no device call.
            if (this.mode == 0 && ViewLayout.getInstance().isOutOfRange(rect)) {
                this.errorCode = 10702;
            } else {
                // In LED mode the splice source area for the tapped cell gives the resolution; the
                // scaled base rect is not sent.
                if (this.mode == 1) {
                    // The resolution is converted back to a UI rect so the tree shows the area the
                    // device was asked for.
                    resolution = LedResolutionMapper.getInstance().getSpliceSourceArea(deviceNo,
                            this.rowIndex, this.colIndex);
                    windowRect = LedResolutionMapper.getInstance().resolutionToUiRect(deviceNo,
                            resolution);
                    this.resultCode = VideoWallManager2.getInstance().createWindow(
                            this.deviceNo, null, resolution);
                } else {
                    // 正常窗口，走基准坐标系
                    windowRect = ViewLayout.getInstance().baseToUi(rect);
                    this.resultCode = VideoWallManager2.getInstance().createWindow(
                            this.deviceNo, rect, null);
                }

                // Reset before the result check so success reports 0 even if an earlier error
                // value was held.
                this.errorCode = 0;
                if (this.resultCode == -1) {
                    this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                }
                // As in CreateNormalWindowTask, -1 is the only failing resultCode, and any other
                // value is the new window number.
                result = this.resultCode != -1;
            }

            return result;
        }

        /**
         * 耗时操作完成后，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // Both the 10403 and the 10702 paths arrive here with false and produce an empty tree.
            boolean result = (Boolean) param0;
            if (target != null) {
                ViewTree tree = new ViewTree();
                // A successful joint window is shown as a single unsplit window, the same as a
                // normal window.
                if(result) {
                    //创建窗口成功，则发送窗口对象
                    tree.selectedIndex = resultCode;
                    tree.applyInfo(windowRect);
                    tree.level = 1;
                    tree.pageSize = this.mode;
                    tree.pageCount = 1;
                    tree.columnCount = 1;
                    ArrayList<TreeItem> nodes = new ArrayList<TreeItem>();
                    TreeItem item = new TreeItem();
                    // 空窗口
                    item.code = CustomApp.getInstance().getApplicationContext().getString(R.string.kEmptyWindow);
                    nodes.add(item);
                    tree.nodes = nodes;
                }

                ((WindowCallback) target).onWindowUpdate(this.errorCode, this.windowNo, tree);
            }
        }
    }

    /**
     * 修改窗口显示模式异步任务
     */
    private final class ChangeShowModeTask extends AsyncTask {

        /**
         * 第几个视频墙
         */
        private int deviceNo;

        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 显示模式
         */
        private int showMode;

        /**
         * 显示信息状态
         */
        private int subMode;

        /**
         * 窗口数量
         */
        private int winCount;

        /**
         * 是否出错
         */
        private int errorCode;

        /**
         * 构造函数
         *
         * @param deviceNo     第几个视频墙
         * @param windowNo     窗口号码
         * @param showMode     显示模式
         * @param subMode      显示信息状态
         * @param winCount     窗口下的分割数量
         */
        public ChangeShowModeTask(int deviceNo, int windowNo, int showMode, int subMode, int winCount) {
            // winCount comes from changeShowMode's validated zone, which already required a value
            // above 1.
            this.deviceNo = deviceNo;
            this.windowNo = windowNo;
            this.showMode = showMode;
            this.subMode = subMode;
            this.winCount = winCount;
        }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs one device call; all validation happened in changeShowMode before the task was
            // created.
            Thread.currentThread().setName("ChangeWindowShowModeTaskThread");
            boolean result = false;
            // The split count goes with the mode, so the device call gets the window's number of
            // sub-windows along with the mode values.
            result = VideoWallManager2.getInstance().setWindowMode(this.deviceNo, this.windowNo,
                    this.showMode, this.subMode, this.winCount);

            // errorCode is reset first and replaced only on failure, so 0 always means success.
            this.errorCode = 0;
            if (!result) {
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            }

            return result;
        }

        /**
         * 耗时操作完成后，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // The requested showMode and subMode are echoed back whether or not the call
            // succeeded.
            if (target != null) {
                ((WindowCallback) target).onShowModeChanged(this.errorCode, this.windowNo,
                        this.showMode, this.subMode);
            }
        }
    }

    /**
     * 改变窗口的尺寸异步任务
     */
    public final class WindowResizeTask extends AsyncTask {
        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 电视墙号
         */
        private int deviceNo;

        /**
         * 窗口矩阵
         */
        private IntRect baseRect;

        /**
         * 窗口分辨率
         */
        private CellRect resolution;

        /**
         * 是否出错
         */
        private int errorCode;

        /**
         * 构造函数
         *
         * @param deviceNo
         *            第几个视频墙
         * @param windowNo
         *            窗口号
         * @param rect
         *            窗口基准坐标
         * @param windowCode
         *            窗口分辨率
         */
        public WindowResizeTask(int deviceNo, int windowNo, IntRect rect, CellRect windowCode) {
            // Exactly one of rect and windowCode is expected; both null fails with 10002, and when
            // both are set the resolution wins.
            this.deviceNo = deviceNo;
            this.windowNo = windowNo;
            this.baseRect = rect;
            this.resolution = windowCode;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Success sets errorCode 0 and returns true; each failed device call returns early
            // with the code read right after it.
            Thread.currentThread().setName("WindowResizeTaskThread");
            boolean resutl = false;
            // With neither geometry supplied, nothing is sent to the device and the result stays
            // false.
            if (baseRect == null && resolution == null) {
                this.errorCode = 10002;
            } else {
                // Resolution takes priority, so a caller passing both still gets the LED path and
                // an isDPI of 1.
                if (resolution != null) {
                    resutl = VideoWallManager2.getInstance().adjustWindowRect(this.deviceNo,
                            this.windowNo, null, resolution);
                    if (!resutl) {
                        this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                        return resutl;
                    }
                } else {
                    // The base path passes the rect with a null resolution, mirroring
                    // createWindow's convention.
                    resutl = VideoWallManager2.getInstance().adjustWindowRect(this.deviceNo,
                            this.windowNo, this.baseRect, null);
                    if (!resutl) {
                        this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                        return resutl;
                    }
                }

                // Reached only when the chosen device call succeeded.
                this.errorCode = 0;
                resutl = true;
            }

            return resutl;
        }

        @Override
        protected void onPostExecute(Object param0) {
            // isDPI tells the UI which coordinate system was resized: 1 for resolution, 0 for
            // base; checkWindowMove uses -1 for rejections.
            int isDPI = resolution != null ? 1 : 0;
            if (target != null) {
                ((WindowCallback) target).onWindowResized(this.errorCode, this.windowNo, isDPI);

            }
        }
    }

    /**
     * 信号源关联操作异步任务
     */
    public final class SignalAssociationTask extends AsyncTask {

        /** 操作码-添加信号源 */
        public static final int ASSOCIATION_DEVICE_ASSOCIATE = 4;

        /** 操作码-移除信号源 */
        public static final int ASSOCIATION_DEVICE_DISASSOCIATE = 5;

        /**
         * 第几个视频墙
         */
        private int deviceNo;

        /**
         * 窗口号
         */
        private int windowNo;

        /**
         * 子窗口号
         */
        private int subWindowNo;

        /**
         * 信号号
         */
        private int signalNo;

        /**
         * 是否打开声音
         */
        private boolean keepOpen;

        /**
         * 操作码
         */
        private int operation;

        /**
         * 是否出错
         */
        private int errorCode;

        /**
         * 是否有画面，只针对移除信号源而言
         */
        private boolean signalPresent = false;

        /**
         * 构造函数
         *
         * @param deviceNo
         *            第几个视频墙
         * @param windowNo
         *            窗口号
         * @param subNo
         *            子窗口号
         * @param operation
         *            操作码
         */
        public SignalAssociationTask(int deviceNo, int windowNo, int subNo, int operation) {
            // This constructor accepts any operation code; only 4 and 5 do anything, and others
            // only log a warning and report a failure.
            this.deviceNo = deviceNo;
            this.windowNo = windowNo;
            this.subWindowNo = subNo;
            this.operation = operation;
        }

        /**
         * 构造函数-添加信号源
         *
         * @param deviceNo
         *            第几个视频墙
         * @param windowNo
         *            窗口号
         * @param subNo
         *            子窗口号
         * @param msgCode
         *            信号源号
         * @param flag
         *            是否打开声音
         */
        public SignalAssociationTask(int deviceNo, int windowNo, int subNo, int msgCode, boolean flag) {
            // Delegates with operation 4, then stores the signal and the audio flag, which are
            // used only by the associate path.
            this(deviceNo, windowNo, subNo, SignalAssociationTask.ASSOCIATION_DEVICE_ASSOCIATE);
            this.signalNo = msgCode;
            this.keepOpen = flag;
        }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Both operations leave ErrorCodeManager holding the failure code, which is read after
            // the switch.
            Thread.currentThread().setName("SignalAssociationTaskThread");
            boolean result = false;
            // Operation 4 binds a signal through the manager, while operation 5 stops decoding
            // directly through the SDK and then updates local zone data.
            switch (this.operation) {
                case SignalAssociationTask.ASSOCIATION_DEVICE_ASSOCIATE:
                    // signalNo is the channel number later looked up in onPostExecute to label the
                    // sub-window.
                    result = VideoWallManager2.getInstance().startWindowDynamic(this.deviceNo, this.windowNo,
                            this.subWindowNo, this.signalNo);
                    break;
                case SignalAssociationTask.ASSOCIATION_DEVICE_DISASSOCIATE:
                    // 移除信号源
                    VideoWallManager2 videoManager = VideoWallManager2.getInstance();
                    int indexMatrix = this.deviceNo;
                    int indexWindow = this.windowNo;
                    int indexSubWindow = this.subWindowNo;

                    result = false;
                    // Removal needs the logged-in device's index for the SDK call.
                    DeviceItem device = SessionManager.getInstance().device;
                    // Setting the code here, rather than into errorCode, lets the common check
                    // after the switch pick it up because result stays false.
                    if (device == null) {
                        ErrorCodeManager.getInstance().setErrorCode(10002);
                    } else if (!HCNetSDK.getInstance().NET_DVR_MatrixStopDynamic(device.index,
                            indexMatrix << 24 | indexSubWindow << 16 | indexWindow)) {
                        // The SDK's combined index packs wall, sub-window and window: wall 1,
                        // sub-window 2, window 3 gives 1<<24 | 2<<16 | 3 = 16908291. The window
                        // takes the low 16 bits, the sub-window bits 16 to 23 and the wall bits 24
                        // to 31.
                        LogUtil.i("removeSignalFromWindow  failed! "
                                + HCNetSDK.getInstance().NET_DVR_GetLastError());
                        // The SDK's last error becomes the task's error code through
                        // ErrorCodeManager.
                        ErrorCodeManager.getInstance().setErrorCode(
                                HCNetSDK.getInstance().NET_DVR_GetLastError());
                    } else {
                        // 刷新窗口显示通道标志
                        videoManager.refreshWindowChannel(device.index, indexMatrix, indexWindow,
                                indexSubWindow);
                        // 检测该窗口是否有画面
                        boolean hasSignal = VideoWallManager2.isWindowActive(indexWindow,
                                indexSubWindow, indexMatrix);
                        // After the refresh, the zone is looked up to adjust local sub-window data
                        // to match the device.
                        WallLayout zone = ZoneManager.getInstance().findZone(indexWindow, indexMatrix);
                        // If the sub-window still shows a picture and has a record, the record's
                        // flag is cleared instead of replacing it.
                        if (hasSignal && zone != null && zone.getWindow(indexSubWindow) != null) {
                            zone.setWindowFlag(indexSubWindow, false);
                        } else if (zone != null && indexSubWindow > 0
                                && indexSubWindow <= zone.winCount) {
                            // 无该窗口数据，创建空窗口
                            SubWindowDecInfo node = new SubWindowDecInfo(indexSubWindow);
                            // A missing record for a valid sub-window, 1 to winCount, is filled
                            // with an empty one so later lookups see it as an empty window;
                            // out-of-range numbers are left alone.
                            node.decInfoType = 0;
                            // The record is written straight into the zone's windows map, keyed by
                            // sub-window number.
                            zone.windows.put(indexSubWindow, node);
                        }

                        // Success means only that the SDK stop call worked; the local zone updates
                        // above do not affect the result.
                        result = true;
                    }
                    // The picture check runs even when removal failed, so the callback always
                    // reports the sub-window's current state.
                    this.signalPresent = VideoWallManager2.getInstance().isWindowActive(this.windowNo,
                            this.subWindowNo, this.deviceNo);
                    break;
                default:
                    LogUtil.w("SignalAssociationTask，无该操作模式");
                    break;
            }

            // errorCode is reset first and replaced only when result is false.
            this.errorCode = 0;
            if (!result) {
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            }

            return result;
        }

        /**
         * 耗时操作完成后，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // Each operation has its own callback; unknown codes only log.
            boolean result = (Boolean) param0;
            if (target != null) {
                switch (this.operation) {
                    case SignalAssociationTask.ASSOCIATION_DEVICE_ASSOCIATE:
                        // 添加信号类型
                        String adressKey = "";
                        int type = 0;
                        // On failure the address key stays empty and the type stays 0, and both
                        // are still sent.
                        if (result) {
                            // 根据信号源，找到对应的地址信息
                            ChannelInfo chanInfo = WindowManager2.getInstance().findByIndex(
                                    this.signalNo);
                            // The channel is looked up by the signal number just associated, to
                            // give the UI its address key.
                            adressKey = chanInfo.getAddressKey();
                            // Special channel types report 2, others 1; 0 is left for a failed
                            // association.
                            type = chanInfo.isSpecialType() == true ? 2 : 1;
                        }
                        ((WindowCallback) target).onSignalAssociated(errorCode, this.windowNo,
                                this.subWindowNo, adressKey, this.keepOpen, signalNo, type);
                        break;
                    // signalPresent tells the UI whether the sub-window still shows a picture
                    // after the removal attempt.
                    case SignalAssociationTask.ASSOCIATION_DEVICE_DISASSOCIATE:
                        ((WindowCallback) target).onSignalAssociationDone(errorCode, this.windowNo,
                                this.subWindowNo, signalPresent);
                        break;
                    default:
                        LogUtil.w("SignalAssociationTask，无该操作模式");
                        break;
                }
            }
        }
    }

    /**
     * 解码通道音频输出操作异步任务
     */
    public final class AudioOutputTask extends AsyncTask {

        /**
         * 第几个视频墙
         */
        private int deviceNo;

        /**
         * 子窗口号
         */
        private int subWindowNo;

        /**
         * 所属窗口号
         */
        private int windowNo;

        /**
         * 音频打开状态
         */
        private int audioOpenState;

        /**
         * 是否出错
         */
        private int errorCode;

        /**
         * 窗口
         */
        private CustomWindow window;

        /**
         * 构造函数
         *
         * @param deviceNo     第几个视频墙
         * @param customWindow 窗口
         */
         public AudioOutputTask(int deviceNo, CustomWindow customWindow) {
             // All state is read here, on the calling thread, so the background call uses the
             // audio state from when the task was created.
             this.deviceNo = deviceNo;

             this.window = customWindow;
             // The window number comes from the view, not from zone data.
             windowNo = window.getWindowNo();
             // With a sub-window selected, the state is read from the zone's plan entry for it;
             // otherwise the window's own audio state is used and subWindowNo stays 0.
             CustomSubWindow objCustomSubWindow = window.getCurrentSubWindow();
             // 当子窗口存在，取子窗口索引
             if (objCustomSubWindow != null) {
                // The selected sub-window's number is used both for the plan lookup and for the
                // device call.
                this.subWindowNo = objCustomSubWindow.getSubWindowNo();
                // Only the first zone whose selectedWindow matches is read; if none matches,
                // audioOpenState stays 0.
                ArrayList<WallLayout> groups = ZoneManager.getInstance().getZones(deviceNo);
                for (WallLayout g : groups) {
                    if (g.selectedWindow == customWindow.getWindowNo()) {
                        // The plan entry's value holds the sub-window's current audio state.
                        this.audioOpenState = g.getPlan(this.subWindowNo).value;
                        break;
                    }
                }
             } else {
                 // Without a sub-window, the window's own audio output state is used instead.
                 this.audioOpenState = window.getAudioOutputOpenState();
             }
         }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // Sends a single audio command whose value depends on the current state, so each run
            // switches the output.
            Thread.currentThread().setName("AudioOutputOperationTaskThread");

            boolean result = false;

            // State 1 sends 2; any other state, including the default 0, sends 1.
            if (this.audioOpenState == 1) {

                // A failure is recorded in errorCode only; the task result is not changed.
                boolean setWindowAudio = VideoWallManager2.getInstance().setWindowAudio(
                        this.deviceNo, this.windowNo, this.subWindowNo, 2);
                if (!setWindowAudio) {
                    this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                }
            } else {
                // The other branch sends 1 to the same sub-window.
                boolean setWindowAudio = VideoWallManager2.getInstance().setWindowAudio(
                        this.deviceNo, this.windowNo, this.subWindowNo, 1);

                if (!setWindowAudio) {
                    this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                }
            }

            // The result is always true, so callers must check errorCode in onAudioOutputResult to
            // detect failure.
            result = true;
            return result;
        }

        /**
         * 耗时操作完成后，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // The parent's onPostExecute is called first; the callback then reports the error code
            // with the window and sub-window numbers.
            super.onPostExecute((Boolean) param0);

            // No result value is passed back, only the error code and the window and sub-window
            // numbers.
            if (target != null) {
                ((WindowCallback) target).onAudioOutputResult(this.errorCode, this.windowNo,
                        this.subWindowNo);
            }
        }
    }

    /**
     * 启动远程控制异步任务
     */
    private final class StartRemoteControlTask extends AsyncTask {

        /**
         * 错误码
         */
        int errorCode = 0;

        /**
         * 登录参数
         */
        TaskInfo remoteParam;

        /**
         * 构造函数
         *
         * @param info  登录参数
         */
        public StartRemoteControlTask(TaskInfo info) {
            // The login parameters are kept as given and applied to RemoteBusiness only when the
            // task runs.
            remoteParam = info;
        }

        /**
         * 耗时操作，在后台运行
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // A null parameter object fails at once with 10002 and never attempts a login.
            Thread.currentThread().setName("StartRemoteControlTaskThread");
            boolean result = false;
            if (remoteParam == null) {
                this.errorCode = 10002;
            } else {
                // Host, port and credentials are written onto the shared RemoteBusiness instance
                // before login, which reads them from there.
                RemoteBusiness manager = RemoteBusiness.getInstance();

                // 设置登录参数
                manager.host = remoteParam.ipAddress;
                manager.port = remoteParam.portNo;
                manager.userName = remoteParam.userName;
                manager.password = remoteParam.password;

                // errorCode stays 0 on success and is replaced with the manager's code on failure.
                result = RemoteBusiness.getInstance().login();
                if (!result) {
                    this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                }
            }

            return result;
        }

        /**
         * 耗时操作结束，返回主线程
         */
        @Override
        protected void onPostExecute(Object param0) {
            // Only the error code is reported; 0 means the remote session started.
            if (target != null) {
                ((WindowCallback) target).onRemoteControlStarted(this.errorCode);

            }
        }
    }
}
