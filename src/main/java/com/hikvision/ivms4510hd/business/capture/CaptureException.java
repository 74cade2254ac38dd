/*
 * Carries an SDK or app error code; SignalBusiness$1 reads errorCode directly from within the same
 * package.
 */
package com.hikvision.ivms4510hd.business.capture;

public final  class CaptureException extends Exception {
    int errorCode;
    public CaptureException(int errorCode){
        this.errorCode = errorCode;
    }
}
