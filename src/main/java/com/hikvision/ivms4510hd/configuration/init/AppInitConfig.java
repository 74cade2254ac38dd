/*
 * On construction it compares the version code stored under "version_code" with the running app's,
 * creates a random eight-character "serial_no" on first run, and stores the current code when it
 * is new or changed. It also keeps a process-wide initialized flag.
 */
package com.hikvision.ivms4510hd.configuration.init;

import android.content.Context;

import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;
import com.hikvision.ivms4510hd.utils.StringUtil;

public class AppInitConfig {

    private final Context context;

    public AppInitConfig(Context context) {

        this.context = context;

        boolean freshInstalled = false;
        boolean versionCodeChanged = false;

        // -1 is the default returned when nothing is stored, which is how a first run is detected.
        int lastAppVersionCode = (int) SharedPreferenceUtil.get(this.context, "version_code", -1);
        int currAppVersionCode = AppUtil.getAppVersionCode(this.context);

        if (lastAppVersionCode == -1) {
            SharedPreferenceUtil.put(this.context, "serial_no", StringUtil.getRandomString(8, true));

            freshInstalled = true;
        }
        if (currAppVersionCode != lastAppVersionCode) {
            versionCodeChanged = true;
        }

        // 首次安装后或者App版本升级
        if (freshInstalled || versionCodeChanged){
            SharedPreferenceUtil.put(this.context, "version_code", currAppVersionCode);
        }
    }

    /**
     * Static, starts false and changes only through setInitialized; the constructor never sets it.
     */
    private static boolean initialized = false;

    public static void setInitialized(boolean state) {
        initialized = state;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
