/*
 * Rebuilds the mirror wall's background tiles after a short pause. doInBackground only sleeps for
 * 100 ms off the UI thread. onPostExecute then removes every tile listed in the controller's
 * backgrounds and, for each given window, finds the grid monitor at the window's start column and
 * row. It then adds a tile sized to the window's span of grid cells and placed at that monitor's
 * offset plus the grid's left and top. The controller's backgrounds list and mirrorWall are the
 * shared state this task rewrites.
 */
package com.hikvision.ivms4510hd.view.mirrormode;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.model.WindowInfo;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;

import java.util.ArrayList;

public final class BackgroundRefreshTask extends AsyncTask<Void, Void, Void> {
    /**
     * Raw list; each element is cast to WindowInfo in onPostExecute, so any other element type
     * throws ClassCastException there.
     */
    final ArrayList windows ;

    final MirrorModeController controller;

    public BackgroundRefreshTask(MirrorModeController controller, final ArrayList windows){
        this.controller = controller;
        this.windows = windows;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An interrupt is only logged; the method still returns normally.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        /*移除原来的所有底图*/
        for (CustomMirrorBackgroud bg : controller.backgrounds) {
            // Old tiles are detached from mirrorWall before the list is cleared; clearing alone
            // would leave them on screen but untracked.
            controller.mirrorWall.removeView(bg);
        }
        /*清空镜像底图列表*/
        controller.backgrounds.clear();

        /*遍历原来的分屏的窗口*/
        for (Object window1 : windows) {
            WindowInfo windowInfo = (WindowInfo) window1;
            CustomMirrorBackgroud bg = new CustomMirrorBackgroud(controller.context);

            Monitor mSubviewControl = null;

            int column = windowInfo.channelInfo.startX;
            int row = windowInfo.channelInfo.startY;

            int childCount = controller.monitorGroupLayout.getChildCount();
            // Linear scan; the first Monitor whose row and column both equal the window's start
            // cell is used.
            for (int i = 0; i < childCount; i++) { // 寻找目标位置
                View childAt = controller.monitorGroupLayout.getChildAt(i);
                if (childAt != null && childAt instanceof Monitor
                    && ((Monitor) childAt).getRowNo() == row
                    && ((Monitor) childAt).getColNo() == column) {/*找到即跳出来。*/
                    /*找到这个被点击的物理电视显示区*/
                    mSubviewControl = (Monitor) childAt;
                    break;
                }
            }

            // A window with no matching monitor gets no tile; the CustomMirrorBackgroud created
            // above is simply dropped.
            if (mSubviewControl != null) {
                bg.setLocation(windowInfo.channelInfo);
                /*设置底图的属性*/

                int width = controller.monitorGroupLayout.getSubViewWidth() * windowInfo.channelInfo.spanX;
                int height = controller.monitorGroupLayout.getSubViewHeight()
                    * windowInfo.channelInfo.spanY;

                // Tile size is cell size times span, e.g. 300x200 cells with spanX 2 and spanY 1
                // give a 600x200 tile.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                /*设置该底图的位置真实的矩形，即左边界和上边界，宽度和高度。*/
                int x = mSubviewControl.getLeft() + controller.monitorGroupRect.x;
                int y = mSubviewControl.getTop() + controller.monitorGroupRect.y;
                // Margins are in mirrorWall coordinates: a monitor at left 300 inside a grid whose
                // left is 40 gives leftMargin 340.
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                bg.setLayoutParams(layoutParams);
                // rowIndex becomes the mirror area id and columnIndex the type; the controller
                // copies both onto dragged mirrors and compares area ids to pick a drop target.
                bg.setMirrorAreaID(windowInfo.rowIndex);
                bg.setType(windowInfo.columnIndex);
                controller.mirrorWall.addView(bg);
                /*设置底图的窗口物理大小*/
                bg.setWindowSize(
                    new IntRect(layoutParams.leftMargin, layoutParams.topMargin, width, height));

                /*设置底图的实际分辨率*/
                bg.setActualResolution(windowInfo.streamInfo);
                // Only tiles actually added to mirrorWall are tracked, so the controller's hit
                // tests see exactly the tiles on screen.
                controller.backgrounds.add(bg);
            }
        }
    }


}
