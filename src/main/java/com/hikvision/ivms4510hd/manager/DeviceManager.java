/*
 * A lazily created singleton holds shared lists of DeviceView entries and subsystem info
 * structures, and finds a device by address and port. WindowManager2.findView relies on this
 * lookup to decide whether a decode channel belongs to a known device.
 */
package com.hikvision.ivms4510hd.manager;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hikvision.ivms4510hd.view.wall.node.DeviceView;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
  public List<DeviceView> deviceViews = new ArrayList<>();
  
  public List<HCNetSDKByJNA.NET_DVR_SUBSYSTEM_BASIC_INFO> subsystems = new ArrayList<>();
  
  private static DeviceManager instance;
  
  public static DeviceManager getInstance() {
    if (instance == null) {
      synchronized (DeviceManager.class) {
        if (instance == null) {
          instance = new DeviceManager();
        }
      }
    }
    return instance;
  }
  
  /**
   * 根据地址和端口匹配设备
   * 
   * @param deviceAddr
   *            地址
   * @param devicePort
   *            端口
   * @return 设备或者null
   */
  public final DeviceView findDeviceView(String deviceAddr, int devicePort) {

    for (DeviceView device : deviceViews) {
      // The address comparison ignores case, and the first match in list order is returned.
      if (device.ipAddress.equalsIgnoreCase(deviceAddr) && device.port == devicePort) {
        return device;
      }
    }

    return null;
  }
}
