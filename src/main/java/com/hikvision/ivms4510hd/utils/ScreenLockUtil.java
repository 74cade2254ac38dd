/*
 * Turns the keep-screen-on window flag on and off for one activity. The flag holds only while that
 * activity's window is shown.
 */
package com.hikvision.ivms4510hd.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕常亮工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ScreenLockUtil {

    private ScreenLockUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 保持屏幕常亮
     */
    public static void keepScreenOn(Activity activity) {
        // Adding the flag again changes nothing, since window flags form a bit set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 取消屏幕常亮
     */
    public static void cancelKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
