/*
 * Checks a login request, makes it the session device and passes it to DeviceLoginManager. It also
 * keeps a history of past logins in SharedPreferences under "login_info_list", stored as JSON
 * passed through MobileUtility's AES-CBC encrypt and decrypt. login reads that history only to
 * enforce its size limit; saveLoginInfo is a separate call that merges one entry into the history
 * and writes it back. Failures set a code on ErrorCodeManager and return false, so callers read
 * the code after a false result.
 */
package com.hikvision.ivms4510hd.business.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hik.mobileutility.MobileUtility;
import com.hikvision.ivms4510hd.business.login2.DeviceLoginManager;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.NetworkUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public final class LoginInfoManager {

    /**
     * Taken from the application instance when this object is built, so CustomApp.onCreate must
     * have run first; before that getInstance returns null and construction throws a
     * NullPointerException.
     */
    public Context context = CustomApp.getInstance().getApplicationContext();

    /**
     * Returns true only when every check passes and DeviceLoginManager.login reports success; a
     * null argument returns false without setting any error code.
     */
    public synchronized boolean login(LoginInfo loginInfo) {

        boolean success = false;

        if (loginInfo != null) {

            List<LoginInfo> loginInfoList = getLoginInfoList();

            // Five or more stored entries block the login with 10003; a null history, meaning
            // nothing is stored yet, passes this check.
            if (loginInfoList != null && loginInfoList.size() > 4) {
                ErrorCodeManager.getInstance().setErrorCode(10003);
            } else if (!NetworkUtil.isConnected(context)) {
                // Connectivity is checked before the fields, so with no network the error is 10001
                // even if the fields are also bad.
                ErrorCodeManager.getInstance().setErrorCode(10001);
            } else {

                boolean isDataValid;

                if (loginInfo == null) {
                    isDataValid = false;
                } else if (TextUtils.isEmpty(loginInfo.address)) {    // 校验ip地址
                    // Address, port, user name and password are checked in that order and stop at
                    // the first failure, so a call sets at most one of these codes.
                    ErrorCodeManager.getInstance().setErrorCode(10201);
                    isDataValid = false;
                } else if (loginInfo.port < 2000 || loginInfo.port > 65535) {    // 校验端口号
                    // Accepted ports are 2000 to 65535 inclusive; for example 1999 gives 10202 and
                    // 8000 passes.
                    ErrorCodeManager.getInstance().setErrorCode(10202);
                    isDataValid = false;
                } else if (TextUtils.isEmpty(loginInfo.userName)) {    // 校验用户名
                    ErrorCodeManager.getInstance().setErrorCode(10203);
                    isDataValid = false;
                } else if (TextUtils.isEmpty(loginInfo.password)) {    // 校验密码
                    ErrorCodeManager.getInstance().setErrorCode(10204);
                    isDataValid = false;
                } else {
                    isDataValid = true;
                }

                if (isDataValid) {
                    DeviceItem device = new DeviceItem(loginInfo.address, loginInfo.port, loginInfo.userName, loginInfo.password);
                    // The session device is replaced before the remote login runs, so it holds the
                    // new device even when that login fails.
                    SessionManager.getInstance().device = device;
                    success = DeviceLoginManager.getInstance().login(device);
                }
            }
        }

        return success;
    }

    public synchronized boolean isCurrentLoginValid() {
        DeviceItem device = SessionManager.getInstance().device;
        return DeviceLoginManager.getInstance().logout(device);
    }

    /**
     * Cache of the list last decoded by getLoginInfoList; it is replaced only when stored data
     * exists, and saveLoginInfo does not update it.
     */
    List<LoginInfo> loginInfoList = new ArrayList<>();

    /**
     * Returns null, not an empty list, when no history is stored; otherwise decrypts the stored
     * string and parses it with Gson into a new list.
     */
    public List<LoginInfo> getLoginInfoList() {

        List<LoginInfo> infoList = null;
        Gson gson = new Gson();

        String loginInfoListString = (String) SharedPreferenceUtil.get(context, "login_info_list", "");

        if (loginInfoListString != null && !loginInfoListString.isEmpty()) {

            String aes_cbc_decrypted = MobileUtility.getInstance().AES_CBC_Decrypt(loginInfoListString, "");

            infoList = (List<LoginInfo>) gson.fromJson(aes_cbc_decrypted, new TypeToken<List<LoginInfo>>() {
            }.getType());
            loginInfoList = infoList;
        }

        return infoList;
    }

    /**
     * Marks the given entry as the latest login, which changes the caller's object, then merges it
     * into the stored history and rewrites the whole encrypted list.
     */
    public synchronized void saveLoginInfo(LoginInfo loginInfo) {

        // Stored on its own key so the kind of the last device can be read without decrypting the
        // history.
        SharedPreferenceUtil.put(context, "is_last_device_central_device", loginInfo.isCentralDevice);
        loginInfo.isLastLogin = true;

        Gson gson = new Gson();
        List<LoginInfo> loginInfoList;
        boolean dataExist = false;

        String dataString = (String) SharedPreferenceUtil.get(context, "login_info_list", "");

        if (dataString != null && !dataString.isEmpty()) {

            String aes_cbc_decrypted = MobileUtility.getInstance().AES_CBC_Decrypt(dataString, "");

            loginInfoList = (List<LoginInfo>) gson.fromJson(aes_cbc_decrypted, new TypeToken<List<LoginInfo>>() {
            }.getType());

            // 更新历史信息
            for (LoginInfo info : loginInfoList) {

                // Central entries are matched by address and port, standalone entries by address
                // and user name; entries of the other kind keep their isLastLogin flag unchanged.
                if (loginInfo.isCentralDevice) {    // 当前登录的是中心设备

                    if (info.isCentralDevice) {    // 登录信息中为中心设备

                        // A match takes the new credentials and device name in place, and every
                        // other central entry loses its last-login flag; if more than one entry
                        // matches, each is updated.
                        if (info.address.equals(loginInfo.address) && info.port == loginInfo.port) {

                            info.isLastLogin = true;
                            info.userName = loginInfo.userName;
                            info.password = loginInfo.password;
                            info.port = loginInfo.port;
                            info.address = loginInfo.address;
                            info.deviceName = loginInfo.deviceName;

                            dataExist = true;
                        } else {

                            info.isLastLogin = false;
                        }
                    }
                } else {    // 当前登录的是单机设备

                    if (!info.isCentralDevice) {    // 登录信息中也为单机设备

                        // Because the port is not compared here, the same address and user name on
                        // a new port still updates the existing entry.
                        if (info.address.equals(loginInfo.address) && info.userName.equals(loginInfo.userName)) {

                            info.isLastLogin = true;
                            info.userName = loginInfo.userName;
                            info.password = loginInfo.password;
                            info.port = loginInfo.port;
                            info.address = loginInfo.address;
                            info.deviceName = loginInfo.deviceName;

                            dataExist = true;
                        } else {

                            info.isLastLogin = false;
                        }
                    }
                }
            }
        } else {
            loginInfoList = new ArrayList<>();
        }

        // 添加新的登录信息
        if (!dataExist) {
            // 保存4条历史登录信息
            if (loginInfoList.size() >= 4) {
                // With four entries stored, the one at index 0 is removed and the new one
                // appended, so the list stays at four; a matched entry never changes the size.
                try {
                    loginInfoList.remove(0);
                } catch (Exception e) {
                    LogUtil.e("remove infoList error " + e);
                }
            }
            // New entries go to the end, so the list runs from oldest to newest.
            loginInfoList.add(loginInfo);
        }

        // The full list, including unchanged entries, is serialized again and overwrites the
        // previous stored value.
        String aes_cbc_encrypted = MobileUtility.getInstance()
                .AES_CBC_Encrypt(gson.toJson(loginInfoList), "");
        SharedPreferenceUtil.put(context, "login_info_list", aes_cbc_encrypted);
    }

    public synchronized void clearSavedPassword() {
        // Both keys are removed whenever either one exists, so neither survives this call.
        if (SharedPreferenceUtil.contains(context, "password") ||
                SharedPreferenceUtil.contains(context, "is_remember_password")) {
            SharedPreferenceUtil.remove(context, "password");
            SharedPreferenceUtil.remove(context, "is_remember_password");
        }
    }
}
