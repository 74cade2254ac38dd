/*
 * Button listener for the resize dialog. It hides the soft keyboard, using the manager's height
 * input as the anchor, and then dismisses the dialog, which also runs any dismiss listener set on
 * it.
 */
package com.hikvision.ivms4510hd.view.component.window;

import android.content.DialogInterface;

import com.hikvision.ivms4510hd.utils.KeyboardUtil;

/**
 * 关闭键盘并关闭对话框
 */
public final class CloseKeyboardListener implements DialogInterface.OnClickListener {

    final WallWindowManager wallManager;

    public CloseKeyboardListener(WallWindowManager wallManager) {
        this.wallManager = wallManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        KeyboardUtil.closeKeyboard(wallManager.resizeHeightEdit, wallManager.context);
        dialog.dismiss();
    }
}
