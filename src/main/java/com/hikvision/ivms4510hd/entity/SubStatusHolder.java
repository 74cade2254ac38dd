package com.hikvision.ivms4510hd.entity;

/**
 * Holds subStatusCode as a String; the annotation value matches the field name.
 */
public class SubStatusHolder {

    @com.a.a.a.c(a = "subStatusCode")
    public String subStatusCode;
}
