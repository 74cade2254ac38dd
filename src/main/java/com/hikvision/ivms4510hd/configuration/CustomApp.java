/*
 * Application subclass that publishes itself through a static getInstance. In onCreate it opens
 * the LED area database, initializes HCNetSDK, registers the broadcast receivers, reads screen
 * metrics, updates stored version data and installs the crash handler. release undoes the
 * database, SDK, receivers and handler in that order and leaves handler null, so it belongs at the
 * end of the app's life and must follow onCreate.
 */
package com.hikvision.ivms4510hd.configuration;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.configuration.init.BroadcastInitConfig;
import com.hikvision.ivms4510hd.configuration.init.ScreenInitConfig;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.ivms4510hd.utils.CrashUtil;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.netsdk.HCNetSDK;

import java.io.File;

public class CustomApp extends Application {

    private Context appContext;
    /**
     * Null until onCreate runs; volatile so the reference set there is visible to other threads.
     */
    private static volatile CustomApp instance = null;

    public static CustomApp getInstance() {
        return instance;
    }

    public Handler handler;
    private AppInitConfig appInitConfig = null;
    public ScreenInitConfig screenInitConfig = null;
    private BroadcastInitConfig broadcastInitConfig = null;

    public boolean busy = false;

    /**
     * Must run only once: unregisterReceiver throws for a receiver that is no longer registered,
     * and handler is already null after the first call.
     */
    public final void release() {
        LedAreaDatabase.INSTANCE.close();
        HCNetSDK.getInstance().NET_DVR_Cleanup();
        BroadcastInitConfig broadcastConfig = this.broadcastInitConfig;
        broadcastConfig.context.unregisterReceiver(broadcastConfig.screenReceiver);
        broadcastConfig.context.unregisterReceiver(broadcastConfig.networkReceiver);
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the config objects are built, so anything created afterwards can already
        // reach the instance through getInstance.
        instance = this;
        handler = new Handler();
        appContext = getApplicationContext();

        LedAreaDatabase.INSTANCE.open(this);
        HCNetSDK.getInstance().NET_DVR_Init();
        broadcastInitConfig = new BroadcastInitConfig(this);
        screenInitConfig = new ScreenInitConfig(this);
        appInitConfig = new AppInitConfig(this);

        CrashUtil crash = CrashUtil.getInstance();
        crash.init(this);

        File file = new File(Environment.getExternalStorageDirectory(), "hcnetsdkLog");
        // SDK logs are written to a folder named hcnetsdkLog at the root of external storage.
        HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, file.getAbsolutePath(), false);
    }

    /**
     * 低内存回调
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.e("内存不足！");
        System.gc();
    }
}
