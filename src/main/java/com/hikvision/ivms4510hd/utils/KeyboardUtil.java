/*
 * Shows and hides the Android soft keyboard through InputMethodManager, taken either from a given
 * Context or from a Dialog's window context. Hiding needs a window token from a view in the
 * window, and showing needs a view that can take focus. Each method returns quietly when the
 * manager, the window or the focused view is missing.
 */
package com.hikvision.ivms4510hd.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class KeyboardUtil {

    private KeyboardUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 关闭软键盘
     *
     * @param view    点击外面的控件
     * @param context 上下文
     */
    public static void closeKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);

        if (imm != null) {

            // Hides only while the input method is active. HIDE_NOT_ALWAYS does not hide a
            // keyboard that was shown with SHOW_FORCED, as openKeyboard does.
            if (imm.isActive()){
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                LogUtil.i("关闭软键盘");
            }
        }
    }

    /**
     * 隐藏软件盘
     *
     * @param dialog 页面
     */
    public static void hideSoftKeyboard(Dialog dialog) {
        // 当dialog没有焦点会出现崩溃
        View view = dialog.getCurrentFocus();
        // The dialog's focused view supplies the window token, so with no focused view nothing
        // happens.
        if (view == null) {
            return;
        }
        if (dialog.getWindow() == null) {
            return;
        }
        // The manager comes from the dialog window's own context.
        InputMethodManager imm = (InputMethodManager) dialog.getWindow().getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 打开软键盘
     *
     * @param context 上下文
     * @param view    点取焦点的控件
     */
    public static void openKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Both calls use SHOW_FORCED, which closeKeyboard's HIDE_NOT_ALWAYS leaves in place.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 强制显示软键盘,在dialog中使用
     */
    public static void showSoftKeyBoard(Dialog dialog, EditText editText) {
        if (dialog.getWindow() == null || dialog.getWindow().getContext().getSystemService
                (Context.INPUT_METHOD_SERVICE) == null) {
            return;
        }
        final InputMethodManager inputManager =
                (InputMethodManager) dialog.getWindow().getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is requested first because showSoftInput acts on the view that currently has input
        // focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        if (inputManager != null) {
            // Flags of 0 make a normal show request, which a later HIDE_NOT_ALWAYS can hide.
            inputManager.showSoftInput(editText, 0);
        }
    }
}
