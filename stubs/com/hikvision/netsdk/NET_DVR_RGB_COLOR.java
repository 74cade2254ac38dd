/* Stand-in for the vendor network SDK's data class NET_DVR_RGB_COLOR (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_RGB_COLOR extends NET_DVR_CONFIG {
	public byte byRed;
	public byte byGreen;
	public byte byBlue;
}
