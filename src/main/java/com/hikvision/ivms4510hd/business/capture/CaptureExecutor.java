/*
 * Backs TaskExecutor with a thread pool whose threads are named android_0, android_1 and so on,
 * one counter step per created thread.
 */
package com.hikvision.ivms4510hd.business.capture;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CaptureExecutor implements TaskExecutor {
  /**
   * Because the queue is unbounded, ThreadPoolExecutor never grows past the three core threads, so
   * the maximum of five and the ten second keep-alive for extra threads never take effect.
   */
  private final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(3, 5, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
          new NamedThreadFactory());

  @Override
  public void execute(Runnable command) {
    this.executor.execute(command);
  }

  private static final class NamedThreadFactory implements ThreadFactory {
    private int threadCount;

    private NamedThreadFactory() {
      this.threadCount = 0;
    }

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "android_" + this.threadCount++);
    }
  }
}
