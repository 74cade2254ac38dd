/*
 * Gson fills ctrlDevInfoCap from the JSON key of the same name.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.entity.model.IdContainer;

public class CtrlDevInfoHolder {
	@com.google.gson.annotations.SerializedName("ctrlDevInfoCap")
	public IdContainer ctrlDevInfoCap;
}
