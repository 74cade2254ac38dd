/* Stand-in for the vendor network SDK's data class NET_DVR_VIDEO_WALL_INFO (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_VIDEO_WALL_INFO extends NET_DVR_CONFIG {
	public int dwWindowNo;
	public int dwSceneNo;
	public int dwDestWallNo;
	public int dwDestSceneNo;
}
