/*
 * Positive-button handler for the resize dialog. It reads left, top, width and height from the
 * manager's inputs, adds the cell's row and column, and reports the resulting IntRect through
 * onWindowSizeChanged for its window number. It then hides the keyboard and dismisses the dialog.
 * If parsing fails, it logs the error and leaves the dialog open.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.DialogInterface;

import com.hikvision.ivms4510hd.entity.CellRect;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;

/**
 * 调整窗口对话框确认：按输入的位置与大小调整窗口
 */
public final class ResizeConfirmListener implements DialogInterface.OnClickListener {

    final WallWindowManager manager;
    final int resizeMode;
    final CellRect cellRect;
    final int windowNo;

    public ResizeConfirmListener(WallWindowManager manager, int windowNo, CellRect cellRect) {
        this.manager = manager;
        this.windowNo = windowNo;
        // Always 1, so the cell indices are always appended to the size array.
        this.resizeMode = 1;
        this.cellRect = cellRect;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.i("resize WindowNo：" + windowNo);
        //获得预设的大小窗口数值
        final int xValue;
        final int yValue;
        final int widthValue;
        final int heightValue;
        try {
            // Integer.valueOf rejects empty text and values outside int range, which sends control
            // to the catch block.
            xValue = Integer.valueOf(manager.resizeLeftEdit.getText().toString());
            yValue = Integer.valueOf(manager.resizeTopEdit.getText().toString());
            widthValue = Integer.valueOf(manager.resizeWidthEdit.getText().toString());
            heightValue = Integer.valueOf(manager.resizeHeightEdit.getText().toString());
        } catch (NumberFormatException e) {
            LogUtil.i("resize input invalid: " + e.getMessage());
            return;
        }
        int[] siseValue;
        if (resizeMode == 1) {
            siseValue = new int[]{xValue, yValue, widthValue, heightValue, cellRect.rowIndex, cellRect.colIndex};
        } else {
            siseValue = new int[]{xValue, yValue, widthValue, heightValue};
        }
        // The array order is x, y, width, height, row, column.
        IntRect resizeInfo = new IntRect(siseValue);
        ((WindowEventListener) manager.listener)
                .onWindowSizeChanged(windowNo, resizeInfo);
        KeyboardUtil.closeKeyboard(manager.resizeHeightEdit, manager.context);
        dialog.dismiss();
    }
}
