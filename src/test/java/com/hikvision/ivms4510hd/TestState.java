package com.hikvision.ivms4510hd;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hikvision.ivms4510hd.business.play.manager.PlayManager;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.preview.PreviewController;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.netsdk.DeviceModel;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support: resets the app's static state between tests (Robolectric builds a new CustomApp
 * for each test, but singletons and static flags live on in the JVM), waits for the app's
 * background work, and walks the login screen to the video-wall screen as a user would.
 */
public final class TestState {

    /** The device of the stand-in's data file that the tests log in to. */
    public static final String ADDRESS = "127.0.0.1";
    public static final String PORT = "8000";
    public static final String USER = "admin";
    public static final String PASSWORD = "Admin12345";

    private TestState() {
    }

    public static void reset() {
        // the preview lists are static and count against the limit of 16 players; the player
        // stand-in's ports are process-wide too, so wait until the stopped players give them back
        PreviewController.clearAll();
        waitUntil(() -> PlayManager.getInstance().getState() == 0, 5000);
        AppInitConfig.setInitialized(false);
        LedAreaDatabase.INSTANCE.close();
        DeviceModel.reset();
        resetPlayers();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Drops the players that earlier tests left open: PlayManager is a process-wide singleton
     * (built on an earlier test's app handler), and a wall-screen refresh waits up to 15 s while
     * more than one player is open.
     */
    public static void resetPlayers() {
        try {
            for (String name : new String[] {"previewInstance", "playbackInstance"}) {
                Field f = PlayManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        waitUntil(() -> false, millis);
    }

    /** Types the login form of the login screen and presses its login button. */
    public static void typeLogin(Activity login, String address, String port, String user, String password) {
        ((EditText) login.findViewById(R.id.login_server_address_edittext)).setText(address);
        ((EditText) login.findViewById(R.id.login_server_port_edittext)).setText(port);
        ((EditText) login.findViewById(R.id.login_user_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.save_login_button).performClick();
    }

    /** The activity that the given one starts next, waiting for it up to 10 s. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        assertNotNull("no activity started", next[0]);
        return next[0];
    }

    /** Logs in from the login screen to the stand-in's device and opens the video-wall screen. */
    public static VideoWallActivity openWall() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, ADDRESS, PORT, USER, PASSWORD);
        Intent next = nextStarted(login);
        VideoWallActivity wall = Robolectric.buildActivity(VideoWallActivity.class, next).setup().get();
        idle(500);
        return wall;
    }
}
