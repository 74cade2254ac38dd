/* Stand-in for the vendor network SDK's data class NET_DVR_JPEGPARA (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_JPEGPARA extends NET_DVR_CONFIG {
	public short wPicSize;
	public short wPicQuality;
}
