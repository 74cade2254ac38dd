/* Stand-in for the vendor network SDK's picture-preview data callback. */
package com.hikvision.netsdk;

public interface PicDataCallback {
	void fPicDataCallback(int iHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
