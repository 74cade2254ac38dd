/* Stand-in for the vendor network SDK's data class NET_DVR_SCENE_CONTROL_INFO (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SCENE_CONTROL_INFO extends NET_DVR_CONFIG {
	public NET_DVR_VIDEO_WALL_INFO struVideoWallInfo = new NET_DVR_VIDEO_WALL_INFO();
	public int dwCmd;
}
