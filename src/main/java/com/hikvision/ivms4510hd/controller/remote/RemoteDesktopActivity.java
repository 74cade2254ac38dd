/*
 * Runs a remote-desktop session on the device. RemoteDesktopPresenter owns the views and reports
 * user actions to DesktopCallback, which forwards them to RemoteControlController as media
 * library, mark and pointer commands. The controller reports back through ControlCallback, which
 * updates the presenter, sizes the picture and finishes the activity on failure. The session
 * follows the lifecycle: onResume shows the wait dialog and starts remote control on the
 * presenter's texture view, onConnected dismisses that dialog, and onPause stops the session, so
 * returning to the activity connects again.
 */
package com.hikvision.ivms4510hd.controller.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.ScreenLockUtil;
import com.hikvision.ivms4510hd.utils.ToastUtil;
import com.hikvision.ivms4510hd.view.remote.RemoteDesktopPresenter;

/**
 * 远程桌面
 *
 */
public class RemoteDesktopActivity extends Activity {

    /**
     * View逻辑控制
     */
    RemoteDesktopPresenter desktopView;

    /**
     * Sends the commands and reports results to ControlCallback; it also holds the view and video
     * sizes set in this activity.
     */
    RemoteControlController remoteSession;

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation, and the activity closes only
        // through onExitConfirmed.
        desktopView.showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View desktopLayout = LayoutInflater.from(this).inflate(R.layout.remote_desktop_activity, null);
        setContentView(desktopLayout);

        desktopView = new RemoteDesktopPresenter(desktopLayout);
        remoteSession = new RemoteControlController();
        // Both callbacks are attached here, so they are in place by the time onResume starts the
        // session.
        desktopView.setListener(new DesktopCallback());

        remoteSession.setTarget(new ControlCallback());
        remoteSession.onConnectionLost();

        DeviceItem device = SessionManager.getInstance().device;
        if (device != null) {
            // The remote size is the device's 10000 x 10000 coordinate space. Without a session
            // device, the view size keeps its defaults.
            remoteSession.viewWidth = device.timeout.connectTimeout;
            remoteSession.viewHeight = device.timeout.readTimeout;
        }
    }

    /**
     * 页面控制回调
     *
     */
    private class DesktopCallback implements com.hikvision.ivms4510hd.view.remote.RemoteDesktopCallback {
        @Override
        public void onExitConfirmed() {
            // 退出
            RemoteDesktopActivity.this.finish();
        }

        @Override
        public void onPicLibOpen() {
            LogUtil.i("打开图片库");
            // Library ids are 1 for pictures, 2 for videos and 3 for courses. Each close passes
            // the same id as its open, and onModeChanged reads the same values from its status.
            remoteSession.startMediaLib(1);
        }

        @Override
        public void onPicLibClose() {
            LogUtil.i("关闭图片库");
            remoteSession.stopMediaLib(1);
        }

        @Override
        public void onVideoLibOpen() {
            LogUtil.i("打开视频库");
            remoteSession.startMediaLib(2);
        }

        @Override
        public void onVideoLibClose() {
            LogUtil.i("关闭视频库");
            remoteSession.stopMediaLib(2);
        }

        @Override
        public void onCourseLibOpen() {
            LogUtil.i("打开课程库");
            remoteSession.startMediaLib(3);
        }

        @Override
        public void onCourseLibClose() {
            LogUtil.i("关闭课程库");
            remoteSession.stopMediaLib(3);
        }

        @Override
        public void onMarkModeExit() {
            LogUtil.i("停止标注");
            // Leaving mark mode sends an all-zero event with the last flag set, while entering
            // mark mode sends nothing.
            remoteSession.sendMouseEvent(0, 0, 0, 0, 0, false, true);
        }

        @Override
        public void onMarkModeEnter() {
            LogUtil.i("开始标注");
        }

        @Override
        public void onMarkDraw(int state, int key, int x, int y, int xSpeed, boolean isDV) {
            // Draw states map to event codes 0 to 1 (press), 2 to 2 (release) and 1 to 3 (move);
            // any other state sends nothing.
            switch (state) {
                case 0:
                    // 按下
                    remoteSession.sendMouseEvent(1, key, x, y, xSpeed, isDV, false);
                    LogUtil.i("标注按下：X = " + key + " Y = " + x);
                    break;
                case 2:
                    remoteSession.sendMouseEvent(2, key, x, y, xSpeed, isDV, false);
                    LogUtil.i("标注抬起：X = " + key + " Y = " + x);
                    break;
                case 1:
                    remoteSession.sendMouseEvent(3, key, x, y, xSpeed, isDV, false);
                    LogUtil.i("标注移动：X = " + key + " Y = " + x);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPointerBegin(int x, int y) {
            LogUtil.i("鼠标左键按下：X = " + x + " Y = " + y);
            // Pointer actions use codes 1 begin, 2 up, 5 move, 6 down, 7 step and 8 end, each sent
            // with the touch position.
            remoteSession.sendClickPosition(1, x, y);
        }

        @Override
        public void onPointerUp(int x, int y) {
            LogUtil.i("鼠标左键抬起：X = " + x + " Y = " + y);
            remoteSession.sendClickPosition(2, x, y);
        }

        @Override
        public void onPointerMove(int x, int y) {
            LogUtil.i("鼠标移动：X = " + x + " Y = " + y);
            remoteSession.sendClickPosition(5, x, y);
        }

        @Override
        public void onPointerDown(int x, int y) {
            LogUtil.i("鼠标点击：X = " + x + " Y = " + y);
            remoteSession.sendClickPosition(6, x, y);
        }

        @Override
        public void onPointerStep(int x, int y) {
            LogUtil.i("鼠标双击：X = " + x + " Y = " + y);
            remoteSession.sendClickPosition(7, x, y);
        }

        @Override
        public void onPointerEnd(int x, int y) {
            LogUtil.i("鼠标长按：X = " + x + " Y = " + y);
            remoteSession.sendClickPosition(8, x, y);
        }
    }

    /**
     * 请求回调
     *
     */
    private class ControlCallback implements RemoteDesktopCallback {
        @Override
        public void onConnected(int status) {
            // 连接
            RemoteDesktopPresenter presenter = desktopView;
            // The wait dialog shown in onResume is dismissed on success and on failure alike.
            if (presenter.waitDialog != null) {
                presenter.waitDialog.dismiss();
            }
            // A nonzero status is an error code: its description is shown and the activity closes.
            if (status != 0) {
                // 失败
                ToastUtil.showShort(RemoteDesktopActivity.this, ErrorCodeManager.getInstance()
                        .getErrorDescription(status));
                RemoteDesktopActivity.this.finish();
            } else {
                // 成功，记录桌面尺寸，尺寸为 0 时按 1 处理
                RemoteControlController session = remoteSession;
                int width = desktopView.videoWidth;
                int height = desktopView.videoHeight;
                session.videoWidth = width == 0 ? 1 : width;
                session.videoHeight = height != 0 ? height : 1;
            }
        }

        @Override
        public void onRemoteError() {
            ToastUtil.showShort(RemoteDesktopActivity.this, getString(R.string.kRemoteError));
            // Any remote error closes the screen after a short message.
            RemoteDesktopActivity.this.finish();
        }

        @Override
        public void onDesktopSizeReady() {
            RemoteDesktopPresenter presenter = desktopView;
            if (presenter.desktopTextureView == null) {
                // Without a texture view only a log line is written and the layout stays as it is.
                LogUtil.i("mTextureView");
            } else {
                int totalWidth = presenter.screenConfig.screenWidth;
                // The usable height leaves out the status bar.
                int totalHeight = presenter.screenConfig.screenHeight - presenter.screenConfig.statusBarHeight;
                LogUtil.i("桌面全尺寸：totalWidth = " + totalWidth + " totalHeight = " + totalHeight);
                // 按 16:9 比例在可用区域内居中显示
                int newHeight;
                int newWidth;
                // Ratios up to 16:9 are limited by width, and wider ones by height. E.g. 1280 x
                // 800 gives ratio 1.6, so width 1280, height 720 and top margin (800 - 720) / 2 =
                // 40; 2560 x 1080 gives width 1920 and left margin 320.
                if ((float) totalWidth / totalHeight <= 1.7777778F) {
                    newHeight = (int) (totalWidth / 1.7777778F);
                    newWidth = totalWidth;
                } else {
                    newHeight = totalHeight;
                    newWidth = (int) (totalHeight * 1.7777778F);
                }
                LogUtil.i("桌面实际尺寸：newWidth = " + newWidth + " newHeight = " + newHeight);
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) presenter.desktopTextureView.getLayoutParams();
                // Whether new or reused, the params end with the same size and centring margins.
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(newWidth, newHeight);
                    layoutParams.leftMargin = (totalWidth - newWidth) / 2;
                    layoutParams.topMargin = (totalHeight - newHeight) / 2;
                } else {
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    layoutParams.leftMargin = (totalWidth - newWidth) / 2;
                    layoutParams.topMargin = (totalHeight - newHeight) / 2;
                }
                // These fields record the fitted picture's bounds. onConnected copies videoWidth
                // and videoHeight into the session.
                presenter.screenLeft = layoutParams.leftMargin;
                presenter.screenTop = layoutParams.topMargin;
                // In the 1280 x 800 example the bounds are left 0, top 40, right 1280 and bottom
                // 760.
                presenter.screenRight = presenter.screenLeft + layoutParams.width;
                presenter.screenBottom = presenter.screenTop + layoutParams.height;
                presenter.videoWidth = layoutParams.width;
                presenter.videoHeight = layoutParams.height;
                LogUtil.i("桌面实际左上：left = " + layoutParams.leftMargin + " top = "
                        + layoutParams.topMargin);
                presenter.desktopTextureView.setLayoutParams(layoutParams);
                presenter.desktopTextureView.requestLayout();
            }
        }

        @Override
        public void onSessionReset() {
            RemoteDesktopPresenter presenter = desktopView;
            presenter.resetMarkState();
            presenter.resetCircleMenu();
        }

        @Override
        public void onModeChanged(int status, int mode) {
            // Mode 0 means success, and status picks the one library to show as checked while
            // clearing the other two; a status outside 1 to 3 changes nothing. A nonzero mode is
            // an error code, shown as a message with the check boxes left alone.
            if (mode == 0) {
                switch (status) {
                    case 1:
                        desktopView.setPicLibChecked(true);
                        desktopView.setVideoLibChecked(false);
                        desktopView.setCourseLibChecked(false);
                        break;
                    case 2:
                        desktopView.setPicLibChecked(false);
                        desktopView.setVideoLibChecked(true);
                        desktopView.setCourseLibChecked(false);
                        break;
                    case 3:
                        desktopView.setPicLibChecked(false);
                        desktopView.setVideoLibChecked(false);
                        desktopView.setCourseLibChecked(true);
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtil.showShort(RemoteDesktopActivity.this,
                        ErrorCodeManager.getInstance().getErrorDescription(mode));
            }
        }

        @Override
        public void onModeStopped(int data) {
            // Zero means the stop worked, and all three libraries are unchecked; any other value
            // is an error code shown as a message.
            if (data == 0) {
                desktopView.setPicLibChecked(false);
                desktopView.setVideoLibChecked(false);
                desktopView.setCourseLibChecked(false);
            } else {
                ToastUtil.showShort(RemoteDesktopActivity.this,
                        ErrorCodeManager.getInstance().getErrorDescription(data));
            }
        }
    }

    @Override
    protected void onPause() {
        // 离开页面时停止远程控制
        remoteSession.new StopRemoteControlTask().execute(null, null, null);
        ScreenLockUtil.cancelKeepScreenOn(this);
        RemoteDesktopPresenter presenter = desktopView;
        // An exit dialog still showing is dismissed when the page is left.
        if (presenter.exitDialog != null && presenter.exitDialog.isShowing()) {
            presenter.exitDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wait dialog goes up before the session starts and stays until onConnected dismisses
        // it.
        desktopView.getWaitDialog().show();
        remoteSession.startRemoteControl(desktopView.desktopTextureView);
        ScreenLockUtil.keepScreenOn(this);
    }
}
