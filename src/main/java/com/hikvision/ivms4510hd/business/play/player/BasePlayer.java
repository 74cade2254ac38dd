/*
 * Wraps one PlayM4 decoding port for a player that draws into the request's TextureView, and
 * tracks the start state and last error that subclasses drive. The constructor installs a display
 * callback that flags the first decoded frame and counts down firstFrameLatch. It also registers
 * this object as the view's surface listener, so surfaceTexture follows the view's life.
 * Subclasses feed packets through onInputData; openPlayer claims a port, opens the stream with a
 * header, attaches the display callback and surface and starts playback, while closePlayer stops
 * and frees the port. playerLock serializes port open and close, stateLock covers start, and
 * errorCode keeps the last failure for getErrorCode.
 */
package com.hikvision.ivms4510hd.business.play.player;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.TextureView;

import com.hikvision.ivms4510hd.business.media.stream.record.RecordController;
import com.hikvision.ivms4510hd.business.media.stream.record.RecordManager;
import com.hikvision.ivms4510hd.business.play.request.PlayRequest;
import com.hikvision.ivms4510hd.utils.LogUtil;

import java.util.concurrent.CountDownLatch;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 *播放器基类 这个类实现了PlayerControl
 */
public abstract class BasePlayer implements TextureView.SurfaceTextureListener, PlayerControl {
    /**
     * Starts STOPPED; requestStart moves it to IDLE and subclasses set PLAYING or STOPPED, and
     * ChannelPlayer drops all input while it is STOPPED.
     */
    protected int playState = BasePlayer.PlayState.STOPPED;
    /**
     * Held by requestStart here and by subclass start and release, so state changes and the
     * network handle are updated together.
     */
    protected final Object stateLock = new Object();

    protected PlayRequest request;
    /**
     * -1 means no network session; requestStart refuses to start while it holds any other value.
     */
    protected int netHandle = -1;//网络句柄
    /**
     * -1 means no PlayM4 port is held; openPlayer sets it, and each failure after a port is
     * obtained, as well as closePlayer, puts it back to -1.
     */
    protected int playPort = -1;//播放端口号
    /**
     * This and header are set only by a successful openPlayer, to the header length and a private
     * copy of the header bytes.
     */
    protected int dataLength = -1;
    protected byte[] header = null;
    protected SurfaceTexture surfaceTexture;//SurfaceTexture屏幕纹理
    protected PlayerCallBack.PlayerDisplayCB displayCallback = null;//PlayerDisplayCB监听解码回调接口
    protected final RecordController picSaver = new RecordManager();
    protected boolean hasDisplayed = false;//是否显示
    /**
     * Taken by both openPlayer and closePlayer so that opening and closing the port cannot
     * interleave between threads.
     */
    private Object playerLock = new Object();
    /**
     * Running total of input bytes, added to under countLock by onInputData.
     */
    private long bytesReceived = 0L;
    private final Object countLock = new Object();
    /**
     * Last failure code, -1 until one is recorded; PlayM4 errors are stored shifted by 8000
     * through setErrorCode, other codes as they are.
     */
    int errorCode = -1;
    /**
     * When true, openPlayer also starts sound on the newly opened port.
     */
    private boolean soundEnabled = false;//表示是否启用声音
    private TextureView textureView;

    /**
     * Counted down once, by the first displayed frame or by a failure path in a subclass, so a
     * thread waiting to start stops waiting in either case; being final and one-shot, it is never
     * reset for a later start.
     */
    protected final CountDownLatch firstFrameLatch = new CountDownLatch(1);//倒计时
    /**
     * Set by the display callback and by ChannelPlayer after an open; isReady reports it.
     */
    protected boolean frameReady = false;
    /**
     * Set true on every openPlayer call before the open is tried, so it stays true even when the
     * open fails, and nothing here clears it.
     */
    protected boolean opened = false;
    /**
     * Stores the request, builds the display callback and registers this player as the surface
     * listener of request.textureView; a null textureView makes the listener call throw
     * NullPointerException.
     */
    public BasePlayer(PlayRequest request) {
        this.request = request;
        this.displayCallback = new PlayerCallBack.PlayerDisplayCB() {
            @Override
            public final void onDisplay(int port, byte[] data, int size, int width, int height, int frameNum, int type, int reserved) {
                BasePlayer.this.markDisplayed();
                BasePlayer.this.setFrameReady(true);
                if (BasePlayer.this.firstFrameLatch.getCount() > 0L) {
                    BasePlayer.this.firstFrameLatch.countDown();
                }
                //该线程只被创建，没有被启动
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Player.getInstance().setDisplayCB(BasePlayer.this.playPort, null);
                    }
                });
            }

        };
        this.textureView = this.request.textureView;
        this.textureView.setSurfaceTextureListener(this);
    }

    /**
     * Shifts a library error into this class's range, e.g. PlayM4 error 12 becomes 8012, and the 0
     * passed when no port is free becomes 8000.
     */
    private void setErrorCode(int errcode) {
        this.errorCode = errcode + 8000;
    }

    //没有打开的播放端口，或者处于停止、空闲状态时返回true
    private boolean canPlay() {
        // True means there is no port, or the player is STOPPED or IDLE; callers treat true as a
        // reason to refuse with 5607.
        return -1 == this.playPort || BasePlayer.PlayState.STOPPED == this.playState || BasePlayer.PlayState.IDLE == this.playState;
    }

    /**
     * Counts bytes only; ChannelPlayer overrides this to feed the decoder and calls back here for
     * the count.
     */
    protected void onInputData(int dataType, byte[] data, int size) {
        synchronized (this.countLock) {
            this.bytesReceived += (long) size;
        }
    }

    /**
     * Only prepares state: fails with 5607 when a network handle is already open, otherwise sets
     * IDLE so incoming data is accepted; subclasses open their network session after this returns
     * true.
     */
    @Override
    public boolean requestStart() {
        synchronized (this.stateLock) {
            boolean started;
            if (-1 != this.netHandle) {
                this.errorCode = 5607;
                started = false;
            } else {
                this.playState = BasePlayer.PlayState.IDLE;
                started = true;
            }
            return started;
        }
    }

    /**
     * Switches the open port between key-frame-only and full decoding; refuses with 5607 when
     * canPlay is true and stores the shifted library error when the switch fails.
     */
    @Override
    public final boolean setDecodeKeyFrameOnly(boolean keyFrameOnly) {
        boolean result = false;
        if (this.canPlay()) {
            this.errorCode = 5607;
            LogUtil.w("设置只解I帧失败1，错误码 = 5607");
        } else if (!Player.getInstance().setDecodeFrameType(this.playPort, keyFrameOnly ? Player.MP_DECODE_TYPE.DECODE_VIDEO_KEYFRAME : Player.MP_DECODE_TYPE.DECODE_ALL)) {
            this.setErrorCode(Player.getInstance().getLastError(this.playPort));
            LogUtil.w("设置只解I帧失败2，错误码 = " + Player.getInstance().getLastError(this.playPort));
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Brings a new port to playing under playerLock in a fixed order: getPort, openStream with the
     * header, setDisplayCB, optional hard decode, surface, playEx. Each failure undoes the earlier
     * steps (close stream, free port, playPort back to -1) and returns false with errorCode set.
     * When a port is already held it fails with 5607 and changes nothing.
     */
    protected final boolean openPlayer(byte[] header, int length) {
        boolean opend = false;
        this.opened = true;

        Object playerLock=BasePlayer.this.playerLock;
        synchronized(playerLock) {
            if (-1 != this.playPort) {
                this.errorCode = 5607;
                LogUtil.i("openPlayerRemote 1");
            } else {
                this.playPort = Player.getInstance().getPort();
                if (-1 == this.playPort) {
                    this.setErrorCode(0);
                    LogUtil.i("openPlayerRemote 2");
                } else if (!Player.getInstance().openStream(this.playPort, header, length, 2097152)) {
                    this.setErrorCode(Player.getInstance().getLastError(this.playPort));
                    Player.getInstance().freePort(this.playPort);
                    this.playPort = -1;
                    LogUtil.i("openPlayerRemote 3");
                } else if (!Player.getInstance().setDisplayCB(this.playPort, this.displayCallback)) {
                    this.setErrorCode(Player.getInstance().getLastError(this.playPort));
                    Player.getInstance().closeStream(this.playPort);
                    Player.getInstance().freePort(this.playPort);
                    this.playPort = -1;
                    LogUtil.i("openPlayerRemote 4");
                } else {
                    // A hard-decode failure is only logged; the open carries on.
                    if (this.request.hardDecode && !Player.getInstance().setHardDecode(this.playPort, 1)) {
                        LogUtil.i("【播放组件】Player setHardDecode failed: " + Player.getInstance().getLastError(this.playPort));
                    }

                    // No surface from the listener yet: read it from the view, then poll every 500
                    // ms while waitMs counts down from 5000, ten tries, before failing with 5609.
                    if (this.surfaceTexture == null) {
                        this.surfaceTexture = this.textureView.getSurfaceTexture();
                        Player.getInstance().setVideoWindowEx(this.playPort, 0, this.surfaceTexture);
                        int waitMs;
                        for (waitMs = 5000; waitMs > 0 && this.surfaceTexture == null; waitMs -= 500) {
                            SystemClock.sleep(500L);//延时
                            this.surfaceTexture = this.textureView.getSurfaceTexture();//surfacetexture如果是空的继续调用方法直到不为空
                        }

                        if (this.surfaceTexture == null) {
                            this.setErrorCode(5609);
                            Player.getInstance().closeStream(this.playPort);
                            Player.getInstance().freePort(this.playPort);
                            this.playPort = -1;
                            return opend;
                        }
                    }

                    LogUtil.i("mTextureView = " + this.textureView);
                    // playEx gets either the surface found above or the one handed over earlier by
                    // onSurfaceTextureAvailable.
                    if (!Player.getInstance().playEx(this.playPort, this.surfaceTexture)) {
                        LogUtil.i("PlayEx + mSurfaceTexture = " + this.surfaceTexture);
                        this.setErrorCode(Player.getInstance().getLastError(this.playPort));
                        Player.getInstance().closeStream(this.playPort);
                        Player.getInstance().freePort(this.playPort);
                        this.playPort = -1;
                    } else {
                        // Copies length bytes, so header must hold at least that many or arraycopy
                        // throws.
                        this.header = new byte[length];
                        System.arraycopy(header, 0, this.header, 0, length);
                        this.dataLength = length;
                        LogUtil.i("【播放组件】播放库开启成功播放成功");
                        // Sound starts only if soundEnabled is already true; a playSound failure
                        // is recorded in errorCode but the open still returns true.
                        if (this.soundEnabled) {
                            if (this.canPlay()) {
                                this.errorCode = 5607;
                            } else if (!Player.getInstance().playSound(this.playPort)) {
                                this.setErrorCode(Player.getInstance().getLastError(this.playPort));
                            } else {
                                this.soundEnabled = true;
                            }
                        }

                        opend = true;
                    }
                }
            }

            return opend;
        }
    }


    /**
     * Does nothing here; PicturePreviewPlayer stops its own session and port and then calls this.
     */
    @Override
    public void release() {
    }

    public final void setFrameReady(boolean frameReady) {
        this.frameReady = frameReady;
    }

    @Override
    public final int getErrorCode() {
        return this.errorCode;
    }

    protected abstract void initCallback();

    /**
     * Stops, closes and frees the port in that order and resets playPort to -1; with no port held
     * it does nothing, so a second call has no effect.
     */
    protected final void closePlayer() {
        synchronized (this.playerLock) {
            if (-1 != this.playPort) {
                Player.getInstance().stop(this.playPort);
                Player.getInstance().closeStream(this.playPort);
                Player.getInstance().freePort(this.playPort);
                this.playPort = -1;
            }

        }
    }

    protected PlayRequest getRequest() {
        return this.request;
    }

    protected final void markDisplayed() {
        this.hasDisplayed = true;
    }

    public final boolean isReady() {
        return this.frameReady;
    }

    /**
     * Keeps the new surface for openPlayer and, if a port is already open, points its video window
     * at it; a failure is only logged.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.i("create");
        this.surfaceTexture = surface;
        if (-1 != this.playPort) {
            LogUtil.i("mSurfaceTexture:" + this.surfaceTexture);
            if (!Player.getInstance().setVideoWindowEx(this.playPort, 0, this.surfaceTexture)) {
                LogUtil.w("【播放组件】", new Throwable("player set video window failed!"));
            }
        }

    }

    /**
     * Detaches the port's video window and clears surfaceTexture so the next openPlayer fetches a
     * fresh one; returning true lets TextureView release the surface itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.i("onSurfaceTextureDestroyed");
        this.surfaceTexture = null;
        if (-1 != this.playPort && !Player.getInstance().setVideoWindowEx(this.playPort, 0, null)) {
            LogUtil.w("【播放组件】", new Throwable("player release video window failed!"));
        }

        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.i("SurfaceTextureChanged：width = " + width + " height = " + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Integer states 1 to 4 for playState, used in place of an enum; VALUES lists them in that
     * order and the constructor is protected.
     */
    protected static final class PlayState {
        public static final int IDLE;
        public static final int PLAYING;
        public static final int PAUSED;
        public static final int STOPPED;
        private static final int[] VALUES;

        static {
            IDLE = 1;
            PLAYING = 2;
            PAUSED = 3;
            STOPPED = 4;
            VALUES = new int[]{IDLE, PLAYING, PAUSED, STOPPED};
        }

        protected PlayState() {
        }
    }
}
