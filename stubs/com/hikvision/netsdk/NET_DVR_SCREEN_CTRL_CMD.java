/* Stand-in for the vendor network SDK's data class NET_DVR_SCREEN_CTRL_CMD (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SCREEN_CTRL_CMD extends NET_DVR_CONFIG {
	public byte byCmdType;
	public NET_DVR_SCREEN_CTRL_PARAM struScreenCtrlParam = new NET_DVR_SCREEN_CTRL_PARAM();
}
