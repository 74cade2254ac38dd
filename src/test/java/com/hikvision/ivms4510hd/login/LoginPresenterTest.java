/*
 * Tests drive LoginPresenter directly, with a recording Listener taking the place of
 * LoginActivity. Each login goes through the login helper: it clears the recorded error code,
 * calls presenter.login, then polls until onLoginResult has set the code, because the result
 * arrives asynchronously. After a successful login, the test reads the wall, signals, LED area,
 * scenes, plans and windows back from the manager singletons. It also checks what the presenter's
 * store wrote to shared preferences and what a fresh presenter loads from it. TestState.reset runs
 * after every test.
 */
package com.hikvision.ivms4510hd.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.controller.login.LoginListener;
import com.hikvision.ivms4510hd.controller.login.LoginPresenter;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.ivms4510hd.entity.ChannelInfo;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.entity.PresetInfo;
import com.hikvision.ivms4510hd.entity.WallInfo;
import com.hikvision.ivms4510hd.entity.WallLayout;
import com.hikvision.ivms4510hd.entity.WindowSlot;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.manager.LayoutManager;
import com.hikvision.ivms4510hd.manager.PresetManager;
import com.hikvision.ivms4510hd.manager.SelectionManager;
import com.hikvision.ivms4510hd.manager.VideoWallManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.manager.ZoneManager;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Login through controller.login.LoginPresenter as LoginActivity calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginPresenterTest {

    /** The LoginListener that LoginActivity would be: records what the presenter reports. */
    static final class Listener implements LoginListener {
        /**
         * Boxed so that null can mean "no result reported yet"; login() sets it to null before
         * each call and waits for it to become non-null.
         */
        Integer errorCode;
        LoginInfo loaded;
        /**
         * Starts at -1 so a test can tell whether onLoginInfoLoaded ran at all; with nothing saved
         * it is expected to become 0.
         */
        int count = -1;

        @Override
        public void onInitDone() {
        }

        @Override
        public void onLoginResult(int errorCode, boolean cancelled, LoginInfo loginInfo) {
            // Only the code is recorded; the cancelled flag and the returned LoginInfo are ignored
            // by every test here.
            this.errorCode = errorCode;
        }

        @Override
        public void onLoginInfoLoaded(LoginInfo loginInfo, LoginInfo centralDevice, int loginListCount) {
            // Each call overwrites these, so after loadLoginInfo they hold what that call
            // reported.
            loaded = loginInfo;
            count = loginListCount;
        }

        @Override
        public void onOpenCenterControl() {
        }
    }

    private final Listener listener = new Listener();
    private final LoginPresenter presenter = new LoginPresenter();

    {
        // JUnit builds a new test instance for each test method, and this initializer runs after
        // the field initializers, so every test's presenter already reports to its own listener.
        presenter.setTarget(listener);
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    private static LoginInfo info(String address, int port, String user, String password) {
        // Fills only the four form fields; everything else in LoginInfo keeps its default.
        LoginInfo info = new LoginInfo();
        info.address = address;
        info.port = port;
        info.userName = user;
        info.password = password;
        return info;
    }

    private int login(LoginInfo info) {
        listener.errorCode = null;
        presenter.login(info);
        // Waits up to 20000 ms and fails with "no login result" on timeout, so a login that never
        // reports cannot hang the test.
        assertTrue("no login result", TestState.waitUntil(() -> listener.errorCode != null, 20000));
        // Unboxing is safe here because the wait above only passes once errorCode is non-null.
        return listener.errorCode;
    }

    @Test
    public void deviceLoginLoadsTheWallAndIsSaved() {
        // An error code of 0 is the success case.
        assertEquals(0, login(info(TestState.ADDRESS, 8000, TestState.USER, TestState.PASSWORD)));

        // the wall and its 2 x 3 screen grid, screens 3 and 6 LED outputs of 1920 x 1080
        WallInfo wall = VideoWallManager.getInstance().findVideoWall(1);
        assertEquals(2, wall.rows);
        assertEquals(3, wall.columns);
        StringBuilder grid = new StringBuilder();
        for (WindowSlot s : LayoutManager.getInstance().getWindowsOf(1)) {
            // Each slot is written as channel@top-left with the two coordinates run together; for
            // example "3@02" is channel 3 at row 0, column 2. Only visible slots gain the " LED
            // offsetX x offsetY" suffix.
            grid.append(s.channelNo).append('@').append(s.top).append(s.left)
                    .append(s.visible ? " LED " + s.offsetX + "x" + s.offsetY : "").append(';');
        }
        assertEquals("1@00;2@01;3@02 LED 1920x1080;4@10;5@11;6@12 LED 1920x1080;", grid.toString());

        // the input signals: three local inputs and the network camera
        StringBuilder signals = new StringBuilder();
        for (ChannelInfo c : WindowManager2.getInstance().views) {
            // Each signal is written as its channel number, its serial text and its numeric type.
            signals.append(c.chanNo).append(' ').append(c.serialNo).append(" type ").append(c.type).append(';');
        }
        assertEquals("1 HDMI 1 type 4;2 HDMI 2 type 4;3 VGA 1 type 2;4 Camera 1 type 5;", signals.toString());

        // the LED area over screens 3 and 6, also in the LED database
        LayoutWindow led = ChannelManager.getInstance().getChannels(1).get(0);
        assertEquals(1, led.ledAreaNo);
        assertEquals(3840, led.area.x);
        assertEquals(3840, led.area.height);
        assertEquals(1, LedAreaDatabase.INSTANCE.queryByWall(1).size());
        // The in-memory area's dbId must equal the stored row's id, which ties the area shown on
        // the wall to its database entry.
        assertEquals(led.dbId, LedAreaDatabase.INSTANCE.queryByWall(1).get(0).getId());

        // the scenes with the current one, the plans
        StringBuilder scenes = new StringBuilder();
        for (PresetInfo p : PresetManager.getInstance().presets.get(1)) {
            // A disabled scene shows "-" instead of its name, and the selected scene gets " *";
            // scene 1 is therefore the current one.
            scenes.append(p.sceneId).append(p.enabled ? " " + p.name : " -").append(p.selected ? " *" : "").append(';');
        }
        assertEquals("1 Scene 1 *;2 Scene 2;3 -;", scenes.toString());
        assertEquals("Day plan", SelectionManager.getInstance().selections.get(1).get(0).label);
        assertEquals("Night plan", SelectionManager.getInstance().selections.get(1).get(1).label);

        // the windows open on the wall: one showing signal 1, one split in four
        ArrayList<WallLayout> windows = ZoneManager.getInstance().getZones(1);
        assertEquals(2, windows.size());
        assertEquals(1, windows.get(0).getWindowList().get(0).localChanNo);
        assertEquals(4, windows.get(1).winCount);

        // saved encrypted, offered back by the next loadLoginInfo
        String stored = (String) SharedPreferenceUtil.get(RuntimeEnvironment.getApplication(), "login_info_list", "");
        // The saved list must exist and must not hold the password as plain text.
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains(TestState.PASSWORD));
        // A fresh presenter has to read back from preferences, not from the first presenter's
        // memory, and still gets the plain password and a count of 1.
        LoginPresenter next = new LoginPresenter();
        next.setTarget(listener);
        next.loadLoginInfo();
        assertEquals(TestState.ADDRESS, listener.loaded.address);
        assertEquals(8000, listener.loaded.port);
        assertEquals(TestState.USER, listener.loaded.userName);
        assertEquals(TestState.PASSWORD, listener.loaded.password);
        assertEquals(1, listener.count);
    }

    @Test
    public void atMostFourLoginsAreKept() {
        // These four saved entries plus the login below make five, one more than the store keeps.
        for (int i = 1; i <= 4; i++) {
            presenter.saveLoginInfo(info("127.0.0." + (i + 1), 8000, "user" + i, "pw"));
        }
        assertEquals(0, login(info(TestState.ADDRESS, 8000, TestState.USER, TestState.PASSWORD)));
        List<LoginInfo> saved = presenter.loginInfoStore.getLoginInfoList();
        // The oldest entry, user1, is dropped, so user2 moves to the front and the new login goes
        // last at index 3.
        assertEquals(4, saved.size());
        assertEquals("user2", saved.get(0).userName);
        assertEquals(TestState.USER, saved.get(3).userName);
        // logging in again updates the entry in place
        assertEquals(0, login(info(TestState.ADDRESS, 8000, TestState.USER, TestState.PASSWORD)));
        assertEquals(4, presenter.loginInfoStore.getLoginInfoList().size());
    }

    @Test
    public void loginErrorsGiveTheirCodesAndSaveNothing() {
        // an address or port the device file doesn't name: a connection error
        assertEquals(7, login(info("127.0.0.9", 8000, TestState.USER, TestState.PASSWORD)));
        // the form's own checks
        assertEquals(10203, login(info(TestState.ADDRESS, 8000, "", TestState.PASSWORD)));
        assertEquals(10202, login(info(TestState.ADDRESS, 1999, TestState.USER, TestState.PASSWORD)));

        // With nothing saved, the store's list is null rather than empty.
        assertNull(presenter.loginInfoStore.getLoginInfoList());
        // Loading from an empty store reports a null entry and a count of 0.
        presenter.loadLoginInfo();
        assertNull(listener.loaded);
        assertEquals(0, listener.count);
    }
}
