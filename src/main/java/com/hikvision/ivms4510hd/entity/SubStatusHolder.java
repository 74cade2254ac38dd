/*
 * Gson maps the JSON key subStatusCode onto this string field.
 */
package com.hikvision.ivms4510hd.entity;

public class SubStatusHolder {

    @com.google.gson.annotations.SerializedName("subStatusCode")
    public String subStatusCode;
}
