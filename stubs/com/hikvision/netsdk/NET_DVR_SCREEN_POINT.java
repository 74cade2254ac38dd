/* Stand-in for the vendor network SDK's data class NET_DVR_SCREEN_POINT (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SCREEN_POINT extends NET_DVR_CONFIG {
	public int wX;
	public int wY;
}
