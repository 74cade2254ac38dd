/*
 * Relays the results of the remote configuration started in SignalLoader.loadSignals to its
 * SignalCallback. When the transfer finishes, it also ends the Looper.loop() wait in that method.
 */
package com.hikvision.ivms4510hd.business.videowall;

import android.os.Handler;

import com.hcnetsdk.jna.HCNetSDKByJNA;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.sun.jna.Pointer;

final class RemoteConfigCallback2 implements HCNetSDKByJNA.fRemoteConfigCallback{

    final SignalLoader loader;
    final Handler handler;
    final SignalLoader.SignalCallback callback;

    RemoteConfigCallback2(SignalLoader signalLoader, Handler signalHandler, SignalLoader.SignalCallback signalCallback) {
        loader = signalLoader;
        handler = signalHandler;
        callback = signalCallback;
    }

    @Override
    public final void invoke(int dwType, Pointer lpBuffer, int dwBufLen, Pointer pUserData) {
        // Every call cancels any pending timeout message, so the timeout can only fire after a
        // silence following the last record.
        handler.removeMessages(1);
        LogUtil.d("hqq_fake finished: dwType", "" + String.valueOf(dwType));
        // Type 0 ends the transfer. The Looper is quit first so that loadSignals can leave
        // Looper.loop(), and then the finishing call releases its semaphore. A status value of
        // 1000 is reported as success and any other value as failure.
        if (dwType == 0) {
            if(this.handler.getLooper() != null){
                this.handler.getLooper().quit();
            }


            LogUtil.d("getSignals_finished: ", "" + "true");
            if(lpBuffer.getInt(0) == 1000){
                callback.onSignalReceived(null, true, true);
            }else{
                callback.onSignalReceived(null, true, false);
            }
        }

        if (dwType == 2) {
            HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40 signal;
            signal = new HCNetSDKByJNA.NET_DVR_INPUTSTREAMCFG_V40(lpBuffer);
            signal.read();
            LogUtil.d("hqq_fake finished: ", "" + "false inputsteam");

            callback.onSignalReceived(signal, false, true);
            // This re-arms the timeout. If no further record or finishing call arrives within 5000
            // ms, SignalTimeoutCallback ends the load.
            handler.sendEmptyMessageDelayed(1, 5000L);
        }
    }
}
