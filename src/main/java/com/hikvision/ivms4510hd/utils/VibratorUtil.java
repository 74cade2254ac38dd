/*
 * Static helper that vibrates the device for a given number of milliseconds through the system
 * vibrator service; the class cannot be instantiated.
 */
package com.hikvision.ivms4510hd.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class VibratorUtil {

    private VibratorUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 震动指定的毫秒数
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A null service lookup is skipped without error.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
