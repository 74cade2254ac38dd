/* Stand-in for the vendor network SDK's data class NET_DVR_XML_CONFIG_OUTPUT (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_XML_CONFIG_OUTPUT extends NET_DVR_CONFIG {
	public byte[] lpOutBuffer;
	public int dwOutBufferSize;
	public byte[] lpStatusBuffer;
	public int dwStatusSize;
}
