/* Stand-in for the vendor network SDK's data class NET_DVR_RECTCFG_EX (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_RECTCFG_EX extends NET_DVR_CONFIG {
	public int dwXCoordinate;
	public int dwYCoordinate;
	public int dwWidth;
	public int dwHeight;
}
