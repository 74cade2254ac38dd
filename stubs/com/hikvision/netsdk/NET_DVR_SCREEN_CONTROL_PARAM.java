/* Stand-in for the vendor network SDK's data class NET_DVR_SCREEN_CONTROL_PARAM (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_SCREEN_CONTROL_PARAM extends NET_DVR_CONFIG {
}
