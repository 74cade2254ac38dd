/*
 * Runs the source's logoutAll through AsyncTask2, so logouts happen on the executor and completion
 * arrives on the provider's scheduler. The parameter is ignored, and with CaptureRepository no
 * Boolean is emitted, only completion.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Observable;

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
    protected final Observable<Boolean> createObservable(Object o) {
        return source.logoutAll();
    }
}
