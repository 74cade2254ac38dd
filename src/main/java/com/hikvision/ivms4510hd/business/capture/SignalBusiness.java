package com.hikvision.ivms4510hd.business.capture;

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

    public interface TaskCallback {
        void onSuccess(List<PlayerConfig> results);

        void onError(int resultCode);
    }
}
