/*
 * Rebuilds the split masks over the LED wall after a short wait. The background step only sleeps
 * for 100 ms. onPostExecute then runs on the UI thread: it removes every mask the panel holds and,
 * for each ViewState in the list, places a new SplitMask over the Monitor whose row and column
 * match that state's start cell. Each mask's size is the grid's cell size times its span, and its
 * position is that monitor's left and top plus the panel's layoutOffset. The task replaces the
 * contents of panel.masks, which findMask later searches.
 */
package com.hikvision.ivms4510hd.view.virtualsplit;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.view.model.ViewState;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.component.splitmask.SplitMask;

import java.util.ArrayList;

/**
 * 短暂延时后按LedArea列表重新生成VideoWall上的mask
 */
public final class MaskRefreshTask extends AsyncTask<Void, Void, Void> {

    final VirtualSplitPanel panel;
    /**
     * Raw list whose elements must all be ViewState; the cast in onPostExecute fails on any other
     * element.
     */
    final ArrayList list;

    public MaskRefreshTask(VirtualSplitPanel panel, ArrayList list) {
        this.panel = panel;
        this.list = list;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The 100 ms wait is the only work done off the UI thread; an interrupt cuts it short
            // and is only printed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // 首先清空VideoWall和列表中现有的mask，准备重新添加数据
        for (SplitMask mask : panel.masks) {
            // Old masks are detached from the wall layout before the list is cleared, so no stale
            // view stays on screen.
            panel.ledWallLayout.removeView(mask);
        }
        panel.masks.clear();

        for (ViewState mask : (ArrayList<ViewState>) list) {
            SplitMask m = new SplitMask(panel.context);

            // 查找行、列与mask起始位置相同的Monitor
            Monitor lastMonitor = null;
            int childCount = panel.monitorGrid.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = panel.monitorGrid.getChildAt(i);
                // channelInfo.startY is matched to the row and channelInfo.startX to the column. The first
                // matching Monitor wins.
                if (child instanceof Monitor
                        && ((Monitor) child).getRowNo() == mask.channelInfo.startY
                        && ((Monitor) child).getColNo() == mask.channelInfo.startX) {
                    lastMonitor = (Monitor) child;
                    break;
                }
            }

            // A state whose start cell matches no Monitor gets no mask; the SplitMask made above
            // is simply dropped.
            if (null != lastMonitor) {
                // Example: a cell width of 200 and spanX 2 give a width of 400; a cell height of
                // 150 and spanY 1 give a height of 150.
                int width = panel.monitorGrid.getSubViewWidth() * mask.channelInfo.spanX;
                int height = panel.monitorGrid.getSubViewHeight() * mask.channelInfo.spanY;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                // Example: a monitor at left 200 with layoutOffset.x 30 gives leftMargin 230.
                layoutParams.leftMargin = lastMonitor.getLeft() + panel.layoutOffset.x;
                layoutParams.topMargin = lastMonitor.getTop() + panel.layoutOffset.y;

                m.setLayoutParams(layoutParams);                                    // 设置mask的layout params

                panel.ledWallLayout.addView(m);                                // 将mask添加到VideoWall中
                m.setLedAreaUI(mask);                                            // 设置mask的LedArea的相关数据
                m.setOnClickListener(panel.maskClickListener);                        // 设置拼接模式和拼接行、列的设置点击监听
                m.setOnSplitListener(panel.maskSplitListener);                    // 处理子拼接的取消和拖动
                m.setMaskNo(mask.lastId);                                // 设置当前Mask的mid
                // The same rectangle is used both to record the mask's area and to resize it.
                m.setMaskRect(new IntRect(layoutParams.leftMargin, layoutParams.topMargin, width, height));
                m.resizeMask(new IntRect(layoutParams.leftMargin, layoutParams.topMargin, width, height));

                // Only masks that were placed are tracked, so findMask can find only these.
                panel.masks.add(m);
            }
        }
    }

} // end of class MaskRefreshTask
