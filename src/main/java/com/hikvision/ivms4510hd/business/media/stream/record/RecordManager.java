/*
 * Watches and ends a single recording session. While recording, a tick listener checks free
 * external storage and the current file's size. It sets fileFull when free space falls below 128
 * MiB and drops the file reference once the file reaches 512 MiB. stop stops and releases the
 * stream-convert handle. When the session has ended, it also flushes and closes the output stream.
 * It then unregisters the tick listener and clears the recording state, saving any failure code in
 * lastError.
 */
package com.hikvision.ivms4510hd.business.media.stream.record;

import android.os.Environment;
import android.os.StatFs;

import com.hik.streamconvert.StreamConvert;
import com.hikvision.ivms4510hd.business.preview.storage.StorageUtil;

import java.io.File;
import java.io.IOException;

public final class RecordManager implements RecordController {
	private RecordSession session;
	private boolean recording;
	File file;
	private RecordListener listener;
	private TickScheduler.TickListener tickListener;
	private int lastError;
	boolean fileFull;

	public RecordManager() {
		this.session = new RecordSession();
		this.recording = false;
		this.file = null;
		this.listener = null;
		this.tickListener = null;
		this.lastError = 0;
		this.fileFull = false;
		this.tickListener = new TickScheduler.TickListener() {
			@Override
			public final void tick() {
				// Free space is available blocks times block size. For example, 30000 blocks of
				// 4096 bytes is 122,880,000 bytes, which is below 134,217,728, so fileFull gets
				// set.
				long availableSize = 0;
				if (false == StorageUtil.isExternalStorageMounted()) {
					// 无卡
					availableSize = 0;
				} else {
					File sdRoot = Environment.getExternalStorageDirectory();
					StatFs sdFs = new StatFs(sdRoot.getPath());
					long blockSize = sdFs.getBlockSize();
					long blockCount = sdFs.getAvailableBlocks();
					availableSize = blockCount * blockSize;
				}
				if (availableSize < 1024 * 1024 * 128) { 
					// Once fileFull is set and space is still low, later ticks return here and
					// skip the file-size check.
					if (RecordManager.this.fileFull == true) {
						return;
					}

					RecordManager.this.fileFull = true;
				}
				// 1024 * 1024 * 512 = 536,870,912 bytes.
				if ((RecordManager.this.file != null) && (RecordManager.this.file.length() >= 1024 * 1024 * 512)) {
					// 文件已达512M
					RecordManager.this.file = null;
				}
			}
		};
	}

	@Override
	public final boolean isRecording() {
		return this.recording;
	}

	@Override
	public final synchronized boolean stop() {
		// Stopping while not recording fails with 5607.
		if (this.recording == false) {
			this.lastError = 5607;
			return false;
		}

		// 停止并释放转封装句柄
		boolean stopped;
		boolean saved = true;
		RecordSession session = this.session;
		// Each failure step leaves the handle as it is. The next stop call then repeats the Stop
		// and Release calls on the same handle.
		if (-1 == session.handle) {
			session.errorCode = 5607;
			stopped = false;
		} else if (false == StreamConvert.getInstance().Stop(session.handle)) {
			session.errorCode = 5607;
			stopped = false;
		} else if (false == StreamConvert.getInstance().Release(session.handle)) {
			session.errorCode = 5607;
			stopped = false;
		} else {
			// The handle is cleared only after both Stop and Release succeed.
			session.handle = -1;
			// The stream is flushed and closed only for an ended session. Otherwise outputStream
			// is kept.
			if (session.ended == true) {
				if (session.outputStream != null) {
					try {
						session.outputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						session.errorCode = 5607;
						saved = false;
					} finally {
						// close runs in finally, so it is tried even when flush throws. Either
						// failure marks the save as failed without stopping the teardown.
						try {
							session.outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							session.errorCode = 5607;
							saved = false;
						}
					}
				}
				session.outputStream = null;
			}
			stopped = true;
		}

		// A converter failure returns before the listener is removed, so recording stays true and
		// ticks keep running.
		if (false == stopped) {
			this.lastError = this.session.errorCode;
			return false;
		}

		TickScheduler.getInstance().removeListener(this.tickListener);

		this.recording = false;
		this.file = null;

		// Here recording is already cleared, yet a flush or close failure still returns false.
		if (false == saved) {
			this.lastError = this.session.errorCode;
			return false;
		}
		return true;
	}
}
