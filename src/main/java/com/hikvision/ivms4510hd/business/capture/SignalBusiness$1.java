package com.hikvision.ivms4510hd.business.capture;

import java.util.List;

public final class SignalBusiness$1 extends a.a.f.a_2<List<PlayerConfig>> {
   final SignalBusiness signalBusiness;
   public SignalBusiness$1(SignalBusiness signalBusiness) { this.signalBusiness = signalBusiness; }

   @Override
   public final void b_() {
   }

   @Override
   public final void a_(List<PlayerConfig> playerConfigs) {
     if (signalBusiness.callback != null) {
       signalBusiness.callback.onSuccess(playerConfigs);
     }

   }

   @Override
   public final void a(Throwable throwable) {
     if (throwable instanceof CaptureException) {
       CaptureException ex = (CaptureException)throwable;
       signalBusiness.callback.onError(ex.errorCode);
     }

   }
}
