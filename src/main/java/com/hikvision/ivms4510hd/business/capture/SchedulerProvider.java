package com.hikvision.ivms4510hd.business.capture;

import a.a.h_2;

/**
 * Scheduler Provider
 *
 */
public interface SchedulerProvider {
  h_2 getScheduler();
}
