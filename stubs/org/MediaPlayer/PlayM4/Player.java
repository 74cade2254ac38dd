// Stand-in for the vendor decoding player org.MediaPlayer.PlayM4.Player (a native library), which
// cannot be had. It takes the stream data of each port and, once data arrives while the port
// plays, calls the port's display callback on a thread of its own. It decodes and draws nothing.
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Player {

    public static class MP_DECODE_TYPE {
        public static final int DECODE_ALL = 0;
        public static final int DECODE_VIDEO_KEYFRAME = 1;
    }

    /** Player error codes, as getLastError returns them. */
    private static final int PLAYM4_NOERROR = 0;
    private static final int PLAYM4_PARA_OVER = 1;
    private static final int PLAYM4_ORDER_ERROR = 2;
    private static final int PLAYM4_BUF_OVER = 11;

    private static final int MAX_PORT = 16;
    private static final int QUEUE_SIZE = 64;

    private static final Player instance = new Player();

    private final PortState[] ports = new PortState[MAX_PORT];
    private final int[] portErrors = new int[MAX_PORT];

    private static final class PortState {
        final int port;
        boolean streamOpen;
        boolean playing;
        boolean sound;
        byte[] header;
        int bufferSize;
        int hardDecode;
        int decodeType = MP_DECODE_TYPE.DECODE_ALL;
        SurfaceTexture surface;
        volatile PlayerCallBack.PlayerDisplayCB displayCB;
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(QUEUE_SIZE);
        Thread displayThread;
        int frameNum;

        PortState(int port) {
            this.port = port;
        }
    }

    private Player() {
    }

    public static Player getInstance() {
        return instance;
    }

    /** Hands out a free port, or -1 when all are taken. */
    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORT; i++) {
            if (ports[i] == null) {
                ports[i] = new PortState(i);
                portErrors[i] = PLAYM4_NOERROR;
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        stopDisplay(state);
        ports[port] = null;
        return true;
    }

    public synchronized boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (state.streamOpen || header == null || headerSize <= 0 || headerSize > header.length || bufferSize <= 0) {
            return fail(port, state.streamOpen ? PLAYM4_ORDER_ERROR : PLAYM4_PARA_OVER);
        }
        state.header = new byte[headerSize];
        System.arraycopy(header, 0, state.header, 0, headerSize);
        state.bufferSize = bufferSize;
        state.streamOpen = true;
        state.frames.clear();
        return ok(port);
    }

    public synchronized boolean closeStream(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.streamOpen) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        stopDisplay(state);
        state.streamOpen = false;
        state.header = null;
        state.frames.clear();
        return ok(port);
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB displayCB) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        state.displayCB = displayCB;
        return ok(port);
    }

    public synchronized boolean setHardDecode(int port, int hardDecode) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        // Only stored, never read: this stub does no hardware or software decoding, whatever value
        // is set.
        state.hardDecode = hardDecode;
        return ok(port);
    }

    public synchronized boolean setVideoWindowEx(int port, int regionNum, SurfaceTexture surface) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (regionNum != 0) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        state.surface = surface;
        return ok(port);
    }

    public synchronized boolean setDecodeFrameType(int port, int decodeType) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (decodeType != MP_DECODE_TYPE.DECODE_ALL && decodeType != MP_DECODE_TYPE.DECODE_VIDEO_KEYFRAME) {
            return fail(port, PLAYM4_PARA_OVER);
        }
        // The type is only stored; display still hands over every queued block, so key-frame-only
        // decoding filters nothing in this stub.
        state.decodeType = decodeType;
        return ok(port);
    }

    /** Starts play on an open stream: from now on each input block is shown through the display callback. */
    public synchronized boolean playEx(int port, SurfaceTexture surface) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.streamOpen) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        state.surface = surface;
        if (!state.playing) {
            state.playing = true;
            final PortState playState = state;
            state.displayThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    display(playState);
                }
            }, "PlayM4-display-" + port);
            state.displayThread.setDaemon(true);
            state.displayThread.start();
        }
        return ok(port);
    }

    public synchronized boolean playSound(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.playing) {
            return fail(port, PLAYM4_ORDER_ERROR);
        }
        // Only sets a flag that nothing reads; this stub plays no audio.
        state.sound = true;
        return ok(port);
    }

    public synchronized boolean stop(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        stopDisplay(state);
        return ok(port);
    }

    /** Queues a block of stream data for the port; false when the port has no open stream or its buffer is full. */
    public boolean inputData(int port, byte[] data, int size) {
        PortState state;
        synchronized (this) {
            state = state(port);
            if (state == null) {
                return false;
            }
            if (!state.streamOpen) {
                return fail(port, PLAYM4_ORDER_ERROR);
            }
            if (data == null || size <= 0 || size > data.length) {
                return fail(port, PLAYM4_PARA_OVER);
            }
        }
        byte[] block = new byte[size];
        System.arraycopy(data, 0, block, 0, size);
        if (!state.frames.offer(block)) {
            synchronized (this) {
                return fail(port, PLAYM4_BUF_OVER);
            }
        }
        synchronized (this) {
            return ok(port);
        }
    }

    public synchronized int getLastError(int port) {
        if (port < 0 || port >= MAX_PORT) {
            return PLAYM4_PARA_OVER;
        }
        return portErrors[port];
    }

    private void display(PortState state) {
        while (true) {
            byte[] block;
            try {
                block = state.frames.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            PlayerCallBack.PlayerDisplayCB callback;
            int frameNum;
            synchronized (this) {
                if (!state.playing || Thread.currentThread() != state.displayThread) {
                    return;
                }
                if (block == null) {
                    continue;
                }
                frameNum = ++state.frameNum;
                callback = state.displayCB;
            }
            if (callback != null) {
                // Passes the raw input block as it was queued, with width, height and type all 0,
                // whereas the real player reports decoded frames with their picture size.
                callback.onDisplay(state.port, block, block.length, 0, 0, frameNum, 0, 0);
            }
        }
    }

    private void stopDisplay(PortState state) {
        state.playing = false;
        state.sound = false;
        if (state.displayThread != null) {
            state.displayThread.interrupt();
            state.displayThread = null;
        }
    }

    private PortState state(int port) {
        if (port < 0 || port >= MAX_PORT) {
            return null;
        }
        PortState state = ports[port];
        if (state == null) {
            portErrors[port] = PLAYM4_ORDER_ERROR;
        }
        return state;
    }

    private boolean ok(int port) {
        portErrors[port] = PLAYM4_NOERROR;
        return true;
    }

    private boolean fail(int port, int error) {
        portErrors[port] = error;
        return false;
    }
}
