/*
 * Holds one recording's state: the stream-convert handle (-1 means none), an error code, an ended
 * flag and the output stream.
 */
package com.hikvision.ivms4510hd.business.media.stream.record;

import java.io.BufferedOutputStream;

public final class RecordSession {
	int handle;
	private byte[] buffer;
	int errorCode;
	boolean ended;
	BufferedOutputStream outputStream;
	
	public RecordSession()
	{
		this.handle = -1;
		this.buffer = new byte[4 * 10];
		this.errorCode = 0;
		this.ended = false;
		this.outputStream = null;
	}
}
