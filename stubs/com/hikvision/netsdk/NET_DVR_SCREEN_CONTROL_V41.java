/* Stand-in for the vendor network SDK's data class NET_DVR_SCREEN_CONTROL_V41 (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SCREEN_CONTROL_V41 extends NET_DVR_CONFIG {
	public byte byWallNo;
	public byte bySerialNo;
	public byte byProtocol;
	public NET_DVR_RECTCFG_EX struRect = new NET_DVR_RECTCFG_EX();
	public int dwCommand;
	public NET_DVR_SCREEN_CONTROL_PARAM struControlParam = new NET_DVR_SCREEN_CONTROL_PARAM();
}
