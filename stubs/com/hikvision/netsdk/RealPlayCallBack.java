/* Stand-in for the vendor network SDK's real-play data callback. */
package com.hikvision.netsdk;

public interface RealPlayCallBack {
	void fRealDataCallBack(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
