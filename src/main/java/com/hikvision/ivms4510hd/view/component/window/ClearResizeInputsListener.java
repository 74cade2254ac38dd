/*
 * Dismiss listener for the resize dialog. It clears the app-wide busy flag and empties the window
 * manager's four position and size inputs, so the next time the dialog opens it starts blank.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.DialogInterface;

import com.hikvision.ivms4510hd.configuration.CustomApp;

/**
 * 调整窗口对话框关闭时清空输入框
 */
public final class ClearResizeInputsListener implements DialogInterface.OnDismissListener {

    final WallWindowManager wallManager;

    public ClearResizeInputsListener(WallWindowManager wallManager) {
        this.wallManager = wallManager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CustomApp.getInstance().busy = false;
        wallManager.resizeLeftEdit.setText("");
        wallManager.resizeTopEdit.setText("");
        wallManager.resizeWidthEdit.setText("");
        wallManager.resizeHeightEdit.setText("");
    }
}
