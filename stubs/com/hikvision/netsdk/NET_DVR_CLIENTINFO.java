/* Stand-in for the vendor network SDK's data class NET_DVR_CLIENTINFO (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO extends NET_DVR_CONFIG {
	public int lChannel;
	public int lLinkMode;
	public String sMultiCastIP;
}
