/*
 * Drives preview playback for texture views through three shared static lists. Entries wait in the
 * prepare list until PlayManager reports a result, then move to the wall or signal playing list
 * according to windowType. startPreview adds an entry, checks the 16-window cap and the session
 * device, and then either starts the stream or, for network sources, logs in on a background task
 * first. The listener installed in the constructor completes the flow and reports to the
 * PreviewListener target. stopPreview removes an entry from every list, so closing through it
 * keeps the lists consistent.
 */
package com.hikvision.ivms4510hd.controller.preview;

import android.os.AsyncTask;
import android.view.TextureView;

import com.hikvision.ivms4510hd.business.play.item.PlayItem;
import com.hikvision.ivms4510hd.business.play.manager.PlayManager;
import com.hikvision.ivms4510hd.business.player.PreviewPlayer;
import com.hikvision.ivms4510hd.business.videowall.SignalLoader;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig.CaptureType;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig.StreamType;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.DeviceItem;
import com.hikvision.ivms4510hd.entity.StreamView;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 预览控制器，主屏、辅屏控制器的基类
 *
 */
public class PreviewController extends BaseController {

    /**
     * Entries whose start succeeded and whose windowType is not 0; the list is static, so every
     * controller instance shares it.
     */
    protected static final ArrayList<PlayInfo> wallPlayingList = new ArrayList<PlayInfo>(); // 当前播放列表

    /**
     * Entries with windowType 0 whose start succeeded; also shared across all instances.
     */
    protected static final ArrayList<PlayInfo> signalPlayingList = new ArrayList<PlayInfo>(); // 当前播放列表

    /**
     * Entries between startPreview and either the PlayManager result or an error; onFinished looks
     * them up here by view.
     */
    protected static final ArrayList<PlayInfo> preparePlayList = new ArrayList<PlayInfo>(); // 准备播放列表

    /**
     * Guards additions and removals on the prepare list; the wall and signal lists have their own
     * lock objects below.
     */
    private static final Object prepareLock = new Object();

    private static final Object wallLock = new Object();

    private static final Object signalLock = new Object();

    /**
     * 构造时关联监听器
     */
    public PreviewController() {
        // 关联播放结果监听器
        PlayManager.getInstance().setListener(new PreviewPlayer.PlayerListener() {

            @Override
            public void onClosed() {
                LogUtil.i("【BasePlay】重新开启");
            }

            @Override
            public void onOpened() {
                LogUtil.e("【关闭预览结束】，播放组件中的window个数为 = " + PlayManager.getInstance().getState());
            }

            // Called with the item PlayManager finished opening. The entry is looked up in the
            // prepare list by the item's view and removed first, so it never sits in the prepare
            // list and a playing list at once.
            @Override
            public void onFinished(boolean success, int errCode, PlayItem item) {
                PlayInfo info = findPlayInfo(item.textureView, 2);
                removePrepared(info);
                // A failed start, or an item whose entry was already dropped from the prepare
                // list, skips the playing list and only reports the result.
                if (success && info != null) {
                    addToPlaying(info);
                    // Only live-view items, which come from network sources, get startStream here:
                    // keepAlive entries pass false and the rest pass true.
                    if (item.getInfo().displayType == CaptureType.LIVE_VIEW) {
                        if (info != null && info.keepAlive) {
                            item.startStream(false);
                        } else {
                            item.startStream(true);
                        }
                    }
                }
                // When no prepared entry matched the view, the reported windowType falls back to
                // 2.
                if (target != null) {
                    ((PreviewListener)target).onPreviewResult(success, errCode, item.textureView,
                            (info == null ? 2 : info.windowType));
                }
                LogUtil.i("【开启预览结束】channelNo = " + item.getInfo().wallIndex);
                LogUtil.e("【开启预览结束】播放组件中的window个数为 = " + PlayManager.getInstance().getState());

            }
        });
    }

    /**
     * 通过 TextureView 的引用，查找其关联的播放信息
     *
     * @param textureView: 播放View
     * @param status: 0 - 电视墙播放列表，1 - 信号源播放列表，2 - 准备播放列表
     * @return 找到的播放信息，没有则为 null
     */
    private static PlayInfo findPlayInfo(final TextureView textureView, int status) {

        PlayInfo info = null;
        if (textureView != null) {
            // Searches a snapshot copy rather than the shared list. A status outside 0 to 2 leaves
            // the copy empty and the method returns null.
            ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
            // 根据状态选取待查找的列表
            switch (status) {
                case 0:
                    list.addAll(wallPlayingList);
                    break;
                case 1:
                    list.addAll(signalPlayingList);
                    break;
                case 2:
                    list.addAll(preparePlayList);
                    break;
                default:
                    break;
            }
            for (Iterator<PlayInfo> iterator = list.iterator(); iterator.hasNext();) {
                info = iterator.next();
                // Matching is by reference identity of the view, and the first match is returned.
                if (info.view == textureView) {
                    list.clear();
                    return info;
                }
            }
            info = null;
            list.clear();
        } else {
            LogUtil.w("【查找PlayInfo】TextureView为空!");
        }
        return info;
    }

    /**
     * 通知正在播放的个数
     */
    private void notifyPlayingCount() {
        // The count is wall plus signal playing entries; entries still in the prepare list are not
        // counted.
        if (target != null) {
            ((PreviewListener)target).onPlayingCountChanged(
                    wallPlayingList.size() + signalPlayingList.size());
        }
    }

    /**
     * 在预览列表中找到当前View关联的播放组件
     *
     * @param view: 关联的View
     * @return true - 已经开启了预览，false - 未开启预览
     */
    public static boolean isPreviewing(TextureView view) {
        PlayInfo info = null;
        if (view == null) {
            LogUtil.w("【查找PlayInfo】TextureView为空!");
        } else {
            // Looks in the wall list first, then the signal list; an entry still in the prepare
            // list counts as not previewing.
            info = findPlayInfo(view, 0);
            if (info == null) {
                info = findPlayInfo(view, 1);
            }
        }

        return info != null;
    }

    /**
     * 清理所有数据列表
     */
    public static void clearAll() {
        // 停止所有播放组件工作
        PlayManager.getInstance().stop();
        // 清理所有数据列表
        if (preparePlayList != null) {
            // The lists are emptied directly, without per-entry stopPreview, so this method sends
            // no PreviewListener callbacks.
            preparePlayList.clear();
        }
        if (wallPlayingList != null) {
            wallPlayingList.clear();
        }
        if (signalPlayingList != null) {
            signalPlayingList.clear();
        }
    }

    protected static void removePrepared(PlayInfo info) {
        synchronized (prepareLock) {
            // PlayInfo does not override equals, so only the same instance is removed; a null
            // argument removes nothing and is only logged.
            preparePlayList.remove(info);
            LogUtil.i("【Pre删除】 signalNo = "
                    + (info == null ? -1 : info.signalNo) + " 删除后列表长度 = "
                    + preparePlayList.size());
            LogUtil.e("【PreList = 】 = " + preparePlayList.toString());
        }
    }

    /**
     * 屏幕上正在播放的路数
     *
     * @return 播放路数
     */
    public static int getPlayingCount() {
        // This value comes from PlayManager's state rather than the playing lists, so it can
        // differ from the count sent to onPlayingCountChanged.
        return PlayManager.getInstance().getState();
    }

    /**
     * 播放准备队列是否是空的
     *
     * @return 是否为空
     */
    public static boolean isPrepareEmpty() {
        // Entries waiting in LoginTask are still in the prepare list, so this stays false until
        // their login and start finish or fail.
        return preparePlayList == null || preparePlayList.isEmpty();
    }

    /**
     * Builds the StreamView for an entry and hands it to PlayManager; the outcome arrives later
     * through onFinished.
     */
    private static void startStream(PlayInfo info) {
        StreamView sv = null;
        // Source type 1 streams the entry's signalNo with PIC_BACK capture; any other type streams
        // the network channel number with LIVE_VIEW. Both use the sub stream.
        if (info.sourceType == 1) {
            sv = new StreamView(info.view, info.channelNo, info.signalNo, StreamType.SUB_STREAM,
                    CaptureType.PIC_BACK, false);
            LogUtil.i("本地源【开启】预览，信号源号 = " + info.signalNo);
        } else {
            // A network entry without netSource returns without starting. It stays in the prepare
            // list and gets no result callback.
            if (info.netSource == null) {
                return;
            }
            sv = new StreamView(info.view, info.channelNo, info.netSource.channelNo, StreamType.SUB_STREAM,
                    CaptureType.LIVE_VIEW, false);
            LogUtil.i("网络源【开启】预览，通道号 = " + info.netSource.channelNo);
        }
        sv.pending = info.keepAlive;
        PlayManager.getInstance().start(sv);
    }

    /**
     * 在转向Player 之前的准备工作
     *
     * @param info: 播放信息
     */
    protected final void startPreview(PlayInfo info) {
        if (info == null) {
            return;
        } else {
            if (info == null) {
                LogUtil.w("【Pre添加】播放信息为空！");
            } else {
                synchronized (prepareLock) {
                    LogUtil.w("【Pre添加】signalNo = " + info.signalNo);
                    // The entry joins the prepare list before the checks, so it counts toward the
                    // cap below and is removed again on any error.
                    preparePlayList.add(info);
                    LogUtil.i("【Pre添加后】列表长度 = " + preparePlayList.size());
                    LogUtil.e("【PreList = 】 = " + preparePlayList.toString());
                }
            }
            // onPreviewPrepared fires before the cap and device checks, so it can be followed at
            // once by a failed onPreviewResult.
            if (target != null) {
                ((PreviewListener)target).onPreviewPrepared(info);
            }
            int errCode = 0;
            // The cap sums prepared, wall and signal entries, including this one; with 10 wall, 6
            // signal and this entry prepared, the sum is 17 and errCode becomes 10402.
            if (preparePlayList.size() + wallPlayingList.size() + signalPlayingList.size() > 16) {
                LogUtil.w("mPrepareToPlayList.size()" + preparePlayList.size());
                LogUtil.w("mWallPlayingList.size()" + wallPlayingList.size());
                LogUtil.w("mSignalPlayingList.size()" + signalPlayingList.size());
                errCode = 10402;
            } else {
                // Without a session device, errCode becomes 10002. Otherwise, every accepted entry
                // has channelNo overwritten with the device's index.
                DeviceItem device = SessionManager.getInstance().device;
                if (device == null) {
                    errCode = 10002;
                } else {
                    info.channelNo = device.index;
                    if (info.sourceType == 3) {
                        errCode = 10404;
                    }
                }
            }
            if (errCode == 0) {
                // Type 2 entries log in on a background task first, and LoginTask.onPostExecute
                // starts the stream. Other types start immediately.
                if (info.sourceType == 2) {
                    // 通道登陆
                    new LoginTask(info).execute();
                } else {
                    startStream(info);
                }
            } else {
                LogUtil.i("未开启预览：channelNo = " + info.signalNo + " 错误码："
                        + ErrorCodeManager.getInstance().getErrorDescription(errCode));
                // On any error the entry leaves the prepare list, and the target gets a failed
                // result with the code and the entry's own windowType.
                removePrepared(info);
                if (target != null) {
                    ((PreviewListener)target).onPreviewResult(false, errCode, info.view,
                            info.windowType);
                }
            }
        }
    }

    /**
     * 重新开启窗口预览
     *
     * @param oldWindow: 需要关闭的窗口信息
     * @param newWindow: 需要开启的窗口信息
     */
    protected final synchronized void reopenPreview(PlayInfo oldWindow, PlayInfo newWindow) {
        // 关闭原信号源的预览
        if (oldWindow != null) {
            // The old window is stopped first, so its entry leaves the playing list before the new
            // entry is counted against the 16-window cap.
            stopPreview(oldWindow);
            LogUtil.i("【reopen】原窗口关闭预览");
        }
        // 在新窗口开启预览
        if (newWindow != null) {
            startPreview(newWindow);
            LogUtil.i("【reopen】新窗口开启预览");
        }
    }

    /**
     * 关闭播放
     *
     * @param info: 播放信息
     */
    protected final void stopPreview(PlayInfo info) {
        // 先通知 关闭开始
        if (info != null) {
            // Order: notify stopping, detach the view from PlayManager, log out network sources,
            // remove from the prepare and playing lists, notify count, notify stopped.
            if (target != null) {
                ((PreviewListener)target).onPreviewStopping(info.view);
            }
            // A null return from attachView is only logged; the list cleanup below still runs.
            if (PlayManager.getInstance().attachView(info.view) == null) {
                // 该view没有对应的播放组件
                LogUtil.w("没有找到需要关闭的窗口！");
            }
            // 网络通道退出
            if (info.sourceType == 2) {
                // Logout runs on a background task, and stopPreview does not wait for its result.
                new LogoutTask(info).execute();
            }else{
                LogUtil.i("本地源【关闭】预览，信号源号 = " + info.signalNo);
            }
            if (info == null) {
                LogUtil.w("【Playing删除】播放信息为空！");
            } else {
                // Removing from the prepare list as well means a window closed while still logging
                // in is skipped by LoginTask.onPostExecute.
                removePrepared(info);

                // windowType 0 selects the signal list and any other value the wall list, the same
                // routing addToPlaying uses.
                if (info.windowType == 0) {
                    synchronized (signalLock) {
                        signalPlayingList.remove(info);
                        LogUtil.i("【SignalPlaying 删除】signalNo = " + info.signalNo
                                + " 删除后列表长度 = "
                                + signalPlayingList.size());
                        LogUtil.e("【SignalPlaying】 = " + signalPlayingList.toString());
                    }

                }else{
                    synchronized (wallLock) {
                        wallPlayingList.remove(info);
                        LogUtil.i("【WallPlaying 删除】signalNo = " + info.signalNo
                                + " 删除后列表长度 = "
                                + wallPlayingList.size());
                        LogUtil.e("【WallPlaying】 = " + wallPlayingList.toString());
                    }
                }
                notifyPlayingCount();
            }
            if (target != null) {
                ((PreviewListener)target).onPreviewStopped(info.view);
            }
        }
    }

    /**
     * 退出所有信号源预览
     */
    public final void closeSignalPreviews() {
        if (signalPlayingList != null) {
            PlayInfo info;
            // Iterates a copy because stopPreview removes each entry from signalPlayingList during
            // the loop.
            ArrayList<PlayInfo> list = new ArrayList<PlayInfo>();
            list.addAll(signalPlayingList);
            for (int i = 0; i < list.size(); i++) {
                info = list.get(i);
                stopPreview(info);
            }
        }
    }

    /**
     * 将播放结果添加到在线列表中，并通知监听器播放个数
     *
     * @param info: 播放信息
     */
    protected final void addToPlaying(PlayInfo info) {
        // 暂不控制添增加数量
        if (info == null) {
            LogUtil.w("【Playing添加】播放信息为空！");
        } else {

            // Routing matches stopPreview, so an entry's windowType must not change while it is
            // playing, or its removal would search the wrong list.
            if (info.windowType == 0) {
                synchronized (signalLock) {
                    signalPlayingList.add(info);
                    LogUtil.i("【SignalPlaying添加】signalNo = " + info.signalNo
                            + " 添加后列表长度 = "
                            + signalPlayingList.size());
                    LogUtil.e("【SignalPlaying】 = " + signalPlayingList.toString());
                }
            } else {
                synchronized (wallLock) {
                    wallPlayingList.add(info);
                    LogUtil.i("【WallPlaying】signalNo = " + info.signalNo + " 添加后列表长度 = "
                            + wallPlayingList.size());
                    LogUtil.e("【WallPlaying】 = " + wallPlayingList.toString());
                }
            }
            // Called after every successful add, so the listener sees the new total immediately.
            notifyPlayingCount();
        }
    }

    /**
     * 登陆通道线程
     */
    private final class LoginTask extends AsyncTask<Void, Void, Integer> {

        // 保存当前的引用
        private PlayInfo info;

        public LoginTask(PlayInfo info) {
            this.info = info;
        }

        @Override
        protected Integer doInBackground(Void[] params) {
            // Naming the worker thread makes it identifiable while loginDevice blocks off the UI
            // thread.
            Thread.currentThread().setName("IPSignalLoginTaskThread");
            int result = 0;
            // On failure the code is read from ErrorCodeManager; onPostExecute treats 0 as
            // success.
            boolean login = SignalLoader.getInstance().loginDevice(info);
            if (!login) { // 登陆失败
                // 获取通道登陆错误码
                result = ErrorCodeManager.getInstance().getErrorCode();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Back on the UI thread. On success the stream starts and the PlayManager callback
            // finishes the flow; on failure the entry leaves the prepare list. An entry already
            // closed is no longer in the prepare list and is skipped.
            if (!preparePlayList.contains(info)) {
                return;
            }
            if (result == 0) {
                // 开启预览
                startStream(info);
            } else {
                // A failed login is reported with the login error code in place of a PlayManager
                // result.
                removePrepared(info);
                if (target != null) {
                    ((PreviewListener)target).onPreviewResult(false, result, info.view,
                            info.windowType);
                }
            }
        }
    }

    /**
     * 退出通道线程
     */
    private final class LogoutTask extends AsyncTask<Void, Void, Boolean> {

        private PlayInfo info;

        public LogoutTask(PlayInfo info) {
            this.info = info;
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            Thread.currentThread().setName("IPSignalLogoutTaskThread");
            // The logout outcome is ignored: the task always returns true and has no
            // onPostExecute.
            SignalLoader.getInstance().logoutDevice(info);
            return true;
        }
    }
}
