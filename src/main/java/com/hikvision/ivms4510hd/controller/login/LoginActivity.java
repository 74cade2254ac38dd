/*
 * Runs the login screen. onCreate inflates the layout, connects a LoginView and a LoginPresenter
 * in both directions, and then asks the presenter to load saved login details. Form actions go
 * from the view listener into presenter.login or presenter.addServerAndLogin. Results come back
 * through the LoginListener target, which fills the form, shows errors, or moves on to the video
 * wall or center control screen. A process-wide initialized flag in AppInitConfig is set on
 * creation and cleared on back press, so a second fresh launch closes itself while the flag is
 * set.
 */
package com.hikvision.ivms4510hd.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;
import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.centercontrol.CenterControlActivity;
import com.hikvision.ivms4510hd.view.login.LoginView;

public class LoginActivity extends Activity {

    /**
     * Both fields are built in onCreate only after the duplicate-instance check passes, so they
     * stay null on an instance that finishes early.
     */
    LoginView loginView;
    LoginPresenter presenter;


    /**
     * Leaving by back clears the initialized flag, so the next fresh launch builds the screen
     * again instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        AppUtil.finishProcess();
        CustomApp.getInstance();
        AppInitConfig.setInitialized(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.login_activity, null);
        setContentView(view);

        // A true extra lets this instance continue even while the initialized flag is still set.
        boolean isFromLogout = getIntent().getBooleanExtra("isFromLogout", false);
        CustomApp.getInstance();
        // Any other instance started anew while the flag is set finishes at once, before a view or
        // presenter is built; one recreated with its saved state is rebuilt.
        if(AppInitConfig.isInitialized() && isFromLogout == false && savedInstanceState == null) {
            finish();
            return;
        }
        CustomApp.getInstance();
        // Stays set until onBackPressed clears it, so later fresh launches see it and finish.
        AppInitConfig.setInitialized(true);

        loginView = new LoginView(view);
        presenter = new LoginPresenter();

        // Converts the form's LoginParams into a LoginInfo, mapping isCustom to rememberPassword.
        // The wait dialog is shown before the task starts and is dismissed again in onLoginResult.
        loginView.setListener(new com.hikvision.ivms4510hd.view.login.LoginPresenter() {
            @Override
            public void saveLogin(LoginParams param) {
                loginView.getWaitDialog().show();
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.address = param.address;
                loginInfo.port = param.port;
                loginInfo.userName = param.userName;
                loginInfo.password = param.password;
                loginInfo.rememberPassword = param.isCustom;
                loginInfo.channel = param.channel;
                presenter.login(loginInfo);
            }

            @Override
            public void loginCentralDevice(String address, int port) {
                // Shows no wait dialog: the presenter saves the device and calls
                // onOpenCenterControl right away without connecting.
                presenter.addServerAndLogin(address,port);
            }
        });

        // Must be registered before presenter.loadLoginInfo below, because that method casts the
        // target and calls onLoginInfoLoaded on it immediately.
        presenter.setTarget(new LoginListener() {
            @Override
            public void onInitDone() {
            }

            @Override
            public void onLoginResult(int errorCode, boolean cancelled, LoginInfo loginInfo) {
                // The dialog is dismissed for every outcome, including cancellation, before the
                // result is examined.
                if (loginView.waitDialog != null) {
                    loginView.waitDialog.dismiss();
                }
                // A cancelled task gets no toast and no navigation.
                if (!cancelled) {
                    // Zero means success: the video wall opens with is_from_central false, and
                    // this screen finishes so back does not return to it.
                    if (errorCode == 0) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, VideoWallActivity.class);
                        intent.putExtra("is_from_central", false);
                        startActivity(intent);
                        finish();
                        LogUtil.i("登录成功");
                    } else {
                        // Error code 1 gets a message that gives the retries the device has left.
                        // Other codes get a generic description.
                        if (errorCode == 1) {
                            int retriesLeft = SessionManager.getInstance().device.retryLoginTimes;
                            loginView.showToast(ErrorCodeManager.getInstance().getErrorString(errorCode, retriesLeft));
                        } else {
                            loginView.showToast(ErrorCodeManager.getInstance().getErrorDescription(errorCode));
                        }
                        // The log always uses the generic description, even for code 1.
                        LogUtil.e("登录失败！" + ErrorCodeManager.getInstance().getErrorDescription(errorCode));
                    }
                }
            }

            @Override
            public void onLoginInfoLoaded(LoginInfo loginInfo, LoginInfo centralDevice, int loginInfoListCount) {
                // loginInfo is null when no address was stored and no matching saved entry exists,
                // and the direct-device fields then keep their layout defaults.
                if (loginInfo != null) {
                    LoginParams param = new LoginParams();
                    param.address = loginInfo.address;
                    param.port = loginInfo.port;
                    param.userName = loginInfo.userName;
                    param.password = loginInfo.password;
                    param.isCustom = loginInfo.rememberPassword;
                    param.channel = loginInfo.channel;

                    loginView.passwordEditText.setText(param.password);
                    loginView.userEditText.setText(param.userName);
                    loginView.serverAddress.setText(param.address);
                    loginView.serverPort.setText(String.valueOf(param.port));
                    loginView.selectMonitorRadio(param.channel);

                    // The login button is enabled and each cursor is placed at the end of its
                    // prefilled text.
                    loginView.saveLoginButton.setText(R.string.kLogin);
                    loginView.userEditText.setSelection(loginView.userEditText.getText().length());
                    loginView.passwordEditText.setSelection(loginView.passwordEditText.getText().length());
                    loginView.serverAddress.setSelection(loginView.serverAddress.getText().length());
                    loginView.serverPort.setSelection(loginView.serverPort.getText().length());
                    loginView.saveLoginButton.setEnabled(true);

                }

                // The central-device fields are filled on their own from the saved central entry
                // marked as the last login.
                if (centralDevice != null) {
                    LoginParams param = new LoginParams();
                    param.address = centralDevice.address;
                    param.port = centralDevice.port;
                    loginView.serverAddressCentral.setText(param.address);
                    loginView.serverPortCentral.setText(String.valueOf(param.port));
                    loginView.loginCentralDeviceButton.setEnabled(true);
                    loginView.serverAddressCentral.setSelection(loginView.serverAddressCentral.getText().length());
                    loginView.serverPortCentral.setSelection(loginView.serverPortCentral.getText().length());
                }

                // Which mode is shown comes from a stored preference, which defaults to the
                // non-central mode when the preference is absent.
                boolean isLastDeviceCentralDevice = (Boolean) SharedPreferenceUtil.get(getBaseContext(),"is_last_device_central_device",false);
                loginView.updateDeviceMode(isLastDeviceCentralDevice);
                // Shows the saved-entry count taken when loading started, or 0 when the stored
                // list was null.
                loginView.deviceCount.setText(loginView.getContext().getString(R.string.kLoginAccountNum, Integer.valueOf(loginInfoListCount)));

            }

            @Override
            public void onOpenCenterControl() {

                // Finishing here means back from center control does not return to the login
                // screen.
                CenterControlActivity.start(LoginActivity.this);
                finish();
            }
        });

        // Calls back into onLoginInfoLoaded before it returns, so the form is filled during
        // onCreate.
        presenter.loadLoginInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
