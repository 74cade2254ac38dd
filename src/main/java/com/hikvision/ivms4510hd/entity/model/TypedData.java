/*
 * Payload bytes with a type string; data has no SerializedName, so Gson maps it by its field name.
 */
package com.hikvision.ivms4510hd.entity.model;

import com.google.gson.annotations.SerializedName;

public final class TypedData {
    public byte[] data;
    @SerializedName("type")
    public String type;

}
