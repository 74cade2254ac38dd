/*
 * Presents the video-wall screen to a VideoWallView target. Each refresh runs a RefreshTask. A
 * volatile refreshing flag is set when a refresh starts and cleared only in onPostExecute, which
 * then rebuilds the wall title list and reports the error code. Screen power changes and clearing
 * of saved captures run as AsyncTasks that report back on the main thread. Auto refresh is a
 * self-reposting Runnable on the app-wide handler that only tells the view to refresh; it starts
 * no RefreshTask itself.
 */
package com.hikvision.ivms4510hd.controller.videowall;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.business.led.LedAreaBusiness;
import com.hikvision.ivms4510hd.business.mirror.MirrorAreaBusiness;
import com.hikvision.ivms4510hd.business.play.manager.PlayManager;
import com.hikvision.ivms4510hd.business.videowall.PlanController;
import com.hikvision.ivms4510hd.business.videowall.SceneController;
import com.hikvision.ivms4510hd.business.videowall.SignalLoader;
import com.hikvision.ivms4510hd.business.videowall.VideoWallManager2;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.manager.PresetManager;
import com.hikvision.ivms4510hd.manager.SelectionManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.view.model.TitleItem;

import java.io.File;
import java.util.ArrayList;

public final class VideoWallPresenter extends BaseController {

    /**
     * The Runnable currently posted for auto refresh, or null when none is posted.
     */
    private Runnable refreshTimer;
    Handler timerHandler;
    /**
     * Read and written from synchronized methods and from onPostExecute, hence volatile.
     */
    volatile boolean refreshing;
    /**
     * Ticks since the current timer was set; reset to 0 whenever the timer is removed.
     */
    int refreshCount;
    /**
     * Last interval in milliseconds given to setAutoRefresh; stopAutoRefresh keeps it so
     * resumeAutoRefresh can restart.
     */
    private long autoRefreshInterval = 0;
    private long pendingTime = 0;
    public VideoWallPresenter() {
        this.timerHandler = CustomApp.getInstance().handler;
    }

    /**
     * Switches one screen on or off through the business-layer VideoWallManager, not the
     * manager-package one imported here.
     */
    public final class ScreenSwitchTask extends AsyncTask {

        private int errorCode;
        private int screenIndex;
        private boolean open;

        public ScreenSwitchTask(boolean open, int screenIndex) {
            this.open = open;
            this.screenIndex = screenIndex;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Thread.currentThread().setName("OpenOrCloseScreenTaskThread");
            boolean result = true;
            if(com.hikvision.ivms4510hd.business.videowall.VideoWallManager.getInstance().setScreenPower(this.screenIndex, this.open)) {
                this.errorCode = 0;
            } else {
                result = false;
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            if(target != null) {
                ((VideoWallView)target).showScreenSwitch(this.open,this.errorCode);
            }
        }
    }

    /**
     * needResumePreview is true only for refreshWindowDelayed; errorCode stays 0 on success and on
     * an empty wall list.
     */
    final class RefreshTask extends AsyncTask {
        private boolean needResumePreview;
        private int windowIndex;
        private int errorCode = 0;
        /**
         * When false, loading signals is skipped.
         */
        boolean requireStreamCheck = true;
        RefreshTask(int windowIndex) {
            this.windowIndex = windowIndex;
        }

        RefreshTask(int windowIndex, boolean needResumePreview) {
            this.windowIndex = windowIndex;
            this.needResumePreview = needResumePreview;
        }

        /**
         * The steps stop at the first required load that fails. Serial ability, login config,
         * scene ability and scene info lists are loaded without their results affecting the
         * outcome.
         */
        private Boolean runRefresh() {
            Thread.currentThread().setName("RefreshTaskThread");
            int count = 0;
            boolean isBusy = false;
            boolean result = true;
            // 75 checks with a 200 ms sleep after each failed one, so the wait is about 15 s at
            // most before loading goes ahead regardless.
            final int delayAttemps = 75;
            // wait until at most one player is still running
            while(!isBusy && count < delayAttemps) {
                count++;
                isBusy = PlayManager.getInstance().getState() <= 1;
                if(!isBusy) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogUtil.e("开始创建刷新线程，播放组件中还在播放的数量为 = " + PlayManager.getInstance().getState());
            if(!com.hikvision.ivms4510hd.business.videowall.VideoWallManager.getInstance().loadWallAbility(windowIndex)) {
                LogUtil.i("getVideoWallAbility fail ");
                result = false;
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            } else {
                com.hikvision.ivms4510hd.business.videowall.VideoWallManager.getInstance().loadSerialAbility();
                com.hikvision.ivms4510hd.business.videowall.VideoWallManager.getInstance().loadScreenServerLoginCfg();
                if (!com.hikvision.ivms4510hd.business.videowall.VideoWallManager.getInstance().reloadWallLayout()) {
                    result = false;
                    this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                } else if (this.requireStreamCheck && !SignalLoader.getInstance().loadSignals()) {
                    result = false;
                    this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                } else {
                    // -9 and -1 both mean the first wall in the list.
                    if (windowIndex == -9 || windowIndex == -1) {
                        ArrayList<WallInfo> wallList = VideoWallManager.getInstance().videoWalls;
                        // With no walls, all cached per-wall data is cleared and the refresh
                        // counts as a success.
                        if (wallList.isEmpty()) {
                            SelectionManager.getInstance().selections.clear();
                            PresetManager.getInstance().presets.clear();
                            ZoneManager.getInstance().zones.clear();
                            LedAreaBusiness.getInstance().clear();
                            MirrorAreaBusiness.getInstance().clear();
                            return true;
                        } else {
                            windowIndex = wallList.get(0).wallNo;
                        }
                    }
                    // The plan list is loaded only when selections are enabled; otherwise this
                    // step always passes.
                    if (SelectionManager.getInstance().enabled && !PlanController.getInstance().loadPlanList(windowIndex)) {
                        this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                        result = false;
                    } else {
                        LedAreaBusiness.getInstance().syncLedAreas(windowIndex);
                        // A failure here is only logged and does not end the refresh.
                        if (!com.hikvision.ivms4510hd.business.videowall.VideoWallManager.getInstance().loadSceneAbility(windowIndex)) {
                            LogUtil.w("【refresh】getSceneInfoAbility失败！ isapi errorCode:" + ErrorCodeManager.getInstance().getErrorCode());
                        }

                        if (!SceneController.getInstance().loadWallScenes(windowIndex)) {
                            this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                            result = false;
                        } else {
                            if (SessionManager.getInstance().device.sceneAbilityInfo.isSupportSceneInfo) {
                                SceneController.getInstance().fetchSceneInfoList(windowIndex);
                            }

                            if (!VideoWallManager2.getInstance().loadVideoWall(windowIndex)) {
                                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
                                result = false;
                            } else {
                                this.errorCode = 0;
                            }
                        }
                    }
                }
            }
            return result;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            return runRefresh();
        }

        /**
         * Runs on the main thread; clearing refreshing last keeps new refresh requests out until
         * the view has been told.
         */
        @Override
        protected void onPostExecute(Object o) {
            loadWindowList();
            LogUtil.d("stopRefreshTask");
            if(target != null) {
                LogUtil.d("stopRefreshTask needResumePvw:" + needResumePreview);
                ((VideoWallView)target).onRefreshFinished(this.errorCode, this.needResumePreview);
            }
            refreshing = false;
        }
    }
    /**
     * Non-quick path: shows the dialog instead of the inline indicator, and ignores the call while
     * a refresh is running.
     */
    private void startRefreshTask(int windowIndex, boolean isNeedCheckStream) {
        if(refreshing) {
            LogUtil.i("正在刷新中");
        } else {
            refreshing = true;
            if(target != null) {
                ((VideoWallView)target).showRefreshDialog();
            }
            RefreshTask task = new RefreshTask(windowIndex);
            task.requireStreamCheck = isNeedCheckStream;
            task.execute(null,null,null);
        }
    }
    /**
     * Quick refreshes call showRefreshing and start at once; either path ignores the call while
     * refreshing is set.
     */
    public final synchronized void refreshWindow(int windowIndex, boolean isQuick, boolean isNeedCheckStream) {
        if(isQuick) {
            if(refreshing) {
                LogUtil.i("正在刷新中");
                return;
            }
            refreshing = true;
            if(target != null) {
                ((VideoWallView)target).showRefreshing();
            }
            RefreshTask task = new RefreshTask(windowIndex);
            task.requireStreamCheck = isNeedCheckStream;
            task.execute(null,null,null);
        } else {
            startRefreshTask( windowIndex, isNeedCheckStream);
        }
    }
    /**
     * The quick path sets refreshing at once, so requests made during the 3 s wait are ignored as
     * well.
     */
    public final synchronized void refreshWindowDelayed(final int windowIndex, boolean isQuickly, final boolean isNeedCheckStream) {
        if(isQuickly) {
            if(refreshing) {
                LogUtil.i("正在刷新中");
                return;
            }
            refreshing = true;
            if(target != null) {
                ((VideoWallView)target).showRefreshing();
            }
            LogUtil.i("refresh_dialog");
            // new Handler() uses the calling thread's Looper, which that thread must have.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RefreshTask task = new RefreshTask(windowIndex,true);
                    task.requireStreamCheck = isNeedCheckStream;
                    task.execute(null,null,null);
                }
            },3000);
        } else {
            startRefreshTask(windowIndex, isNeedCheckStream);
        }
    }
    /**
     * Deletes the capture folder in the background, then calls onCaptureCleaned with windowIndex
     * whatever the outcome.
     */
    public final void clearCapture(int windowIndex){
        new CleanCaptureTask(windowIndex).execute(null,null,null);
    }

    private final class CleanCaptureTask extends AsyncTask {
        private int windowIndex;
        private boolean cleaned = false;
        CleanCaptureTask(int windowIndex) {
            this.windowIndex = windowIndex;
        }

        /**
         * Walks depth-first so each directory is emptied before it is deleted. cleaned records
         * only deletions of non-empty directories, and the root comes last, so it ends as the
         * root's result. A missing or already empty root leaves it false.
         */
        private void deleteRecursively(File file) {
            if(file.isFile() || file.list().length == 0) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for(File childFile : files) {
                    deleteRecursively(childFile);
                }
                cleaned = file.delete();
            }
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            Thread.currentThread().setName("CleanCaptureTaskThread");
            String path = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/iVMS-4510HD/capture";
            File dir = new File(path);
            if(dir.exists()) {
                deleteRecursively(dir);
            }
            return cleaned;
        }

        @Override
        protected void onPostExecute(Object o) {
            if(target != null) {
                ((VideoWallView)target).onCaptureCleaned(windowIndex);
            }
        }
    }
    /**
     * Example: wall 3 gets the kVideoWall string followed by " 03". A null wall list gives an
     * empty title list.
     */
    public final void loadWindowList() {
        ArrayList<WallInfo> videoWallList = VideoWallManager.getInstance().videoWalls;
        ArrayList<TitleItem> titleItems = new ArrayList<>();
        String videoWallTitle = CustomApp.getInstance().getApplicationContext().getString(R.string.kVideoWall);
        int size = videoWallList == null ? 0 : videoWallList.size();
        for (int i = 0; i < size; i++) {
            WallInfo wallInfo = videoWallList.get(i);
            titleItems.add(new TitleItem(String.format(videoWallTitle + " %02d", wallInfo.wallNo), wallInfo.wallNo, wallInfo.wallType, wallInfo.status));
        }
        if(target != null) {
            ((VideoWallView)target).showWindowList(titleItems);
        }
    }
    /**
     * Does nothing once the stored interval is 0.
     */
    public final void resumeAutoRefresh(boolean isTouch){
        if(autoRefreshInterval != 0) {
            LogUtil.i("恢复自动刷新，时间 = "+ autoRefreshInterval);
            setAutoRefresh(autoRefreshInterval, isTouch);
        }
    }
    /**
     * time is in milliseconds; 300000 logs as 5 minutes. Any posted timer is removed first, so at
     * most one is pending. A time of 0 turns auto refresh off and stores 0.
     */
    public final void setAutoRefresh(final long time, boolean isTouch) {
        if(target != null && isTouch ) {
            ((VideoWallView)target).setRefreshing(true);
        }
        if(target != null){
            if(time == 0) {
                ((VideoWallView)target).showAutoRefreshOff();
            } else {
                ((VideoWallView)target).showAutoRefreshOn();
            }
        }
        if(this.refreshTimer != null) {
            this.timerHandler.removeCallbacks(refreshTimer);
            this.refreshTimer = null;
            this.refreshCount = 0;
        }
        if(time != 0) {
            this.refreshTimer = new Runnable() {
                @Override
                public void run() {
                    VideoWallPresenter.this.refreshCount++;
                    LogUtil.i("定时执行，time = " + time/1000/60 + " 分钟，执行次数 = " + refreshCount);
                    if(target != null) {
                        ((VideoWallView)target).setRefreshing(false);
                    }
                    // Reposts itself every time ms until removeCallbacks removes it.
                    VideoWallPresenter.this.timerHandler.postDelayed(this, time);
                }

            };
            this.timerHandler.postDelayed(this.refreshTimer, time);
        }
        autoRefreshInterval = time;

    }
    /**
     * Leaves autoRefreshInterval as it is, so resumeAutoRefresh can start the timer again.
     */
    public final void stopAutoRefresh() {
        if(target != null){
            ((VideoWallView)target).showAutoRefreshOff();
        }
        if(this.refreshTimer != null) {
            this.timerHandler.removeCallbacks(refreshTimer);
            this.refreshTimer = null;
            this.refreshCount = 0;
        }
    }
}
