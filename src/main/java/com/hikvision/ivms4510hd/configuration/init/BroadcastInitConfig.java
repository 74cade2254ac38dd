/*
 * Registers two receivers on the given context as soon as it is built, one for screen on and off
 * and one for connectivity changes. Each receiver walks its own listener list while synchronized
 * on that list. The context and both receivers are public because CustomApp.release unregisters
 * the receivers through them, and unregistering must use the same context they were registered on.
 */
package com.hikvision.ivms4510hd.configuration.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hikvision.ivms4510hd.utils.NetworkUtil;

import java.util.ArrayList;

public class BroadcastInitConfig {

    public Context context = null;

    private final ArrayList<Object> screenListeners = new ArrayList<>();
    private final ArrayList<Object> networkListeners = new ArrayList<>();

    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver networkReceiver;

    public BroadcastInitConfig(Context context) {
        this.context = context;

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored before any listener list is locked.
                if (intent == null) return;

                synchronized (screenListeners) {
                    for (Object listener : screenListeners) {
                    }
                }
            }
        };
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registration happens inside the constructor, so each instance adds receivers that stay
        // active until unregistered.
        this.context.registerReceiver(screenReceiver, screenFilter);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;

                // Only connectivity broadcasts reach this receiver, since its filter lists that
                // single action.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    synchronized (networkListeners) {
                        for (Object listener : networkListeners) {
                            NetworkUtil.isConnected(BroadcastInitConfig.this.context);
                        }
                    }
                }
            }
        };
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(networkReceiver, networkFilter);
    }

}
