/*
 * Reads screen height, width, status bar height and navigation bar height from ScreenUtil once, in
 * the constructor; nothing here refreshes them, so they reflect the screen at construction.
 */
package com.hikvision.ivms4510hd.configuration.init;

import android.content.Context;

import com.hikvision.ivms4510hd.utils.ScreenUtil;

public class ScreenInitConfig {

    private final Context context;

    public int screenHeight;
    public int screenWidth;
    public int statusBarHeight;
    private int navigationBarHeight;

    public ScreenInitConfig(Context context) {
        this.context = context;
        screenHeight = ScreenUtil.getScreenHeight(this.context);
        screenWidth = ScreenUtil.getScreenWidth(this.context);
        statusBarHeight = ScreenUtil.getStatusBarHeight(this.context);
        navigationBarHeight = ScreenUtil.getNavigationBarHeight(this.context);
    }

}
