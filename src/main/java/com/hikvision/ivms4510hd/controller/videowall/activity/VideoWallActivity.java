/*
 * Hosts the video wall screen and drives a VideoWallController presenter through the activity
 * lifecycle. onCreate inflates the layout and builds the presenter with listeners that start the
 * login, virtual split, mirror mode, remote desktop or center control screens, and keep the screen
 * on while video plays. onPause stops window event listening and previews and dismisses open
 * dialogs and menus. onResume restarts listening and then acts on flags set in onActivityResult:
 * it reopens previews after virtual split or mirror mode, or otherwise arms resumeFocusMode so
 * onWindowFocusChanged switches the wall focus. Two back presses within two seconds send a result
 * and finish, onWindowSelected with position 1 clears PlayInfoManager's references and ends the
 * process, and onDestroy starts a cleanup task on the signal business object.
 */
package com.hikvision.ivms4510hd.controller.videowall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.business.capture.SignalBusiness;
import com.hikvision.ivms4510hd.business.capture.SignalBusiness$2;
import com.hikvision.ivms4510hd.business.capture.CleanupTask;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.mirror.MirrorModeActivity;
import com.hikvision.ivms4510hd.controller.remote.RemoteDesktopActivity;
import com.hikvision.ivms4510hd.controller.videowall.VideoWallTag;
import com.hikvision.ivms4510hd.controller.videowall.WindowSelectCallback;
import com.hikvision.ivms4510hd.controller.virtualsplit.VirtualSplitActivity;
import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ScreenLockUtil;
import com.hikvision.ivms4510hd.view.model.TitleItem;
import com.hikvision.ivms4510hd.view.centercontrol.CenterControlActivity;
import com.hikvision.ivms4510hd.view.centercontrol.TabAdapter;
import com.hikvision.ivms4510hd.view.centercontrol.TabType;
import com.hikvision.ivms4510hd.view.component.autorefresh.ToolbarController;
import com.hikvision.ivms4510hd.view.component.leftmenu.SceneListPresenter;
import com.hikvision.ivms4510hd.view.component.leftmenu.SignalSourceMenu;
import com.hikvision.ivms4510hd.view.component.window.WallWindowManager;
import com.hikvision.ivms4510hd.view.videowall.DropdownMarker;

/**
 * 电视墙界面
 */
public class VideoWallActivity extends Activity implements WindowSelectCallback,
        DropdownMarker
{
    /**
     * 页面初始化控制器
     */
    VideoWallController presenter;
    
    /**
     * onResume reads this list's TabAdapter and returns early unless the selected tab is the video
     * wall tab.
     */
    private ListView drawerList;
    
    /**
     * 根视图
     */
    private View rootView;
    
    /**
     * 标志此次onResume是否为上一次Activity销毁创建后的首次onResume
     */
    private boolean justCreated = false;
    
    /**
     * 标志此次是否从虚拟分屏返回
     */
    private boolean returnFromVirtualSplit = false;
    
    /**
     * 标志此次是否从镜像模式返回
     */
    private boolean returnFromMirrorMode = false;
    
    /**
     * onResume返回处理模式：
     * 0：不切换窗口焦点；
     * 1：切换窗口焦点到当前电视墙正在查看的窗口；
     * 2：切换窗口焦点到“全区域”窗口
     */
    private int resumeFocusMode = 0;
    
    /**
     * 退出标志
     */
    private boolean exiting = false;
    
    /**
     * Holds the time of the last back press in milliseconds. It starts at 0, so the first press is
     * always more than two seconds after it and only shows the hint.
     */
    private long lastBackPressTime;
    
    @Override
    public void onBackPressed()
    {
        LogUtil.i("退出键");
        // For example, a press at time t followed by one at t+1500 ms exits. A second press at
        // t+2500 ms shows the hint again and restarts the two-second window.
        if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000)
        {
            if (presenter != null)
            {
                presenter.mainView.showExitHint();
            }
            lastBackPressTime = System.currentTimeMillis();
        }
        else
        {
            exiting = true;
            if (presenter != null)
            {
                // With pvwActive, voice control is closed first and sendResult(1) is posted 300 ms
                // later on a Handler for the current thread. Otherwise the result is sent at once.
                // In both cases super.onBackPressed runs without waiting for the delayed send.
                if (presenter.toolBarView.pvwActive)
                {
                    // 关闭语音控制
                    presenter.toolBarView.closeVoiceControl();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            presenter.wallController.sendResult(1);
                        }
                    }, 300);
                }
                else
                {
                    presenter.wallController.sendResult(1);
                }
            }
            super.onBackPressed();
        }
    }
    
    /**
     * 退出程序
     */
    @Override
    public final void onWindowSelected(int position)
    {
        // Only position 1 does anything; all other positions are ignored.
        if (position == 1)
        {
            if (presenter != null)
            {
                PlayInfoManager playInfoManager = PlayInfoManager.getInstance();
                // Nulling these three fields makes PlayInfoManager.getPlayInfo return null from
                // now on, and the singleton stops holding the old wall view and controllers.
                if (playInfoManager.wallManager != null)
                {
                    playInfoManager.wallManager = null;
                }
                if (playInfoManager.playController != null)
                {
                    playInfoManager.playController = null;
                }
                if (playInfoManager.sourceManager != null)
                {
                    playInfoManager.sourceManager = null;
                }
            }
            // 重置App的初始化状态
            CustomApp.getInstance();
            AppInitConfig.setInitialized(false);
            CustomApp.getInstance().release();
            AppUtil.finishProcess();
            finish();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // 如果当前焦点到了搜索输入框，当手指点击框外时，清除输入框焦点。
                View v = getCurrentFocus();
                // The hit test runs only when the search box edit text holds focus at the moment
                // of a touch down.
                if (v != null && v.getId() == R.id.search_box_edittext)
                {
                    SignalSourceMenu leftMenu = presenter.leftMenu;
                    LogUtil.i("编辑框");
                    float curLeft = ev.getX();
                    float curTop = ev.getY();
                    
                    // The search box's position in the window is compared with the touch point.
                    // The comparisons are strict, so a touch on the exact edge counts as outside.
                    // For example, a box at (100,50) of size 200x40 keeps focus only for 100<x<300
                    // and 50<y<90.
                    int[] location = new int[2];
                    location[0] = 0;
                    location[1] = 0;
                    // 获取控件在窗口中的位置  
                    leftMenu.searchBox.getLocationInWindow(location);
                    int left = location[0];
                    int top = location[1];
                    int bottom = top + leftMenu.searchBox.getHeight();
                    int right = left + leftMenu.searchBox.getWidth();
                    if (curLeft > left && curLeft < right && curTop > top
                            && curTop < bottom)
                    {
                        LogUtil.i("触摸输入框或清除按钮");
                    }
                    else
                    {
                        leftMenu.searchBox.clearFocus();
                    }
                }
                
                break;
        }
        // The event is always passed on, so a touch outside the box still reaches its target after
        // the box loses focus.
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from onOpenVirtualSplit and request code 2 from onOpenMirrorMode.
        // resultCode is ignored, and the flags are read and cleared in the following onResume.
        if (requestCode == 1)
        {// 如果是虚拟分屏
            returnFromVirtualSplit = true;
        }
        if (requestCode == 2)
        {
            returnFromMirrorMode = true;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate");
        
        rootView = LayoutInflater.from(this).inflate(R.layout.videowall_activity,
                null);
        setContentView(rootView);
        
        // Makes the first onResume after creation return before it starts listening or switches
        // focus.
        justCreated = true;
        
        // 建立presenter
        VideoWallController.NavigationListener naviListener = new VideoWallController.NavigationListener()
        {
            
            @Override
            public void onReturnToLogin()
            {
                Intent intent = new Intent();
                // Tells LoginActivity that it was opened by a logout.
                intent.putExtra("isFromLogout", true);
                intent.setClass(VideoWallActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            
            @Override
            public void onOpenVirtualSplit()
            {
                Intent intent = new Intent();
                intent.setClass(VideoWallActivity.this, VirtualSplitActivity.class);
                TitleItem currWall = presenter.mainView.currentWallInfo;
                if (currWall != null)
                {
                    // The wall number is added only when a wall is selected, so the target
                    // activity may receive no extra.
                    intent.putExtra("extra_wall_no", currWall.wallNo);
                }
                startActivityForResult(intent, 1);
            }
            
            @Override
            public void onLoginSucceeded()
            {
                Intent intent = new Intent();
                // Starts a fresh instance of this activity, then finishes the current one.
                intent.setClass(VideoWallActivity.this, VideoWallActivity.class);
                startActivity(intent);
                finish();
            }
            
            @Override
            public void onOpenMirrorMode()
            {
                // 开启电视墙镜像
                Intent intent = new Intent();
                intent.setClass(VideoWallActivity.this, MirrorModeActivity.class);
                TitleItem currWall = presenter.mainView.currentWallInfo;
                if (currWall != null)
                {
                    intent.putExtra("extra_wall_no", currWall.wallNo);
                }
                startActivityForResult(intent, 2);
            }
            
            @Override
            public void onRemoteControlStarted()
            {
                // 开启远程控制
                Intent intent = new Intent();
                intent.setClass(VideoWallActivity.this, RemoteDesktopActivity.class);
                startActivity(intent);
                // Window event listening stops while the remote desktop is open. onResume starts
                // it again.
                presenter.wallController.stopListening();
            }
            
            @Override
            public void onRequestRefresh()
            {
                CenterControlActivity.start(VideoWallActivity.this);
                finish();
            }
        };
        
        VideoWallController.PlayCountListener countListener = new VideoWallController.PlayCountListener()
        {
            
            @Override
            public void onPlayingStop()
            {
                // Together with onPlayingStart, this keeps the screen on only while the presenter
                // reports that playing is in progress.
                ScreenLockUtil.cancelKeepScreenOn(VideoWallActivity.this);
            }
            
            @Override
            public void onPlayingStart()
            {
                ScreenLockUtil.keepScreenOn(VideoWallActivity.this);
            }
        };
        
        presenter = new VideoWallController(rootView, naviListener, countListener);
        
        // The presenter receives this activity as its dialog view and window-select callback, plus
        // an empty VideoWallTag as the wall listener.
        presenter.mDialogView = this;
        presenter.wallCallback = this;
        presenter.wallListener = new VideoWallTag()
        {
        };
        
        drawerList = (ListView)this.findViewById(R.id.drawerList);
    }
    
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }
    
    @Override
    protected void onDestroy()
    {
        LogUtil.i("onDestroy");
        try
        {
            if (presenter != null)
            {
                // A null anywhere in this chain throws inside the try and is only logged.
                SignalBusiness signalBusiness = presenter.signalController.signalBusiness;
                // A new CleanupTask replaces any previous one on the business object before it is
                // started. Any exception is logged and swallowed so super.onDestroy always runs.
                signalBusiness.cleanupTask = new CleanupTask(signalBusiness.executor,
                        signalBusiness.schedulerProvider,
                        signalBusiness.repository);
                signalBusiness.cleanupTask.execute(null, new SignalBusiness$2(signalBusiness));
            }
        }
        catch (Exception e)
        {
            LogUtil.i("onDestroy" + e);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        LogUtil.i("keyCode = " + keyCode);
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause()
    {
        LogUtil.i("onPause");
        if (presenter != null)
        {
            // 进行窗口事件监听取消
            presenter.wallController.stopListening();
            // Previews stop after event listening has stopped.
            presenter.stopAllPreviews();
            VideoWallController controller = presenter;
            
            // 取消所有菜单
            WallWindowManager windowManager = controller.windowManager;
            // Each dialog is dismissed only when it exists and is showing, so a dialog that was
            // never created is skipped.
            if (windowManager.moreDialog != null && windowManager.moreDialog.isShowing())
            {
                windowManager.moreDialog.dismiss();
            }
            if (windowManager.segmentDialog != null && windowManager.segmentDialog.isShowing())
            {
                windowManager.segmentDialog.dismiss();
            }
            if (windowManager.dragDialog != null && windowManager.dragDialog.isShowing())
            {
                windowManager.dragDialog.dismiss();
            }
            if (windowManager.resizeDialog != null && windowManager.resizeDialog.isShowing())
            {
                windowManager.resizeDialog.dismiss();
            }
            // Auto refresh is stopped and its target cleared only when it is enabled and a
            // refresher exists.
            if (controller.autoRefreshEnabled && controller.autoRefresher != null)
            {
                controller.autoRefresher.stopAutoRefresh();
                controller.autoRefresher.setTarget(null);
            }
            SceneListPresenter sceneMenu = controller.sceneMenu;
            if (sceneMenu.deleteDialog != null && sceneMenu.deleteDialog.isShowing())
            {
                sceneMenu.deleteDialog.dismiss();
            }
            if (sceneMenu.renameDialog != null && sceneMenu.renameDialog.isShowing())
            {
                sceneMenu.renameDialog.dismiss();
            }
            ToolbarController toolBarView = controller.toolBarView;
            if (toolBarView.screenSwitcherDialog != null && toolBarView.screenSwitcherDialog.isShowing())
            {
                toolBarView.screenSwitcherDialog.dismiss();
            }
            if (toolBarView.sceneSaveDialog != null && toolBarView.sceneSaveDialog.isShowing())
            {
                toolBarView.sceneSaveDialog.dismiss();
            }
            // The more menu is hidden here when its button is selected, and hideMoreMenu is also
            // called once more without a condition below.
            if (toolBarView.moreButton.isSelected())
            {
                toolBarView.hideMoreMenu();
            }
            if (toolBarView.autoRefreshDialog != null && toolBarView.autoRefreshDialog.isShowing())
            {
                toolBarView.autoRefreshDialog.dismiss();
            }
            if (toolBarView.deleteAllDialog != null && toolBarView.deleteAllDialog.isShowing())
            {
                toolBarView.deleteAllDialog.dismiss();
            }
            
            // 释放资源
            controller.toolBarView.hideMoreMenu();
            controller.toolBarView.hideWallPanel();
            controller.mainView.hideTitleDropdown();
            controller.mainView.hideDeviceDropdown();
            controller.mainView.hideWaitDialog();
        }
        // Asks the VM to run garbage collection before the activity pauses.
        System.gc();
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.i("onResume");
        
        if (presenter != null)
        {
            TitleItem currWall = presenter.mainView.currentWallInfo;
            
            // The first resume after onCreate only clears the flag and returns, so event listening
            // is not started on that pass.
            if (justCreated)
            {
                justCreated = false;
                return;
            }
            
            // When the drawer shows a tab other than the video wall, nothing is restarted.
            if (drawerList.getAdapter() instanceof TabAdapter)
            {
                TabAdapter adapter = (TabAdapter)drawerList.getAdapter();
                if (adapter.tabs.get(adapter.selectedIndex).type != TabType.VIDEO_WALL)
                {
                    return;
                }
            }
            
            // 进行窗口事件监听
            presenter.wallController.startListening(false);
            
            // 从虚拟分屏界面返回,开启事件处理等
            if (returnFromVirtualSplit)
            {
                // The flag is cleared before handling, so later resumes take the default path even
                // if no wall is selected.
                returnFromVirtualSplit = false;
                
                final VideoWallController controller = presenter;
                TitleItem wall = controller.mainView.currentWallInfo;
                if (wall != null)
                {
                    // In pvw mode, voice control is reopened and no wait dialog or previews are
                    // started.
                    if (controller.toolBarView.pvwActive)
                    {
                        controller.toolBarView.openVoiceControl();
                    }
                    else
                    {
                        // The wait dialog appears and LED areas are synced for the current wall.
                        // If voice is active, the wall previews are opened for every window's play
                        // infos, openAllPreviews runs on a background thread, and onPostExecute
                        // hides the dialog on the UI thread. Otherwise the dialog is hidden at
                        // once.
                        controller.mainView.showWaitDialog();
                        controller.ledController.syncLedAreas(wall.wallNo);
                        LogUtil.d("[虚拟分屏界面回到电视墙] 获取Manager中的LED区域");
                        if (controller.toolBarView.isVoiceActive())
                        {
                            LogUtil.d("[虚拟分屏界面回到电视墙] 开启回显");
                            // getPlayInfosForWindows returns null for an empty or null window
                            // list, and that null is passed on to openWallPreviews as it is.
                            controller.previewController.openWallPreviews(PlayInfoManager.getInstance()
                                    .getPlayInfosForWindows(controller.windowManager.windowList));
                            // Previews open on a background thread. The wait dialog is hidden
                            // once they finish.
                            new AsyncTask<Object, Object, Object>()
                            {
                                @Override
                                protected Object doInBackground(Object... params)
                                {
                                    Thread.currentThread().setName("returnFromVirtualSplitThread");
                                    controller.openAllPreviews(true);
                                    return null;
                                }
                                
                                @Override
                                protected void onPostExecute(Object result)
                                {
                                    LogUtil.i("所有预览开启结束，等待Dialog可以消失了");
                                    controller.mainView.hideWaitDialog();
                                }
                            }.execute();
                        }
                        else
                        {
                            controller.mainView.hideWaitDialog();
                        }
                    }
                }
            }
            else if (returnFromMirrorMode)
            {
                final VideoWallController controller = presenter;
                TitleItem wall = controller.mainView.currentWallInfo;
                if (wall != null)
                {
                    // 当前电视墙不存在时，切换到默认电视墙
                    if (VideoWallManager.getInstance().findVideoWall(wall.wallNo) == null)
                    {
                        // If VideoWallManager no longer knows the current wall, the window list is
                        // reloaded. After that, the window list is refreshed using
                        // currentWallInfo's wall number.
                        controller.autoRefresher.loadWindowList();
                    }
                    controller.windowController.refreshWindowList(controller.mainView.currentWallInfo.wallNo);
                    if (controller.toolBarView.pvwActive)
                    {
                        controller.toolBarView.openVoiceControl();
                    }
                    else
                    {
                        controller.mainView.showWaitDialog();
                        if (controller.toolBarView.isVoiceActive())
                        {
                            controller.previewController.openWallPreviews(PlayInfoManager.getInstance()
                                    .getPlayInfosForWindows(controller.windowManager.windowList));
                            new AsyncTask<Object, Object, Object>()
                            {
                                @Override
                                protected Object doInBackground(Object... params)
                                {
                                    Thread.currentThread().setName("refreshWindowListThread");
                                    controller.openAllPreviews(true);
                                    return null;
                                }
                                
                                @Override
                                protected void onPostExecute(Object result)
                                {
                                    controller.mainView.hideWaitDialog();
                                }
                            }.execute();
                        }
                        else
                        {
                            controller.mainView.hideWaitDialog();
                        }
                    }
                }
                // The mirror flag is cleared after handling, even when no wall was selected.
                returnFromMirrorMode = false;
            }
            else
            {
                if (currWall != null)
                {// 虚拟分屏和镜像模式之外的逻辑
                
                    // Mode 1 is applied at once by calling onWindowFocusChanged(true) directly,
                    // which also resets the mode. Mode 2 waits for the next real focus callback.
                    resumeFocusMode = 1;
                    onWindowFocusChanged(true);
                    LogUtil.i("onResume: 当前电视墙号 = " + currWall.wallNo);
                }
                else
                {
                    resumeFocusMode = 2;
                    LogUtil.i("onResume: 当前没有电视墙");
                }
            }
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtil.i("onStart");
    }
    
    @Override
    protected void onStop()
    {
        LogUtil.i("onStop");
        super.onStop();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        // Mode 0 means no switch is pending, so focus changes are ignored.
        if (presenter != null && resumeFocusMode != 0)
        {
            TitleItem currWall = presenter.mainView.currentWallInfo;
            // Mode 1 switches only if a wall is still selected, and mode 2 only if there is still
            // none, in which case the fixed value -9 is passed as the wall number. A mismatch just
            // resets the mode.
            if (currWall != null && resumeFocusMode == 1)
            {
                // 焦点切换到当前电视墙
                presenter.wallController.switchFocus(currWall.wallNo,
                        presenter.toolBarView.pvwActive,
                        true);
            }
            else if (currWall == null && resumeFocusMode == 2)
            {
                // 切换全区域焦点
                presenter.wallController.switchFocus(-9,
                        presenter.toolBarView.pvwActive,
                        true);
            }
            // Resetting the mode makes each armed focus switch run at most once.
            resumeFocusMode = 0;
        }
    }
}
