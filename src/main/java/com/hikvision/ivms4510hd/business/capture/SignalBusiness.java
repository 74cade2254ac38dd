/*
 * Starts signal-source captures. It owns one executor, a main-thread scheduler provider and one
 * CaptureRepository, resolves signal numbers to channels and starts a ListCaptureTask. Results
 * reach the callback through SignalBusiness$1. Since the repository is shared, every request from
 * one instance uses the same session map.
 */
package com.hikvision.ivms4510hd.business.capture;

import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.manager.WindowManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Business for capture  信号源抓图 & 信号源相关处理
 *
 */
public final class SignalBusiness {
    public SchedulerProvider schedulerProvider;
    public LinkedBlockingQueue<ListCaptureTask> resultQueue = new LinkedBlockingQueue<>();
    public TaskExecutor executor;
    public TaskCallback callback;
    public CaptureRepository repository; // 仓库专注于业务的功能实现,隔离通用的控制逻辑
    public CleanupTask cleanupTask;

    public SignalBusiness() {
        executor = new CaptureExecutor();
        schedulerProvider = new DefaultSchedulerProvider();
        repository = new CaptureRepository();
    }

    /**
     * 抓取指定信号源的图片，结果通过callback返回
     */
    public void requestCaptures(List<Integer> signalNos, TaskCallback callback) {
        // Each call replaces the callback, so a result still in flight from an earlier request is
        // reported to the newest callback.
        this.callback = callback;
        List<ChannelInfo> channels = new ArrayList<>();
        for (Integer signalNo : signalNos) {
            ChannelInfo channel = WindowManager2.getInstance().findByIndex(signalNo);
            // Unknown signal numbers are skipped, so the result list can be shorter than
            // signalNos.
            if (channel != null) {
                channels.add(channel);
            }
        }
        new ListCaptureTask(executor, schedulerProvider, repository).execute(channels, new SignalBusiness$1(this));
    }

    public interface TaskCallback {
        void onSuccess(List<PlayerConfig> results);

        /**
         * Receives the code of a CaptureException, which startCaptures raises for 1055 and 1056.
         */
        void onError(int resultCode);
    }
}
