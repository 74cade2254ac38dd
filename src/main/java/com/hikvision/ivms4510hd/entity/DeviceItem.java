/*
 * Bundles one device's address, port and login with its per-device configuration and capability
 * objects, each created up front so none starts null. The constructor sets only the four
 * connection values, leaving index and sceneId at -1 and title empty.
 */
package com.hikvision.ivms4510hd.entity;

import com.hikvision.ivms4510hd.entity.scene.SceneAbilityInfo;

public final class DeviceItem {
	public String title = "";	
	public String address;
	public int port;
	public String userName;
	public String password;
	public int index = -1;
	private int lastIndex = -1;
	public int retryLoginTimes = 0;
    public WallCapability layout = new WallCapability();
	public SerialPortConfig serialPort = new SerialPortConfig();
	public TimeoutConfig timeout = new TimeoutConfig();
	public ServerLoginCfgParser extra = new ServerLoginCfgParser();
	public CtrlDevAbility ctrlDevAbility = new CtrlDevAbility();
	public SceneAbilityInfo sceneAbilityInfo = new SceneAbilityInfo();
	public int sceneId = -1;
	
	public DeviceItem(String address, int port, String userName, String password) {
		this.address = address;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}
}
