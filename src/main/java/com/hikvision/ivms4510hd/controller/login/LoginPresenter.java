/*
 * Drives login between the screen and the saved entries in LoginInfoManager. loadLoginInfo
 * rebuilds the form contents from separate preference keys or the saved list and reports them
 * synchronously. login runs LoginTask, which connects and then loads wall, signal, scene, plan and
 * window data in a fixed order on a background thread, then reports on the UI thread.
 * addServerAndLogin saves a central-device entry and opens center control without connecting.
 * Every result is sent by casting the inherited target to LoginListener, so setTarget must be
 * called before any of these methods.
 */
package com.hikvision.ivms4510hd.controller.login;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hik.mobileutility.MobileUtility;
import com.hikvision.ivms4510hd.business.led.LedAreaBusiness;
import com.hikvision.ivms4510hd.business.mirror.MirrorAreaBusiness;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.business.login.LoginInfoManager;
import com.hikvision.ivms4510hd.business.videowall.PlanController;
import com.hikvision.ivms4510hd.business.videowall.SceneController;
import com.hikvision.ivms4510hd.business.videowall.SignalLoader;
import com.hikvision.ivms4510hd.business.videowall.VideoWallManager;
import com.hikvision.ivms4510hd.business.videowall.VideoWallManager2;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.SelectionManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LoginPresenter extends BaseController {
    /**
     * Holds the latest task; a new login replaces the reference without cancelling an earlier
     * task.
     */
    private LoginTask loginTask;
    /**
     * Holds the saved entry list and the preferences context used throughout, and performs the
     * connect step in LoginTask.
     */
    public LoginInfoManager loginInfoStore = new LoginInfoManager();

    //加载登录信息
    public final void loadLoginInfo() {
        LoginInfo item=new LoginInfo();
        // Counted before anything is changed and passed unchanged to onLoginInfoLoaded; 0 when the
        // store returns null.
        int loginInfoSize=loginInfoStore.getLoginInfoList()!=null?loginInfoStore.getLoginInfoList().size():0;
        LoginListener listener= (LoginListener) target;

        loginInfoStore.getLoginInfoList();
        String address;
        {
            // Stored values are encrypted strings; a missing or empty one becomes an empty field
            // without decrypting.
            address=(String) SharedPreferenceUtil.get(loginInfoStore.context,"server_address","");
            if (TextUtils.isEmpty(address)){
                item.address="";
            }else{
                item.address= MobileUtility.getInstance().AES_CBC_Decrypt(address,"");
            }

            // Port defaults to 8000 and, further down, the monitor channel defaults to 0 when not
            // stored.
            item.port=(Integer) SharedPreferenceUtil.get(loginInfoStore.context,"server_port",8000);
            String userName = (String) SharedPreferenceUtil.get(loginInfoStore.context, "user", "");
            if (TextUtils.isEmpty(userName)) {
                item.userName= "";
            } else {
                item.userName= MobileUtility .getInstance().AES_CBC_Decrypt(userName, "");
            }
         /*是否记住密码*/
            item.rememberPassword = (Boolean)SharedPreferenceUtil.get(loginInfoStore.context, "is_remember_password", false);
            // With remember-password off, the password field is empty even if a password is
            // stored.
            if (item.rememberPassword) {
                String password =(String) SharedPreferenceUtil.get(loginInfoStore.context, "password", "");
                if (TextUtils.isEmpty(password)) {
                    item.password= "";
                } else {
                    item.password=MobileUtility .getInstance().AES_CBC_Decrypt(password, "");
                }
            }
            else {
                item.password="";
            }
            item.channel=(Integer)SharedPreferenceUtil.get(loginInfoStore.context,"monitor_radio",0);
            // A non-empty stored address wins and the item is built from these separate keys;
            // after the key is removed, a later call falls through to the saved list.
            if (item.address != null && !item.address.isEmpty()) {
                // 已读取到地址时删除旧的地址配置项
                if (SharedPreferenceUtil.contains(loginInfoStore.context,"server_address")) {
                    SharedPreferenceUtil.remove(loginInfoStore.context,"server_address");
                }
            } else {
                // 没有地址时取最近保存的非自定义登录信息
                {
                    // If no entry matches, item becomes null and every field read above is
                    // discarded, including user, port and password.
                    List<LoginInfo> loginInfoList = loginInfoStore.getLoginInfoList();
                    LoginInfo resultItem = null;
                    if (loginInfoList != null) {
                        for (int i = loginInfoList.size() - 1; i >= 0; i--) {
                            LoginInfo it = loginInfoList.get(i);
                            if (!it.isCentralDevice && it.isLastLogin) {
                                resultItem = loginInfoList.get(i);
                                break;
                            }
                        }
                    }
                    item= resultItem;
                }

            }
        }
        // The central entry is found the same way, newest first, but among entries flagged as
        // central; it is null when the list is null or nothing matches.
        List<LoginInfo> loginInfoList = loginInfoStore.getLoginInfoList();
        if (loginInfoList != null) {
            LoginInfo resultItem = null;
            for (int i = loginInfoList.size() - 1; i >= 0; i--) {
                LoginInfo it = loginInfoList.get(i);
                if (it.isCentralDevice && it.isLastLogin) {
                    resultItem = loginInfoList.get(i);
                    break;
                }
            }
            listener.onLoginInfoLoaded(item,resultItem, loginInfoSize);
            return;
        }
        listener.onLoginInfoLoaded(item,null,loginInfoSize);

    }

    /**
     * 保存信息，并开始登录任务
     */
    public final void login(LoginInfo loginInfo) {
        // A new task is created for each call, and doInBackground ignores the execute arguments.
        loginTask = new LoginTask(loginInfo);
        loginTask.execute(null, null, null);
    }

    /**
     * 把设备作为登录信息项保存，并打开中控界面
     */
    public final void addServerAndLogin(String deviceAddress, int devicePort) {
        // Central entries carry empty credentials and are flagged as the last login; no connection
        // is made here.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.address = deviceAddress;
        loginInfo.port = devicePort;
        loginInfo.userName = "";
        loginInfo.password = "";
        loginInfo.isLastLogin = true;
        loginInfo.isCentralDevice = true;


        // The entry is saved and made the session's current login before the screen is told to
        // open center control synchronously.
        loginInfoStore.saveLoginInfo(loginInfo);

        SessionManager.getInstance().loginInfo = loginInfo;
        ((LoginListener)target).onOpenCenterControl();
    }

    /**
     * 保存登录信息
     */
    public final void saveLoginInfo(LoginInfo loginInfo) {
        // A null entry is ignored.
        if(loginInfo != null){
            loginInfoStore.saveLoginInfo(loginInfo);
        }
    }

    // 删除登录信息
    public final void removeLoginInfo(LoginInfo loginInfo) {
        // Removes only the first match: central entries match on address and port, others on
        // address and user name, so the port is ignored for non-central entries.
        List<LoginInfo> lists=loginInfoStore.getLoginInfoList();
        if (lists!=null)
        {
            Iterator<LoginInfo> iterator = lists.iterator();
            while (iterator.hasNext()){
                LoginInfo next = iterator.next();
                if (loginInfo.isCentralDevice){
                    if (next.address.equals(loginInfo.address) && next.port== loginInfo.port){
                        iterator.remove();
                        break;
                    }
                }else {
                    if (next.address.equals(loginInfo.address) && next.userName.equals(loginInfo.userName)){
                        iterator.remove();
                        break;
                    }
                }
            }

            // The changed list is serialised to JSON, encrypted, and stored under login_info_list.
            String json=new Gson() .toJson(lists);
            String encrypt_ = MobileUtility.getInstance().AES_CBC_Encrypt(json, "");
            SharedPreferenceUtil.put(loginInfoStore.context, "login_info_list", encrypt_);

        }

    }


    //登录任务
    private final class LoginTask extends AsyncTask {
        LoginInfo loginInfo;
        /**
         * Each failing step sets this from ErrorCodeManager's last error; onPostExecute or
         * onCancelled reads it on the UI thread. It stays 0 on success.
         */
        int errorCode = 0;

        public LoginTask(LoginInfo loginInfo) {
            this.loginInfo = loginInfo;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Thread.currentThread().setName("LoginTaskThread");
            // Steps run in order, and a hard failure skips everything after it. Display,
            // central-control, serial, screen-server, LED and scene-ability steps only log on
            // failure and never stop the login.
            Boolean result = true;
            {
                boolean loginSuccess=loginInfoStore.login(loginInfo);
                if (!loginSuccess) {
                    LogUtil.w("【登录】login失败！");
                    errorCode = ErrorCodeManager.getInstance().getErrorCode();
                    result = false;
                } else if (!VideoWallManager.getInstance().loadWallAbility(-1)) {
                    LogUtil.w("【登录】getVideoWallAbility失败！");
                    errorCode = ErrorCodeManager.getInstance().getErrorCode();
                    result = false;
                } else {
                    {
                         if (!VideoWallManager.getInstance().loadDisplayCapabilities()) {
                             LogUtil.w( "获取C20N中控能力集失败！" + ErrorCodeManager.getInstance().getErrorCode());
                        }
                    }
                    // Read from the session after connecting; its abilities decide whether
                    // central-control settings and scene info are fetched.
                    DeviceItem device = SessionManager.getInstance().device;
                    if(device.ctrlDevAbility.supportCtrlDev) {
                        if (!VideoWallManager.getInstance().loadCentralControlCapabilities()) {
                            LogUtil.w("获取C20N中控配置参数失败！" + ErrorCodeManager.getInstance().getErrorCode());
                        }
                    }
                    VideoWallManager.getInstance().loadSerialAbility();
                    VideoWallManager.getInstance();
                    VideoWallManager.loadScreenServerLoginCfg();
                    if (!VideoWallManager.getInstance().reloadWallLayout()) {
                        LogUtil.w("【登录】getVideoWallAndDisplayList失败！");
                        errorCode = ErrorCodeManager.getInstance().getErrorCode();
                        result = false;
                    } else if (!SignalLoader.getInstance().loadSignals()) {
                        LogUtil.w("【登录】getSignalList失败！");
                        errorCode = ErrorCodeManager.getInstance().getErrorCode();
                        result = false;
                    } else {
                        // Reads the wall list from manager.VideoWallManager, a different class
                        // from the business VideoWallManager used above. With no walls, LED and
                        // mirror areas are cleared and the task still returns true with errorCode
                        // 0.
                        ArrayList<WallInfo> videoWalls = com.hikvision.ivms4510hd.manager.VideoWallManager.getInstance().videoWalls;
                        if(videoWalls.isEmpty()){
                            LedAreaBusiness.getInstance().clear();
                            MirrorAreaBusiness.getInstance().clear();
                        }else {
                            // Only the first wall's number is used for the LED, scene, plan and
                            // window loads.
                            int id = videoWalls.get(0).wallNo;
                            if (!LedAreaBusiness.getInstance().syncLedAreas(id)) {
                                LogUtil.w("【登录】getLedAreaListWithWallNo失败！");
                            }
                            // Gates the window load: it becomes true only when the scene list
                            // loads and, when selection is enabled, the plan list loads too.
                            boolean sceneLoadReturn = false;
                            {
                                VideoWallManager.getInstance();
                                if (!VideoWallManager.loadSceneAbility(id)) {
                                    LogUtil.w("【登录】getSceneInfoAbility失败！ isapi errorCode:" + ErrorCodeManager.getInstance().getErrorCode());
                                }
                                if (!SceneController.getInstance().loadWallScenes(id)) {
                                    LogUtil.w("【登录】getSceneListForVideoWall失败！");
                                    errorCode = ErrorCodeManager.getInstance().getErrorCode();
                                    result = false;
                                } else {
                                    sceneLoadReturn = true;

                                    // The result of the scene info fetch is not checked, so its
                                    // failure does not affect login.
                                    if (device.sceneAbilityInfo.isSupportSceneInfo) {
                                        SceneController.getInstance();
                                        SceneController.fetchSceneInfoList(id);
                                    }
                                    //获取预案
                                    if(SelectionManager.getInstance().enabled) {
                                        // A plan failure fails the login and also clears
                                        // sceneLoadReturn, so windows are not loaded.
                                        if (!PlanController.getInstance().loadPlanList(id)) {
                                            LogUtil.w("【登录】getPlanList失败！" + ErrorCodeManager.getInstance().getErrorCode());
                                            errorCode = ErrorCodeManager.getInstance().getErrorCode();
                                            result = false;
                                            sceneLoadReturn = false;
                                        }
                                    }
                                }
                            }
                            // On scene or plan failure, result and errorCode were already set, so
                            // nothing more happens.
                            if (!sceneLoadReturn) {
                            } else {
                                // The window list is the last step; success resets errorCode to 0,
                                // so errors logged earlier by soft steps are not reported.
                                if (!VideoWallManager2.getInstance().loadVideoWall(id)) {
                                    LogUtil.w("【登录】getVideoWallWindowList失败！");
                                    errorCode = ErrorCodeManager.getInstance().getErrorCode();
                                    result = false;
                                } else {
                                    LogUtil.d("【登录】no error");
                                    errorCode = 0;
                                    //login successfully
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }

            // Returned boxed and unboxed in onPostExecute; AsyncTask passes it only when the task
            // was not cancelled.
            return result;
        }

        /**
         * Reports cancelled as true, so the screen only dismisses its dialog.
         */
        @Override
        protected void onCancelled() {
            ((LoginListener)target).onLoginResult(errorCode, true, loginInfo);
        }

        @Override
        protected void onPostExecute(Object o) {
            //存登录信息
            boolean loginOk = (Boolean) o;

            // Only a successful login is saved, kept as lastLoginInfo, and its channel set as the
            // layout count; the result is reported either way with cancelled false.
            if (loginOk) {
                loginInfoStore.saveLoginInfo(loginInfo);
                SessionManager.getInstance().lastLoginInfo = loginInfo;
                LayoutManager.getInstance().count=loginInfo.channel;
            }

            ((LoginListener)target).onLoginResult(errorCode, false, loginInfo);

        }
    }

    /**
     * Checks the current login on a background thread without using the result, then clears the
     * saved password and calls onInitDone on the UI thread.
     */
    public final class LogoutTask extends  AsyncTask{
        @Override
        protected Object doInBackground(Object[] param) {
            Thread.currentThread().setName("LogoutTaskThread");
            loginInfoStore.isCurrentLoginValid();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            loginInfoStore.clearSavedPassword();
            // 通知 view 层
            ((LoginListener)target).onInitDone();
        }
    }

}
