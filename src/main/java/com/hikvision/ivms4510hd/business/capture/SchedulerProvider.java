/*
 * Supplies the scheduler on which AsyncTask2 delivers results to its observer.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Scheduler;

/**
 * Scheduler Provider
 *
 */
public interface SchedulerProvider {
  Scheduler getScheduler();
}
