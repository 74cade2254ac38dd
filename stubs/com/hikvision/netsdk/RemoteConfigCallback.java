/* Stand-in for the vendor network SDK's remote-config (long link) callback. */
package com.hikvision.netsdk;

public interface RemoteConfigCallback {
	void fRemoteConfigCallback(int dwType, NET_DVR_CONFIG oResult, byte[] pUserData);
}
