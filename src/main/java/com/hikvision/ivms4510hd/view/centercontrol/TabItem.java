package com.hikvision.ivms4510hd.view.centercontrol;

/**
 * One drawer tab: its icon, its text and its TabType.
 */
public class TabItem {
    public int iconRes;
    public int textRes;
    public int type;

    public TabItem(int iconRes, int textRes, int type) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.type = type;
    }
}
