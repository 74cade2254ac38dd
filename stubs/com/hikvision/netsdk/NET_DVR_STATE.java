/* Stand-in for the vendor network SDK's data class NET_DVR_STATE (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_STATE extends NET_DVR_CONFIG {
	public int dwState;
}
