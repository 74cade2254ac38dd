/* Stand-in for the vendor network SDK's data class NET_DVR_SIGNAL_JOINT_CFG (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SIGNAL_JOINT_CFG extends NET_DVR_CONFIG {
	public byte byRows;
	public byte byColumns;
}
