/* Stand-in for the vendor network SDK's data class NET_DVR_DEV_CHAN_INFO_EX (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_DEV_CHAN_INFO_EX extends NET_DVR_CONFIG {
	public byte byChanType;
	public byte[] byAddress = new byte[64];
	public short wDVRPort;
	public byte byChannel;
	public byte byTransProtocol;
	public byte byTransMode;
	public byte byFactoryType;
	public byte[] sUserName = new byte[32];
	public byte[] sPassword = new byte[16];
	public int dwChannel;
}
