/*
 * Holds the capture folder path under external storage and two enums, StreamType and CaptureType,
 * each constant carrying a fixed integer code passed to its constructor.
 */
package com.hikvision.ivms4510hd.configuration.a;

import android.os.Environment;

public final class CaptureConfig {

    /**
     * Built once at class load and ends with a slash, so file names can be appended directly.
     */
    public static final String capturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iVMS-4510HD/capture/";

    public static enum StreamType {

        MAIN_STREAM(0),
        SUB_STREAM(1),
        MAG_STREAM(2);

        private final int code;

        StreamType(int code) {
            this.code = code;
        }
    }

    public static enum CaptureType {

        LIVE_VIEW(0),
        PIC_BACK(1),
        OTHER(2),
        PVWPlay(3);

        private final int code;

        CaptureType(int code) {
            this.code = code;
        }
    }
}
