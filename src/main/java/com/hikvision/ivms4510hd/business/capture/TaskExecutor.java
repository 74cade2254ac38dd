package com.hikvision.ivms4510hd.business.capture;

import java.util.concurrent.Executor;

/**
 * Task executor
 *
 */
public interface TaskExecutor extends Executor {
}
