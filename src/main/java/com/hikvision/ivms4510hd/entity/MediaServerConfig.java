/*
 * Plain holder for a media server's address, port and transmit type, all public and set by the
 * single constructor.
 */
package com.hikvision.ivms4510hd.entity;

/**
 * 流媒体服务器信息：地址、端口和传输协议类型。
 */
public class MediaServerConfig {
    /** 服务器地址 */
    public String address;
    /** 服务器端口 */
    public int port;
    /** 传输协议类型 */
    public int transmitType;

    public MediaServerConfig(String address, int port, int transmitType) {
        this.address = address;
        this.port = port;
        this.transmitType = transmitType;
    }
}
