/*
 * Runs a one-shot countdown on a background thread and reports the result through a Handler, so
 * the time-out listener runs on the thread the handler was bound to. A TimeThread worker sleeps in
 * 100 ms ticks until its tick count reaches the threshold and then posts a time-out message; if it
 * sees the cancel flag first, it posts a cancel message. start either creates the worker, resets a
 * running one to zero, or replaces one that has already posted its final message. On either
 * message, TimeHandler clears the timer's worker reference and drops pending messages so the next
 * start begins fresh.
 */
package com.hikvision.ivms4510hd.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 自定义定时器
 */
public class CustomTimer {

    /**
     * 定时器处理器
     */
    private static class TimeHandler extends Handler {

        /**
         * 定时器时间到
         */
        public static final int TIME_OUT_MSG = 1;

        /**
         * 定时器被取消
         */
        public static final int TIME_CANCEL_MSG = 2;

        /**
         * The handler and the worker both hold the timer weakly, so queued messages and the
         * sleeping thread do not keep it alive.
         */
        private WeakReference<CustomTimer> mTimer;

        /**
         * 构造函数
         *
         * @param customTimer 引用
         */
        TimeHandler(CustomTimer customTimer) {
            this.mTimer = new WeakReference<CustomTimer>(customTimer);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mTimer == null) {

                return;
            }
            CustomTimer customTimer = mTimer.get();

            if (customTimer == null) {

                return;
            }

            // On time-out the listener is called only when one is set; a cancel only logs.
            switch (msg.what) {

                // 定时器时间到
                case TIME_OUT_MSG:
                    if (customTimer.getListener() != null) {
                        customTimer.getListener().timeOut();

                        LogUtil.i("[handleMessage]定时器时间到");
                    }
                    break;

                // 定时器被取消
                case TIME_CANCEL_MSG:

                    LogUtil.i("[handleMessage]定时器被取消");

                    break;

                default:
                    break;
            }

            // Clearing the worker makes the next start create a new thread instead of trying to
            // restart one that has ended.
            customTimer.setRunnable(null);

            if (customTimer.getHandler() != null) {

                customTimer.getHandler().removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 定时器线程
     */
    private static class TimeThread implements Runnable {

        /**
         * 是否取消定时器
         */
        private volatile boolean mIsCancel = false;

        /**
         * 线程是否已发送最终消息
         */
        private boolean mFinished = false;

        private WeakReference<CustomTimer> mTimer;

        /**
         * 延迟器时间
         */
        public volatile int mTime;

        /**
         * 构造函数
         *
         * @param customTimer 对应定时器引用
         */
        TimeThread(CustomTimer customTimer) {
            this.mTimer = new WeakReference<CustomTimer>(customTimer);
        }

        /**
         * 取消定时器
         */
        public synchronized void cancel() {
            // Only sets the flag. The worker notices it at its next tick, up to about 100 ms
            // later, and then posts the cancel message.
            mIsCancel = true;
        }

        /**
         * 重启定时器
         */
        public synchronized void restart() {
            // Setting mTime to zero restarts the full countdown, and clearing mIsCancel revives a
            // worker that was cancelled but has not yet seen the flag.
            mTime = 0;
            mIsCancel = false;
        }

        /**
         * Shares the lock with finish, so a restart either happens before the final message is
         * sent and keeps the worker running, or returns false after it.
         */
        private synchronized boolean tryRestart() {
            if (mFinished) {
                return false;
            }
            restart();
            return true;
        }

        /**
         * mFinished is set under the lock before the message is posted, and tryRestart checks it
         * under the same lock.
         */
        private synchronized void finish(TimeHandler handler, int what) {
            mFinished = true;
            handler.sendMessage(handler.obtainMessage(what));
        }

        @Override
        public void run() {

            CustomTimer customTimer = mTimer.get();
            TimeHandler handler = customTimer.getHandler();

            // A cancel that arrives before the worker starts running is reported without any
            // waiting.
            if (mIsCancel && handler != null) {

                // 发送取消消息
                finish(handler, TimeHandler.TIME_CANCEL_MSG);
            } else {

                // Each tick is about 100 ms and the constructor sets the threshold to seconds
                // times 10, so 3 seconds gives 30 ticks. The threshold is read again on every
                // tick.
                while (mTime < customTimer.getTimeThreshold()) {
                    if (mIsCancel && handler != null) {

                        // 发送取消消息
                        finish(handler, TimeHandler.TIME_CANCEL_MSG);
                        return;
                    }
                    try {

                        Thread.sleep(100);
                    } catch (Exception e) {

                        e.printStackTrace();

                        LogUtil.i("定时器线程错误");
                    } finally {

                        // Counting in finally keeps the loop advancing even when sleep is
                        // interrupted, so an interrupt cannot stall the countdown.
                        mTime++;
                    }
                }

                if (handler != null) {

                    // 发送超时消息
                    finish(handler, TimeHandler.TIME_OUT_MSG);
                }
            }
        }
    }

    /**
     * 定时器处理器
     */
    private CustomTimer.TimeHandler mHandler;

    /**
     * 定时器线程
     */
    private CustomTimer.TimeThread mRunnable;

    /**
     * 时间计数器
     */
    private int mTimeThreshold = 20;

    /**
     * 定时器时间到监听器
     */
    private OnTimeOutListener mListener;

    /**
     * 定时器时间到监听器，时间到时调用该方法进行超时操作
     */
    public interface OnTimeOutListener {

        /**
         * 定时器时间到
         */
        public void timeOut();
    }

    /**
     * 设置定时器时间到监听器
     *
     * @param listener 监听器
     */
    public void setTimeOutListener(OnTimeOutListener listener) {
        this.mListener = listener;
    }

    /**
     * 构造函数
     *
     * @param timeoutInSecond 时间长度
     */
    public CustomTimer(int timeoutInSecond) {
        // Converts seconds to 100 ms ticks, so 5 becomes 50. The no-argument Handler constructor
        // binds to the calling thread's Looper, so the timer must be built on a thread that has
        // one.
        mTimeThreshold = timeoutInSecond * 10;
        mHandler = new CustomTimer.TimeHandler(this);
    }

    /**
     * 取消倒计时
     */
    public void cancel() {
        if (mRunnable != null) {
            mRunnable.cancel();

            LogUtil.i("取消定时器");
        }
    }

    /**
     * 倒计时后超时
     */
    public void start() {
        // There are three cases: no worker yet; a worker still counting, which is reset to zero;
        // or a worker that already posted its final message. In the last case that message is
        // removed first, so its handling cannot null out the new worker.
        if (mRunnable == null) {
            mRunnable = new CustomTimer.TimeThread(this);
            new Thread(mRunnable).start();

            LogUtil.i("开启定时器");
        } else if (mRunnable.tryRestart()) {

            LogUtil.i("重设时间");
        } else {
            // The worker has already posted its final message; drop it and start a new worker.
            mHandler.removeCallbacksAndMessages(null);
            mRunnable = new CustomTimer.TimeThread(this);
            new Thread(mRunnable).start();

            LogUtil.i("开启定时器");
        }
    }

    /**
     * 获取定时器时间长度
     *
     * @return 定时器时间长度
     */
    public int getTimeThreshold() {
        return mTimeThreshold;
    }

    /**
     * 获取定时器处理器
     *
     * @return 定时器处理器
     */
    public TimeHandler getHandler() {
        return mHandler;
    }

    /**
     * 获取定时器线程
     *
     * @return 定时器线程
     */
    public TimeThread getRunnable() {
        return mRunnable;
    }

    /**
     * 设置定时器线程
     *
     * @param runnable 要设置到的定时器线程实体
     */
    public void setRunnable(TimeThread runnable) {
        this.mRunnable = runnable;
    }

    /**
     * 获取定时器时间到监听器实体
     *
     * @return 定时器时间到监听器实体
     */
    public OnTimeOutListener getListener() {
        return mListener;
    }
}
