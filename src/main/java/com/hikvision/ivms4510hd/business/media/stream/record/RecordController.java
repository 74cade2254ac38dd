/*
 * Interface for a recorder that can be stopped and asked whether it is recording.
 */
package com.hikvision.ivms4510hd.business.media.stream.record;

public interface RecordController {
	public interface RecordListener {
	}

	/**
	 * 停止录像
	 */
	public boolean stop();

	public boolean isRecording();
}
