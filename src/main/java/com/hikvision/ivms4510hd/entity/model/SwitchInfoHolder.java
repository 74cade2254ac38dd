/*
 * Gson model whose "SwitchInfo" JSON key holds a TypedData object.
 */
package com.hikvision.ivms4510hd.entity.model;

import com.google.gson.annotations.SerializedName;

public final class SwitchInfoHolder {

    @SerializedName("SwitchInfo")
    public TypedData switchInfo;
}
