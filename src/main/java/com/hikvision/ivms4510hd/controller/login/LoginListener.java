/*
 * Callbacks a LoginPresenter sends to its screen: saved entries loaded, the result of a login
 * attempt, a request to open center control, and logout completion.
 */
package com.hikvision.ivms4510hd.controller.login;

import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.controller.ControllerTarget;

/**
 * 登录操作监听接口
 */

public interface LoginListener extends ControllerTarget {
    void onInitDone();
    // 登录结束
    void onLoginResult(int errorCode, boolean cancelled, LoginInfo loginInfo);
    // 登录信息加载完成
    void onLoginInfoLoaded(LoginInfo loginInfo, LoginInfo centralDevice, int loginListCount);

    void onOpenCenterControl();
}
