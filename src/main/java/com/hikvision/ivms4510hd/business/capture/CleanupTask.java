package com.hikvision.ivms4510hd.business.capture;

import a.a.c_2;

/**
 * Task for cleanup clean up capture task
 */
public final class CleanupTask extends AsyncTask2<Object, Boolean> {
    private CaptureSource source;

    public CleanupTask(TaskExecutor executor, SchedulerProvider schedulerProvider, CaptureSource source) {
        super(executor, schedulerProvider);
        this.source = source;
    }

    @Override
    protected final c_2<Boolean> createObservable(Object o) {
        return source.logoutAll();
    }
}
