/*
 * Runs the central-control screen. A left drawer, locked closed to gestures, lists tabs that swap
 * the fragment in the container or start the add-device and logout flows. A dropdown of saved
 * logins can switch the active device. Picks from either one lead to LoginActivity, to a restart
 * of this activity, or to a login through LoginPresenter. On a non-relogin result, the presenter's
 * listener opens VideoWallActivity for code 0 and LoginActivity for any other code. The devices
 * list is filled from the presenter's login store and rebuilt whenever a dropdown row is deleted,
 * and initDevicePopup rebuilds the dropdown adapter each time the popup opens.
 */
package com.hikvision.ivms4510hd.view.centercontrol;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.login.LoginListener;
import com.hikvision.ivms4510hd.controller.login.LoginPresenter;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.about.AboutFragment;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.model.LoginInfoMapper;
import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.videowall.DeviceDropdownAdapter;

import java.util.ArrayList;
import java.util.List;

public class CenterControlActivity extends ActionBarActivity {
    private View rootView;
    /**
     * Serves both as the source of the saved-login store and as the login engine, and its results
     * come back through the listener set in onCreate.
     */
    LoginPresenter loginController = new LoginPresenter();

    AboutFragment aboutFragment = new AboutFragment();
    CenterControlFragment centerControlFragment = new CenterControlFragment();
    private AlertDialog waitDialog;
    /**
     * Holds the time of the last back press that showed the toast, in milliseconds. It starts at
     * 0, so the first press always falls outside the two-second window.
     */
    private long lastBackPressTime;
    /**
     * Holds the session's login as read in onCreate. Logout removes this login, and
     * initDevicePopup uses it to choose the highlighted dropdown row.
     */
    LoginInfo currentLoginInfo;

    ImageView drawerIcon;
    DrawerLayout drawer;
    CustomDialog logoutDialog;
    private FrameLayout clickArea;
    TabAdapter tabAdapter;
    private ListView drawerList;
    TextView titleText;

    /**
     * replace leaves only one fragment in the container, and the same two fragment instances are
     * reused on every switch.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager ft = getFragmentManager();
        ft.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CenterControlActivity.class);
        context.startActivity(intent);
    }

    // A second back press within two seconds exits the whole process.
    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 shows the toast and records 10000. A press at 11500
        // (difference 1500) exits. A press at 12500 instead (difference 2500) shows the toast
        // again. A difference of exactly 2000 also exits.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
            ToastUtil.showShort(this, R.string.kClickAgainToExit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            CustomApp.getInstance();
            // The init flag is cleared before the app instance is released and the process is
            // ended.
            AppInitConfig.setInitialized(false);
            CustomApp.getInstance().release();
            AppUtil.finishProcess();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.activity_center_control, null);
        setContentView(rootView);
        drawerIcon = ((ImageView) rootView.findViewById(R.id.drawerIcon));
        drawer = ((DrawerLayout) rootView.findViewById(R.id.drawer));
        drawerList = ((ListView) rootView.findViewById(R.id.drawerList));
        titleText = ((TextView) rootView.findViewById(R.id.title_text));
        deviceSelectTrigger = (TextView) rootView.findViewById(R.id.device_select_trigger);
        // The dropdown content view is inflated once here, and every PopupWindow created later
        // reuses it together with the list view inside it.
        devicePopupView = LayoutInflater.from(this).inflate(R.layout.videowall_device_list_dropdown, null);
        devicePopupListView = ((ListView) devicePopupView.findViewById(R.id.device_dropdown_listview));
        clickArea = (FrameLayout) rootView.findViewById(R.id.clickArea);
        // Any touch on this area closes the device dropdown. Returning false leaves the touch
        // unconsumed, so it still reaches other handlers.
        clickArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissDevicePopup();
                return false;
            }
        });

        // While locked closed the user cannot swipe the drawer open, but the programmatic
        // openDrawer call from drawerIcon still opens it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state mirrors the drawer, and the drawer listener below
                // keeps it in sync when the drawer closes by other means.
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawerIcon.setSelected(true);
                    drawer.openDrawer(Gravity.LEFT);
                } else {
                    drawerIcon.setSelected(false);
                    drawer.closeDrawer(Gravity.LEFT);
                }
            }
        });

        tabAdapter = new TabAdapter(this);
        drawerList.setAdapter(tabAdapter);

        // List order sets the tab positions. CENTER_CONTROL sits at position 0, which matches
        // TabAdapter's default selectedIndex and the fragment shown at the end of onCreate.
        final List<TabItem> list = new ArrayList<>();
        list.add(new TabItem(R.drawable.tab_center_control_selectable, R.string.kCentralControl, TabType.CENTER_CONTROL));
        list.add(new TabItem(R.drawable.tab_about_selectable, R.string.kAbout, TabType.ABOUT));
        list.add(new TabItem(R.drawable.tab_account_selectable, R.string.kAddLoginDevice, TabType.ADD_DEVICE));
        list.add(new TabItem(R.drawable.tab_logout_selectable, R.string.kLogout, TabType.LOGOUT));
        tabAdapter.setTabs(list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(Gravity.LEFT);
                // Clicking the already highlighted tab only closes the drawer. Logout and
                // add-device never become selected, so they can be clicked again and again.
                if (position == tabAdapter.selectedIndex) {
                    return;
                }
                int tabType = list.get(position).type;
                // Logout and add-device tabs only trigger an action and never stay selected.
                if (tabType != TabType.LOGOUT && tabType != TabType.ADD_DEVICE) {
                    tabAdapter.setSelectedIndex(position);
                }
                switch (tabType) {
                    case TabType.CENTER_CONTROL:

                        titleText.setText(R.string.kCentralControl);
                        switchFragment(centerControlFragment);
                        break;
                    case TabType.ABOUT:

                        titleText.setText(R.string.kAbout);
                        switchFragment(aboutFragment);
                        break;
                    case TabType.ADD_DEVICE:
                        // The block applies only when the store holds exactly four logins. Any
                        // other count opens LoginActivity with the isFromLogout extra and finishes
                        // this screen.
                        int i = loginController.loginInfoStore.getLoginInfoList().size();
                        if (i == 4) {
                            ToastUtil.showShort(CenterControlActivity.this, getString(R.string.kLoginMax));
                        } else {

                            Intent intent = new Intent(CenterControlActivity.this, LoginActivity.class);
                            intent.putExtra("isFromLogout", true);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case TabType.LOGOUT:
                        CustomApp.getInstance().busy = true;
                        // The logout dialog is built on the first logout click and reused for
                        // every later one.
                        if (logoutDialog == null) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(CenterControlActivity.this);
                            builder.canceledOnTouchOutside = false;
                            builder.setTitle(R.string.kHint);
                            builder.setMessage(R.string.kConfirmLogout);
                            builder.setNegativeButton(R.string.kCancel, null);
                            builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Removes the login captured in onCreate, then opens
                                    // LoginActivity 600 ms later and finishes this activity.
                                    loginController.removeLoginInfo(currentLoginInfo);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(CenterControlActivity.this, LoginActivity.class);
                                            intent.putExtra("isFromLogout", true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 600L);
                                }
                            });
                            builder.dismissListener = new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            };
                            logoutDialog = builder.create();
                        }
                        logoutDialog.show();
                        break;
                }
            }
        });
        loginController.setTarget(new LoginListener() {
            @Override
            public void onLoginResult(int errorCode, boolean isReLogin, LoginInfo loginInfo) {
                // Every result dismisses the wait dialog, including relogin results, which are
                // otherwise ignored.
                getWaitDialog().dismiss();
                if (!isReLogin) {
                    if (errorCode == 0) {
                        LogUtil.i("登录成功");

                        Intent intent = new Intent(CenterControlActivity.this, VideoWallActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorCode == 1) {
                        // Only code 1 builds its message from the retries the device has left. Other
                        // codes use the plain description.
                        int retriesLeft = SessionManager.getInstance().device.retryLoginTimes;
                        ToastUtil.showShort(CenterControlActivity.this, ErrorCodeManager.getInstance().getErrorString(errorCode, retriesLeft));
                        LogUtil.e("登录失败！" + ErrorCodeManager.getInstance().getErrorDescription(errorCode));
                        // Both failure branches save the returned login info back to the store
                        // before going back to the login screen.
                        loginController.saveLoginInfo(loginInfo);

                        Intent intent = new Intent(CenterControlActivity.this, LoginActivity.class);
                        intent.putExtra("isFromLogout", true);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort(CenterControlActivity.this, ErrorCodeManager.getInstance().getErrorDescription(errorCode));
                        LogUtil.e("登录失败！" + ErrorCodeManager.getInstance().getErrorDescription(errorCode));
                        loginController.saveLoginInfo(loginInfo);

                        Intent intent = new Intent(CenterControlActivity.this, LoginActivity.class);
                        intent.putExtra("isFromLogout", true);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onOpenCenterControl() {
            }

            @Override
            public void onInitDone() {
                // Initialization completion only clears the wait dialog.
                getWaitDialog().dismiss();
            }

            @Override
            public void onLoginInfoLoaded(LoginInfo savedInfo, LoginInfo currentInfo, int loginIndex) {
            }
        });

        // The dropdown list is filled from the store here. Deleting an entry from the
        // dropdown reloads it from the store.
        loadDevices(loginController.loginInfoStore.getLoginInfoList());
        // Must be read before showSelectedDevice, which dereferences it, and before any
        // initDevicePopup call, which compares against it.
        currentLoginInfo = SessionManager.getInstance().loginInfo;
        showSelectedDevice(LoginInfoMapper.fromLoginInfo(currentLoginInfo));
        devicePopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes devices, the same list the dropdown adapter was built from.
                LoginParams device = devices.get(position);
                deviceAdapter.setSelectedPosition(position);
                dismissDevicePopup();
                LoginInfo currentLoginInfo = SessionManager.getInstance().loginInfo;
                // Picking the login that is already in the session only closes the popup.
                boolean checkValue = LoginInfoMapper.isSameLogin(currentLoginInfo, device);
                if (!checkValue) {
                    showSelectedDevice(device);
                    // A domain entry never logs in here. If its address or port differs from the
                    // session's, it is stored as the session login and the activity restarts. With
                    // the same address and port, only the trigger label changes.
                    if (device.isDomain) {
                        if ((!device.address.equals(currentLoginInfo.address)) || device.port != currentLoginInfo.port) {
                            LoginInfo loginInfo = LoginInfoMapper.toLoginInfo(device);

                            SessionManager.getInstance().loginInfo = loginInfo;
                            start(CenterControlActivity.this);
                            finish();
                        }
                    } else {
                        // A non-domain entry shows the wait dialog and logs in, and the outcome is
                        // handled by onLoginResult.
                        CenterControlActivity.this.getWaitDialog().show();
                        LoginInfo loginInfo = LoginInfoMapper.toLoginInfo(device);
                        loginController.login(loginInfo);
                    }
                }
            }
        });

        deviceSelectTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trigger's selected state serves as the popup-open flag. It is set after
                // showing and cleared by dismissDevicePopup.
                if (!v.isSelected()) {
                    // Either branch ends in a fresh adapter, so each opening reflects the current
                    // login and store.
                    if (deviceAdapter == null) {
                        initDevicePopup();
                    } else {
                        deviceAdapter = null;
                        initDevicePopup();
                    }
                    // The PopupWindow is created on the first opening and reused afterwards.
                    if (devicePopupMenu == null) {
                        devicePopupMenu = new PopupWindow(devicePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    if (!devicePopupMenu.isShowing()) {
                        try {
                            // The showAsDropDown overload that takes a gravity exists only from
                            // KitKat onward, so older versions use the three-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                devicePopupMenu.showAsDropDown(deviceSelectTrigger, 0, 0, Gravity.LEFT);
                            } else {
                                devicePopupMenu.showAsDropDown(deviceSelectTrigger, 0, 0);
                            }
                        } catch (Exception e) {

                            // A failed show is only logged, and the trigger is still marked
                            // selected below.
                            LogUtil.e("mDevicePopupMenu.showAsDropDown:" + e);
                        }
                    }
                    deviceSelectTrigger.setSelected(true);
                } else {
                    dismissDevicePopup();
                }
            }
        });

        // Keeps the icon state in step when the drawer opens or closes by any path.
        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerIcon.setSelected(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerIcon.setSelected(false);
            }
        });

        // The first fragment matches tab 0, which TabAdapter highlights by default.
        switchFragment(centerControlFragment);
    }

    /**
     * Builds the dialog lazily on the first call, and that first call also shows it.
     * setContentView comes after show so the dialog's own layout setup does not replace the custom
     * view. The window is then sized to a square of common_wait_view_size pixels.
     */
    final synchronized AlertDialog getWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new AlertDialog.Builder(this, R.style.TransparentTheme).create();
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
            waitDialog.show();
            waitDialog.setContentView(R.layout.common_wait_view);
            int wh = CenterControlActivity.this.getResources().getDimensionPixelSize(R.dimen.common_wait_view_size);
            waitDialog.getWindow().setLayout(wh, wh);
        }
        return waitDialog;
    }

    PopupWindow devicePopupMenu;
    View devicePopupView;
    TextView deviceSelectTrigger;
    /**
     * Mirrors the login store in store order and is shared by the dropdown adapter and the row
     * click handler.
     */
    final List<LoginParams> devices = new ArrayList<LoginParams>();
    DeviceDropdownAdapter deviceAdapter;
    private ListView devicePopupListView;

    /**
     * The label is the address. The left icon depends on isDomain, and the right icon is always
     * the dropdown arrow.
     */
    private void showSelectedDevice(LoginParams loginParams) {
        deviceSelectTrigger.setText(loginParams.address);
        if (loginParams.isDomain) {
            deviceSelectTrigger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_round_setting_pre, 0, R.drawable.selectable_device_arrow, 0);
        } else {
            deviceSelectTrigger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_4510_device_pre, 0, R.drawable.selectable_device_arrow, 0);
        }
    }

    /**
     * A null list leaves devices untouched. Otherwise the contents are replaced by the mapped
     * entries in store order.
     */
    private void loadDevices(List<LoginInfo> loginInfoStore) {
        if (loginInfoStore != null) {
            devices.clear();
            for (final LoginInfo node : loginInfoStore) {
                LoginParams loginParams = LoginInfoMapper.fromLoginInfo(node);
                devices.add(loginParams);
            }
        }
    }

    /**
     * Finds the store index of currentLoginInfo, which must be non-null, to use as the highlighted
     * row, falling back to 0 when nothing matches. The do/while(false) block is only a breakable
     * block. Example: the current login is central at address A, port 8000, and the store holds
     * [non-central A, central A:8000]. Index 0 is skipped because only one side is central, and
     * index 1 matches, so selectedIndex becomes 1.
     */
    final void initDevicePopup() {
        int selectedIndex = 0;
        final LoginInfo current = currentLoginInfo;
        final List<LoginInfo> loginList = loginController.loginInfoStore.getLoginInfoList();
        // Domain logins match on address and port, others on address and user name.
        for (int i = 0; i < loginList.size(); i++) {
            LoginInfo saved = loginList.get(i);
            boolean isSameLogin = false;
            do {
                if (current.isCentralDevice && saved.isCentralDevice) {
                    isSameLogin = current.port == saved.port && saved.address.equals(current.address);
                    break;
                }
                if (current.isCentralDevice || saved.isCentralDevice) {
                    break;
                }
                isSameLogin = current.address.equals(saved.address) && saved.userName.equals(current.userName);
            } while (false);
            if (isSameLogin) {
                selectedIndex = i;
                break;
            }
        }

        // The index found in the store is used on devices, which relies on devices having been
        // loaded from the same store in the same order.
        deviceAdapter = new DeviceDropdownAdapter(this, devices, selectedIndex);
        deviceAdapter.listener = new DeviceDropdownAdapter.OnDeviceDeleteListener() {
            @Override
            public void onDeviceDelete(LoginParams device) {

                // A delete removes the entry from the login store, then the devices list and the
                // popup rows are rebuilt from the store.
                loginController.removeLoginInfo(LoginInfoMapper.toLoginInfo(device));
                loadDevices(loginController.loginInfoStore.getLoginInfoList());
                // The recursive call makes a new adapter that carries this same delete listener,
                // so later deletes keep working.
                initDevicePopup();
            }
        };
        devicePopupListView.setAdapter(deviceAdapter);

    }

    /**
     * Can be called before any popup exists, and it always clears the trigger's selected flag so
     * the next click opens the popup again.
     */
    public final void dismissDevicePopup() {
        if (devicePopupMenu != null) {
            devicePopupMenu.dismiss();
        }
        deviceSelectTrigger.setSelected(false);
    }
}
