/*
 * StateListener that keeps the latest status, which is -1 until setStatus is first called.
 */
package com.hikvision.ivms4510hd.business.preview.listener;

public final class StreamStatus implements StateListener {
	private int status = -1;
	private int count = 0;

	@Override
	public final void setStatus(int status) {
		this.status = status;
	}
}
