/* Stand-in for the vendor network SDK's data class NET_DVR_WALLSCENECFG (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_WALLSCENECFG extends NET_DVR_CONFIG {
	public byte[] sSceneName = new byte[32];
	public byte byEnable;
	public byte bySceneIndex;
}
