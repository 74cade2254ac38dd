/*
 * Logs in to a device through the network SDK, maps the reported device type to a scene id, and
 * logs the device out again. A single shared instance is created lazily, and login and logout lock
 * on it, so only one login or logout runs at a time. login copies the address, port and
 * credentials into a native login struct, makes a synchronous login call and reads back the device
 * info. On failure it stores the error code and returns false. On success it records the user
 * index and the serial-number title on the DeviceItem. logout gives that index back to the SDK.
 */
package com.hikvision.ivms4510hd.business.login2;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hcnetsdk.jna.HCNetSDKJNAInstance;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;

/**
 * 设备登录管理类
 * 
 */
public class DeviceLoginManager {

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static DeviceLoginManager instance = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DeviceLoginManager() {

    }

    /**
     * 获取设备登录管理类实例
     * 
     * @return 设备登录管理类实例
     */
    public static DeviceLoginManager getInstance() {
        if (null == instance) {
            synchronized (DeviceLoginManager.class) {
                // Checked again inside the lock so that two threads that both passed the first
                // check still create only one instance.
                if (null == instance) {
                    instance = new DeviceLoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * 登录设备
     * 
     * @param deviceItem
     *            设备信息
     * @return 是否登录设备成功
     */
    public synchronized boolean login(DeviceItem deviceItem) {
        HCNetSDKByJNA.NET_DVR_USER_LOGIN_INFO struLoginInfo = new HCNetSDKByJNA.NET_DVR_USER_LOGIN_INFO();
        ByteUtil.stringToNetSDKByteArray(deviceItem.address, struLoginInfo.sDeviceAddress);
        // The narrowing cast keeps the low 16 bits, so a port above 32767 still has the right bit
        // pattern: 37777 becomes the short -27759.
        struLoginInfo.wPort = (short) deviceItem.port;
        ByteUtil.stringToNetSDKByteArray(deviceItem.userName, struLoginInfo.sUserName);
        ByteUtil.stringToNetSDKByteArray(deviceItem.password, struLoginInfo.sPassword);
        struLoginInfo.bUseAsynLogin = false;
        // Copies the Java field values into the struct's native memory, which is what the pointer
        // passed to the login call refers to.
        struLoginInfo.write();

        HCNetSDKByJNA.NET_DVR_DEVICEINFO_V40 deviceInfoV40 = new HCNetSDKByJNA.NET_DVR_DEVICEINFO_V40();
        int userIndex = HCNetSDKJNAInstance.getInstance().NET_DVR_Login_V40(struLoginInfo.getPointer(),
                deviceInfoV40.getPointer());

        // Copies the native result back into the Java fields; this runs before the failure check
        // because the failure path reads byRetryLoginTime.
        deviceInfoV40.read();

        if (-1 == userIndex) {
            // 登录失败
            int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
            LogUtil.e("Login failed! Error: " + error);
            // For SDK error 1, the device-reported retry count is stored in the session device.
            if (error == 1) {
                // 剩余登陆次数
                SessionManager.getInstance().device.retryLoginTimes = deviceInfoV40.byRetryLoginTime;
            }
            // Stores the SDK's last error centrally, since callers only get a boolean back.
            ErrorCodeManager.getInstance().setErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
            return false;
        }

        // 解析
        short deviceType = deviceInfoV40.struDeviceV30.wDevType;
        // Order matters: 440 lies inside 301–500, so it is tested first and gives scene 4, not 1.
        // Type 720 gives scene 2. Types 705 and 707 match no branch and end with -1.
        if ((440 == deviceType) || (4042 == deviceType)) {
            deviceItem.sceneId = 4;
        } else if ((deviceType >= 301) && (deviceType <= 500)) {
            deviceItem.sceneId = 1;
        } else if ((501 == deviceType)) {
            deviceItem.sceneId = 0;
        } else if ((5771 == deviceType)) {
            deviceItem.sceneId = 5;
        } else if ((deviceType >= 701) && (deviceType <= 750) && (705 != deviceType) && (707 != deviceType)
                || (deviceType >= 5001) && (deviceType <= 5050)) {
            deviceItem.sceneId = 2;
        } else if ((deviceType >= 5351) && (deviceType <= 5354)) {
            deviceItem.sceneId = 3;
        } else {
            deviceItem.sceneId = -1;
        }

        // An unknown device type counts as a failed login: error 10205 is set and the fresh
        // session is logged out so its handle is not left open.
        if (-1 == deviceItem.sceneId) {
            ErrorCodeManager.getInstance().setErrorCode(10205);
            LogUtil.e("Login failed! Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
            HCNetSDK.getInstance().NET_DVR_Logout_V30(userIndex);
            return false;
        } else {
            // 登录成功
            deviceItem.index = userIndex;
            deviceItem.title = ByteUtil.netSDKByteToString(deviceInfoV40.struDeviceV30.sSerialNumber);
            return true;
        }
    }

    /**
     * 登出设备
     * 
     * @param deviceItem
     *            设备信息
     * @return 是否登出设备成功
     */
    public synchronized boolean logout(DeviceItem deviceItem) {
        // A null item is rejected with error 10002.
        if (null == deviceItem) {
            ErrorCodeManager.getInstance().setErrorCode(10002);
            return false;
        }

        // -1 marks "not logged in". Resetting the index makes a second logout a no-op that still
        // returns true.
        if (-1 != deviceItem.index) {
            HCNetSDK.getInstance().NET_DVR_Logout_V30(deviceItem.index);
            deviceItem.index = -1;
        }

        return true;
    }
}
