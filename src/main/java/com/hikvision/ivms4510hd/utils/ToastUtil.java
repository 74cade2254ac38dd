/*
 * Static helpers that show a short-length toast from either a text value or a string resource id.
 */
package com.hikvision.ivms4510hd.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ToastUtil {

    private ToastUtil() {
        // Throwing here also stops creation through reflection, which a private constructor alone
        // would allow.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
