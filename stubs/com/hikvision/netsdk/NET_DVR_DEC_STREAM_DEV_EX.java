/* Stand-in for the vendor network SDK's data class NET_DVR_DEC_STREAM_DEV_EX (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_DEC_STREAM_DEV_EX extends NET_DVR_CONFIG {
	public NET_DVR_STREAM_MEDIA_SERVER_CFG struStreamMediaSvrCfg = new NET_DVR_STREAM_MEDIA_SERVER_CFG();
	public NET_DVR_DEV_CHAN_INFO_EX struDevChanInfo = new NET_DVR_DEV_CHAN_INFO_EX();
}
