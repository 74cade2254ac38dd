/* Stand-in for the vendor network SDK's data class NET_DVR_MOUSE_PARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_MOUSE_PARAM extends NET_DVR_CONFIG {
	public byte byMouseEvent;
	public NET_DVR_SCREEN_POINT struMousePoint = new NET_DVR_SCREEN_POINT();
}
