/*
 * Integer constants for the five drawer tab kinds, as stored in TabItem's type field.
 */
package com.hikvision.ivms4510hd.view.centercontrol;

/**
 * Drawer tab types.
 */
public final class TabType {
    public static final int CENTER_CONTROL = 0;
    public static final int ABOUT = 1;
    public static final int ADD_DEVICE = 2;
    public static final int LOGOUT = 3;
    public static final int VIDEO_WALL = 4;
}
