/*
 * Reads screen size and system bar heights, and converts between dp and px. All values come from
 * the given context's resources and display metrics.
 */
package com.hikvision.ivms4510hd.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ScreenUtil {

    private ScreenUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获得屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获得屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Returns 0 when the framework has no dimen of this name.
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * 获得导航栏的高度
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    // Looks up a framework dimen by name in the android package. getIdentifier gives 0 when no
    // such resource exists, and then this returns 0 instead of asking for a missing size.
    private static int getSystemDimen(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * dp转px
     */
    public static int dp2Px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 15dp gives
        // 22.5 + 0.5, so 23px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int px2dp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding: 23px at density 1.5 gives about 15.33 + 0.5, truncated to 15dp.
        return (int) (px / scale + 0.5f);
    }
}
