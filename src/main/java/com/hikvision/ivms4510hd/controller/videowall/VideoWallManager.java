/*
 * Keeps the pool of switch window numbers 101 to 200 and sends switch frames to the logged-in
 * device over UDP. saveWindowList stores the chosen PowerSwitchItem list as JSON in shared
 * preferences and rebuilds availableWindows as every number not used as an open or close number.
 * switchControl sends on an io thread, then handles the result on the main thread, where a "down"
 * frame triggers a second send of the matching frame. Subscriptions go into disposables so a
 * caller can cancel them together.
 */
package com.hikvision.ivms4510hd.controller.videowall;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.google.gson.Gson;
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

public final class VideoWallManager {

    /**
     * Fixed set of every valid number; updateAvailableWindows copies it and never changes it.
     */
    private ArrayList<Integer> allWindows;
    /**
     * Replaced by a new sorted list on each update, so a reference kept from before an update does
     * not see it.
     */
    public ArrayList<Integer> availableWindows;
    /**
     * Open and close numbers of the last applied list; may hold duplicates.
     */
    private ArrayList<Integer> selectedWindows;
    public VideoWallListener listener;
    LoginInfo loginInfo;
    private LoginInfoManager loginService;
    public CompositeDisposable disposables = new CompositeDisposable();

    public VideoWallManager() {
        allWindows = new ArrayList<>();
        availableWindows = new ArrayList<>();
        selectedWindows = new ArrayList<>();
        // 100 numbers, 101 through 200 inclusive.
        for (int i = 101; i <= 200; i++) {
            this.availableWindows.add(i);
            this.allWindows.add(i);
        }
        loginService = new LoginInfoManager();
        loginInfo = SessionManager.getInstance().loginInfo;

    }

    /**
     * Sends holder.switchInfo.data as one datagram to the login address and port, then emits
     * windowIndex. The frame in the holder is changed in place on the main thread before the
     * second send.
     */
    public final void switchControl(final int windowIndex, final SwitchInfoHolder holder) {

        ObservableOnSubscribe<Integer> source = new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws UnknownHostException {
                String address = loginInfo.address;
                int port = loginInfo.port;

                byte[] data = holder.switchInfo.data;
                // An unresolved host throws out of subscribe, reaches onError and stops the
                // follow-up send.
                InetAddress addr = InetAddress.getByName(address);
                LogUtil.d("DatagramPacket: length " + data.length);
                DatagramPacket clientPacket = new DatagramPacket(data, 0, data.length, addr, port);
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.send(clientPacket);
                } catch (Exception e1) {
                    LogUtil.e("switchControl e " + e1);
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }

                e.onNext(windowIndex);
            }
        };

        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable b) {
                        // Added so that clearing disposables stops the main-thread handling of a
                        // pending send.
                        disposables.add(b);
                    }

                    @Override
                    public void onNext(Integer o) {
                        // a pressed switch is followed by its release frame
                        if (holder.switchInfo.type.equalsIgnoreCase("down")) {
                            holder.switchInfo.type = "up";
                            // The follow-up frame is taken at windowIndex - 1, so window 101 uses
                            // element 100; the table must hold at least windowIndex entries.
                            // Because type is now "up", the recursive call ends after this second
                            // send.
                            holder.switchInfo.data = CreativeFrameTables.byteFramesFirst[o - 1];
                            switchControl(windowIndex, holder);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("switchControl e " + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The key names the preference entry; saving also updates availableWindows at once.
     */
    public final void saveWindowList(Context context, String keyname, List<PowerSwitchItem> windows) {
        Gson gson = new Gson();
        String json = gson.toJson(windows);
        SharedPreferenceUtil.put(context, keyname, json);
        updateAvailableWindows(windows);
    }

    /**
     * Example: with items (101,102) and (110,111), availableWindows becomes 103 to 109 and 112 to
     * 200. An empty list makes all 100 numbers available again.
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

    /**
     * True only for 101 to 200.
     */
    public final boolean isWindowValid(int windowIndex) {
        return allWindows.contains(windowIndex);
    }

    /**
     * True only when the destination differs from both windowIndex and srcWinIndex and is not
     * free. For example dst 105 used by a saved item passes, and dst 150 still in availableWindows
     * fails, as does any number outside 101 to 200.
     */
    public final boolean canSwitchTo(int windowIndex, int srcWinIndex, int dstWinIndex) {
        return windowIndex != dstWinIndex
                && dstWinIndex != srcWinIndex
                && !availableWindows.contains(dstWinIndex);
    }

    public interface VideoWallListener {
    }

}
