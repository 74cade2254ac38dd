/* Stand-in for the vendor network SDK's data class INT_PTR (fields as the app uses them). */
package com.hikvision.netsdk;

public class INT_PTR extends NET_DVR_CONFIG {
	public int iValue;
}
