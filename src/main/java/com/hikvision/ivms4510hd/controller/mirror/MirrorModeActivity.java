/*
 * Shows a mirror-mode screen for one video wall and sends area-mirror requests for it. onCreate
 * reads the wall number from the intent and derives a screen-type array from the wall's window
 * slots. It passes a GridSpec straight to ScreenCallback, which rebuilds the monitor grid in the
 * controller's view and starts loading the wall's cached areas. MirrorController receives the
 * view's events: home closes the activity, and a confirmed mirror is sent through MirrorRequests.
 */
package com.hikvision.ivms4510hd.controller.mirror;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WindowSlot;
import com.hikvision.ivms4510hd.entity.WindowSlot2;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.mirrormode.MirrorModeController;
import com.hikvision.ivms4510hd.view.mirrormode.BackgroundRefreshTask;
import com.hikvision.ivms4510hd.view.mirrormode.MirrorModeListener;
import com.hikvision.ivms4510hd.view.model.GridSpec;
import com.hikvision.ivms4510hd.view.model.WindowInfo;

import java.util.ArrayList;
import java.util.List;

public class MirrorModeActivity extends Activity {
    /**
     * Stays -1 when the activity starts without an intent or without the extra; the inner classes
     * read this field when they send requests or load areas.
     */
    int wallNo = -1;

    MirrorModeController mirrorView;
    private MirrorRequests mirrorHelper;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        View demoView = LayoutInflater.from(this).inflate(R.layout.mirror_mode_activity, null);
        setContentView(demoView);

        // Created before the grid callback runs below, because ScreenCallback reads mirrorView
        // during onCreate itself.
        mirrorView = new MirrorModeController(demoView);
        mirrorHelper  = new MirrorRequests();
        mirrorView.listener = new MirrorController();
        mirrorHelper.listener = new ScreenCallback();

        Intent intent = getIntent();
        if (intent != null) {
            wallNo = intent.getIntExtra("extra_wall_no", -1);

            // 根据墙的行列数和各屏幕状态生成屏幕类型数组
            WallInfo wall = VideoWallManager.getInstance().findVideoWall(wallNo);
            ArrayList<WindowSlot> screens = LayoutManager.getInstance().getWindowsOf(wallNo);
            int size = screens.size();
            // An unknown wall gives 0 rows and 0 columns, so the callback builds no monitors; with
            // cols at 0 its loop never runs, so i % cols is never evaluated.
            int rows = wall == null ? 0 : wall.rows;
            int cols = wall == null ? 0 : wall.columns;
            int aspectRatio = LayoutManager.getInstance().count;
            // There is one type per screen, but onScreenInfo reads one per grid cell (rows*cols).
            // A count mismatch is logged there, and cells without a type keep the default.
            int[] types = new int[size];
            for (int i = 0; i < size; i++) {
                WindowSlot screen = screens.get(i);
                if (screen.locked) {
                    // Only a screen that is both locked and visible gets type 6; unlocked screens
                    // and locked hidden ones get 5.
                    types[i] = screen.visible ? 6 : 5;
                } else {
                    types[i] = 5;
                }
            }
            GridSpec spec = new GridSpec(rows, cols, aspectRatio, types);
            if (mirrorHelper.listener != null) {
                // The callback runs synchronously here rather than after a request, so the grid is
                // built by the end of onCreate.
                mirrorHelper.listener.onScreenInfo(spec, wallNo);
            }
        }

        LogUtil.d("当前墙的墙号 = " + wallNo);
    }

    /**
     * 镜像页面操作回调
     */
    private class MirrorController implements MirrorModeListener {
        @Override
        public void onHomeClick() {
            finish();
        }

        @Override
        public boolean onMirrorConfirm(WindowSlot2 area, int type) {
            // The current wall is both source and target. The result is false when the XML cannot
            // be built, otherwise whatever MirrorAreaBusiness returns.
            return MirrorRequests.sendAreaMirror(wallNo, wallNo, area, type);
        }
    }

    /**
     * 屏幕信息回调，生成屏幕并加载区域
     */
    private class ScreenCallback implements ScreenInfoCallback {
        @Override
        public void onScreenInfo(GridSpec data, int wallNo) {
            LogUtil.i("获取屏幕信息结束");
            MirrorModeController controller = mirrorView;
            // Without a monitorGroupLayout the grid step is skipped, but areas are still loaded.
            if (controller.monitorGroupLayout != null) {
                int rows = data.rows;
                int cols = data.columns;
                int count = rows * cols;
                // Clearing first means a second call replaces the grid instead of adding more
                // monitors to it.
                controller.monitorGroupLayout.clearSubViews();
                controller.monitorGroupLayout.setGridSize(rows, cols);
                controller.monitorGroupLayout.setAspectRadio(data.aspectRatio);
                List<View> monitors = new ArrayList<>();
                int[] types = data.monitorTypes;
                if (types.length != count) {
                    LogUtil.w("屏幕数量和屏幕类型数组大小不匹配！类型数组大小 = "
                            + types.length + " 行列数乘积 = " + count);
                }
                for (int i = 0; i < count; i++) {
                    Monitor monitor = new Monitor(controller.context);
                    monitor.setMonitorNo(i);
                    // Cells are numbered row by row: with 4 columns, cell 6 lands in row 1, column
                    // 2.
                    monitor.setRowNo(i / cols);
                    monitor.setColNo(i % cols);
                    monitor.setLEDWithoutStroke(true);
                    // Types past count are ignored.
                    if (i < types.length) {
                        monitor.setType(types[i]);
                    }
                    monitors.add(monitor);
                }
                controller.monitorGroupLayout.addSubViews(monitors);
                controller.monitorGroupLayout.requestLayout();
            }
            ArrayList<WindowInfo> areas = MirrorRequests.getAreaList(wallNo);
            // getAreaList never returns null, so only the empty case needs a check; no refresh
            // task starts when the wall has no cached areas.
            if (!areas.isEmpty()) {
                new BackgroundRefreshTask(mirrorView, areas).execute();
            }
        }
    }
}
