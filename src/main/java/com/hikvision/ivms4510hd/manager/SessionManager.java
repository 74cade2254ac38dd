/*
 * A lazily created singleton with a private constructor keeps the current and previous LoginInfo
 * and the current DeviceItem in public fields, so all callers share one session.
 */
package com.hikvision.ivms4510hd.manager;

import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.entity.DeviceItem;

public class SessionManager {
  public LoginInfo loginInfo;
  public LoginInfo lastLoginInfo;

  // 设备信息
  public DeviceItem device;

  private static SessionManager instance = null;

  private SessionManager() {

  }

  public static SessionManager getInstance() {
    if (instance == null) {
      synchronized (SessionManager.class) {
        if (instance == null) {
          instance = new SessionManager();
        }
      }
    }
    return instance;
  }
}
