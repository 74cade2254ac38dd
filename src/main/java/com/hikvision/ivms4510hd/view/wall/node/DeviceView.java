package com.hikvision.ivms4510hd.view.wall.node;

/**
 * A sub-system (sub-device) of the wall controller, as the device reports it: where it is reached
 * and which local channel numbers it covers (startChanNo .. startChanNo + channel - 1).
 */
public class DeviceView {
  public int devNo;
  public int belongBoard;
  public int startChanNo;
  public int channel;
  public String ipAddress;
  public int port;
  public int subSystemType;
  public int subSystemNo;
  public String serialNumber;
}
