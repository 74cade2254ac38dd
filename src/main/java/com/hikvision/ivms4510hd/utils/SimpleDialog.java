/*
 * Shows a message dialog with only an OK button, which closes it.
 */
package com.hikvision.ivms4510hd.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 简单提示对话框
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SimpleDialog {

    private SimpleDialog() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 显示只有确定按钮的提示对话框
     */
    public static void showNomalDialogTip(Context context, String message) {
        // The dialog is shown at once and not returned, so callers cannot close it themselves.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
