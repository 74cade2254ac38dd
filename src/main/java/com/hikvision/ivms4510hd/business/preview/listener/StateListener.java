/*
 * Callback that receives an integer status value.
 */
package com.hikvision.ivms4510hd.business.preview.listener;

public interface StateListener {
	void setStatus(int status);
}
