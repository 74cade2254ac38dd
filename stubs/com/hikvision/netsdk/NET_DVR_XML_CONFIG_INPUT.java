/* Stand-in for the vendor network SDK's data class NET_DVR_XML_CONFIG_INPUT (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_XML_CONFIG_INPUT extends NET_DVR_CONFIG {
	public byte[] lpRequestUrl;
	public int dwRequestUrlLen;
	public byte[] lpInBuffer;
}
