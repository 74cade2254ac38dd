/*
 * Holds where a decode channel pulls its stream from: either a device address, port, login and
 * channel number, or a stream URL. String fields start empty rather than null.
 */
package com.hikvision.ivms4510hd.entity;

/**
 * 解码通道的取流设备信息：设备地址、端口、用户名、密码、通道号，或取流URL。
 */
public class ChannelKey {
    /** 设备地址 */
    public String address = "";
    /** 端口 */
    public int port;
    /** 用户名 */
    public String userName = "";
    /** 密码 */
    public String password = "";
    /** 设备通道号 */
    public int channelNo;
    /** 通道类型 */
    public int chanType;
    /** 信号源类型 */
    public int sourceType;
    /** 取流URL */
    public String url = "";

    public ChannelKey() {
    }

    /**
     * Sets only the device-login fields; chanType and sourceType stay zero and url stays empty.
     */
    public ChannelKey(String address, int port, String userName, String password, int channelNo) {
        this.address = address;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.channelNo = channelNo;
    }

    @Override
    public String toString() {
        // Lists every field except userName and password.
        return "ChannelKey{address=" + address + ", port=" + port + ", channelNo=" + channelNo
                + ", chanType=" + chanType + ", sourceType=" + sourceType + ", url=" + url + "}";
    }
}
