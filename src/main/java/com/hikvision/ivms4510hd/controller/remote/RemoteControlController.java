/*
 * Drives a remote-desktop session. startRemoteControl logs in through the RemoteBusiness singleton
 * on a background task. On success it starts the playback PreviewPlayer on the given TextureView,
 * and player and RemoteBusiness callbacks are passed to the target as RemoteDesktopCallback calls.
 * Click and mark input is scaled from view to video coordinates and queued on
 * RemoteBusiness.commandQueue, which is shared with whatever drains it. Media-library tasks run
 * off the main thread and report their result codes back on it.
 */
package com.hikvision.ivms4510hd.controller.remote;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;

import com.hikvision.ivms4510hd.business.play.item.PlayItem;
import com.hikvision.ivms4510hd.business.play.manager.PlayManager;
import com.hikvision.ivms4510hd.business.player.PreviewPlayer;
import com.hikvision.ivms4510hd.business.remote.MarkEvent;
import com.hikvision.ivms4510hd.business.remote.MouseEvent;
import com.hikvision.ivms4510hd.business.remote.RemoteBusiness;
import com.hikvision.ivms4510hd.configuration.a.CaptureConfig;
import com.hikvision.ivms4510hd.controller.BaseController;
import com.hikvision.ivms4510hd.entity.StreamView;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.lang.ref.WeakReference;

public final class RemoteControlController extends BaseController implements PreviewPlayer.PlayerListener, RemoteBusiness.ExceptionListener {
    PreviewPlayer player = PlayManager.getPlaybackInstance();
    RemoteBusiness remoteControl = RemoteBusiness.getInstance();
    /**
     * Moves RemoteBusiness exceptions, which may arrive on any thread, onto the Looper of the
     * thread that built this controller.
     */
    private Handler eventHandler;
    /**
     * The view handed to startRemoteControl, used to build the StreamView once login succeeds.
     */
    TextureView textureView;
    /**
     * Nothing in this class assigns these four sizes, so they keep whatever values were last
     * written to them from outside.
     */
    int viewWidth;
    int viewHeight;
    int videoWidth;
    int videoHeight;
    final private boolean isReady = true;
    /**
     * Multiplies before dividing so integer math keeps precision: view width 1920, video width
     * 1280 and x 640 give 1920*640/1280 = 960. A video width or height of 0 makes this throw
     * ArithmeticException.
     */
    private int scaleCoordinate(int coordinate, boolean isWidth) {
        if(isWidth) {
            return viewWidth * coordinate / videoWidth;
        } else {
            return viewHeight * coordinate /videoHeight;
        }
    }
    /**
     * Registers this instance on two shared singletons; assigning exceptionListener replaces any
     * controller registered before.
     */
    public RemoteControlController(){
        this.eventHandler = new RemoteHandler(this);
        player.setListener(this);
        remoteControl.exceptionListener = this;
    }
    /**
     * Called by the player when start finishes; the player's errorCode is what the target receives
     * as the connect result.
     */
    @Override
    public void onFinished(boolean success, int errorCode, PlayItem playItem) {
        if(target != null){
            ((RemoteDesktopCallback)this.target).onConnected(errorCode);
        }
    }
    /**
     * Runs MediaLibTask with isStart false, which calls openMediaLibrary and reports through
     * onModeStopped.
     */
    public void stopMediaLib(int mode){
        new MediaLibTask(mode, false).execute(null,null,null);
    }

    @Override
    public void onClosed() {

    }
    /**
     * Forwards to onDesktopSizeReady on the target.
     */
    public void onConnectionLost() {
        if(this.target != null){
            ((RemoteDesktopCallback)this.target).onDesktopSizeReady();
        }
    }
    /**
     * Sends only an empty message; RemoteHandler turns it into onRemoteError on the handler's
     * thread.
     */
    @Override
    public void onException(){
        this.eventHandler.sendEmptyMessage(0);
    }

    /**
     * Static, with a weak reference, so a queued message does not keep the controller alive; a
     * collected controller makes the message a no-op.
     */
    private static final class RemoteHandler extends Handler {
        WeakReference<RemoteControlController> ownerRef;
        RemoteHandler(RemoteControlController controller){
            super();
            this.ownerRef = new WeakReference<RemoteControlController>(controller);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RemoteControlController controller = this.ownerRef.get();
            if(controller != null && controller.target != null){
                ((RemoteDesktopCallback)controller.target).onRemoteError();
            }
        }
    }

    /**
     * Login runs in doInBackground. onPostExecute runs on the main thread and either starts the
     * player, whose onFinished reports the outcome, or reports the failure code itself.
     */
    private final class StartRemoteControlTask extends AsyncTask {
        int errorCode = 0;
        @Override
        protected Object doInBackground(Object[] objects) {
            Thread.currentThread().setName("StartRemoteControlTaskThread");
            boolean result = true;
            if(!remoteControl.login()) {
                result = false;
                // The code is read right after the failed login so that later calls cannot replace
                // it.
                this.errorCode = ErrorCodeManager.getInstance().getErrorCode();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            boolean isSuccess = (Boolean)o;
            if(isSuccess){
                // Builds the stream from the session's userId, channel 1, main stream, live-view
                // capture.
                StreamView view = new StreamView(textureView, remoteControl.userId, 1, CaptureConfig.StreamType.MAIN_STREAM, CaptureConfig.CaptureType.LIVE_VIEW, true);
                player.start(view);
            } else {
                if(target != null) {
                    ((RemoteDesktopCallback)target).onConnected(this.errorCode);
                }
            }
        }
    }
    /**
     * Attaches the view to the player on the main thread before logout runs in the background.
     */
    final class StopRemoteControlTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            Thread.currentThread().setName("StopRemoteControlTaskThread");
            remoteControl.logout();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {

        }

        @Override
        protected void onPreExecute(){
            player.attachView(textureView);
        }
    }
    /**
     * A null view with a target reports 10002 at once and starts no task.
     */
    public void startRemoteControl(TextureView view){
        if(view == null && this.target != null){
            ((RemoteDesktopCallback)this.target).onConnected(10002);
            return ;
        }
        this.textureView = view;
        new StartRemoteControlTask().execute(null,null,null);
    }
    /**
     * x and y are view coordinates; both are scaled even when the event is then dropped.
     */
    public void sendClickPosition(int eventType, int x, int y) {
        LogUtil.i("转换前的坐标：" + "x = " + x + " y = " + y + " 转换后的坐标：" + "x = " + scaleCoordinate(x, true) + " y = " + scaleCoordinate(y, false));
        RemoteBusiness remote = this.remoteControl;
        int scaledX = scaleCoordinate(x, true);
        int scaledY = scaleCoordinate(y, false);
        // queue the event only when the session handle is valid
        if (remote.configHandle >= 0) {
            MouseEvent event = new MouseEvent(eventType, scaledX, scaledY);
            // Both senders lock commandQueue itself, so offers never interleave with other code that
            // synchronizes on the same queue.
            synchronized (remote.commandQueue) {
                remote.commandQueue.offer(event);
            }
        }
    }
    /**
     * tool and color are used as the x and y coordinates and are scaled the same way as in
     * sendClickPosition. As with clicks, marks are dropped while configHandle is negative.
     */
    public void sendMouseEvent(int eventType, int tool, int color, int isDrawing, int type, boolean isMajor, boolean isHorizontal) {
        LogUtil.i("转换前的坐标：" + "x = " + tool + " y = " + color + " 转换后的坐标：" + "x = " + scaleCoordinate(tool, true) + " y = " + scaleCoordinate(color, false));
        int scaledX = scaleCoordinate(tool, true);
        int scaledY = scaleCoordinate(color, false);
        // isMajor maps to frame 2 and otherwise to 1; isHorizontal maps position the same way, 2
        // or 1.
        int frame = 0;
        if(isMajor) {
            frame = 2;
        } else {
            frame = 1;
        }
        int position = 0;
        if(isHorizontal) {
            position = 2;
        } else {
            position = 1;
        }
        // Swaps codes 0 and 2 for 3 and 1 and maps 1 to 2; for example type 0 is sent as 3. Any
        // other value is passed on unchanged.
        switch(type) {
            case 0 :
                type = 3;
                break;
            case 2:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            default :
                break;

        }
        RemoteBusiness remote = this.remoteControl;
        if (remote.configHandle >= 0) {
            MarkEvent event = new MarkEvent(eventType, scaledX, scaledY, position, frame, type, isDrawing);
            synchronized (remote.commandQueue) {
                remote.commandQueue.offer(event);
            }
        }
    }
    /**
     * Runs MediaLibTask with isStart true, which calls operateMediaList(mode) and reports through
     * onModeChanged.
     */
    public void startMediaLib(int mode){
        new MediaLibTask(mode,true).execute(null,null,null);
    }
    /**
     * Reported to the target as onSessionReset.
     */
    @Override
    public void onOpened() {
        if(target != null) {
            ((RemoteDesktopCallback)this.target).onSessionReset();
        }
    }

    /**
     * One task per start or stop request. resultCode is 0 on success and otherwise the
     * ErrorCodeManager code read right after the failure.
     */
    private final class MediaLibTask extends AsyncTask {
        private int mode;
        private boolean isStart;
        private int resultCode;
        public MediaLibTask(int mode, boolean isStart) {
            this.mode = mode;
            this.isStart = isStart;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            Thread.currentThread().setName("MediaLibTaskThread");
            boolean result = true;
            if(this.isStart) {
                if(!remoteControl.operateMediaList(mode)) {
                    this.resultCode = ErrorCodeManager.getInstance().getErrorCode();
                    result = false;
                } else {
                    this.resultCode = 0;
                }


            } else {
                result = remoteControl.openMediaLibrary();
                if(!result) {
                    this.resultCode = ErrorCodeManager.getInstance().getErrorCode();
                } else {
                    this.resultCode = 0;
                }
            }
            return result;
        }

        /**
         * mode is passed only with onModeChanged; onModeStopped receives just the result code.
         */
        @Override
        protected void onPostExecute(Object o) {
            if(target != null) {
                if(this.isStart) {
                    ((RemoteDesktopCallback)target).onModeChanged(mode, this.resultCode);
                } else {
                    ((RemoteDesktopCallback)target).onModeStopped(this.resultCode);
                }
            }
        }
    }
}
