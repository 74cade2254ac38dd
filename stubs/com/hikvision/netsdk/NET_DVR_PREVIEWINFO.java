/* Stand-in for the vendor network SDK's data class NET_DVR_PREVIEWINFO (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_PREVIEWINFO extends NET_DVR_CONFIG {
	public int lChannel;
	public int bBlocked;
	public byte byProtoType;
}
