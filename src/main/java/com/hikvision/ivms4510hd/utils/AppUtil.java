/*
 * Static helpers that read this app's version code and name from the package manager, and end the
 * current process. The class cannot be instantiated.
 */
package com.hikvision.ivms4510hd.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用相关工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AppUtil {

    // Throwing here makes even reflective construction fail.
    private AppUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // Looks up the app's own package with no extra flags. On NameNotFoundException it logs and
    // returns null, which both getters turn into a fallback value.
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("获取应用信息失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取应用版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns -1 when the package info could not be read.
        return info == null ? -1 : info.versionCode;
    }

    /**
     * 获取应用版本名称
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to an empty string when the package info is missing.
        return info == null ? "" : info.versionName;
    }

    /**
     * 结束应用进程
     */
    public static void finishProcess() {
        LogUtil.i("结束应用进程");
        // Sends the kill to this process's own pid, so code after this call should not be expected
        // to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
