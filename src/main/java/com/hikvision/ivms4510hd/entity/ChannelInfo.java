/*
 * Mutable record for one video channel on a device, holding its address, stream, decoding and
 * window-placement state. Identity is the channel number plus the device serial, and getAddressKey
 * joins ip and serialNo with a dash.
 */
package com.hikvision.ivms4510hd.entity;

public final class ChannelInfo {
    
    public String ip;
    public String serialNo; //设备序列号
    public int chanNo;
    public int type;
    
    public boolean isConnected;
    public ChannelKey devChanInfo;
    public boolean enabled;
    public int bitrate; //码流大小
    public int priority; //优先级
    public boolean isLocked;
    public int streamType;
    //流媒体服务器信息
    public MediaServerConfig streamServerInfo;
    
    public TaskInfo serverLoginCfg;
    
    public byte protocol;
    
    public boolean isDecoding;
    public boolean isProxy;
    public boolean checked;
    
    public int windowNo;
    /**
     * Starts at -1, unlike the other int fields, which default to 0.
     */
    public int windowIndex = -1;
    public int subStreamType;
    
    // channel types 5 and 22 are handled specially
    public boolean isSpecialType() {
        return type == 22 || type == 5;
    }
    
    public ChannelInfo() {
        super();
    }

    public String getAddressKey() {
        return ip+"-"+serialNo;
    }
    
    public boolean hasServerLogin(){
    	return serverLoginCfg != null;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ChannelInfo) {
            ChannelInfo other = (ChannelInfo)o;
            // Equality ignores ip and every other field; it throws NullPointerException if the
            // other object's serialNo is null.
            if (other.chanNo == this.chanNo && other.serialNo.equals(this.serialNo))
                result = true;
        }
        return result;
    }
}
