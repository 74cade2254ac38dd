package com.hikvision.ivms4510hd.business.login;

/**
 * 登录信息项。以JSON形式（字段名即键名）加密保存在"login_info_list"中。
 */
public class LoginInfo {

    /**
     * 设备地址
     */
    public String address;

    /**
     * 端口号
     */
    public int port;

    /**
     * 用户名
     */
    public String userName;

    /**
     * 密码
     */
    public String password;

    /**
     * 是否记住密码
     */
    public boolean rememberPassword;

    /**
     * 监视器比例选项
     */
    public int channel;

    /**
     * 是否中控设备
     */
    public boolean isCentralDevice;

    /**
     * 是否同类设备中最近一次登录的
     */
    public boolean isLastLogin;

    /**
     * 设备名称
     */
    public String deviceName;

    /**
     * 是否直接登录信号源所在设备抓图
     */
    public boolean loginDirectly;
}
