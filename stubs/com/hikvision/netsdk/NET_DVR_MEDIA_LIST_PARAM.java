/* Stand-in for the vendor network SDK's data class NET_DVR_MEDIA_LIST_PARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_MEDIA_LIST_PARAM extends NET_DVR_CONFIG {
	public byte byOperateCmd;
}
