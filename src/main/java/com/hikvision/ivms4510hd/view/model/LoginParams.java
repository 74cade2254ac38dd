package com.hikvision.ivms4510hd.view.model;

/**
 * 登录参数，包含地址, 用户名等.
 * 
 */
public final class LoginParams {
	public boolean isDomain;
	public String userName = "";
	public String password = "";

	public String address = "";
	/**
	 * The no-arg constructor leaves port 8000 and empty strings for address, user name and
	 * password.
	 */
	public int port = 8000;
	
	public boolean isCustom = false;
	
	public int channel;

	public LoginParams() {

	}
	
	/**
	 * 
	 * @param address 地址
	 * @param port 端口
	 * @param userName 用户名
	 * @param password 密码
	 * @param channel 通道
	 */
    public LoginParams(String address, int port, String userName, String password, int channel) {
        // Only this constructor sets isCustom to true, and isDomain stays false here.
        this.userName = userName;
        this.password = password;
        this.address = address;
        this.port = port;
        this.isCustom = true;
        this.channel = channel;
    }
}
