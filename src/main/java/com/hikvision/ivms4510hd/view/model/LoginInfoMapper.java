/*
 * Copies login data field by field between the view's login parameters and the business login
 * entity, with isDomain on one side matching isCentralDevice on the other. It also decides whether
 * a stored login and a set of parameters point at the same target.
 */
package com.hikvision.ivms4510hd.view.model;

import com.hikvision.ivms4510hd.business.login.LoginInfo;

/**
 * 将登录数据与登录实体进行转换。
 * 
 */
public final class LoginInfoMapper {

    /**
     * 转换登录数据。
     * 
     * @param param 登录数据。
     * @return 登录实体。
     */
    public static LoginInfo toLoginInfo(LoginParams param) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.address = param.address;
        loginInfo.port = param.port;
        loginInfo.userName = param.userName;
        loginInfo.password = param.password;
        loginInfo.isCentralDevice = param.isDomain;
        return loginInfo;
    }

    /**
     * 转换登录实体。
     * 
     * @param loginInfo 登录实体。
     * @return 登录数据。
     */
    public static LoginParams fromLoginInfo(LoginInfo loginInfo) {
        // Fields that LoginInfo lacks keep their defaults: isCustom is false and channel is 0.
        LoginParams param = new LoginParams();
        param.address = loginInfo.address;
        param.port = loginInfo.port;
        param.isDomain = loginInfo.isCentralDevice;
        param.userName = loginInfo.userName;
        param.password = loginInfo.password;
        return param;
    }

    /**
     * 判断是否是相同登录信息。
     * 
     * @param loginInfo 登录实体。
     * @param param 登录数据。
     * @return 为true表示是相同，否则为否。
     */
    public static boolean isSameLogin(LoginInfo loginInfo, LoginParams param) {
        // Central devices match on port and address. Other devices match on address and user name
        // with the port ignored, so the same user at one address on ports 8000 and 8001 counts as
        // the same login. A central and a non-central entry never match. A null string on the side
        // whose equals is called throws.
        if (loginInfo.isCentralDevice && param.isDomain) {
            return loginInfo.port == param.port && param.address.equals(loginInfo.address);
        } else if (!loginInfo.isCentralDevice && !param.isDomain) {
            return loginInfo.address.equals(param.address) && param.userName.equals(loginInfo.userName);
        } else {
            return false;
        }

    }

}
