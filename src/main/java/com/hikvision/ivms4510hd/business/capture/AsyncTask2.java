package com.hikvision.ivms4510hd.business.capture;

import a.a.b_2;
import a.a.c_2;
import a.a.h_2;

public abstract class AsyncTask2<Params, T> {
  private final SchedulerProvider schedulerProvider;
  private final TaskExecutor executor;
  private final a.a.b.a_2 subscriptions;

  public AsyncTask2(TaskExecutor executor, SchedulerProvider schedulerProvider) {
    this.executor = executor;
    this.schedulerProvider = schedulerProvider;
    this.subscriptions = new a.a.b.a_2();
  }

  protected abstract c_2<T> createObservable(Params params);

  public final void execute(Params params, a.a.f.a_2<T> observer) {
    c_2<T> observable = this.createObservable(params);
    h_2 scheduler = a.a.h.a_2.a(this.executor);
    a.a.e.b.b.a(scheduler, "scheduler is null");
    c_2 bgObserver = a.a.g.a_2.a(new a.a.e.e.a.d(observable, scheduler));
    scheduler = this.schedulerProvider.getScheduler();
    int bufferSize = b_2.a();
    a.a.e.b.b.a(scheduler, "scheduler is null");
    a.a.e.b.b.a(bufferSize, "bufferSize");
    c_2 fgObserver = a.a.g.a_2.a(new a.a.e.e.a.c(bgObserver, scheduler, bufferSize));
    fgObserver.a(observer);
    this.subscriptions.a((a.a.b.b) observer);
  }

  public final void dispose() {
    if (!this.subscriptions.b_3) {
      this.subscriptions.a();
    }
  }
}
