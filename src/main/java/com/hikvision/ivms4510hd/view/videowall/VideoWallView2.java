/*
 * Builds the video wall screen's chrome: a title bar whose dropdown switches walls, a device
 * selector popup that switches the saved login, a settings popup with about and logout, a side
 * drawer with four tabs, and a reusable wait dialog. The constructor looks up and inflates every
 * view, fills the drawer tabs and shows the last login in the device selector. It then calls
 * initListener, which wires the click and layout callbacks. Many actions end in calls on the
 * inherited listener, cast to VideoWallView, or on loginPresenter. The logout dialog and the
 * global CustomApp busy flag are linked: showing the dialog sets the flag, and any dismissal
 * clears it.
 */
package com.hikvision.ivms4510hd.view.videowall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.model.LoginInfoMapper;
import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.model.TitleItem;
import com.hikvision.ivms4510hd.view.about.AboutActivity;
import com.hikvision.ivms4510hd.view.about.AboutFragment;
import com.hikvision.ivms4510hd.view.centercontrol.TabAdapter;
import com.hikvision.ivms4510hd.view.centercontrol.TabItem;
import com.hikvision.ivms4510hd.view.centercontrol.TabType;
import com.hikvision.ivms4510hd.view.component.common.BaseViewComponent;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.login.LoginPresenter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class VideoWallView2 extends BaseViewComponent {

    /**
     * Rebuilt by setupDeviceDropdown each time the device popup opens, so its selected row always
     * starts from the current last login.
     */
    DeviceDropdownAdapter deviceAdapter;
    /**
     * Not assigned in this class. It is dereferenced when a different device is picked from the
     * dropdown, so it must be set before that can happen.
     */
    public LoginPresenter loginPresenter;
    /**
     * Created lazily by getWaitDialog and set back to null by hideWaitDialog, so the first show
     * after a hide builds a fresh dialog.
     */
    private AlertDialog waitDialog;
    private TitleDropdownAdapter titleAdapter;
    /**
     * Built on the first logout request and reused afterwards. hideTitleDropdown also dismisses it
     * when it is showing.
     */
    private CustomDialog logoutDialog;
    /**
     * The three popups are created on first open and kept for reuse. The hide methods only dismiss
     * them.
     */
    private PopupWindow titlePopup;
    private PopupWindow devicePopup;
    PopupWindow settingPopup;
    /**
     * Screen bounds of the title bar as left, top, right, bottom. It is null until the first
     * layout pass fills it and is not recomputed after that.
     */
    int[] titleLocation = null;
    /**
     * Window x and y of the monitor group layout. It is replaced on every layout change and is
     * null before the first one.
     */
    public int[] screenLayoutLocation = null;
    public boolean firstLoad = true;
    private boolean titleDropdownShowing = false;
    public boolean deleteMode = false;
    /**
     * The wall currently shown. The title dropdown compares its wallNo to ignore picking the same
     * wall again, and the video wall tab restores its name into the title.
     */
    public TitleItem currentWallInfo = new TitleItem();
    public boolean autoRefreshEnabled = true;
    /**
     * The device dropdown adapter is built over this same list, so setDeviceList changes what the
     * next dropdown shows.
     */
    final List<LoginParams> deviceList = new ArrayList<>();
    /**
     * Backing data for the title dropdown. A new adapter is built over it on every open, so
     * changes made elsewhere appear the next time it opens.
     */
    public final List<TitleItem> titleList = new ArrayList<>();
    private int lastPositionX = -1;
    private int lastPositionY = -1;
    /**
     * A single instance, reused each time the about tab is chosen.
     */
    AboutFragment aboutFragment = new AboutFragment();
    boolean waitDialogShown = false;
    /**
     * Hides the wait dialog only if it is still flagged as shown. If it runs after hideWaitDialog
     * has already run, it does nothing.
     */
    private Runnable hideWaitDialogRunnable = new Runnable() {
        @Override
        public final void run() {
            if (waitDialogShown) {
                hideWaitDialog();
            }
        }
    };
    private boolean singleScreen;
    /**
     * A dimming layer shown together with the settings popup. Clicking it closes both the settings
     * menu and the title dropdown.
     */
    View overlayView;
    public FrameLayout videowallContainer;
    public TextView emptyWallView;
    private FrameLayout mainWall;
    public LinearLayout titleLayout;
    public TextView titleTextView;
    ImageView titleArrow;
    private TextView deviceSelectTrigger;
    private View deviceDropdownView;
    private ListView deviceListView;
    private RelativeLayout titleDropdownLayout;
    private View titleDropdownView;
    private ListView titleListView;
    DrawerLayout drawer;
    public FrameLayout leftMenuLayout;
    public FrameLayout autoRefreshBar;
    public ImageView autoRefreshImage;
    public LinearLayout windowDeleteBar;
    ImageView settingImage;
    View settingMenuView;
    FrameLayout fragmentContainer;
    private LinearLayout aboutBar;
    private LinearLayout logoutBar;
    ImageView drawerIcon;
    View monitorGroupLayout;
    private ListView drawerList;
    TabAdapter tabAdapter;
    public RotateAnimation rotateAnimation;
    public AlphaAnimation fadeOutAnimation;
    public AlphaAnimation fadeInAnimation;

    /**
     * The device list is filled first, so it is ready for the dropdown. All views are looked up
     * before initListener runs, because the listeners capture them.
     */
    public VideoWallView2(View root, View overlayView, boolean isSingleScreen, List<LoginInfo> loginInfoList) {
        super(root);
        singleScreen = isSingleScreen;
        this.overlayView = overlayView;
        setDeviceList(loginInfoList);
        videowallContainer = (FrameLayout) view.findViewById(R.id.main_videowall_container);
        emptyWallView = (TextView) view.findViewById(R.id.videowall_empty_container);
        mainWall = (FrameLayout) view.findViewById(R.id.main_wall);
        titleLayout = (LinearLayout) view.findViewById(R.id.videowall_title_layout);
        titleTextView = (TextView) view.findViewById(R.id.videowall_title_textview);
        titleArrow = (ImageView) view.findViewById(R.id.videowall_title_arrow_imageview);
        deviceSelectTrigger = (TextView) view.findViewById(R.id.device_select_trigger);
        // Inflated without a parent because it becomes the content of a PopupWindow rather than
        // part of the root layout. The same applies to the title dropdown and the settings menu
        // below.
        deviceDropdownView = LayoutInflater.from(context).inflate(R.layout.videowall_device_list_dropdown, null);
        deviceListView = (ListView) deviceDropdownView.findViewById(R.id.device_dropdown_listview);
        titleDropdownLayout = (RelativeLayout) view.findViewById(R.id.main_title_dropdown_Rl);
        titleDropdownView = LayoutInflater.from(context).inflate(R.layout.videowall_title_dropdown, null);
        titleListView = (ListView) titleDropdownView.findViewById(R.id.dropdown_listview);
        drawer = (DrawerLayout) view.findViewById(R.id.drawer);
        // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so swiping cannot open the drawer.
        // The drawer icon still opens it through openDrawer.
        drawer.setDrawerLockMode(1);
        leftMenuLayout = (FrameLayout) view.findViewById(R.id.main_left_menu_layout);
        autoRefreshBar = (FrameLayout) view.findViewById(R.id.main_auto_refresh_bar);
        autoRefreshImage = (ImageView) view.findViewById(R.id.auto_refresh_image);
        windowDeleteBar = (LinearLayout) view.findViewById(R.id.window_delete_bar);
        settingImage = (ImageView) view.findViewById(R.id.videowall_title_setting_imageview);
        settingMenuView = LayoutInflater.from(context).inflate(R.layout.about_logout_popup_menu, null);
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragmentContainer);
        aboutBar = (LinearLayout) settingMenuView.findViewById(R.id.window_title_about_bar);
        logoutBar = (LinearLayout) settingMenuView.findViewById(R.id.window_title_logout_bar);
        drawerIcon = (ImageView) view.findViewById(R.id.drawerIcon);
        monitorGroupLayout = view.findViewById(R.id.videowall_monitor_group_layout);
        drawerList = (ListView) view.findViewById(R.id.drawerList);
        tabAdapter = new TabAdapter(context);
        drawerList.setAdapter(tabAdapter);
        // Tab positions follow this order. TabAdapter.selectedIndex and the click handler both
        // index into this list.
        final List<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(R.drawable.tab_videowall_selectable, R.string.kVideoMonitoring, TabType.VIDEO_WALL));
        tabs.add(new TabItem(R.drawable.tab_about_selectable, R.string.kAbout, TabType.ABOUT));
        tabs.add(new TabItem(R.drawable.tab_account_selectable, R.string.kAddLoginDevice, TabType.ADD_DEVICE));
        tabs.add(new TabItem(R.drawable.tab_logout_selectable, R.string.kLogout, TabType.LOGOUT));
        // Sets the drawer's four tabs, in the order they were added above.
        tabAdapter.setTabs(tabs);
        //侧边菜单点击
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                drawer.closeDrawer(GravityCompat.START);
                // Clicking the tab that is already selected does nothing. Logout and add-device
                // never become selected, so they react to every click.
                if (position != tabAdapter.selectedIndex) {
                    int type = tabs.get(position).type;
                    //注销和添加登录设备不改变选中项
                    if (type != TabType.LOGOUT && type != TabType.ADD_DEVICE) {
                        tabAdapter.setSelectedIndex(position);
                    }
                    // Hides the fragment container and restores the current wall's name. It also
                    // makes the title clickable again, so it can reopen the wall dropdown.
                    if (type == TabType.VIDEO_WALL) {
                        fragmentContainer.setVisibility(View.GONE);
                        titleTextView.setText(currentWallInfo.name);
                        titleTextView.setClickable(true);
                        titleArrow.setVisibility(View.VISIBLE);
                    } else if (type == TabType.ADD_DEVICE) {
                        ((VideoWallView) listener).onAddLoginClicked();
                    } else if (type == TabType.ABOUT) {
                        // Covers the wall with the about fragment and turns the title into a
                        // plain, unclickable label.
                        fragmentContainer.setVisibility(View.VISIBLE);
                        titleArrow.setVisibility(View.GONE);
                        titleTextView.setClickable(false);
                        titleTextView.setText(R.string.kAbout);
                        showFragment(aboutFragment);
                    } else if (type == TabType.LOGOUT) {
                        // The tab selection is left as it was. The title stays unclickable while
                        // the confirmation dialog is shown.
                        titleTextView.setClickable(false);
                        showLogoutDialog();
                    }
                }
            }
        });
        // Maps the session's last login into display parameters so the device trigger shows it
        // from the start.
        showSelectedDevice(LoginInfoMapper.fromLoginInfo(SessionManager.getInstance().lastLoginInfo));
        initListener();
    }

    private void initListener() {

        //点击标题或标题小箭头，显示下拉列表
        View.OnClickListener titleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleDropdown();
            }
        };
        titleTextView.setOnClickListener(titleListener);
        deviceSelectTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trigger's selected state tracks whether the device popup is open, so one
                // click opens it and the next closes it.
                if (!v.isSelected()) {
                    showDeviceDropdown();
                } else {
                    hideDeviceDropdown();
                }

            }
        });

        drawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDeviceDropdown();
                // Returning false leaves the touch to the drawer's normal handling. The touch only
                // closes the device popup.
                return false;
            }
        });

        titleArrow.setOnClickListener(titleListener);
        //右上角设置按钮点击，显示关于注销
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting icon's selected state marks the menu as open. A second click closes
                // the menu and also the title dropdown.
                if (settingImage.isSelected()) {
                    hideSettingMenu();
                    hideTitleDropdown();
                } else {
                    if (settingPopup == null) {
                        settingPopup = new PopupWindow(settingMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    if (!settingPopup.isShowing()) {
                        // The showAsDropDown overload with a gravity argument needs API 19. Older
                        // versions use the default placement below the anchor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            settingPopup.showAsDropDown(settingImage, 0, 0, Gravity.RIGHT);
                        } else {
                            settingPopup.showAsDropDown(settingImage, 0, 0);
                        }
                    }
                    // The overlay is shown with the menu so that a tap anywhere else closes it.
                    overlayView.setVisibility(View.VISIBLE);
                    settingImage.setSelected(true);
                }
            }
        });

        //关于
        aboutBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(context);
            }
        });

        //注销
        logoutBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        //点击灰色区域，隐藏设置菜单和标题下拉框
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSettingMenu();
                hideTitleDropdown();
            }
        });

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer from the icon, since swiping is locked.
                if (drawer.isDrawerOpen(GravityCompat.START) == false) {
                    drawerIcon.setSelected(true);
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    drawerIcon.setSelected(false);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        // Keeps the icon state in step when the drawer opens or closes by other means, such as the
        // tab click handler closing it.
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

        //点击设备下拉列表，切换设备
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position indexes deviceList directly, because the adapter was built over
                // that same list.
                LoginParams loginParams = deviceList.get(position);
                hideDeviceDropdown();
                deviceAdapter.setSelectedPosition(position);
                // Only a login that differs from the last one updates the trigger and is saved
                // through the presenter. Picking the current device just closes the popup.
                if (!LoginInfoMapper.isSameLogin(SessionManager.getInstance().lastLoginInfo, loginParams)) {
                    showSelectedDevice(loginParams);
                    loginPresenter.saveLogin(loginParams);
                }

            }
        });

        //点击标题下拉列表，切换电视墙
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                TitleItem title = titleList.get(position);
                VideoWallView2.this.hideTitleDropdown();
                // Picking the wall already shown does nothing. currentWallInfo is assigned last, so
                // showTitleList and refreshTitles still see the previous title.
                if (title.wallNo != VideoWallView2.this.currentWallInfo.wallNo) {
                    ((VideoWallView) VideoWallView2.this.listener).showEmpty();
                    // Clears the global busy flag before the switch is handed to the listener.
                    CustomApp.getInstance().busy = false;
                    ((VideoWallView) VideoWallView2.this.listener).showTitleList(title);
                    ((VideoWallView) VideoWallView2.this.listener).refreshTitles();
                    VideoWallView2.this.currentWallInfo = title;
                }
            }
        });

        //点击下拉框以外区域，隐藏下拉框
        titleDropdownLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                VideoWallView2.this.hideTitleDropdown();
            }
        });
        //设置titleLocation
        titleLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,

                    int oldRight, int oldBottom) {
                // Runs only on the first layout. For example, a title bar at screen position (100,
                // 40) that is 300 wide and 60 high gives [100, 40, 400, 100].
                if (titleLocation == null) {
                    int[] location = new int[2];
                    titleLayout.getLocationOnScreen(location);
                    titleLocation = new int[4];
                    titleLocation[0] = location[0];
                    titleLocation[1] = location[1];
                    titleLocation[2] = location[0] + titleLayout.getMeasuredWidth();
                    titleLocation[3] = location[1] + titleLayout.getMeasuredHeight();
                    LogUtil.d(
                            "mTitleLocation[1]: " + titleLocation[1] +
                            " , mTitleLocation[3]:" + titleLocation[3]
                    );

                }

            }
        });

        monitorGroupLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,

                    int oldRight, int oldBottom) {
                // A new array is allocated on every layout change, so readers holding the old
                // array keep the old values.
                screenLayoutLocation = new int[2];
                monitorGroupLayout.getLocationInWindow(screenLayoutLocation);
                LogUtil.d(
                        "screenLayoutLocation[0]: " + screenLayoutLocation[0] +
                        " , screenLayoutLocation[1]:" + screenLayoutLocation[1]
                );

            }
        });

        // These animations are loaded once and exposed publicly for other code to start.
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.common_rotate);
        fadeOutAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, R.anim.common_fade_out);
        fadeInAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(context, R.anim.common_fade_in);

    }

    private void showFragment(Fragment fragment) {
        // The transaction needs an Activity's fragment manager. With any other context the about
        // page is simply not shown.
        if (context instanceof Activity) {
            ((Activity) context).getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment).commit();
        }
    }

    public void setDeviceList(List<LoginInfo> loginInfoList) {
        // A null list leaves the current devices unchanged. An empty list clears them all.
        if (loginInfoList != null) {
            deviceList.clear();
            for (LoginInfo loginInfo : loginInfoList) {
                LoginParams param = LoginInfoMapper.fromLoginInfo(loginInfo);
                deviceList.add(param);
            }
        }
    }

    private void showLogoutDialog() {
        // The global busy flag stays true while the logout dialog is up. LogoutDismissListener
        // resets it on any dismissal.
        CustomApp.getInstance().busy = true;
        // Built lazily with outside touches disabled, so only the buttons can close it.
        if (logoutDialog == null) {
            CustomDialog.Builder b = new CustomDialog.Builder(context);
            b.canceledOnTouchOutside = false;
            b.setTitle(R.string.kHint);
            b.setMessage(R.string.kConfirmLogout);
            b.setNegativeButton(R.string.kCancel, null);
            // Cancel has no click listener and only dismisses. Both buttons, and
            // hideTitleDropdown, end in LogoutDismissListener.
            b.setPositiveButton(R.string.kConfirm, new LogoutConfirmListener(this));
            b.dismissListener = new LogoutDismissListener(this);
            logoutDialog = b.create();
        }
        logoutDialog.show();
    }

    private void setupDeviceDropdown() {

        // Finds the row matching the last login. It falls back to 0 when nothing matches or the
        // list is empty.
        LoginInfo lastLogin = SessionManager.getInstance().lastLoginInfo;
        int index = 0;
        List<LoginParams> paramList = deviceList;
        for (int i = 0; i < paramList.size(); i++) {
            LoginParams param = paramList.get(i);
            if (LoginInfoMapper.isSameLogin(lastLogin, param)) {

                index = i;

                break;
            }
        }
        // A new adapter is created each time, carrying the matched index as its initial selection.
        deviceAdapter = new DeviceDropdownAdapter(context, deviceList, index);
        deviceListView.setAdapter(deviceAdapter);
        // On a delete callback, the entry is converted back to LoginInfo and passed to the
        // listener's onLoginSuccess.
        deviceAdapter.listener =
                new DeviceDropdownAdapter.OnDeviceDeleteListener() {
                    @Override
                    public void onDeviceDelete(LoginParams params) {
                        ((VideoWallView) listener).onLoginSuccess(LoginInfoMapper.toLoginInfo(params));
                    }
                };

    }

    private AlertDialog getWaitDialog() {
        // Synchronized so that concurrent callers see and create at most one cached dialog.
        synchronized (this) {
            if (waitDialog == null) {
                waitDialog = new AlertDialog.Builder(context, R.style.TransparentTheme).create();
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setCancelable(false);

                try {
                    // The dialog is shown before setContentView, so the custom wait layout
                    // replaces the alert layout installed on first show. Building it therefore
                    // already displays it. Any failure here is ignored, and the dialog is still
                    // cached and returned.
                    waitDialog.show();
                    waitDialog.setContentView(R.layout.common_wait_view);
                    int size = context.getResources().getDimensionPixelSize(R.dimen.common_wait_view_size);
                    waitDialog.getWindow().setLayout(size, size);
                } catch (Exception e) {
                }
            }
            return waitDialog;
        }
    }

    /**
     * Shows the login's address in the trigger. Domain logins get a different left icon, while the
     * right arrow is the same for all logins.
     */
    void showSelectedDevice(LoginParams params) {

        deviceSelectTrigger.setText(params.address);
        if (params.isDomain) {
            deviceSelectTrigger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_round_setting_pre, 0, R.drawable.selectable_device_arrow, 0);
        } else {
            deviceSelectTrigger.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_4510_device_pre, 0, R.drawable.selectable_device_arrow, 0);
        }

    }

    public void showShortToast(String txt) {
        ToastUtil.showShort(context, txt);
    }

    /**
     * Dismisses the menu if it was ever created. It always hides the overlay and clears the icon's
     * selected state.
     */
    void hideSettingMenu() {
        if (settingPopup != null) {
            settingPopup.dismiss();
        }
        overlayView.setVisibility(View.GONE);
        settingImage.setSelected(false);
    }

    public void showToastMessage(String message) {
        ToastUtil.showShort(context, message);
    }

    /**
     * Both branches rebuild the adapter, so each open reselects the row matching the last login.
     */
    public void showDeviceDropdown() {
        if (deviceAdapter == null) {
            setupDeviceDropdown();
        } else {
            deviceAdapter = null;
            setupDeviceDropdown();
        }
        if (devicePopup == null) {
            devicePopup = new PopupWindow(deviceDropdownView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Showing is skipped while the popup is already open, but the trigger is still marked as
        // selected.
        if (!devicePopup.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                devicePopup.showAsDropDown(deviceSelectTrigger, 0, 0, Gravity.LEFT);
            } else {
                devicePopup.showAsDropDown(deviceSelectTrigger, 0, 0);
            }
        }
        deviceSelectTrigger.setSelected(true);
    }

    public void hideDeviceDropdown() {
        if (devicePopup != null) {
            devicePopup.dismiss();
        }
        deviceSelectTrigger.setSelected(false);
    }

    /**
     * The adapter is rebuilt on every open, so the list reflects titleList as it is at that
     * moment.
     */
    public void showTitleDropdown() {
        if (titleAdapter == null) {
            titleAdapter = new TitleDropdownAdapter(context, titleList);
            titleListView.setAdapter(titleAdapter);
        } else {
            titleAdapter = null;
            titleAdapter = new TitleDropdownAdapter(context, titleList);
            titleListView.setAdapter(titleAdapter);
        }
        if (titlePopup == null) {
            titlePopup = new PopupWindow(titleDropdownView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!titlePopup.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                titlePopup.showAsDropDown(titleTextView, 0, 0, Gravity.LEFT);
            } else {
                titlePopup.showAsDropDown(titleTextView, 0, 0);
            }
        }
        // titleDropdownLayout acts as a backdrop: a click on it closes the dropdown.
        titleDropdownLayout.setVisibility(View.VISIBLE);
        titleArrow.setBackgroundResource(R.mipmap.title_arrow_up_nor);
        titleDropdownShowing = true;
    }

    /**
     * Safe to call when nothing is open. It resets the backdrop, the arrow icon and the flag
     * either way.
     */
    public void hideTitleDropdown() {
        if (titlePopup != null) {
            titlePopup.dismiss();
        }
        titleDropdownLayout.setVisibility(View.GONE);
        titleArrow.setBackgroundResource(R.mipmap.title_arrow_down_nor);

        titleDropdownShowing = false;
        // Closing the title dropdown also closes an open logout dialog. That fires
        // LogoutDismissListener and clears the busy flag.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
    }

    public void showExitHint() {
        ToastUtil.showShort(context, R.string.kClickAgainToExit);
    }

    /**
     * The flag is set before showing, so the hide runnable still acts even if showing fails.
     * Exceptions from show are ignored.
     */
    public void showWaitDialog() {
        waitDialogShown = true;
        try {
            getWaitDialog().show();
        } catch (Exception e) {
        }
        LogUtil.d("wait", "showWaitDialog");
    }

    public void hideWaitDialog() {
        // The flag is cleared first, so a pending hide runnable will not act again.
        waitDialogShown = false;
        if (waitDialog != null && context != null) {
            Activity activityWindow = (Activity) context;
            boolean hasActivity = false;
            // Dismissing is skipped once the activity is destroyed. Before API 17, where
            // isDestroyed is not available, it is skipped once the activity is finishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activityWindow.isDestroyed()) {
                    hasActivity = true;
                }
            } else {
                if (!activityWindow.isFinishing()) {
                    hasActivity = true;
                }
            }

            if (hasActivity && waitDialog.isShowing()) {

                try {
                    waitDialog.dismiss();
                    LogUtil.d("wait", "dismissWaitDialog__");
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // Cleared even when the dismiss was skipped, so the next showWaitDialog builds a new
            // dialog.
            waitDialog = null;
        }
    }

}
