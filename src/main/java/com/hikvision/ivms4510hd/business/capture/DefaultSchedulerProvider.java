package com.hikvision.ivms4510hd.business.capture;

import a.a.h_2;

/**
 * Default Scheduler Provider
 *
 */
final public class DefaultSchedulerProvider implements SchedulerProvider {
  @Override
  public h_2 getScheduler() {
    return a.a.a.b.a_2.a();
  }
}
