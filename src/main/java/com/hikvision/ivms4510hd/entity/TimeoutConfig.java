/*
 * Connect and read timeout values, each defaulting to 10000.
 */
package com.hikvision.ivms4510hd.entity;

public final class TimeoutConfig {
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
}
