/* Stand-in for the vendor network SDK's data class NET_DVR_VIDEOWALLWINDOWPOSITION (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_VIDEOWALLWINDOWPOSITION extends NET_DVR_CONFIG {
	public byte byEnable;
	public byte byWndOperateMode;
	public int dwWindowNo;
	public int dwLayerIndex;
	public NET_DVR_RECTCFG_EX struRect = new NET_DVR_RECTCFG_EX();
	public NET_DVR_RECTCFG_EX struResolution = new NET_DVR_RECTCFG_EX();
	public int dwXCoordinate;
	public int dwYCoordinate;
}
