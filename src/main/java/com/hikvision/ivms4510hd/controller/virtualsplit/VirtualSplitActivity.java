/*
 * Builds the manual virtual-split screen for one video wall. onCreate inflates the layout and
 * wires the panel and presenter callbacks. It then reads the wall number from the launching
 * intent, turns the wall's rows, columns and window lock states into a GridSpec, and passes it
 * straight to the presenter's listener. That listener rebuilds the monitor grid and asks the
 * presenter for the stored areas, which a MaskRefreshTask draws. Mask edits from the panel go back
 * through modifyArea, and a successful save resizes the matching mask.
 */
package com.hikvision.ivms4510hd.controller.virtualsplit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.controller.layout.LedResolutionMapper;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WindowSlot;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.component.splitmask.SplitMask;
import com.hikvision.ivms4510hd.view.model.GridSpec;
import com.hikvision.ivms4510hd.view.model.ViewState;
import com.hikvision.ivms4510hd.view.virtualsplit.VirtualSplitCallback;
import com.hikvision.ivms4510hd.view.virtualsplit.VirtualSplitPanel;
import com.hikvision.ivms4510hd.view.virtualsplit.MaskRefreshTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动虚拟分屏Activity
 */
public class VirtualSplitActivity extends Activity {

    /**
     * Created in initPresenter. onCreate calls its listener field directly to start the loading
     * chain.
     */
    VirtualSplitPresenter presenter;
    VirtualSplitPanel splitView;
    /**
     * Wall number taken from the intent extra. It stays -1 when there is no intent, and every
     * callback passes it on to the presenter and managers.
     */
    int wallNo = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.virtual_split_activity, null);
        setContentView(contentView);
        // Order matters: the presenter's listener reads splitView and presenter, so both must
        // exist before onScreenInfoLoaded is called below.
        initSplitView(contentView);
        initPresenter();
        Intent intent = getIntent();
        if (intent != null) {
            wallNo = intent.getIntExtra("extra_wall_no", -1);
            /* 读取当前墙的行列数及各窗口状态 */
            WallInfo wall = VideoWallManager.getInstance().findVideoWall(wallNo);
            ArrayList<WindowSlot> windowSlots = LayoutManager.getInstance().getWindowsOf(wallNo);
            int windowCount = windowSlots.size();
            int physicRow = wall.rows;
            int physicCol = wall.columns;
            // The layout manager's count field is what gets passed along as the grid's aspect
            // ratio value.
            int aspectRatio = LayoutManager.getInstance().count;
            // Holds one state per window slot, not per monitor. onScreenInfoLoaded accepts a
            // length that differs from rows times columns.
            int[] ledStates = new int[windowCount];
            for (int i = 0; i < windowCount; i++) {
                WindowSlot slot = windowSlots.get(i);
                if (slot.locked) {
                    // Locked visible slots get 3, locked hidden slots get 2, and unlocked slots
                    // get 0. For example, slots [locked and visible, unlocked] give {3, 0}.
                    ledStates[i] = slot.visible ? 3 : 2;
                } else {
                    ledStates[i] = 0;
                }
            }
            GridSpec gridSpec = new GridSpec(physicRow, physicCol, aspectRatio, ledStates);
            // The listener is called synchronously rather than through the presenter, so grid
            // building and area loading both run inside onCreate.
            if (presenter.callback != null) {
                presenter.callback.onScreenInfoLoaded(gridSpec, wallNo);
            }
        }
        LogUtil.d("当前墙的墙号 = " + wallNo);
    }

    /**
     * 初始化View
     */
    private void initSplitView(View view) {
        splitView = new VirtualSplitPanel(view);
        splitView.callback = new VirtualSplitCallback() {
            @Override
            public void onHomeClicked() {
                finish();
            }

            @Override
            public void onMaskSplit(ViewState area) {
                // Splitting a mask and confirming a mask both save the area the same way, through
                // the presenter for this wall.
                presenter.modifyArea(wallNo, area);
            }

            @Override
            public void onMaskConfirmed(ViewState area) {
                presenter.modifyArea(wallNo, area);
            }

            @Override
            public void onMaskRectChanged(SplitMask view, IntRect offset) {
                /* 遮罩块尺寸、位置变化后，重新计算其内部的分割线信息 */
                IntRect layoutOffset = splitView.layoutOffset;
                // The split lines come back in the panel's layout coordinates, computed with the
                // panel's layoutOffset.
                ArrayList<LineSegment> lines = LedResolutionMapper.splitLinesToUi(wallNo, view.getMaskNo(), layoutOffset);
                if (view != null) {
                    for (LineSegment each : lines) {
                        // Shifting every endpoint by the mask's offset makes the lines relative to
                        // the mask. For example, a start of (120, 80) with offset (100, 50)
                        // becomes (20, 30).
                        each.start.x -= offset.x;
                        each.start.y -= offset.y;
                        each.end.x -= offset.x;
                        each.end.y -= offset.y;
                    }
                    for (LineSegment each : lines) {
                        System.out.println("虚拟分屏界面 MaskNo = " + view.getMaskNo() + " " + each);
                    }
                    view.drawSplitLines(lines);
                }
            }
        };
    }

    /**
     * 初始化P层，并将回调连至View
     */
    private void initPresenter() {
        presenter = new VirtualSplitPresenter();
        presenter.callback = new VirtualSplitListener() {
            @Override
            public void onScreenInfoLoaded(GridSpec gridSpec, int wallNo) {
                LogUtil.i("获取屏幕信息结束");
                VirtualSplitPanel panel = splitView;
                if (panel.monitorGrid != null) {
                    int rows = gridSpec.rows;
                    int columns = gridSpec.columns;
                    // One monitor is created per cell, numbered in row-major order.
                    int monitorCount = rows * columns;
                    panel.monitorGrid.clearSubViews();
                    panel.monitorGrid.setGridSize(rows, columns);
                    panel.monitorGrid.setAspectRadio(gridSpec.aspectRatio);
                    List<View> monitors = new ArrayList<>();
                    int[] types = gridSpec.monitorTypes;
                    // A size mismatch is logged; monitors without a type are treated as free (0).
                    if (types.length != monitorCount) {
                        LogUtil.w("屏幕数量和屏幕类型数组大小不匹配！类型数组大小 = "
                                + types.length + " 行列数乘积 = " + monitorCount);
                    }
                    for (int i = 0; i < monitorCount; i++) {
                        Monitor monitor = new Monitor(panel.context);
                        monitor.setMonitorNo(i);
                        // Row and column come from the index. With 4 columns, monitor 5 sits at
                        // row 1, column 1.
                        monitor.setRowNo(i / columns);
                        monitor.setColNo(i % columns);
                        monitor.setLEDWithoutStroke(true);
                        // Indexes past the end of the type array get type 0, so a short array
                        // never throws here.
                        monitor.setType(i < types.length ? types[i] : 0);
                        monitors.add(monitor);
                    }
                    panel.monitorGrid.addSubViews(monitors);
                    panel.monitorGrid.requestLayout();
                }
                // Areas are loaded only after the grid has been rebuilt, and they are loaded even
                // when the panel has no grid.
                presenter.loadAreas(wallNo);
            }

            @Override
            public void onAreasLoaded(ArrayList<ViewState> areas) {
                LogUtil.i("获取分屏信息结束");
                VirtualSplitPanel panel = splitView;
                LogUtil.i("[VirtualSplitView]createArea");
                // An empty list starts no refresh task, so the masks already shown stay as they
                // are.
                if (!areas.isEmpty()) {
                    new MaskRefreshTask(panel, areas).execute(new Void[0]);
                }
            }

            @Override
            public void onAreaUpdated(boolean ok, long id) {
                if (ok) {
                    // After a successful save, the mask with that database id is resized to its
                    // current rect.
                    SplitMask dispatch = splitView.findMask(id);
                    if (dispatch != null) {
                        dispatch.resizeMask(dispatch.getRect());
                    }
                }

                // The wall's stored channels are read whatever the outcome, only to log how many
                // there are.
                ArrayList<LayoutWindow> all = ChannelManager.getInstance().getChannels(wallNo);
                LogUtil.d("[虚拟分屏] 更新" + (ok ? " 成功" : " 失败") +
                        " 数据库中的数据条数 = " + all.size());
            }
        };
    }
}
