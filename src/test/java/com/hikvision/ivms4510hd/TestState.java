package com.hikvision.ivms4510hd;

import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.netsdk.DeviceModel;

/**
 * Resets the app's static state between tests: Robolectric builds a new CustomApp for each test,
 * but singletons and static flags live on in the JVM.
 */
public final class TestState {

    private TestState() {
    }

    public static void reset() {
        AppInitConfig.setInitialized(false);
        LedAreaDatabase.INSTANCE.close();
        DeviceModel.reset();
    }
}
