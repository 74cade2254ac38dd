/*
 * Builds every part of the video-wall screen and acts as the single listener and controller target
 * for all of them. The parts are the main view, toolbar, window manager, monitor grid, the signal,
 * scene and plan menus, and the window, monitor, signal, scene, plan, preview and login
 * controllers. View events such as gestures, menu taps and drops become controller tasks. Task
 * results and device events come back through the callback methods, which update the views or
 * request a fresh window list. Almost every request targets the wall returned by currentWallNo(),
 * so reassigning mainView.currentWallInfo redirects all later operations. The constructor links
 * PlayInfoManager to the main view and controllers before it starts the first loads of walls,
 * signals and plans.
 */
package com.hikvision.ivms4510hd.controller.videowall.activity;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.capture.SignalBusiness.TaskCallback;
import com.hikvision.ivms4510hd.business.led.LedAreaBusiness;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.controller.display.WindowCallback;
import com.hikvision.ivms4510hd.controller.display.WindowController;
import com.hikvision.ivms4510hd.controller.layout.LedResolutionMapper;
import com.hikvision.ivms4510hd.controller.layout.ViewLayout;
import com.hikvision.ivms4510hd.controller.login.LoginListener;
import com.hikvision.ivms4510hd.controller.monitor.MonitorController;
import com.hikvision.ivms4510hd.controller.monitor.MonitorListener;
import com.hikvision.ivms4510hd.controller.preview.PlayInfo;
import com.hikvision.ivms4510hd.controller.preview.PreviewListener;
import com.hikvision.ivms4510hd.controller.preview.SignalPreviewController;
import com.hikvision.ivms4510hd.controller.preview.WallPreviewController;
import com.hikvision.ivms4510hd.controller.videowall.VideoWallPresenter;
import com.hikvision.ivms4510hd.controller.videowall.VideoWallTag;
import com.hikvision.ivms4510hd.controller.videowall.WindowSelectCallback;
import com.hikvision.ivms4510hd.controller.videowall2.PlanController;
import com.hikvision.ivms4510hd.controller.videowall2.PlanListener;
import com.hikvision.ivms4510hd.controller.videowall2.SceneController;
import com.hikvision.ivms4510hd.controller.videowall2.SceneListener;
import com.hikvision.ivms4510hd.controller.videowall2.SignalController;
import com.hikvision.ivms4510hd.controller.videowall2.SignalListener;
import com.hikvision.ivms4510hd.entity.IndexHolder;
import com.hikvision.ivms4510hd.entity.CellRect;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.WallLayout;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.component.autorefresh.ToolbarController;
import com.hikvision.ivms4510hd.view.component.autorefresh.ToolbarListener;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;
import com.hikvision.ivms4510hd.view.component.leftmenu.PlanMenu;
import com.hikvision.ivms4510hd.view.component.leftmenu.PlanViewListener;
import com.hikvision.ivms4510hd.view.component.leftmenu.SceneListPresenter;
import com.hikvision.ivms4510hd.view.component.leftmenu.SignalSourceMenu;
import com.hikvision.ivms4510hd.view.component.leftmenu.SignalSubWindowListener;
import com.hikvision.ivms4510hd.view.component.leftmenu.SignalViewListener;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.component.monitor.MonitorWallListener;
import com.hikvision.ivms4510hd.view.component.dialog.CustomDialog;
import com.hikvision.ivms4510hd.view.component.window.ClearResizeInputsListener;
import com.hikvision.ivms4510hd.view.component.window.CloseKeyboardListener;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.view.component.window.ResizeConfirmListener;
import com.hikvision.ivms4510hd.view.component.window.WallWindowManager;
import com.hikvision.ivms4510hd.view.component.window.WindowEventListener;
import com.hikvision.ivms4510hd.view.model.GridSpec;
import com.hikvision.ivms4510hd.view.model.IdLabel;
import com.hikvision.ivms4510hd.view.model.LoginInfoMapper;
import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.model.PreviewItem;
import com.hikvision.ivms4510hd.view.model.TitleItem;
import com.hikvision.ivms4510hd.view.model.ViewTree;
import com.hikvision.ivms4510hd.view.model.tree.ChannelNode;
import com.hikvision.ivms4510hd.view.model.tree.GroupNode;
import com.hikvision.ivms4510hd.view.videowall.DropdownMarker;
import com.hikvision.ivms4510hd.view.videowall.VideoWallView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视墙界面控制器：创建界面各部分并把它们的监听和控制器目标连接起来
 */
final class VideoWallController implements com.hikvision.ivms4510hd.view.videowall.VideoWallView,
        com.hikvision.ivms4510hd.controller.videowall.VideoWallView, com.hikvision.ivms4510hd.view.login.LoginPresenter,
        LoginListener, WindowCallback, WindowEventListener, ToolbarListener, ToolbarController.WallSelectListener,
        MonitorWallListener, MonitorListener, SignalSubWindowListener, PlanViewListener,
        SignalListener, SceneListener, PlanListener, PreviewListener
{
    /**
     * 页面跳转
     */
    public interface NavigationListener
    {
        /**
         * Called by onAddLoginClicked and by onInitDone once logout has finished.
         */
        void onReturnToLogin();
        
        void onOpenVirtualSplit();
        
        /**
         * Called by onLoginResult only when the login was not cancelled and the error code is 0.
         */
        void onLoginSucceeded();
        
        void onOpenMirrorMode();
        
        /**
         * Called by onRemoteControlStarted(int) only after the screen-server login reports result
         * 0.
         */
        void onRemoteControlStarted();
        
        /**
         * Called by onOpenCenterControl after the wait dialog is hidden.
         */
        void onRequestRefresh();
    }
    
    /**
     * 播放个数从0变为非0、从非0变为0时的通知
     */
    public interface PlayCountListener
    {
        /**
         * Fired by onPlayingCountChanged when the count rises from 0 to a non-zero value; a rise
         * between two non-zero values fires nothing.
         */
        void onPlayingStart();
        
        /**
         * Fired each time a count of 0 is reported, even if the previous count was already 0, so
         * it can repeat.
         */
        void onPlayingStop();
    }
    
    /**
     * 设备事件监听：开始、停止监听，切换焦点电视墙，发出结果
     */
    final class WallEventController
    {
        /**
         * Re-registers this controller as the auto-refresher's target before resuming, so results
         * come back here even if another screen took over the target. Periodic refresh resumes
         * only while autoRefreshEnabled is true; quick is passed through unchanged.
         */
        void startListening(boolean quick)
        {
            autoRefresher.setTarget(VideoWallController.this);
            if (autoRefreshEnabled)
            {
                autoRefresher.resumeAutoRefresh(quick);
            }
        }
        
        void stopListening()
        {
            autoRefresher.stopAutoRefresh();
        }
        
        /**
         * pvw only shows the PVW grid and refresh only requests a window refresh for wallNo; the
         * two flags are independent, so both, one or neither can run.
         */
        void switchFocus(int wallNo, boolean pvw, boolean refresh)
        {
            if (pvw)
            {
                monitorGrid.showPvw();
            }
            if (refresh)
            {
                autoRefresher.refreshWindow(wallNo, true, true);
            }
        }
        
        /**
         * Goes through onWindowSelected, so the result is dropped when no wallCallback is
         * registered.
         */
        void sendResult(int result)
        {
            onWindowSelected(result);
        }
    }
    
    /**
     * Receives the page changes this controller cannot handle itself: back to login, virtual
     * split, mirror mode, remote desktop and refresh.
     */
    private final NavigationListener navigation;
    
    private final PlayCountListener playCountListener;
    
    public VideoWallView2 mainView;
    
    public ToolbarController toolBarView;
    
    public WallWindowManager windowManager;
    
    public com.hikvision.ivms4510hd.view.component.monitor.VideoWallController monitorGrid;
    
    public SignalSourceMenu leftMenu;
    
    public SceneListPresenter sceneMenu;
    
    public PlanMenu planMenu;
    
    public VideoWallPresenter autoRefresher;
    
    /**
     * Set true by showAutoRefreshOn and set from the interval by setAutoRefresh, where 0 means
     * false. showAutoRefreshOff only hides the bar and leaves this flag unchanged. It is read by
     * WallEventController.startListening.
     */
    public boolean autoRefreshEnabled = true;
    
    /**
     * Last count reported to onPlayingCountChanged; it starts at 0, so the first non-zero report
     * counts as a start.
     */
    private int playingCount;
    
    public WindowController windowController;
    
    public MonitorController monitorController;
    
    public SignalController signalController;
    
    public SceneController sceneController;
    
    public PlanController planController;
    
    public WallPreviewController previewController;
    
    public SignalPreviewController signalPreviewController;
    
    public LedAreaBusiness ledController;
    
    public com.hikvision.ivms4510hd.controller.login.LoginPresenter loginController;
    
    /**
     * Inner instance that drives the same autoRefresher and monitorGrid as this controller.
     */
    public final WallEventController wallController = new WallEventController();
    
    public DropdownMarker mDialogView;
    
    /** 保存场景/复制电视墙的目标墙 */
    private int copyWallNo;
    
    /**
     * Optional receiver of window-selection results; it may stay null, and onWindowSelected checks
     * for that.
     */
    public WindowSelectCallback wallCallback;
    
    public VideoWallTag wallListener;
    
    /**
     * Wiring order matters. loginController is created first because the main view's device
     * dropdown is filled from its stored login list. Controllers get this object as their target
     * before the initial loads at the end, so their first results arrive here.
     */
    VideoWallController(View rootView, NavigationListener navigation, PlayCountListener playCountListener)
    {
        this.navigation = navigation;
        this.playCountListener = playCountListener;
        
        loginController = new com.hikvision.ivms4510hd.controller.login.LoginPresenter();
        loginController.setTarget(this);
        
        // The final false and the saved login list are passed to the view as they are; the
        // dropdown is refreshed later via setDeviceList.
        mainView = new VideoWallView2(rootView, rootView.findViewById(R.id.overlayView), false,
                loginController.loginInfoStore.getLoginInfoList());
        mainView.setListener(this);
        mainView.loginPresenter = this;
        
        // The six true flags are passed through unchanged. The last argument comes from the
        // session's device layout and gates the toolbar's scene-copy feature.
        toolBarView = new ToolbarController(rootView, rootView.findViewById(R.id.toolbar_more_menu_layout),
                rootView.findViewById(R.id.toolbar_magnifier_wall_layout), true, true, true, true, true, true,
                true, com.hikvision.ivms4510hd.manager.SessionManager.getInstance().device.layout.supportSenceCopy);
        toolBarView.setListener(this);
        toolBarView.wallSelectListener = this;
        
        windowManager = new WallWindowManager(rootView);
        windowManager.setListener(this);
        // 分屏选项按设备支持的拼接方式显示
        windowManager.segmentModes.addAll(
                com.hikvision.ivms4510hd.manager.SessionManager.getInstance().device.layout.windowModes);
        windowManager.updateSegmentButtons();
        
        monitorGrid = new com.hikvision.ivms4510hd.view.component.monitor.VideoWallController(rootView);
        monitorGrid.setListener(this);
        
        leftMenu = new SignalSourceMenu(rootView, true);
        leftMenu.setListener(this);
        sceneMenu = new SceneListPresenter(rootView.findViewById(R.id.left_menu_scene_layout), true);
        sceneMenu.setListener(new SceneMenuListener());
        planMenu = new PlanMenu(rootView.findViewById(R.id.left_menu_plan_layout), rootView);
        planMenu.setListener(this);
        
        autoRefresher = new VideoWallPresenter();
        autoRefresher.setTarget(this);
        windowController = new WindowController();
        windowController.setTarget(this);
        monitorController = new MonitorController();
        monitorController.setTarget(this);
        signalController = new SignalController();
        signalController.setTarget(this);
        sceneController = new SceneController();
        sceneController.setTarget(this);
        planController = new PlanController();
        planController.setTarget(this);
        previewController = new WallPreviewController();
        previewController.setTarget(this);
        signalPreviewController = new SignalPreviewController();
        signalPreviewController.setTarget(this);
        // Shared singleton instance rather than one owned by this screen.
        ledController = LedAreaBusiness.getInstance();
        
        // The shared PlayInfoManager is pointed at this screen's view and controllers so that
        // playback lookups elsewhere resolve windows and signal sources through them.
        PlayInfoManager playInfoManager = PlayInfoManager.getInstance();
        playInfoManager.wallManager = mainView;
        playInfoManager.playController = windowController;
        playInfoManager.sourceManager = signalController;
        
        // 登录时已加载设备数据，直接显示
        autoRefresher.loadWindowList();
        // Fills the signal-source menu; the result comes back through showSignals.
        signalController.loadSignals();
        // Starts plan refreshing; plan results return through showPlans and onPlayingPlan.
        planController.startRefresh();
    }
    
    /**
     * Every device request in this class uses this value, so it follows whatever wall
     * showWindowList last stored in mainView.currentWallInfo.
     */
    private int currentWallNo()
    {
        return mainView.currentWallInfo.wallNo;
    }
    
    /**
     * 关闭所有回显预览
     */
    public void stopAllPreviews()
    {
        // Stops both kinds of preview: the wall windows' previews and the signal-source thumbnails
        // in the left menu.
        previewController.clearWallPreviews();
        signalPreviewController.clearSignalPreviews();
    }
    
    /**
     * 开启所有电视墙窗口的回显预览
     */
    public void openAllPreviews(boolean all)
    {
        // Builds play infos from the windows now shown; when the manager returns null, nothing is
        // opened. The boolean argument is not read here.
        ArrayList<PlayInfo> infos = PlayInfoManager.getInstance().getPlayInfosForWindows(windowManager.windowList);
        if (infos != null)
        {
            previewController.openWallPreviews(infos);
        }
    }
    
    /**
     * 切换到电视墙：坐标映射、屏幕网格、窗口、场景、预案
     */
    private void loadWall(TitleItem title)
    {
        // The wall number is stored on the toolbar and the monitor grid first. Then the wall's
        // base-coordinate layout and LED resolution mapping are loaded before the monitor layout,
        // window list, scenes, plans and running-plan query are requested for the same wallNo.
        int wallNo = title.wallNo;
        toolBarView.currentWallNo = wallNo;
        monitorGrid.wallGroupNo = wallNo;
        mainView.titleTextView.setText(title.name);
        ViewLayout.getInstance().loadLayout(wallNo);
        LedResolutionMapper.getInstance().loadResolutionConfig(wallNo);
        monitorController.updateLayout(title, false);
        windowController.refreshWindowList(wallNo);
        sceneController.loadScenes(wallNo);
        planController.loadPlans(wallNo);
        planController.queryPlayingPlan(wallNo);
    }
    
    // ---------------------------- VideoWallView2 (标题栏、侧边栏、设备选择)
    
    @Override
    public void onLoginSuccess(LoginInfo loginInfo)
    {
        // 删除已保存的登录设备，下拉列表随之更新
        loginController.removeLoginInfo(loginInfo);
        // Reloads the dropdown from the store after the removal so the deleted entry disappears.
        mainView.setDeviceList(loginController.loginInfoStore.getLoginInfoList());
        mainView.showDeviceDropdown();
    }
    
    @Override
    public void showTitleList(TitleItem titleItem)
    {
        // Previews are stopped before switching so none keep playing into windows that belong to
        // the previous wall.
        stopAllPreviews();
        loadWall(titleItem);
        // 登录时只加载了第一个电视墙的窗口、场景和预案，从设备重新加载所选电视墙
        autoRefresher.refreshWindow(titleItem.wallNo, false, false);
    }
    
    @Override
    public void refreshTitles()
    {
        // Keeps the toolbar's wall list in step with the title list held by the main view.
        toolBarView.setWallList(mainView.titleList);
    }
    
    @Override
    public void showEmpty()
    {
        // Removes the wall windows from the view only; no device request is made.
        windowManager.clearWindows();
    }
    
    @Override
    public void showLoading()
    {
        // 确认注销
        mainView.showWaitDialog();
        // Previews are stopped before the logout task runs. The task finishes in onInitDone, which
        // hides this dialog and returns to login.
        stopAllPreviews();
        loginController.new LogoutTask().execute();
    }
    
    @Override
    public void hideLoading()
    {
        mainView.hideWaitDialog();
    }
    
    @Override
    public void onAddLoginClicked()
    {
        navigation.onReturnToLogin();
    }
    
    // ---------------------------- view.login.LoginPresenter (切换设备)
    
    @Override
    public void saveLogin(LoginParams loginParams)
    {
        // The wait dialog opened here is closed in onLoginResult, which is also reached on cancel.
        mainView.showWaitDialog();
        loginController.login(LoginInfoMapper.toLoginInfo(loginParams));
    }
    
    @Override
    public void loginCentralDevice(String ip, int port)
    {
        loginController.addServerAndLogin(ip, port);
    }
    
    // ---------------------------- LoginListener
    
    @Override
    public void onInitDone()
    {
        // 注销完成
        mainView.hideWaitDialog();
        navigation.onReturnToLogin();
    }
    
    @Override
    public void onLoginResult(int errorCode, boolean cancelled, LoginInfo loginInfo)
    {
        // The dialog is hidden before the cancel check, so a cancelled login does not leave it on
        // screen.
        mainView.hideWaitDialog();
        if (cancelled)
        {
            return;
        }
        // 0 means success; any other code is shown as its text from ErrorCodeManager and the
        // screen stays as it is.
        if (errorCode == 0)
        {
            navigation.onLoginSucceeded();
        }
        else
        {
            mainView.showToastMessage(ErrorCodeManager.getInstance().getErrorDescription(errorCode));
        }
    }
    
    /**
     * Intentionally does nothing on this screen.
     */
    @Override
    public void onLoginInfoLoaded(LoginInfo loginInfo, LoginInfo centralDevice, int loginListCount)
    {
    }
    
    @Override
    public void onOpenCenterControl()
    {
        mainView.hideWaitDialog();
        navigation.onRequestRefresh();
    }
    
    // ---------------------------- VideoWallPresenter (刷新、定时刷新、屏幕开关)
    
    @Override
    public void setRefreshing(boolean result)
    {
        // 对话框、手势进行中时不刷新
        if (!CustomApp.getInstance().busy)
        {
            // Runs only while CustomApp.busy is false. onResizeClicked sets the flag, and the two
            // drop handlers clear it.
            autoRefresher.refreshWindow(currentWallNo(), true, false);
        }
    }
    
    @Override
    public void showRefreshDialog()
    {
        mainView.showWaitDialog();
    }
    
    @Override
    public void showRefreshing()
    {
        mainView.autoRefreshImage.startAnimation(mainView.rotateAnimation);
    }
    
    @Override
    public void onRefreshFinished(int errorCode, boolean needResumePreview)
    {
        // Always clears the dialog and the spinning icon; an error only adds a toast. The signal
        // menu is reloaded even after a failed refresh.
        mainView.hideWaitDialog();
        mainView.autoRefreshImage.clearAnimation();
        if (errorCode != 0)
        {
            mainView.showToastMessage(ErrorCodeManager.getInstance().getErrorDescription(errorCode));
        }
        signalController.loadSignals();
    }
    
    @Override
    public void onCaptureCleaned(int windowIndex)
    {
    }
    
    @Override
    public void showWindowList(ArrayList<TitleItem> windowList)
    {
        // Each title found in VideoWallManager gets its wall number as layoutId plus the wall's
        // rows and columns. Titles not found keep their existing values.
        for (TitleItem item : windowList)
        {
            WallInfo wall = VideoWallManager.getInstance().findVideoWall(item.wallNo);
            if (wall != null)
            {
                item.layoutId = item.wallNo;
                item.row = wall.rows;
                item.column = wall.columns;
            }
        }
        // The list is copied into the view's own title list and given to the toolbar, so all three
        // show the same walls.
        mainView.titleList.clear();
        mainView.titleList.addAll(windowList);
        toolBarView.setWallList(windowList);
        // With no walls, only the empty view is shown. currentWallInfo is left as it was and no
        // wall is loaded.
        if (windowList.isEmpty())
        {
            mainView.emptyWallView.setVisibility(View.VISIBLE);
            return;
        }
        mainView.emptyWallView.setVisibility(View.GONE);
        // 保留当前电视墙，没有时取第一个
        TitleItem current = windowList.get(0);
        boolean removed = mainView.currentWallInfo.wallNo != 0;
        for (TitleItem item : windowList)
        {
            if (item.wallNo == mainView.currentWallInfo.wallNo)
            {
                current = item;
                removed = false;
            }
        }
        mainView.currentWallInfo = current;
        loadWall(current);
        if (removed)
        {
            // 当前墙已从设备删除：缓存中没有退回的墙在设备上的窗口，本次刷新结束后从设备加载
            final int wallNo = current.wallNo;
            // Posting to the title view's queue delays the refresh until after the current
            // callback and the refresh now in progress have returned on the UI thread. wallNo is
            // copied to a final local so the runnable can use it.
            mainView.titleTextView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    autoRefresher.refreshWindow(wallNo, true, false);
                }
            });
        }
    }
    
    @Override
    public void showScreenSwitch(boolean screenOn, int errorCode)
    {
        // Only failures are shown; a successful switch changes nothing on this screen.
        if (errorCode != 0)
        {
            mainView.showToastMessage(ErrorCodeManager.getInstance().getErrorDescription(errorCode));
        }
    }
    
    @Override
    public void showAutoRefreshOn()
    {
        // Re-enables the flag that WallEventController.startListening checks before resuming
        // periodic refresh.
        autoRefreshEnabled = true;
        mainView.autoRefreshBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void showAutoRefreshOff()
    {
        mainView.autoRefreshBar.setVisibility(View.GONE);
    }
    
    // ---------------------------- WindowController 结果及设备事件 (WindowCallback)
    
    @Override
    public void onWindowSelected(int id)
    {
        // Forwards only when a callback is registered; otherwise the id is ignored.
        if (wallCallback != null)
        {
            wallCallback.onWindowSelected(id);
        }
    }
    
    @Override
    public void onWindowStateChanged(int windowNo, int windowState)
    {
        // No wall number is given with this event, so the current wall is refreshed.
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onWindowModeChanged(int wallNo, int windowNo, int mode)
    {
        // This device event and the similar ones below re-fetch the whole window list for the wall
        // named in the event instead of patching single windows; the rebuilt list arrives in
        // onWindowList.
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onWindowSplitChanged(int wallNo, int windowNo, int split, int flag)
    {
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onWindowChannelChanged(int wallNo, int windowNo, int eventType, String eventData,
            boolean silent, int streamType, int mode)
    {
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onWindowAudioChanged(int wallNo, int windowNo, int eventType, boolean eventData)
    {
        // Only the toolbar's voice state is updated; the window list is not refetched.
        toolBarView.updateVoiceForWindow(windowManager.findWindowByNo(windowNo));
    }
    
    @Override
    public void onWindowViewChanged(int wallNo, int windowNo, ViewTree viewTree)
    {
        // The window is removed and rebuilt from the new view tree, so its old sub-windows are
        // discarded.
        windowManager.removeWindow(windowNo);
        windowManager.createWindow(viewTree, false);
    }
    
    @Override
    public void onWindowRectChanged(int wallNo, IntRect windowRect)
    {
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onWallsLoaded(ArrayList<Integer> wallList)
    {
        // A changed wall list reloads the titles, and showWindowList then picks the wall to show.
        autoRefresher.loadWindowList();
    }
    
    @Override
    public void onViewTreesLoaded(List<ViewTree> viewTrees)
    {
        windowManager.createWindows(viewTrees);
    }
    
    @Override
    public void onWallDeleted(int wallNo)
    {
        // Reloading the titles lets showWindowList fall back to another wall when the current one
        // was deleted.
        autoRefresher.loadWindowList();
    }
    
    @Override
    public void onWindowRemoved(int wallNo, int windowNo)
    {
        // Reported as result 0 so the window is removed locally and no error toast appears.
        onWindowDeleted(0, windowNo);
    }
    
    @Override
    public void onWindowsChanged(int wallNo, int windowFirstNo, int newWindowPageCount)
    {
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onWallReset(int wallNo)
    {
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onPageChanged(int wallNo, int windowFirstNo, int pageNo)
    {
        windowController.refreshWindowList(wallNo);
    }
    
    @Override
    public void onWindowRect(int windowNo, IntRect rect)
    {
        // Applies a rectangle already computed by the controller directly to the view.
        windowManager.resizeWindow(windowNo, rect);
    }
    
    @Override
    public void onWindowList(ArrayList<ViewTree> trees)
    {
        // Clears all windows before recreating them, so windows missing from the new list
        // disappear.
        windowManager.clearWindows();
        windowManager.createWindows(trees);
        // Refreshes signal sources for the same wall; the used numbers come back in onSignalList.
        windowController.refreshSignalSources(currentWallNo());
        // Wall previews are reopened for the new windows only while the toolbar's voice control
        // reports active.
        if (toolBarView.isVoiceActive())
        {
            openAllPreviews(true);
        }
    }
    
    @Override
    public void onShowModeChanged(int result, int windowNo, int mode, int info)
    {
        // This result handler and the ones like it show an error only on failure and refetch the
        // current wall's windows whatever the outcome.
        showResult(result);
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onWindowResized(int result, int windowNo, int type)
    {
        // 成功时界面已按 onWindowRect 显示；失败时按设备数据恢复
        showResult(result);
        // On failure the view may still show the gesture's rectangle, so the device's window list
        // is reloaded to replace it.
        if (result != 0)
        {
            windowController.refreshWindowList(currentWallNo());
        }
    }
    
    @Override
    public void onSignalList(ArrayList<Integer> signals)
    {
        // 标记已上墙的信号源
        for (ChannelInfo signal : WindowManager2.getInstance().views)
        {
            // Every cached channel's flag is rewritten, so a channel that is no longer in the list
            // is unmarked.
            signal.checked = signals.contains(signal.chanNo);
        }
        // Reloads the menu so the new checked flags are shown.
        signalController.loadSignals();
    }
    
    @Override
    public void onWindowToBottom(int result, int windowNo)
    {
        showResult(result);
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onWindowDeleted(int result, int windowNo)
    {
        showResult(result);
        // The local window is removed only on success; a failure leaves it visible.
        if (result == 0)
        {
            windowManager.removeWindow(windowNo);
        }
    }
    
    @Override
    public void onWindowAllDeleted(int result)
    {
        // Previews are stopped before the windows are cleared, and only when the device confirms
        // the close.
        showResult(result);
        if (result == 0)
        {
            stopAllPreviews();
            windowManager.clearWindows();
        }
    }
    
    @Override
    public void onWindowNoDisplay(int result)
    {
        showResult(result);
    }
    
    @Override
    public void onWindowSplit(int result, int windowNo, int split)
    {
        showResult(result);
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onWindowUpdate(int result, int signalNo, ViewTree viewTree)
    {
        // 新建窗口完成（第二个参数是拖入的信号源号）：显示窗口并把信号源上墙
        showResult(result);
        // Both conditions are needed. On success the window is drawn and then given the dropped
        // signal in sub-window 1, with viewTree.selectedIndex passed as the window number.
        if (result == 0 && viewTree != null)
        {
            windowManager.createWindow(viewTree, false);
            windowController.associateSignal(currentWallNo(), viewTree.selectedIndex, 1, signalNo, false);
        }
    }
    
    @Override
    public void onSignalAssociated(int result, int windowNo, int subWindowNo, String title, boolean audio,
            int signalNo, int type)
    {
        showResult(result);
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onSignalAssociationDone(int result, int windowNo, int subWindowNo, boolean flag)
    {
        showResult(result);
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onAudioOutputResult(int result, int windowNo, int subWindowNo)
    {
        showResult(result);
        // 任务传回的是子窗口号，音频状态取自缓存中该子窗口的计划状态
        WallLayout zone = ZoneManager.getInstance().findZone(windowNo, currentWallNo());
        IndexHolder plan = zone != null ? zone.getPlan(subWindowNo) : null;
        toolBarView.setVoiceState(plan != null ? plan.value : 0);
    }
    
    @Override
    public void onRemoteControlStarted(int result)
    {
        // Navigation happens only on result 0; failures only show a toast.
        showResult(result);
        if (result == 0)
        {
            navigation.onRemoteControlStarted();
        }
    }
    
    /**
     * Result 0 is silent; any other code is shown as a toast with its description.
     */
    private void showResult(int result)
    {
        if (result != 0)
        {
            mainView.showToastMessage(ErrorCodeManager.getInstance().getErrorDescription(result));
        }
    }
    
    // ---------------------------- WallWindowManager (窗口手势与菜单)
    
    @Override
    public void onWindowDoubleTapped(int windowNo)
    {
        // 双击单个子窗口：铺满电视墙，再次双击还原为双击前记下的大小
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        if (window != null)
        {
            // Toggles doubleLast on each double tap. Example: with doubleLast false, restore is
            // false, the flag becomes true, and getRect() is sent with onMove true. The next
            // double tap finds true, clears it, and sends getWindowLastDoubleSize() with onMove
            // false.
            boolean restore = window.doubleLast;
            window.setDoubleLast(!restore);
            changeWindowRect(window, restore ? window.getWindowLastDoubleSize() : window.getRect(), !restore);
        }
    }
    
    /**
     * 手势改变窗口：LED 窗口（坐标类型 1）按所在 LED 区域的分辨率，其他窗口按基准坐标
     */
    private void changeWindowRect(CustomWindow window, IntRect rectUi, boolean onMove)
    {
        // Coordinate type 1 goes through the LED resolution path; any other value goes through the
        // base-coordinate path with fixed extra arguments false and null.
        if (window.getCoordType() == 1)
        {
            windowController.changeWindowResolution(currentWallNo(), window.getWindowNo(), rectUi, onMove);
        }
        else
        {
            windowController.changeWindowRectByBase(currentWallNo(), window.getWindowNo(), rectUi, onMove, false,
                    null);
        }
    }
    
    @Override
    public void onWindowLongPressed(int windowNo, int subWindowNo)
    {
        // 长按：窗口菜单，按所按子窗口的状态：有信号源才可取消，信号源有屏幕服务器才可远程桌面，设备支持多种分屏才可分屏
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        // showing is false when the window or sub-window is missing or its title equals the
        // empty-window text. In that case no signal is looked up, so both cancel and remote
        // desktop are hidden.
        CustomSubWindow sub = window == null ? null : window.getSubWindowByNo(subWindowNo);
        boolean showing = sub != null && !mainView.getContext().getString(R.string.kEmptyWindow).equals(sub.getTitle());
        ChannelInfo signal = showing ? SignalController.getSignal(sub.getAssociateSignalNo()) : null;
        // Remote desktop needs a found signal whose hasServerLogin() is true. Splitting is offered
        // only when the device reports more than one split mode.
        windowManager.showMoreMenu(true, signal != null && signal.hasServerLogin(), showing,
                windowManager.segmentModes.size() > 1);
    }
    
    @Override
    public void onLastSubWindowDoubleTapped(int windowNo, int subWindowNo)
    {
        // The sub-window number is ignored; the whole window toggles exactly as in
        // onWindowDoubleTapped.
        onWindowDoubleTapped(windowNo);
    }
    
    @Override
    public void onWindowGestureStarted(int windowNo)
    {
        // 手势开始
        toolBarView.hideMoreMenu();
    }
    
    @Override
    public void onWindowRaised(int windowNo)
    {
        // 选中窗口并置顶
        toolBarView.updateVoiceForWindow(windowManager.findWindowByNo(windowNo));
        // Operation code 0 is sent here for raising. Elsewhere in this class, 1 is sent for
        // bottom, 2 for delete, 3 for close-all and 6 for showing window numbers.
        windowController.new WindowNormalOperationTask(currentWallNo(), windowNo, 0).execute();
    }
    
    @Override
    public void onResizeClicked(int windowNo)
    {
        // 菜单：调整大小，输入按窗口的坐标类型校验（1 为 LED 分辨率，否则为基准坐标）
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        // The window's resolution cell locates its LED area. When none is found, the LED limits
        // are set to 0, and a missing window gives mode 0, so the base-coordinate checks apply.
        CellRect resolution = WindowController.getResolution(currentWallNo(), windowNo);
        LayoutWindow ledArea = LedResolutionMapper.findLedAreaByResolution(currentWallNo(), resolution);
        windowManager.windowMode = window != null ? window.getCoordType() : 0;
        windowManager.totalBaseWidth = ViewLayout.getInstance().baseWidth;
        windowManager.totalBaseHeight = ViewLayout.getInstance().baseHeight;
        windowManager.ledResolutionWidth = ledArea != null ? ledArea.area.width : 0;
        windowManager.ledResolutionHeight = ledArea != null ? ledArea.area.height : 0;
        // Marks the app busy so setRefreshing skips periodic refreshes while the dialog is open.
        CustomApp.getInstance().busy = true;
        // Any dialog still open is dismissed so only one resize dialog exists at a time.
        if (windowManager.resizeDialog != null && windowManager.resizeDialog.isShowing())
        {
            windowManager.resizeDialog.dismiss();
        }
        CustomDialog.Builder builder = windowManager.resizeDialogBuilder;
        builder.customView = windowManager.resizeMenuLayout;
        builder.setNegativeButton(R.string.kCancel, new CloseKeyboardListener(windowManager));
        builder.setPositiveButton(R.string.kConfirm, new ResizeConfirmListener(windowManager, windowNo, resolution));
        builder.dismissListener = new ClearResizeInputsListener(windowManager);
        // Android does not allow adding a view that already has a parent, so the reused layout is
        // detached from the previous dialog before the new one is built.
        if (windowManager.resizeMenuLayout.getParent() != null)
        {
            ((ViewGroup)windowManager.resizeMenuLayout.getParent()).removeView(windowManager.resizeMenuLayout);
        }
        // A new dialog is created every time, carrying this window number and resolution in its
        // confirm listener.
        windowManager.resizeDialog = builder.create();
        windowManager.resizeDialog.show();
    }
    
    @Override
    public void onWindowDragged(int rawY)
    {
        // 拖动到删除栏上方时显示删除栏
        int[] location = new int[2];
        // location[1] is the bar's top on screen. Example: top 1000 and height 80 select the bar
        // for rawY 1050 but not for 1100. Any rawY above 1080, even above the bar, also selects
        // it.
        mainView.windowDeleteBar.getLocationOnScreen(location);
        mainView.windowDeleteBar.setVisibility(View.VISIBLE);
        mainView.windowDeleteBar.setSelected(rawY < location[1] + mainView.windowDeleteBar.getHeight());
    }
    
    @Override
    public void onSegmentChosen(int windowNo, int split)
    {
        // 菜单：分屏
        windowController.new SegmentWindowTask(currentWallNo(), windowNo, split).execute();
    }
    
    @Override
    public void onRemoteDesktopClicked(int windowNo, int subWindowNo)
    {
        // 菜单：远程桌面。登录子窗口信号源的屏幕服务器，成功后 onRemoteControlStarted 打开远程桌面
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        // Uses the window's current sub-window, not the subWindowNo argument. A missing window,
        // sub-window or signal passes null to startRemoteControl.
        ChannelInfo signal = window == null || window.getCurrentSubWindow() == null ? null
                : SignalController.getSignal(window.getCurrentSubWindow().getAssociateSignalNo());
        windowController.startRemoteControl(signal == null ? null : signal.serverLoginCfg);
    }
    
    @Override
    public void onCancelSignalClicked(int windowNo, int subWindowNo)
    {
        // 菜单：取消信号
        windowController.new SignalAssociationTask(currentWallNo(), windowNo, subWindowNo,
                WindowController.SignalAssociationTask.ASSOCIATION_DEVICE_DISASSOCIATE).execute();
    }
    
    @Override
    public void onSubWindowSelected(int windowNo, int subWindowNo)
    {
        // The voice state is updated even when the window is not found; the signal is highlighted
        // only when a current sub-window exists.
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        toolBarView.updateVoiceForWindow(window);
        // 选中窗口时高亮其信号源
        if (window != null && window.getCurrentSubWindow() != null)
        {
            leftMenu.setSelectedSignal(window.getCurrentSubWindow().getAssociateSignalNo());
        }
    }
    
    @Override
    public void onWindowSizeChanged(int windowNo, IntRect rect)
    {
        // 对话框的输入：LED 窗口为所在 LED 区域内的分辨率坐标，其他窗口为基准坐标，按输入下发
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        if (window != null && window.getCoordType() == 1)
        {
            // The entered rectangle is combined with the row and column index of the window's
            // current resolution cell, so the change stays in the same LED area.
            CellRect resolution = WindowController.getResolution(currentWallNo(), windowNo);
            windowController.changeResolutionDirect(currentWallNo(), windowNo,
                    new CellRect(rect, resolution.rowIndex, resolution.colIndex));
        }
        else
        {
            // The view is resized first by converting base coordinates to UI coordinates. The
            // device task follows, and a failure is corrected in onWindowResized by refetching the
            // list.
            windowManager.resizeWindow(windowNo, ViewLayout.getInstance().baseToUi(rect));
            windowController.new WindowResizeTask(currentWallNo(), windowNo, rect, null).execute();
        }
    }
    
    @Override
    public void onSubWindowDataDropped(int windowNo, int subWindowNo, Object data)
    {
        // 信号源拖入子窗口
        CustomApp.getInstance().busy = false;
        // Only ChannelNode payloads are used; their node index is sent as the signal number, and
        // other payloads are ignored.
        if (data instanceof ChannelNode)
        {
            windowController.associateSignal(currentWallNo(), windowNo, subWindowNo,
                    ((ChannelNode)data).getNode().index, false);
        }
    }
    
    @Override
    public void onCreateWindowAt(int windowNo, Object data, int x, int y)
    {
        // Passes a null monitor, so the new window is always created in base coordinates (type 0).
        onMonitorDrop(null, data, x, y);
    }
    
    @Override
    public void onFullScreenChanged(boolean fullscreen)
    {
    }
    
    @Override
    public void onWindowMoveEnded(int windowNo)
    {
        // 移动结束：拖到删除栏则删除，否则按新位置调整
        boolean delete = mainView.windowDeleteBar.isSelected();
        mainView.windowDeleteBar.setSelected(false);
        mainView.windowDeleteBar.setVisibility(View.GONE);
        if (delete)
        {
            // Operation code 2 deletes the window; the code returns here so no resize is sent for
            // a window being deleted.
            windowController.new WindowNormalOperationTask(currentWallNo(), windowNo, 2).execute();
            return;
        }
        onWindowUpdated(windowNo);
    }
    
    @Override
    public void onSetBottomClicked(int windowNo)
    {
        // 菜单：置底
        windowController.new WindowNormalOperationTask(currentWallNo(), windowNo, 1).execute();
    }
    
    @Override
    public void onWindowClick(int windowNo)
    {
        // Only the toolbar's voice button follows the tapped window.
        toolBarView.updateVoiceForWindow(windowManager.findWindowByNo(windowNo));
    }
    
    @Override
    public void onWindowUpdated(int windowNo)
    {
        // Sends the window's current view rectangle as a final, non-moving change.
        CustomWindow window = windowManager.findWindowByNo(windowNo);
        if (window != null)
        {
            changeWindowRect(window, window.getRect(), false);
        }
    }
    
    // ---------------------------- ToolbarController
    
    @Override
    public void onLeftMenuSwitch()
    {
        // Toggles the menu, and the toolbar button's selected state mirrors the new visibility.
        boolean shown = mainView.leftMenuLayout.getVisibility() == View.VISIBLE;
        mainView.leftMenuLayout.setVisibility(shown ? View.GONE : View.VISIBLE);
        toolBarView.leftMenuButton.setSelected(!shown);
    }
    
    @Override
    public void onVoiceControl()
    {
        // Does nothing until a window has been selected.
        if (windowManager.currentWindow != null)
        {
            windowController.new AudioOutputTask(currentWallNo(), windowManager.currentWindow).execute();
        }
    }
    
    @Override
    public void onSaveScene()
    {
        // Saving the current wall sets the copy target to itself. onWallSelected sets it to
        // another wall instead, and saveScene reads it.
        copyWallNo = currentWallNo();
        toolBarView.showSceneSaveDialog(false);
    }
    
    @Override
    public void onRefresh()
    {
        // A manual refresh uses flags (false, true), unlike the periodic path in setRefreshing,
        // which uses (true, false).
        autoRefresher.refreshWindow(currentWallNo(), false, true);
    }
    
    @Override
    public void onMagnifier()
    {
        toolBarView.wallPanelView.setVisibility(View.VISIBLE);
        toolBarView.magnifierButton.setSelected(true);
        // 面板中画出当前墙的屏幕：按下和抬起处的屏幕围成的矩形放大到整个墙区
        final AutoSizeGridLayout wall = monitorGrid.monitorGroupLayout;
        // A fresh grid copies the wall's size, aspect ratio (cast to int) and each monitor's type,
        // so the panel mirrors the real screens without sharing views.
        final AutoSizeGridLayout screens = new AutoSizeGridLayout(wall.getContext());
        screens.setGridSize(wall.getRowCount(), wall.getColumnCount());
        screens.setAspectRadio((int)wall.getAspectRadio());
        for (int i = 0; i < wall.getChildCount(); i++)
        {
            Monitor monitor = new Monitor(wall.getContext());
            monitor.setType(((Monitor)wall.getChildAt(i)).getType());
            screens.addSubView(monitor);
        }
        // The panel handles touches itself and reports them through the move listener below.
        screens.setIsDispatchTouchEvent(true);
        screens.setMoveLister(new AutoSizeGridLayout.MoveListener()
        {
            // Cell reached by the press; read again on release.
            int downCol, downRow;
            
            // Maps a coordinate to a cell index clamped to the grid. Example: at 250, size 100,
            // count 4 gives 2; at 520 gives 5, clamped to 3; small negatives such as -10 truncate
            // to 0.
            int cellAt(float at, int cellSize, int count)
            {
                return Math.max(0, Math.min(count - 1, (int)(at / cellSize)));
            }
            
            @Override
            public void onTouchDown(MotionEvent event)
            {
                downCol = cellAt(event.getX(), screens.getSubViewWidth(), screens.getColumnCount());
                downRow = cellAt(event.getY(), screens.getSubViewHeight(), screens.getRowCount());
            }
            
            @Override
            public void onTouchMove(MotionEvent event)
            {
            }
            
            @Override
            public void onTouchUp(MotionEvent event)
            {
                // Both corners can lie in any order, so the spans use abs + 1 and the origin uses
                // min. Example: sub-view 200×100 on an 800×400 wall, columns 1 to 2 and row 0 give
                // max(400/800, 100/400) = 0.5.
                int upCol = cellAt(event.getX(), screens.getSubViewWidth(), screens.getColumnCount());
                int upRow = cellAt(event.getY(), screens.getSubViewHeight(), screens.getRowCount());
                float width = monitorGrid.mainWall.getWidth();
                float height = monitorGrid.mainWall.getHeight();
                float scale = Math.max((Math.abs(upCol - downCol) + 1) * wall.getSubViewWidth() / width,
                        (Math.abs(upRow - downRow) + 1) * wall.getSubViewHeight() / height);
                // The panel is hidden before zooming, and the larger fraction is passed for both
                // axes so the zoom keeps the aspect ratio.
                toolBarView.wallPanelView.setVisibility(View.GONE);
                // The origin is the wall's offset plus the top-left selected cell, divided by the
                // main wall's size. In the example above this gives (left + 200) / 800 and top /
                // 400.
                monitorGrid.zoom((wall.getLeft() + Math.min(upCol, downCol) * wall.getSubViewWidth()) / width,
                        (wall.getTop() + Math.min(upRow, downRow) * wall.getSubViewHeight()) / height, scale, scale);
            }
        });
        // The previous panel is removed so repeated opens do not stack grids.
        toolBarView.magnifierWallFrame.removeAllViews();
        toolBarView.magnifierWallFrame.addView(screens, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
    
    @Override
    public void onMagnifierClosed()
    {
        // 还原放大前的墙区
        monitorGrid.mainWall.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The flag is set after the full-size layout params are applied and is left for
        // monitorGrid to act on.
        monitorGrid.sizePending = true;
    }
    
    @Override
    public void onWindowNo()
    {
        // 设备显示窗口号5秒后自行隐藏，按钮不保留开关状态
        windowController.new WindowNormalOperationTask(currentWallNo(), 0, 6).execute();
    }
    
    @Override
    public void startLiveView()
    {
        // Opens previews for all windows now on the wall.
        openAllPreviews(true);
    }
    
    @Override
    public void stopLiveView()
    {
        // Only wall-window previews stop; signal-source previews in the left menu keep running.
        previewController.clearWallPreviews();
    }
    
    @Override
    public void onLed()
    {
        navigation.onOpenVirtualSplit();
    }
    
    @Override
    public void onMirror()
    {
        navigation.onOpenMirrorMode();
    }
    
    @Override
    public void enterPvw()
    {
        // Bounds are updated first, then the grid is filled, then it is shown, so it appears
        // already sized and populated.
        monitorGrid.updatePvwBounds();
        monitorGrid.fillPvwGrid();
        monitorGrid.showPvw();
    }
    
    @Override
    public void exitPvw()
    {
        monitorGrid.pvwContainer.setVisibility(View.GONE);
    }
    
    @Override
    public void onCopyWall()
    {
        // The selected wall arrives in onWallSelected.
        toolBarView.showWallSelectDialog();
    }
    
    @Override
    public void onWallSelected(int wallNo)
    {
        // 复制电视墙：选了目标墙后再选场景号（“返回”回到选墙）
        copyWallNo = wallNo;
        // true opens the dialog in copy mode, in contrast to false in onSaveScene.
        toolBarView.showSceneSaveDialog(true);
    }
    
    @Override
    public void saveScene(int sceneNo, int wallNo)
    {
        // 当前墙保存到场景 sceneNo，目标墙不同时再复制到目标墙的同号场景
        sceneController.new SceneOperateTask(sceneNo, sceneNo, copyWallNo, 5, wallNo).execute();
    }
    
    @Override
    public void createScene(String sceneName)
    {
        // Operation code 4 creates a named scene on the current wall; copyWallNo is not used.
        sceneController.new SceneOperateTask(currentWallNo(), currentWallNo(), sceneName, 4).execute();
    }
    
    @Override
    public void setAutoRefresh(long time)
    {
        // An interval of 0 disables the flag; the interval itself is passed on with true.
        autoRefreshEnabled = time != 0;
        autoRefresher.setAutoRefresh(time, true);
    }
    
    @Override
    public void closeAllWindows()
    {
        // Operation code 3 with window number 0 closes every window on the current wall; the
        // result arrives in onWindowAllDeleted.
        windowController.new WindowNormalOperationTask(currentWallNo(), 0, 3).execute();
    }
    
    @Override
    public void onScreenOff()
    {
        // The outcome comes back through showScreenSwitch, which reports only errors.
        autoRefresher.new ScreenSwitchTask(false, currentWallNo()).execute();
    }
    
    @Override
    public void onScreenOn()
    {
        autoRefresher.new ScreenSwitchTask(true, currentWallNo()).execute();
    }
    
    // ---------------------------- 屏幕网格
    
    @Override
    public void onWallBoundsChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom)
    {
        // The new bounds go to both coordinate mappers and the window manager, along with one
        // cell's size. Windows are then refetched so they are redrawn for the new bounds; the old
        // bounds are ignored.
        Rect rect = new Rect(left, top, right, bottom);
        ViewLayout.getInstance().setUiRect(rect);
        LedResolutionMapper.getInstance().setScreenRect(rect);
        windowManager.setWallBounds(rect, new int[] {monitorGrid.monitorGroupLayout.getSubViewWidth(),
                monitorGrid.monitorGroupLayout.getSubViewHeight()});
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onMonitorDrop(Monitor monitor, Object source, int x, int y)
    {
        // 信号源拖到屏幕上：在该屏新建窗口并上墙
        CustomApp.getInstance().busy = false;
        // Non-channel payloads are dropped after the busy flag is cleared.
        if (!(source instanceof ChannelNode))
        {
            return;
        }
        // 按拖放点建窗：LED 屏按分辨率坐标，其它屏按基准坐标；完成后在 onWindowUpdate 中上墙
        windowController.new CreateNormalWindowTask(currentWallNo(), x, y, ((ChannelNode)source).getNode().index,
                monitor != null && monitor.getType() == 3 ? 1 : 0).execute();
    }
    
    @Override
    public void onLayoutUpdated(GridSpec wallInfo)
    {
        // Applies the layout to the grid only; the window list is refreshed separately when the
        // bounds change.
        monitorGrid.applyWallInfo(wallInfo);
    }
    
    // ---------------------------- 左侧菜单：信号源
    
    @Override
    public void onClose()
    {
        // Closing the menu stops its signal thumbnails; wall previews are not affected.
        signalPreviewController.clearSignalPreviews();
    }
    
    @Override
    public void onTitleClicked()
    {
        // Opening the signal list collapses the scene and plan panels.
        sceneMenu.collapseHeader();
        planMenu.collapse();
    }
    
    @Override
    public void closeEcho()
    {
        signalPreviewController.closeSignalPreviews();
    }
    
    @Override
    public void onSearchFocusLost()
    {
        // This handler and onGroupClicked only schedule the menu to hide.
        leftMenu.scheduleHide();
    }
    
    @Override
    public void onGroupClicked()
    {
        leftMenu.scheduleHide();
    }
    
    @Override
    public void onModeChanged(int mode)
    {
        // Any mode other than 2 stops the signal previews; mode 2 keeps them and schedules the
        // menu to hide.
        if (mode != 2)
        {
            signalPreviewController.clearSignalPreviews();
        }
        else
        {
            leftMenu.scheduleHide();
        }
    }
    
    @Override
    public void onWindowsChanged(ArrayList<CustomSubWindow> windows)
    {
        // Sub-windows without a known signal are skipped, so the list can be shorter than the
        // input and may be empty; it is passed on either way.
        ArrayList<PlayInfo> infos = new ArrayList<PlayInfo>();
        for (CustomSubWindow window : windows)
        {
            // 本地信号源图像预览，网络信号源登录其设备后实时预览
            ChannelInfo signal = SignalController.getSignal(window.getAssociateSignalNo());
            if (signal != null)
            {
                PlayInfo info = new PlayInfo();
                info.view = window.getTextureView();
                info.signalNo = signal.chanNo;
                // Source type 2 with the device channel is set only for special-type signals that
                // carry device channel info; others keep PlayInfo's default source type.
                if (signal.isSpecialType() && signal.devChanInfo != null)
                {
                    info.sourceType = 2;
                    info.netSource = signal.devChanInfo;
                }
                infos.add(info);
            }
        }
        signalPreviewController.openSignalPreviews(infos);
    }
    
    @Override
    public void requestCaptures(List<Integer> signalNos, TaskCallback callback)
    {
        // Only forwards the request; captures are delivered through the given callback.
        signalController.signalBusiness.requestCaptures(signalNos, callback);
    }
    
    @Override
    public void showSignals(List<GroupNode> signals)
    {
        // Replaces the groups, notifies the adapter and expands every group so all sources are
        // visible.
        leftMenu.adapter.groups.clear();
        leftMenu.adapter.groups.addAll(signals);
        leftMenu.adapter.notifyDataSetChanged();
        leftMenu.expandAllGroups();
    }
    
    // ---------------------------- 左侧菜单：场景
    
    /**
     * 场景菜单的监听：场景的调用、删除、更名，标题（onRefresh）打开或关闭场景面板
     */
    final class SceneMenuListener implements SignalViewListener
    {
        /**
         * Reuses the signal-menu listener interface for scenes, so the parameter named sceneId
         * carries the scene number.
         */
        @Override
        public void onSignalSelected(int sceneId)
        {
            // SceneOperateTask: the field wallNo carries the scene number, the field sceneId the wall
            sceneController.new SceneOperateTask(0, sceneId, currentWallNo(), 1, 0).execute();
        }
        
        @Override
        public void onSignalRemoved(int sceneId)
        {
            // Operation code 3 deletes the scene; code 2 below renames it, and code 1 above
            // selects it.
            sceneController.new SceneOperateTask(sceneId, currentWallNo(), null, 3).execute();
        }
        
        @Override
        public void onSignalRenamed(int sceneId, String newName)
        {
            sceneController.new SceneOperateTask(sceneId, currentWallNo(), newName, 2).execute();
        }
        
        @Override
        public void onRefresh()
        {
            // SceneListPresenter: headerCollapsed is true while the panel is open, expandHeader opens it
            if (sceneMenu.headerCollapsed)
            {
                // Closing only collapses the scene header. Opening also collapses the plan panel,
                // so at most one of the two is open.
                sceneMenu.collapseHeader();
            }
            else
            {
                sceneMenu.expandHeader();
                planMenu.collapse();
            }
        }
    }
    
    @Override
    public void showScenes(ArrayList<PreviewItem> scenes)
    {
        // The same scenes go to the menu and to the toolbar's own list, which is cleared first.
        sceneMenu.setScenes(scenes);
        toolBarView.scenes.clear();
        toolBarView.scenes.addAll(scenes);
    }
    
    @Override
    public void onSceneOpened(int result, int wallNo)
    {
        // The current wall is refetched from the device and the scene list is reloaded, whatever
        // the result.
        showResult(result);
        // 场景切换后设备上的窗口已变，从设备重新加载
        autoRefresher.refreshWindow(currentWallNo(), true, false);
        sceneController.loadScenes(currentWallNo());
    }
    
    @Override
    public void onSceneClosed(int result, int wallNo)
    {
        // The list is reloaded after success or failure.
        showResult(result);
        sceneController.loadScenes(currentWallNo());
    }
    
    @Override
    public void onSceneSaved(int result, int wallNo, String sceneName)
    {
        // The rename dialog is closed even when saving failed; the failure appears as a toast.
        showResult(result);
        sceneMenu.dismissRenameDialog();
        sceneController.loadScenes(currentWallNo());
    }
    
    @Override
    public void onSceneStarted(int result)
    {
        showResult(result);
        sceneController.loadScenes(currentWallNo());
    }
    
    @Override
    public void onSceneStopped(int result)
    {
        // The toolbar's create-scene dialog is also dismissed, then scenes are reloaded.
        showResult(result);
        toolBarView.dismissCreateSceneDialog();
        sceneController.loadScenes(currentWallNo());
    }
    
    // ---------------------------- 左侧菜单：预案
    
    @Override
    public void onPlanSelected(int planNo)
    {
        // The result arrives in onPlanStarted.
        planController.new StartPlanTask(currentWallNo(), planNo).execute();
    }
    
    @Override
    public void onTitleClick()
    {
        // Expanding the plan menu collapses the scene header, mirroring
        // SceneMenuListener.onRefresh.
        if (planMenu.expanded)
        {
            planMenu.collapse();
        }
        else
        {
            planMenu.expand();
            sceneMenu.collapseHeader();
        }
    }
    
    @Override
    public void onStopPlan()
    {
        planController.new StopPlanTask(currentWallNo()).execute();
    }
    
    @Override
    public void refreshRunningPlan()
    {
        // The answer arrives in onPlayingPlan.
        planController.queryPlayingPlan(currentWallNo());
    }
    
    @Override
    public void showPlans(ArrayList<IdLabel> plans)
    {
        planMenu.setPlans(plans);
    }
    
    @Override
    public void onPlanStarted(int result, IdLabel plan)
    {
        // The menu changes only when a plan is returned; a null plan leaves it as it was.
        showResult(result);
        if (plan != null)
        {
            planMenu.startPlan(plan);
        }
    }
    
    @Override
    public void onPlanStopped(int result, IdLabel plan)
    {
        showResult(result);
        if (plan != null)
        {
            // 设备上运行的是其他客户端开启的预案
            planMenu.startPlan(plan);
        }
        else
        {
            planMenu.hideDialog();
        }
        // Windows are refetched after every stop attempt because the plan may have changed them.
        windowController.refreshWindowList(currentWallNo());
    }
    
    @Override
    public void onPlayingPlan(int result, IdLabel plan)
    {
        // The result code is ignored and no toast is shown; only the plan value sets the menu.
        if (plan != null)
        {
            planMenu.startPlan(plan);
        }
        else
        {
            planMenu.hideDialog();
        }
    }
    
    // ---------------------------- 预览
    
    @Override
    public void onPreviewPrepared(PlayInfo info)
    {
    }
    
    @Override
    public void onPreviewResult(boolean success, int errorCode, TextureView textureView, int windowType)
    {
        // The texture is searched first among wall windows, then among the left menu's previews;
        // if neither owns it, the result is ignored.
        CustomSubWindow window = windowManager.findSubWindowByTexture(textureView);
        if (window == null)
        {
            window = leftMenu.findWindowByTexture(textureView);
        }
        if (window != null)
        {
            // The progress bar always stops. The video is shown only on success; otherwise the
            // error text is shown.
            window.setProgressBarShown(false);
            window.setTextureViewVisible(success);
            if (!success)
            {
                window.showErrorInfo(true, ErrorCodeManager.getInstance().getErrorDescription(errorCode));
            }
        }
    }
    
    @Override
    public void onPlayingCountChanged(int count)
    {
        // Example: reports 0, 2, 3, 0, 0 give stop, start, nothing, stop, stop. playingCount is
        // updated after the check so the previous value decides the start case.
        if (count == 0)
        {
            playCountListener.onPlayingStop();
        }
        else if (playingCount == 0)
        {
            playCountListener.onPlayingStart();
        }
        playingCount = count;
    }
    
    @Override
    public void onPreviewStopping(TextureView textureView)
    {
    }
    
    @Override
    public void onPreviewStopped(TextureView textureView)
    {
        // Only logs; nothing else on screen changes when a preview stops.
        LogUtil.d("preview stopped");
    }
}
