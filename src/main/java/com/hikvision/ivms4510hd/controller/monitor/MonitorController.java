/*
 * Builds a grid description for the window slots of the layout named by a title item and hands it
 * to the registered monitor listener. updateLayout reads the slot list from the LayoutManager
 * singleton and derives one type code per slot. In one mode it also copies a visibility flag for
 * each locked slot. It then packs row, column, the manager's split count and those arrays into a
 * GridSpec. The target must be set beforehand; otherwise only an error is logged and nothing is
 * delivered.
 */
package com.hikvision.ivms4510hd.controller.monitor;

import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.WindowSlot;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.GridSpec;
import com.hikvision.ivms4510hd.view.model.TitleItem;

import java.util.ArrayList;

/**
 * 监控点控制器
 *
 */
public final class MonitorController extends BaseController {

    /**
     * 切换监控画面布局
     */
    public final void updateLayout(TitleItem titleItem, boolean flag) {
        if (titleItem == null) {
            return;
        }
        // The arrays below are sized from this list, so slot i maps to index i in both types and
        // visibleStates.
        ArrayList<WindowSlot> infoList = LayoutManager.getInstance().getWindowsOf(titleItem.layoutId);
        int size = infoList.size(); // 窗口个数
        int row = titleItem.row; // 行
        int column = titleItem.column; // 列
        int count = LayoutManager.getInstance().count; // 分割数

        int[] types = new int[size];
        boolean[] visibleStates = new boolean[size];
        for (int i = 0; i < size; i++) {
            // With flag set, every slot gets type 7 and only locked slots copy their visible
            // value; unlocked slots keep false. Without flag, locked-visible, locked-hidden and
            // unlocked slots give {3, 1, 0}, and visibleStates stays all false.
            if (flag) {
                types[i] = 7;
                WindowSlot slot = infoList.get(i);
                if (slot.locked == true) {
                    visibleStates[i] = slot.visible;
                }
            } else {
                WindowSlot slot = infoList.get(i);
                if (slot.locked == true) {
                    types[i] = slot.visible == true ? 3 : 1;
                } else {
                    types[i] = 0;
                }
            }
        }
        GridSpec gridSpec = new GridSpec(row, column, count, types);
        // visibleFlags is assigned after construction because the constructor only takes the type
        // codes.
        gridSpec.visibleFlags = visibleStates;
        // target is cast to MonitorListener, so the object set as target must implement it or the
        // cast throws ClassCastException.
        if (target == null) {
            LogUtil.e("OnMonitorControllerListener 还未设置！");
        } else {
            ((MonitorListener)target).onLayoutUpdated(gridSpec);
        }

    }

}
