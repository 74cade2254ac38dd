package com.hikvision.ivms4510hd.business.capture;

public final class SignalBusiness$2 extends a.a.f.a_2 {
   final SignalBusiness signalBusiness;
   public SignalBusiness$2(SignalBusiness signalBusiness) { this.signalBusiness = signalBusiness; }

   @Override
   public final void a_(Object object) {
   }

   @Override
   public final void a(Throwable throwable) {
   }

   @Override
   public final void b_() {
   }
}
