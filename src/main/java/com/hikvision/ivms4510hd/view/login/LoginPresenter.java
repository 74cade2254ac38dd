package com.hikvision.ivms4510hd.view.login;

import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.component.common.ViewListener;

/**
 * 登陆界面监听接口
 */
public interface LoginPresenter extends ViewListener {

    /**
     * @param loginParams 登陆信息
     */
    void saveLogin(LoginParams loginParams);

    /**
     * @param ip   ip地址
     * @param port 端口号
     */
    void loginCentralDevice(String ip, int port);

}
