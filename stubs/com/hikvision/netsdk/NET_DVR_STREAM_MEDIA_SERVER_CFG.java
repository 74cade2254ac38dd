/* Stand-in for the vendor network SDK's data class NET_DVR_STREAM_MEDIA_SERVER_CFG (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_STREAM_MEDIA_SERVER_CFG extends NET_DVR_CONFIG {
	public byte byValid;
	public byte[] byAddress = new byte[64];
	public short wDevPort;
	public byte byTransmitType;
}
