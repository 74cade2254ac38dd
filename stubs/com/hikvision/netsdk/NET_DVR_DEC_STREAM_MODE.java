/* Stand-in for the vendor network SDK's data class NET_DVR_DEC_STREAM_MODE (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_DEC_STREAM_MODE extends NET_DVR_CONFIG {
	public NET_DVR_DEC_STREAM_DEV_EX struDecStreamDev = new NET_DVR_DEC_STREAM_DEV_EX();
	public NET_DVR_PU_STREAM_URL struUrlInfo = new NET_DVR_PU_STREAM_URL();
}
