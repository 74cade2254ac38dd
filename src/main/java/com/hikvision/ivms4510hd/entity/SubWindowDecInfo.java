/*
 * Decoding state for one subsidiary window, identified by the window number passed to the
 * constructor. toString prints every field for logging.
 */
package com.hikvision.ivms4510hd.entity;

/**
 * 辅助窗口解码信息
 */
public final class SubWindowDecInfo {

    int subWindowNo;
    public int decInfoType = 0;

    public int localChanNo;

    public ChannelKey devChanInfo;

    public MediaServerConfig streamServerInfo;
    // 标识是否使用流服务器
    public boolean useStreamServer;

    public boolean isConnectRemote;

    /**
     * Starts true, so a new instance reports decoding until a caller clears the flag.
     */
    public boolean isDecodingStatus = true;

    /**
     * Starts at -1, distinct from the 0 default of the other int fields.
     */
    public int chanType = -1;

    /**
     * Private with no setter here, so these stay 0 and false and only show up in toString.
     */
    private int subBasicInfoNo;
    private boolean isUseSubNo;

    public SubWindowDecInfo(int subWindowNo) {
        super();
        this.subWindowNo = subWindowNo;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack, so log text does not match field
        // names exactly.
        return "SubWindowDecInfo{" +
                "mSubWindowNo=" + subWindowNo +
                ", mDecInfoType=" + decInfoType +
                ", mLocalChanNo=" + localChanNo +
                ", mDevChanInfo=" + devChanInfo +
                ", mStreamServerInfo=" + streamServerInfo +
                ", mUseStreamServer=" + useStreamServer +
                ", mIsConnectRemote=" + isConnectRemote +
                ", mIsDecodingStatus=" + isDecodingStatus +
                ", mChanType=" + chanType +
                ", mSubBasicInfoNo=" + subBasicInfoNo +
                ", isUseSubNo=" + isUseSubNo +
                '}';
    }
}
