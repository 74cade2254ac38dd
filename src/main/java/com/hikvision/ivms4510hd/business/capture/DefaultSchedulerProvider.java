/*
 * Delivers task results on the Android main thread, so observers such as SignalBusiness$1 run
 * their callbacks there.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Default Scheduler Provider
 *
 */
final public class DefaultSchedulerProvider implements SchedulerProvider {
  @Override
  public Scheduler getScheduler() {
    return AndroidSchedulers.mainThread();
  }
}
