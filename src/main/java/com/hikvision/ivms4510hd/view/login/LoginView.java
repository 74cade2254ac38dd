/*
 * Drives the login screen's two modes: a video-wall form (address, port, user, password and a
 * choice between two monitors) and a central-control form (address and port only). The constructor
 * looks up the widgets, wires the click handlers and attaches a LoginTextWatcher to each input.
 * The watchers check every edit, roll back input that breaks a length or range rule, and enable
 * each mode's button only when that mode's required fields are all non-empty. The two buttons read
 * their fields and pass the values to the listener, cast to LoginPresenter, through saveLogin or
 * loginCentralDevice. updateDeviceMode swaps which form is visible, and getWaitDialog lazily
 * builds one blocking dialog that is then reused.
 */
package com.hikvision.ivms4510hd.view.login;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.utils.ByteUtil;
import com.hikvision.ivms4510hd.utils.KeyboardUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.StringUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;

/**
 * 登陆界面
 */
public final class LoginView extends BaseViewComponent {

    /**
     * Field initializers run right after super(rootView) returns, so this lookup and the one for
     * versionInfo use the view field as the base constructor left it.
     */
    public Button saveLoginButton = view.findViewById(R.id.save_login_button);

    public Button loginCentralDeviceButton = view.findViewById(R.id.login_central_device);

    public EditText serverAddressCentral;

    public EditText serverPortCentral;

    public EditText userEditText;

    ImageView userClearImage;

    public EditText passwordEditText;

    ImageView passwordEyeImage;

    private RelativeLayout userParentLayout;

    private RelativeLayout passwordParentLayout;

    private LinearLayout loginContainer;

    private View actionableContainer;

    private View centralControlContainer;

    private TextView centralControlDevice;

    private TextView videowallDevice;

    public EditText serverAddress;

    public EditText serverPort;

    private TextView monitorRadio1;

    /**
     * Its selected state is the monitor value sent on save: selected gives 1, otherwise 0.
     */
    TextView monitorRadio2;

    public TextView deviceCount;

    /**
     * Built on the first getWaitDialog call and returned unchanged on later calls.
     */
    public AlertDialog waitDialog;

    private TextView versionInfo = view.findViewById(R.id.login_version_info);

    public LoginView(View rootView) {
        super(rootView);
        // Guarded because findViewById returns null when the inflated layout has no view with that
        // id.
        if (versionInfo != null) {
            versionInfo.setText("V3.8.0 build20200311");
        }
        loginContainer = (LinearLayout) view.findViewById(R.id.login_container);
        actionableContainer = view.findViewById(R.id.actionable_container);
        centralControlContainer = view.findViewById(R.id.central_control_container);
        serverAddressCentral = (EditText) view.findViewById(R.id.login_server_address_edittext_central);
        serverPortCentral = (EditText) view.findViewById(R.id.login_server_port_edittext_central);
        userEditText = (EditText) view.findViewById(R.id.login_user_edittext);
        userClearImage = (ImageView) view.findViewById(R.id.login_user_clear_imageview);
        passwordEditText = (EditText) view.findViewById(R.id.login_password_edittext);
        passwordEyeImage = (ImageView) view.findViewById(R.id.login_password_eye_imageview);
        userParentLayout = (RelativeLayout) view.findViewById(R.id.login_user_parent_layout);
        passwordParentLayout = (RelativeLayout) view.findViewById(R.id.login_password_parent_layout);
        centralControlDevice = (TextView) view.findViewById(R.id.central_control_device);
        videowallDevice = (TextView) view.findViewById(R.id.videowall_device);
        serverAddress = (EditText) view.findViewById(R.id.login_server_address_edittext);
        serverPort = (EditText) view.findViewById(R.id.login_server_port_edittext);
        monitorRadio1 = (TextView) view.findViewById(R.id.login_server_monitor_radio1);
        monitorRadio2 = (TextView) view.findViewById(R.id.login_server_monitor_radio2);
        deviceCount = (TextView) view.findViewById(R.id.login_device_count);
        // Starts with the first monitor selected, so a save without touching the radios sends
        // monitor 0.
        selectMonitorRadio(0);
        // A tap on the screen background hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                KeyboardUtil.closeKeyboard(v, context);
            }
        });
        // The video-wall label passes false and the central-control label passes true, so the
        // label that was tapped ends up selected and its form visible.
        videowallDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                updateDeviceMode(false);
            }
        });
        centralControlDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                updateDeviceMode(true);
            }
        });
        saveLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String ip = serverAddress.getText().toString();
                String port = serverPort.getText().toString();
                // For example, after monitorRadio2 is tapped, selectMonitorRadio(1) selects it and
                // monitor becomes 1.
                int monitor = monitorRadio2.isSelected() ? 1 : 0;
                String username = userEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // The watchers disable this button whenever the user, password, address or port
                // field is empty, and they roll back port text above 65535.
                LoginParams loginParams = new LoginParams(ip, Integer.valueOf(port), username, password, monitor);
                ((LoginPresenter) listener).saveLogin(loginParams);
            }
        });
        loginCentralDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String ip = serverAddressCentral.getText().toString();
                String port = serverPortCentral.getText().toString();
                // This range is narrower than the watcher's 1–65535 limit; for example "1500"
                // passes the watcher but here shows the range toast and returns without calling
                // the presenter.
                if (Integer.valueOf(port) < 2000 || Integer.valueOf(port) > 65535) {
                    ToastUtil.showShort(LoginView.this.context, R.string.kErrorPortRange);
                    return;
                }
                ((LoginPresenter) LoginView.this.listener).loginCentralDevice(ip, Integer.valueOf(port));
            }
        });
        userClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                userEditText.setText("");
            }
        });
        passwordEyeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Selected means the password is shown as plain text; each tap flips the state and
                // the transformation together.
                if (passwordEyeImage.isSelected()) {
                    passwordEyeImage.setSelected(false);
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    passwordEyeImage.setSelected(true);
                    passwordEditText.setTransformationMethod(new HideReturnsTransformationMethod());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                passwordEditText.setSelection(passwordEditText.length());
            }
        });
        monitorRadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectMonitorRadio(0);
            }
        });
        monitorRadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectMonitorRadio(1);
            }
        });

        // The false flag ties the first four watchers to saveLoginButton; the two central fields
        // pass true so they act on loginCentralDeviceButton.
        userEditText.addTextChangedListener(new LoginTextWatcher(userEditText, false));
        passwordEditText.addTextChangedListener(new LoginTextWatcher(passwordEditText, false));
        serverAddress.addTextChangedListener(new LoginTextWatcher(serverAddress, false));
        serverPort.addTextChangedListener(new LoginTextWatcher(serverPort, false));
        serverPortCentral.addTextChangedListener(new LoginTextWatcher(serverPortCentral, true));
        serverAddressCentral.addTextChangedListener(new LoginTextWatcher(serverAddressCentral, true));
    }

    // 选择显示器单选项
    public final void selectMonitorRadio(int index) {
        // Only index 1 selects the second radio; any other value, 0 included, selects the first,
        // so exactly one radio ends up selected.
        if (index == 1) {
            monitorRadio1.setSelected(false);
            monitorRadio2.setSelected(true);
        } else {
            monitorRadio1.setSelected(true);
            monitorRadio2.setSelected(false);
        }
    }

    public final void showToast(String msg) {
        ToastUtil.showShort(context, msg);
    }

    public final void updateDeviceMode(boolean deviceMode) {
        LogUtil.d("isCentralDevice: " + deviceMode);
        // The two labels get opposite selected states, and the two containers get opposite
        // visibility: true shows the central-control form and hides the video-wall form, false
        // does the reverse.
        videowallDevice.setSelected(!deviceMode);
        centralControlDevice.setSelected(deviceMode);
        if (!deviceMode) {
            centralControlContainer.setVisibility(View.GONE);
            actionableContainer.setVisibility(View.VISIBLE);
        } else {
            centralControlContainer.setVisibility(View.VISIBLE);
            actionableContainer.setVisibility(View.GONE);
        }
    }

    public final AlertDialog getWaitDialog() {
        // The dialog is created and shown only on the first call; later calls return the same
        // instance without calling show() again.
        if (waitDialog == null) {
            waitDialog = new AlertDialog.Builder(context, R.style.TransparentTheme)
                    .create();
            waitDialog.setCanceledOnTouchOutside(false);
            // Neither a touch outside nor the back key can dismiss it, so only code holding the
            // dialog can close it.
            waitDialog.setCancelable(false);
            waitDialog.show();
            // The content view is set after show(), when the dialog window already exists, so the
            // wait layout replaces the dialog's built-in content.
            waitDialog.setContentView(R.layout.common_wait_view);
            int wh = context.getResources().getDimensionPixelSize(R.dimen.common_wait_view_size);
            // Sizes the window to a square whose side is the common_wait_view_size dimension in
            // pixels.
            waitDialog.getWindow().setLayout(wh, wh);
        }
        return waitDialog;
    }

    /**
     * One instance watches one EditText; it keeps the text from just before each edit so a
     * rejected edit can be undone.
     */
    private final class LoginTextWatcher implements TextWatcher {

        private final EditText editText;

        /**
         * Set in beforeTextChanged and written back by restorePreviousText.
         */
        private String previousText;

        /**
         * True means the next afterTextChanged is checked; restorePreviousText sets it false so
         * its own setText is not checked again.
         */
        private boolean skipNextChange = true;

        private boolean centralMode;

        LoginTextWatcher(EditText editText, boolean centralMode) {
            this.editText = editText;
            this.centralMode = centralMode;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
            // When a field goes from empty to its first character, the mode's button is disabled
            // first; afterTextChanged then decides whether to enable it.
            if (previousText.length() == 0) {
                if (centralMode) {
                    loginCentralDeviceButton.setEnabled(false);
                } else {
                    saveLoginButton.setEnabled(false);
                }
            }
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // This branch is taken for the change made by restorePreviousText; it re-arms the flag
            // and skips all checks for that change.
            if (!skipNextChange) {
                skipNextChange = true;
            } else {
                String content = s.toString();
                // Each case re-checks the button for the field's own mode, using the new text for
                // this field and the current text of the others.
                switch (editText.getId()) {
                    case R.id.login_user_edittext:
                        if (!checkIsAllNotEmpty(new String[]{content, passwordEditText.getText().toString(), serverPort.getText().toString(), serverAddress.getText().toString()})) {
                            saveLoginButton.setEnabled(false);
                        } else {
                            saveLoginButton.setEnabled(true);
                        }
                        setIconVisible(content, userClearImage);
                        // The illegal-character test comes first; the 32-byte limit is checked
                        // only for text that passed it.
                        if (!TextUtils.isEmpty(s.toString()) && StringUtil.isContainIllegalChar(s.toString())) {
                            ToastUtil.showShort(context, context.getString(R.string.kErrorUsernameIllegalChar));
                            restorePreviousText();
                        } else if (ByteUtil.stringToBytes(s.toString()).length > 32) {
                            ToastUtil.showShort(context, R.string.kErrorUsernameRange);
                            restorePreviousText();
                        }
                        break;
                    case R.id.login_password_edittext:
                        if (!checkIsAllNotEmpty(new String[]{content, userEditText.getText().toString(), serverPort.getText().toString(), serverAddress.getText().toString()})) {
                            saveLoginButton.setEnabled(false);
                        } else {
                            saveLoginButton.setEnabled(true);
                        }
                        setIconVisible(content, passwordEyeImage);
                        // The password limit is 16 bytes by the same byte count.
                        if (ByteUtil.stringToBytes(s.toString()).length > 16) {
                            ToastUtil.showShort(context, R.string.kErrorPasswordRange);
                            restorePreviousText();
                        }
                        break;

                    case R.id.login_server_address_edittext:
                        if (!checkIsAllNotEmpty(new String[]{content, serverPort.getText().toString(), userEditText.getText().toString(), passwordEditText.getText().toString()})) {
                            saveLoginButton.setEnabled(false);
                        } else {
                            saveLoginButton.setEnabled(true);
                        }
                        // Both address fields share this 128-byte limit.
                        if (ByteUtil.stringToBytes(s.toString()).length > 128) {
                            ToastUtil.showShort(context, R.string.kErrorDeviceAddressRange);
                            restorePreviousText();
                        }
                        break;
                    case R.id.login_server_port_edittext:
                        // Empty text counts as port 0. Examples: "0" has length 1 and value 0, so
                        // it is cleared and rolled back; "70000" is above 65535 and rolled back;
                        // "080" has length 3 and is kept.
                        int address2 = TextUtils.isEmpty(content) ? 0 : parsePort(content);
                        boolean isPortRestore = (content.length() == 1 && address2 == 0);
                        if (isPortRestore) {
                            // Clearing content makes the check below treat the field as empty, so
                            // the button stays disabled while the rejected "0" is being rolled
                            // back.
                            content = "";
                        }
                        if (address2 > 65535 || isPortRestore) {
                            ToastUtil.showShort(context, R.string.kErrorPortRange);
                            restorePreviousText();
                        }

                        if (!checkIsAllNotEmpty(new String[]{content, serverAddress.getText().toString(), userEditText.getText().toString(), passwordEditText.getText().toString()})) {
                            saveLoginButton.setEnabled(false);
                        } else {
                            saveLoginButton.setEnabled(true);
                        }
                        break;
                    case R.id.login_server_address_edittext_central:
                        // The central button needs only the address and the port to be non-empty.
                        loginCentralDeviceButton.setEnabled(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(serverPortCentral.getText().toString()));
                        if (ByteUtil.stringToBytes(s.toString()).length > 128) {
                            ToastUtil.showShort(context, R.string.kErrorDeviceAddressRange);
                            restorePreviousText();
                        }
                        break;
                    case R.id.login_server_port_edittext_central:
                        // Same rules as the video-wall port: a single "0" or any value above 65535
                        // is rolled back with the range toast.
                        int port = TextUtils.isEmpty(content) ? 0 : parsePort(content);
                        boolean isResult = (content.length() == 1 && port == 0);
                        if (isResult) {
                            content = "";
                        }
                        if (port > 65535 || isResult) {
                            ToastUtil.showShort(context, R.string.kErrorPortRange);
                            restorePreviousText();
                        }
                        // Uses content after the single-"0" clearing, so a rejected "0" leaves the
                        // central button disabled.
                        loginCentralDeviceButton.setEnabled(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(serverAddressCentral.getText().toString()));
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Parses the port text; text that does not fit in an int counts as out of range.
         */
        private int parsePort(String content) {
            // For example "99999999999" does not fit in an int, so MAX_VALUE is returned and the
            // caller's 65535 check rejects it; any other text Integer.valueOf cannot parse is
            // rejected the same way.
            try {
                return Integer.valueOf(content);
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }

        private void restorePreviousText() {
            // Cleared before setText, because setText fires this watcher again right away.
            skipNextChange = false;
            editText.setText(previousText);
            // Moves the cursor to the end of the restored text.
            editText.setSelection(editText.length());
        }

        /**
         * True only if no entry is null or empty; an empty array gives true.
         */
        private boolean checkIsAllNotEmpty(String[] strings) {
            for (String s : strings) {
                if (TextUtils.isEmpty(s)) {
                    return false;
                }
            }
            return true;
        }

        private void setIconVisible(String content, ImageView imageView) {
            // INVISIBLE hides the icon but keeps its space, so the field's layout does not shift
            // as text appears or is cleared.
            if (TextUtils.isEmpty(content)) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
