/* Stand-in for the vendor network SDK's data class NET_DVR_WALLWINPARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_WALLWINPARAM extends NET_DVR_CONFIG {
	public byte byWinMode;
	public byte byWndShowMode;
	public byte byWndTopKeep;
	public byte byWndOpenKeep;
	public int dwAmplifyingSubWndNo;
}
