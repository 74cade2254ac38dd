/* Stand-in for the vendor network SDK's data class NET_DVR_PU_STREAM_CFG_V41 (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_PU_STREAM_CFG_V41 extends NET_DVR_CONFIG {
	public byte byStreamMode;
	public NET_DVR_DEC_STREAM_MODE stuDecStreamMode = new NET_DVR_DEC_STREAM_MODE();
}
