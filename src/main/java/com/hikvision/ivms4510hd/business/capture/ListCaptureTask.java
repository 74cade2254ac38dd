/*
 * Adapts CaptureSource.startCaptures to AsyncTask2. The channel list given to execute goes
 * straight to the source, and the capture work runs on the executor's threads. The single list of
 * results, or a CaptureException, arrives on the provider's scheduler.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Observable;

import com.hikvision.ivms4510hd.entity.ChannelInfo;

import java.util.List;

/**
 * Task for playview capture  信号源抓图任务
 *
 */
public final class ListCaptureTask extends AsyncTask2<List<ChannelInfo>, List<PlayerConfig>> {
  private CaptureSource source;//仓库,统一管理所有通道的抓图

  public ListCaptureTask(TaskExecutor executor, SchedulerProvider schedulerProvider,
      CaptureSource source) {
    super(executor, schedulerProvider);
    this.source = source;
  }

  @Override
  protected final Observable<List<PlayerConfig>> createObservable(List<ChannelInfo> objects) {
    return source.startCaptures(objects);
  }
}
