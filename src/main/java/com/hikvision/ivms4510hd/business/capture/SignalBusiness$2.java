/*
 * Observer that ignores every item, error and completion, so a task run with it, such as
 * CleanupTask, matters only through its side effects.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.observers.DisposableObserver;

public final class SignalBusiness$2 extends DisposableObserver {
   final SignalBusiness signalBusiness;
   public SignalBusiness$2(SignalBusiness signalBusiness) { this.signalBusiness = signalBusiness; }

   @Override
   public final void onNext(Object object) {
   }

   @Override
   public final void onError(Throwable throwable) {
   }

   @Override
   public final void onComplete() {
   }
}
