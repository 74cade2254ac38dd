/* Stand-in for the vendor network SDK's data class NET_DVR_SCREEN_CTRL_PARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SCREEN_CTRL_PARAM extends NET_DVR_CONFIG {
	public NET_DVR_MOUSE_PARAM struMouseParam = new NET_DVR_MOUSE_PARAM();
	public NET_DVR_MARK_PARAM struMarkParam = new NET_DVR_MARK_PARAM();
	public NET_DVR_MEDIA_LIST_PARAM struMediaListParam = new NET_DVR_MEDIA_LIST_PARAM();
}
