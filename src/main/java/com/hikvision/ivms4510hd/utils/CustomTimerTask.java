/*
 * Runs a listener callback repeatedly at a fixed interval on a java.util.Timer thread, starting
 * immediately, so the listener runs off the caller's thread. start replaces any previous Timer and
 * task, and cancel stops both.
 */
package com.hikvision.ivms4510hd.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * 定时任务
 */
public class CustomTimerTask {

    /**
     * 任务超时的监听
     */
    public interface onTaskTimeOutListener {
        /**
         * 定时任务执行超时后调用
         */
        public void onTimeOut();
    }

    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * 超时回调监听
     */
    private onTaskTimeOutListener mOnTaskTimeOutListener;

    /**
     * 构造函数
     *
     * @param timeIntervalInSecond 间隔秒数
     */
    public CustomTimerTask(int timeIntervalInSecond) {
        // Seconds become milliseconds, so 2 gives 2000. Timer.schedule rejects a period of zero or
        // less, so the interval must be at least one second.
        this.mDuration = timeIntervalInSecond * 1000;
    }

    /**
     * 间隔毫秒数
     */
    private int mDuration;

    /**
     * 取消定时任务
     *
     * @see #start()
     */
    public void cancel() {
        if (mTimerTask != null && mTimer != null) {
            mTimerTask.cancel();
            // A cancelled Timer cannot schedule again, which is why start always builds a new one.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    /**
     * 设置定时器到时监听
     *
     * @param listener 要设置的定时器到时监听实体
     */
    public void setOnTaskTimeOutListener(onTaskTimeOutListener listener) {
        this.mOnTaskTimeOutListener = listener;
    }

    /**
     * 开启定时任务
     *
     * @see #cancel()
     */
    @SuppressWarnings("unused")
    public void start() {
        if (mTimer != null && mTimerTask != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mOnTaskTimeOutListener != null) {
                    mOnTaskTimeOutListener.onTimeOut();
                }
            }
        };
        // A delay of 0 fires the first callback right away, then once every mDuration ms until
        // cancel.
        mTimer.schedule(mTimerTask, 0, mDuration);// 从第0秒开始，间隔指定秒数执行一次
    }
}
