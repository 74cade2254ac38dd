/* Stand-in for the vendor network SDK's data class NET_DVR_MARK_PARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_MARK_PARAM extends NET_DVR_CONFIG {
	public byte byMarkEvent;
	public byte byMarkTool;
	public byte byLineWidth;
	public byte byMouseEvent;
	public NET_DVR_RGB_COLOR struColor = new NET_DVR_RGB_COLOR();
	public NET_DVR_SCREEN_POINT struPoint = new NET_DVR_SCREEN_POINT();
}
