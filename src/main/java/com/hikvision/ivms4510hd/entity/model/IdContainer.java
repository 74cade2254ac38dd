/*
 * Gson model wrapping a MinValue under the JSON key "id".
 */
package com.hikvision.ivms4510hd.entity.model;

import com.google.gson.annotations.SerializedName;

public final class IdContainer {
	@SerializedName("id")
	public MinValue id;
}
