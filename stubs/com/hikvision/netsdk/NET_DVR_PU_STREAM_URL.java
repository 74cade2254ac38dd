/* Stand-in for the vendor network SDK's data class NET_DVR_PU_STREAM_URL (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_PU_STREAM_URL extends NET_DVR_CONFIG {
	public byte byEnable;
	public byte[] strURL = new byte[240];
}
