/*
 * Builds a monitor wall on screen from a GridSpec and keeps a PVW overlay aligned with it.
 * applyWallInfo fills the main grid with one Monitor per cell. updatePvwBounds finds the cell
 * rectangle spanned by the enabled windows of wallGroupNo and moves the PVW container over it, and
 * fillPvwGrid fills a second grid covering that rectangle. Both of those methods share the min/max
 * row and column fields, which the PVW drop callback also reads. Any real change to the main
 * grid's bounds reruns both. Drops on either grid are turned into coordinates of the wall
 * container and sent to the listener, which must implement MonitorWallListener.
 */
package com.hikvision.ivms4510hd.view.component.monitor;

import android.os.Build;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.entity.WindowSlot;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.GridSpec;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频墙界面：屏幕分组、PVW定位与缩放
 *
 */
public final class VideoWallController extends BaseViewComponent {

    /**
     * 屏幕列表
     */
    private final ArrayList<Monitor> monitors = new ArrayList<>();

    /**
     * 墙信息
     */
    private GridSpec wallInfo;

    /**
     * Selects which group's enabled windows LayoutManager returns in updatePvwBounds.
     */
    public int wallGroupNo;

    /**
     * 墙分组
     */
    public final AutoSizeGridLayout monitorGroupLayout;

    public final FrameLayout mainWall;

    /**
     * Cached by the first zoom after sizePending is set; -1 until then.
     */
    private int wallWidth = -1;

    private int wallHeight = -1;

    /**
     * While true, the next zoom re-reads mainWall's size. Later zooms are therefore measured
     * against that cached size and do not build on each other.
     */
    public boolean sizePending = true;

    public FrameLayout.LayoutParams layoutParams;

    /**
     * 可拼接区
     */
    public FrameLayout pvwContainer;

    /**
     * 可拼接区
     */
    public CustomSubWindow pvwWindow;

    /**
     * 分组拖拽监听器
     */
    private Monitor.OnDragDroppedListener dragListener;

    /**
     * 可拼接区拖拽监听器
     */
    private Monitor.OnDragDroppedListener pvwDragListener;

    /**
     * 可拼接区网格分组
     */
    AutoSizeGridLayout pvwGridLayout;

    /**
     * 创建新的可拼接区和通道分组
     *
     */
    public VideoWallController(View layout) {
        super(layout);
        monitorGroupLayout = (AutoSizeGridLayout) view.findViewById(R.id.videowall_monitor_group_layout);
       // Runs only when at least one edge moved. The listener is told first, then the PVW is
       // repositioned and refilled, because the cell size it depends on has changed.
       monitorGroupLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
           @Override
           public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
               if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom){
                   LogUtil.i("屏幕拼接区域改动前：left = " + oldLeft + " top = " + oldTop + " right = " + oldRight + " bottom = " + oldBottom);
                   LogUtil.i("屏幕拼接区域改动后：left = " + left + " top = " + top + " right = " + right + " bottom = " + bottom);
                   ((MonitorWallListener)VideoWallController.this.listener).onWallBoundsChanged(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                   //定位PVW
                   updatePvwBounds();
                   //填充PVW
                   fillPvwGrid();
               }
           }
       });
        this.mainWall = (FrameLayout) view.findViewById(R.id.main_wall);
        pvwContainer = (FrameLayout) view.findViewById(R.id.id_window_pvw);
        pvwWindow = (CustomSubWindow) pvwContainer.findViewById(R.id.pvw_custom_window);
        dragListener = new Monitor.OnDragDroppedListener() {
            @Override
            public void onDragDropped(Monitor monitor, DragEvent event) {
                //屏幕左上角坐标 + 拖拽点与左上角差 = 拖拽点相对容器
                int x = (int) (event.getX() + monitorGroupLayout.getLeft() + monitor.getLeft());
                int y = (int) (event.getY() + monitorGroupLayout.getTop() + monitor.getTop());
                Object source;
                // On API 28 and above, a drag with no local state uses the currently selected view
                // from WindowManager2 as its source.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && event.getLocalState() == null) {
                    source = WindowManager2.getInstance().selectedView;
                } else {
                    source = event.getLocalState();
                }
                ((MonitorWallListener)VideoWallController.this.listener).onMonitorDrop(monitor, source, x, y);
            }
        };
        pvwDragListener = new Monitor.OnDragDroppedListener(){
            @Override
            public void onDragDropped(Monitor monitor, DragEvent event) {
                //屏幕左上角坐标 + 左移/上移格数 + 拖拽点与左上角差 = 拖拽点相对容器
                int x = (int) (event.getX() + monitorGroupLayout.getLeft() + monitor.getLeft() + monitorGroupLayout.getSubViewWidth() * minColNo);
                int y = (int) (event.getY() + monitorGroupLayout.getTop() + monitor.getTop() + monitorGroupLayout.getSubViewHeight() * minRowNo);
                Object source;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && event.getLocalState() == null) {
                    source = WindowManager2.getInstance().selectedView;
                } else {
                    source = event.getLocalState();
                }
                ((MonitorWallListener)VideoWallController.this.listener).onMonitorDrop(monitor, source, x, y);
            }
        };
        pvwWindow.findViews();

        pvwGridLayout = (AutoSizeGridLayout) pvwContainer.findViewById(R.id.pvw_monitor_gridgroup_layout);
    }

    /**
     * 符合拼接分组大小并携带屏幕信息，刷新区域内屏幕UI表现
     * 符合拼接分组的大小适用于单个分组型控件
     * 包含size(行数 列数 宽高比) screenInfo(屏幕类型 拼接信息)
     *
     */
    public final void applyWallInfo(final GridSpec wallInfo) {
        // A null argument leaves the previous grid and wallInfo untouched.
        if (monitorGroupLayout == null || wallInfo == null) {
            return;
        }
        this.wallInfo = wallInfo;

        // 行数、列数
        int rowNum = wallInfo.rows;
        int colNum = wallInfo.columns;
        int monCount = rowNum * colNum;

        monitorGroupLayout.clearSubViews();
        monitorGroupLayout.setGridSize(rowNum, colNum);
        monitorGroupLayout.setAspectRadio(wallInfo.aspectRatio);

        // 得到新的填充屏幕，并更新到AutoSizeGridLayout
        List<View> viewList = new ArrayList<>();
        final int[] types = wallInfo.monitorTypes;
        final boolean[] ledInPVW = wallInfo.visibleFlags;

        // A mismatch is only logged. Types are applied only when the array has at least monCount
        // entries; otherwise no cell gets setType called.
        if(types.length != monCount) {
            LogUtil.w("屏幕数量和屏幕类别数组大小不匹配！类别数组大小 = " + types.length + " 行列数乘积 = " + monCount);
        }

        // With null or empty flags the grid has already been cleared and resized, but no cells are
        // added and the monitors list keeps its previous entries.
        if (ledInPVW == null || ledInPVW.length == 0) {
            return;
        }

        monitors.clear();
        for (int i = 0; i < monCount; i++) {
            Monitor m = new Monitor(context);
            //index
            m.setMonitorNo(viewList.size());
            int row = i / colNum;
            int col = i % colNum;
            m.setRowNo(row);
            m.setColNo(col);
            //style
            m.setLEDWithoutStroke(true);
            //background&pic
            if(types.length >= monCount) {
                m.setType(types[i]);
            }
            // ledInPvw is indexed by i; cells beyond its length keep the default visibility.
            if (i < ledInPVW.length) {
                m.setLedInPVW(ledInPVW[i]);
            }

            //注册拖拽回调
            m.setOnDragDroppedListener(dragListener);
            viewList.add(m);
            monitors.add(m);
        }
        //add
        monitorGroupLayout.addSubViews(viewList);
        monitorGroupLayout.requestLayout();
        //填充PVW
        this.fillPvwGrid();
    }

    /**
     * PVW边框
     */
    int minColNo;

    int minRowNo;

    int maxColNo;

    int maxRowNo;

    /**
     * 定位PVW
     */
    public final void updatePvwBounds() {
        // With no enabled windows, nothing changes and the previous bounds and container position
        // remain.
        ArrayList<WindowSlot> wins = LayoutManager.getInstance().getEnabledWindowsOf(this.wallGroupNo);

        int winSize = wins.size();
        if (winSize != 0) {
            // Each slot contributes only its left column and top row, so the rectangle covers the
            // cells where slots start.
            int l = wins.get(0).left;
            int t = wins.get(0).top;
            int r = wins.get(0).left;
            int b = wins.get(0).top;
            StringBuilder builder = new StringBuilder();
            builder.append("minClo: ").append(l).append(";minRow: ").append(t);

            for (WindowSlot win : wins) {
                if (win.left < l) {
                    l = win.left;
                }
                if (win.top < t) {
                    t = win.top;
                }
                if (win.left > r) {
                    r = win.left;
                }
                if (win.top > b) {
                    b = win.top;
                }
            }
            minColNo = l;
            minRowNo = t;
            maxColNo = r;
            maxRowNo = b;
            int subViewWidth = monitorGroupLayout.getSubViewWidth();
            int subViewHeight = monitorGroupLayout.getSubViewHeight();

            // Example: slots starting at (col 1,row 0) and (col 3,row 2) with 100×50 cells give
            // 300×150, placed at leftMargin 100 and topMargin 0, each plus the grid's offset.
            int height = (maxRowNo - minRowNo + 1) * subViewHeight;
            int width = (maxColNo - minColNo + 1) * subViewWidth;
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = minColNo * subViewWidth + monitorGroupLayout.getLeft();
            params.topMargin = minRowNo * subViewHeight + monitorGroupLayout.getTop();
            params.width = width;
            params.height = height;
            // The parameters are applied 100 ms later on the calling thread's Looper, so this must
            // be called from a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pvwContainer.setLayoutParams(params);
                }
            }, 100);
        }
    }

    /**
     * 填充PVW网格
     */
    public final void fillPvwGrid() {
        if (pvwGridLayout == null || monitorGroupLayout == null) {
            return;
        }
        pvwGridLayout.clearSubViews();
        // With the default bounds of all zeros this is a 1×1 grid.
        int rowNum = maxRowNo - minRowNo + 1;
        int colNum = maxColNo - minColNo + 1;
        int monCount = rowNum * colNum;
        // The int cast drops the fraction, so a ratio of 1.78 is set as 1.
        int ratio = (int)monitorGroupLayout.getAspectRadio();
        pvwGridLayout.setGridSize(rowNum, colNum);
        pvwGridLayout.setAspectRadio(ratio);

        if (wallInfo != null) {
            int wallColNum = this.wallInfo.columns;

            final int[] types = wallInfo.monitorTypes;
            boolean[] ledInPVW = wallInfo.visibleFlags;

            if(types.length != monCount) {
                LogUtil.w("屏幕数量和屏幕类别数组大小不匹配！类别数组大小 = " + types.length + " 行列数乘积 = " + monCount);
            }

            // Null flags return with the PVW grid cleared and empty.
            if (ledInPVW == null) {
                return;
            }

            for (int i = 0; i < monCount; i++) {
                Monitor m = new Monitor(context);
                m.setMonitorNo(i);
                int row = i / colNum;
                int col = i % colNum;
                m.setRowNo(row);
                m.setColNo(col);
                m.setLEDWithoutStroke(true);
                // Every PVW cell gets type 4, whatever the wall's own types are.
                m.setType(4);
                /**刷新屏幕*/
                int vRow = m.getRowNo() + minRowNo;
                int vCol =  m.getColNo() + minColNo;
                // The guard compares the PVW index i, not the wall index, against the flag array's
                // length.
                if (ledInPVW.length > i) {
                    for (int j = 0; j < ledInPVW.length; j++) {
                        int virtualMonNo = vRow * wallColNum + vCol;
                        if (virtualMonNo == j) {
                            m.setLedInPVW(ledInPVW[j]);
                        }
                    }
                }
                //注册拖拽回调
                m.setOnDragDroppedListener(pvwDragListener);
                pvwGridLayout.addSubView(m);
            }
            pvwGridLayout.requestLayout();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                builder.append("subViewWidth: ").append(pvwGridLayout.getSubViewWidth()).append(";width=").append(pvwGridLayout.getWidth());
                builder.append("subViewWidth: ").append(monitorGroupLayout.getSubViewWidth()).append(";width=").append(monitorGroupLayout.getWidth());
            }
        }, 500);
    }

    /**
     * 显示PVW
     */
    public final void showPvw() {
        pvwContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 缩放
     * @param px 点击屏幕的点在视频墙容器的x坐标（点击点构成的矩形的左边界）/整个视频墙的宽度
     * @param py 点击屏幕的点在视频墙容器的y坐标（点击点构成的矩形的上边界）/整个视频墙的高度
     * @param scalex 缩放倍数x
     * @param scaley 缩放倍数y
     */
    public final void zoom(float px, float py, float scalex, float scaley) {
        // The size is divided by the scale, so a scale below 1 enlarges the wall. Example: wall
        // 1000×600, scalex 0.5, px 0.25 gives width 2000, pointX 500 and leftMargin −500, which
        // shifts the wall 500 px left.
        if(mainWall != null) {
            if (sizePending) {
                wallWidth = mainWall.getWidth();
                wallHeight = mainWall.getHeight();
                sizePending = false;
            }
            int newWidth = (int)(wallWidth / scalex);
            int newHeight = (int)(wallHeight / scaley);
            int pointX = (int)(newWidth * px);
            int pointY = (int)(newHeight * py);
            LogUtil.i("【Zoom】屏幕点所在的坐标（相对于屏幕父控件）： pointX = " + pointX + " pointY = " + pointY);
            LogUtil.w("【Zoom】新的宽高：newWidth = " + newWidth + " newHeight = " + newHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
            layoutParams.leftMargin = -pointX;
            layoutParams.topMargin = -pointY;
            mainWall.setLayoutParams(layoutParams);
            mainWall.requestLayout();
        }
    }

}
