/* Stand-in for the vendor network SDK's data class NET_DVR_TIME_EX (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_TIME_EX extends NET_DVR_CONFIG {
}
