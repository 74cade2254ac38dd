package com.hikvision.ivms4510hd.controller.videowall;

import a.a.h_2;
import a.a.i;
import a.a.j;
import a.a.k;
import a.a.l;

import android.content.Context;

import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.business.login.LoginInfoManager;
import com.hikvision.ivms4510hd.entity.model.SwitchInfoHolder;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.utils.LogUtil;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;
import com.hikvision.ivms4510hd.view.centercontrol.CreativeFrameTables;
import com.hikvision.ivms4510hd.view.centercontrol.PowerSwitchItem;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks the power-switch window ids 101 to 200 and which of them are still free, and sends switch
 * frames over UDP to the logged-in host.
 */
public final class VideoWallManager {

    private ArrayList<Integer> allWindows;
    public ArrayList<Integer> availableWindows;
    private ArrayList<Integer> selectedWindows;
    public VideoWallListener listener;
    LoginInfo loginInfo;
    private LoginInfoManager loginService;
    public a.a.b.a_2 disposables = new a.a.b.a_2();

    public VideoWallManager() {
        allWindows = new ArrayList<>();
        availableWindows = new ArrayList<>();
        selectedWindows = new ArrayList<>();
        // Inclusive bounds give 100 ids, 101 through 200.
        for (int i = 101; i <= 200; i++) {
            this.availableWindows.add(i);
            this.allWindows.add(i);
        }
        loginService = new LoginInfoManager();
        loginInfo = SessionManager.getInstance().loginInfo;

    }

    /**
     * Sends holder's frame as one datagram to loginInfo's host and port, then emits windowIndex. A
     * send failure is only logged and windowIndex is still emitted. An unresolvable host throws
     * before anything is emitted.
     */
    public final void switchControl(final int windowIndex, final SwitchInfoHolder holder) {

        l<Integer> source = new l<Integer>() {
            @Override
            public void a(j<Integer> e) throws UnknownHostException {
                String address = loginInfo.host;
                int port = loginInfo.port;

                byte[] data = holder.switchInfo.data;
                InetAddress addr = InetAddress.getByName(address);
                LogUtil.d("DatagramPacket: length " + data.length);
                DatagramPacket clientPacket = new DatagramPacket(data, 0, data.length, addr, port);
                try {
                    new DatagramSocket().send(clientPacket);
                } catch (Exception e1) {
                    LogUtil.e("switchControl e " + e1);
                }

                e.a(windowIndex);
            }
        };

        a.a.e.b.b.a(source, "source is null");
        i created = a.a.g.a_2.a(new a.a.e.e.b.a_2(source));
        h_2 workScheduler = a.a.h.a_2.a();
        a.a.e.b.b.a(workScheduler, "scheduler is null");
        i subscribed = a.a.g.a_2.a(new a.a.e.e.b.c(created, workScheduler));
        h_2 mainScheduler = a.a.a.b.a_2.a();
        a.a.e.b.b.a(mainScheduler, "scheduler is null");
        a.a.g.a_2.a(new a.a.e.e.b.b(subscribed, mainScheduler))
                .a(new k() {

                    @Override
                    public void a(a.a.b.b b) {
                        // Kept in disposables so this send can be disposed together with the
                        // others.
                        disposables.a(b);
                    }

                    @Override
                    public void a(Object o) {
                        Integer integer = (Integer) o;
                        // a pressed switch is followed by its release frame
                        if (holder.switchInfo.state.equalsIgnoreCase("down")) {
                            holder.switchInfo.state = "up";
                            // The follow-up frame is taken at windowIndex - 1, so window 101 uses
                            // element 100; the table must hold at least windowIndex entries.
                            // Because state is now "up", the recursive call ends after this second
                            // send.
                            holder.switchInfo.data = CreativeFrameTables.byteFramesFirst[integer - 1];
                            switchControl(windowIndex, holder);
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                    }
                });
    }

    /**
     * Persists windows under keyname, then recomputes the free ids from the same list.
     */
    public final void saveWindowList(Context context, String keyname, List<PowerSwitchItem> windows) {
        com.a.a.e gson = new com.a.a.e();
        String json = gson.a(windows);
        SharedPreferenceUtil.put(context, keyname, json);
        updateAvailableWindows(windows);
    }

    /**
     * Free ids are all ids minus every openNumber and closeNumber, sorted ascending. An empty list
     * frees all 100, and numbers outside 101 to 200 have no effect. availableWindows is replaced
     * rather than modified, so a reference to the old list stops tracking changes.
     */
    public final void updateAvailableWindows(List<PowerSwitchItem> windows) {
        List<Integer> tmp = new ArrayList<>(allWindows);
        selectedWindows.clear();

        for (PowerSwitchItem item : windows) {
            selectedWindows.add(item.openNumber);
            selectedWindows.add(item.closeNumber);
        }
        tmp.removeAll(selectedWindows);
        availableWindows = (ArrayList<Integer>) tmp;
        Collections.sort(availableWindows);
    }

    public final boolean isWindowValid(int windowIndex) {
        return allWindows.contains(windowIndex);
    }

    /**
     * True only when dstWinIndex differs from both windowIndex and srcWinIndex and is already in
     * use. Example: with 150 assigned, canSwitchTo(101, 102, 150) is true and canSwitchTo(150,
     * 102, 150) is false.
     */
    public final boolean canSwitchTo(int windowIndex, int srcWinIndex, int dstWinIndex) {
        return windowIndex != dstWinIndex
                && dstWinIndex != srcWinIndex
                && !availableWindows.contains(dstWinIndex);
    }

    public interface VideoWallListener {
    }

}
