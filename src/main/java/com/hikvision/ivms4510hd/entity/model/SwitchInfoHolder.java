package com.hikvision.ivms4510hd.entity.model;

import com.a.a.a.c;

/**
 * Wraps a single TypedData. switchInfo is null until assigned.
 */
public final class SwitchInfoHolder {

    @c(a = "SwitchInfo")
    public TypedData switchInfo;
}
