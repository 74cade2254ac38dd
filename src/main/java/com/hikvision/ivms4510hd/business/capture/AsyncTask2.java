/*
 * Runs an Rx pipeline built by a subclass. execute asks createObservable for the stream,
 * subscribes it on the injected executor's threads and delivers events on the provider's
 * scheduler. It also keeps each observer in one CompositeDisposable, so dispose cancels every
 * execution started through this instance. Once disposed, the container disposes any later
 * observer as soon as it is added.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public abstract class AsyncTask2<Params, T> {
  private final SchedulerProvider schedulerProvider;
  private final TaskExecutor executor;
  private final CompositeDisposable subscriptions;

  public AsyncTask2(TaskExecutor executor, SchedulerProvider schedulerProvider) {
    this.executor = executor;
    this.schedulerProvider = schedulerProvider;
    this.subscriptions = new CompositeDisposable();
  }

  protected abstract Observable<T> createObservable(Params params);

  public final void execute(Params params, DisposableObserver<T> observer) {
    Observable<T> observable = this.createObservable(params);
    observable.subscribeOn(Schedulers.from(this.executor))
        .observeOn(this.schedulerProvider.getScheduler())
        .subscribe(observer);
    this.subscriptions.add(observer);
  }

  public final void dispose() {
    if (!this.subscriptions.isDisposed()) {
      this.subscriptions.dispose();
    }
  }
}
