package com.hikvision.ivms4510hd.entity.model;

import com.a.a.a.c;

/**
 * Only type is annotated, not data. Both are null until set.
 */
public final class TypedData {
    public byte[] data;
    @c(a = "type")
    public String type;

}
