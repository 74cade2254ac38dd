/* Stand-in for the vendor network SDK's data class NET_DVR_WALLOUTPUTPARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_WALLOUTPUTPARAM extends NET_DVR_CONFIG {
	public short wLEDWidth;
	public short wLEDHeight;
}
