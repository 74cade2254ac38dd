package com.hikvision.ivms4510hd.entity;

import java.io.Serializable;

/**
 * One ServerLoginCfg element of a device: the login of a signal's screen server. inputNo starts at
 * -1; the fields without modifiers are package-private.
 */
public final class TaskInfo implements Serializable {
    public int inputNo = -1;
    public String ipAddress;
    public String password;
    public int portNo;
    String ipVersion;
    String ipv6Address;
    int id;
    public String userName;
}
