/*
 * Handles the timeout message that RemoteConfigCallback2 posts 5 seconds after each received
 * record. It records error 1061, reports the load as finished and failed, and quits the current
 * thread's Looper so that loadSignals returns from Looper.loop().
 */
package com.hikvision.ivms4510hd.business.videowall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.LogUtil;

final class SignalTimeoutCallback implements Handler.Callback{
    final SignalLoader loader;
    final SignalLoader.SignalCallback callback;

    SignalTimeoutCallback(SignalLoader signalLoader, SignalLoader.SignalCallback signalCallback) {
        loader = signalLoader;
        callback = signalCallback;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        LogUtil.d("hqq_fake finished: ", "" + "time out");
        int error = 1061;
        ErrorCodeManager.getInstance().setErrorCode(error);
        // 超时视为获取结束
        callback.onSignalReceived(null, true, false);
        if (Looper.myLooper() != null) {
            Looper.myLooper().quit();
        }
        // Returning false lets the Handler go on to its own handleMessage as well.
        return false;
    }
}
