/*
 * Gson model reading a Long from the JSON key "@min"; it stays null when that key is absent.
 */
package com.hikvision.ivms4510hd.entity.model;

import com.google.gson.annotations.SerializedName;

public final class MinValue {
	@SerializedName("@min")
	public Long min;
}
