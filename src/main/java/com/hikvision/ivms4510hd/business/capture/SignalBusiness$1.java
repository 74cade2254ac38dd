/*
 * Observer for a capture batch that forwards outcomes to the owning SignalBusiness's callback. It
 * reads the callback field when the result is delivered, not when the request was made.
 */
package com.hikvision.ivms4510hd.business.capture;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public final class SignalBusiness$1 extends DisposableObserver<List<PlayerConfig>> {
   final SignalBusiness signalBusiness;
   public SignalBusiness$1(SignalBusiness signalBusiness) { this.signalBusiness = signalBusiness; }

   @Override
   public final void onComplete() {
   }

   @Override
   public final void onNext(List<PlayerConfig> playerConfigs) {
     if (signalBusiness.callback != null) {
       signalBusiness.callback.onSuccess(playerConfigs);
     }

   }

   @Override
   public final void onError(Throwable throwable) {
     // Only a CaptureException is passed on, as its error code; any other error is dropped, so the
     // callback hears nothing for it.
     if (throwable instanceof CaptureException) {
       CaptureException ex = (CaptureException)throwable;
       signalBusiness.callback.onError(ex.errorCode);
     }

   }
}
