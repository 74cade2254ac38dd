/*
 * Tests the video-wall screen end to end: the walls, screens and windows it draws from the
 * simulated DeviceModel, switching walls and saved devices, manual and timed refresh, logout,
 * device error toasts and leaving with Back. Geometry checks use inWall, which adds up each view's
 * left and top offsets up to the wall container, so windows and monitor cells are compared in one
 * coordinate space with a 2 px tolerance. openModelWindow adds windows to the model on port 8000
 * before or during a test, so a later load or refresh must pick them up. Timed refresh is driven
 * by advancing the main Looper's clock with idleFor, and TestState.waitUntil polls for results
 * that arrive after a click returns.
 */
package com.hikvision.ivms4510hd.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.business.login.LoginInfoManager;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.scenes.SceneMenuTest;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.model.LoginParams;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video-wall screen shows the device's walls, refreshes, logs out, switches device, exits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WallScreenTest {

    @After
    public void tearDown() {
        // The tests log in, save logins and edit the device model, so the shared state is reset
        // after every test.
        TestState.reset();
    }

    private static List<CustomWindow> windows(Activity a) {
        ViewGroup wall = (ViewGroup) a.findViewById(R.id.main_wall);
        List<CustomWindow> list = new ArrayList<>();
        // Only direct children of main_wall that are windows are listed; the monitor grid and
        // other children are skipped.
        for (int i = 0; i < wall.getChildCount(); i++) {
            if (wall.getChildAt(i) instanceof CustomWindow) {
                list.add((CustomWindow) wall.getChildAt(i));
            }
        }
        return list;
    }

    private static CustomWindow window(Activity a, int no) {
        for (CustomWindow w : windows(a)) {
            if (w.getWindowNo() == no) {
                return w;
            }
        }
        // Returns null when no window on screen has that number.
        return null;
    }

    private static List<Monitor> monitors(Activity a) {
        ViewGroup grid = (ViewGroup) a.findViewById(R.id.videowall_monitor_group_layout);
        List<Monitor> list = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child of the monitor grid is cast to Monitor, so a child of another type fails
            // the cast.
            list.add((Monitor) grid.getChildAt(i));
        }
        return list;
    }

    /** A view's bounds relative to the wall area (the windows' and the grid's common parent). */
    private static Rect inWall(View v) {
        // Starts from the view's own size at the origin; each view from v up to, but not
        // including, the container adds its offset in its parent, so v must lie under the
        // container.
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        View container = v.getRootView().findViewById(R.id.main_videowall_container);
        for (View p = v; p != container; p = (View) p.getParent()) {
            // For example, a monitor at left 10 inside a grid at left 40 ends with left 50.
            r.offset(p.getLeft(), p.getTop());
        }
        return r;
    }

    private static String texts(View v) {
        // Joins the text of every TextView in depth-first order, each followed by '|', so tests
        // can check containment on one string.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static String adapterTexts(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows are built through the adapter with no recycled view, so plan names are found
            // even if the list has not laid out those rows.
            b.append(texts(adapter.getView(i, null, list)));
        }
        return b.toString();
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measures the decor view at its current size with EXACTLY specs, then lays it out, so
        // positions reflect the latest content.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        TestState.idle(300);
    }

    private static PopupWindow latestPopup() {
        // Robolectric's application shadow tracks the most recently shown popup, whichever view
        // opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static DeviceModel.Wall modelWall(int port, int wallNo) {
        return DeviceModel.get().device(TestState.ADDRESS, port).wall(wallNo);
    }

    /** Opens a window on the model's wall (base coordinates), showing the given signal. */
    private static void openModelWindow(DeviceModel.Wall wall, int x, int y, int w, int h, int signalNo) {
        DeviceModel model = DeviceModel.get();
        DeviceModel.Window t = new DeviceModel.Window();
        t.x = x;
        t.y = y;
        t.width = w;
        t.height = h;
        // openWindow returns the number of the new window, which receives the decode below.
        int no = model.openWindow(wall, t);
        DeviceModel.Device d = model.device(TestState.ADDRESS, 8000);
        // The signal always comes from the device on port 8000, whichever wall the window is
        // opened on, and it goes to sub-window 1.
        model.startDecode(wall, no, 1, model.signalSource(d, d.signal(signalNo)));
    }

    @Test
    public void showsTheFirstWallWithItsScreensWindowsAndMenus() {
        VideoWallActivity a = TestState.openWall();
        // Wall 1 starts with two windows in the model, and they load after the screen opens.
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 2, 10000));
        layout(a);

        assertEquals(a.getString(R.string.kVideoWall) + " 01",
                ((TextView) a.findViewById(R.id.videowall_title_textview)).getText().toString());

        // 2 x 3 screens; the third column is LED (displays 3 and 6), the others LCD
        List<Monitor> mons = monitors(a);
        assertEquals(6, mons.size());
        for (int i = 0; i < 6; i++) {
            // Cells are in row order with three per row, so the third column is indexes 2 and 5;
            // for example i = 5 gives type 3 and i = 4 gives type 1.
            assertEquals("screen " + i, i % 3 == 2 ? 3 : 1, mons.get(i).getType());
        }
        Rect wallArea = new Rect(0, 0, a.findViewById(R.id.main_videowall_container).getWidth(),
                a.findViewById(R.id.main_videowall_container).getHeight());
        Rect first = inWall(mons.get(0));
        assertTrue("screen size " + first, first.width() > 100 && first.height() > 100);
        assertTrue("grid inside the wall area", wallArea.contains(inWall(mons.get(5))));

        // window 1 covers screen 0; window 2 covers screens 1 and 2 of the first row
        Rect w1 = inWall(window(a, 1));
        Rect w2 = inWall(window(a, 2));
        // Every edge of window 1 must match screen 0 within 2 px.
        assertTrue(w1 + " vs " + first, Math.abs(w1.left - first.left) <= 2 && Math.abs(w1.top - first.top) <= 2
                && Math.abs(w1.right - first.right) <= 2 && Math.abs(w1.bottom - first.bottom) <= 2);
        Rect third = inWall(mons.get(2));
        // Window 2 spans from screen 1's left edge to screen 2's right and bottom edges.
        assertTrue(w2 + " vs " + third, Math.abs(w2.left - inWall(mons.get(1)).left) <= 2
                && Math.abs(w2.right - third.right) <= 2 && Math.abs(w2.bottom - third.bottom) <= 2);
        assertTrue(texts(window(a, 1)).contains("HDMI 1"));

        // left menu: signals, scenes and plans of the device
        String signals = texts(a.findViewById(R.id.left_menu_signal_expandable_listview));
        assertTrue(signals, signals.contains("HDMI 2") && signals.contains("VGA 1") && signals.contains("Camera 1"));
        assertTrue(texts(a.findViewById(R.id.left_menu_scene_layout)).contains("Scene 1"));
        String plans = adapterTexts((ListView) a.findViewById(R.id.left_menu_plan_listview));
        assertTrue(plans, plans.contains("Day plan") && plans.contains("Night plan"));
    }

    @Test
    public void titleDropdownSwitchesToTheSecondWall() {
        // The second wall gets one window before the screen opens, so switching to it has
        // something to load.
        openModelWindow(modelWall(8000, 2), 1920, 1920, 1920, 1920, 2);
        VideoWallActivity a = TestState.openWall();
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 2, 10000));

        a.findViewById(R.id.videowall_title_textview).performClick();
        ListView titles = (ListView) latestPopup().getContentView().findViewById(R.id.dropdown_listview);
        assertEquals(2, titles.getAdapter().getCount());
        // Position 1 in the title dropdown is the second wall.
        titles.performItemClick(null, 1, 1);
        // The result of the wait is not asserted here; the separate asserts below report monitors
        // and windows apart when a switch fails.
        TestState.waitUntil(() -> monitors(a).size() == 4 && windows(a).size() == 1, 10000);
        assertEquals("monitors", 4, monitors(a).size());
        assertEquals("windows", 1, windows(a).size());
        layout(a);

        assertEquals(a.getString(R.string.kVideoWall) + " 02",
                ((TextView) a.findViewById(R.id.videowall_title_textview)).getText().toString());
        Rect w = inWall(windows(a).get(0));
        Rect screen = inWall(monitors(a).get(3));
        // The window's left and bottom edges must match those of the last of the four monitors,
        // within 2 px.
        assertTrue(w + " vs " + screen, screen.width() > 100
                && Math.abs(w.left - screen.left) <= 2 && Math.abs(w.bottom - screen.bottom) <= 2);
        assertTrue(texts(windows(a).get(0)).contains("HDMI 2"));
    }

    @Test
    public void refreshShowsWindowsTheDeviceGainedAndAutoRefreshRepeats() {
        VideoWallActivity a = TestState.openWall();
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 2, 10000));

        // Window 3 is added to the model after the screen has loaded, so only a refresh can show
        // it.
        openModelWindow(modelWall(8000, 1), 0, 1920, 1920, 1920, 3);
        a.findViewById(R.id.toolbar_refresh_imageview).performClick();
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 3, 15000));
        assertTrue(texts(window(a, 3)).contains("VGA 1"));

        // more menu -> auto refresh -> 1 minute
        SceneMenuTest.tap(a, a.findViewById(R.id.toolbar_show_more_imageview));
        ViewGroup more = (ViewGroup) a.findViewById(R.id.toolbar_more_imageview_gridlayout);
        View updateTime = null;
        for (int i = 0; i < more.getChildCount(); i++) {
            // The update-time item is found by the resource its icon was created from, not by
            // position.
            if (shadowOf(((ImageView) more.getChildAt(i)).getDrawable()).getCreatedFromResId()
                    == R.drawable.toolbar_update_time_selector) {
                updateTime = more.getChildAt(i);
            }
        }
        assertNotNull(updateTime);
        SceneMenuTest.tap(a, updateTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_spinner_text).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.pop_list_view)).performItemClick(null, 1, 1);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_auto_refresh_bar).getVisibility());
        View spinner = a.findViewById(R.id.auto_refresh_image);
        // A refresh runs as soon as the interval is chosen; the spinner's animation is cleared
        // once it ends.
        assertTrue(TestState.waitUntil(() -> spinner.getAnimation() == null, 15000)); // the refresh on choosing

        // the screen power dialog, opened and closed with Back on the way, does not stop it
        SceneMenuTest.tap(a, a.findViewById(R.id.toolbar_show_more_imageview));
        // Index 2 of the more menu is the screen power item, and Back closes its dialog without a
        // choice.
        SceneMenuTest.tap(a, more.getChildAt(2));
        ShadowDialog.getLatestDialog().onBackPressed();

        openModelWindow(modelWall(8000, 1), 1920, 1920, 1920, 1920, 4);
        // idleFor advances the main looper's clock, running delayed tasks that fall due within
        // those 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestState.idle(1000);
        assertEquals("not before the minute", 3, windows(a).size());
        // 30 + 31 = 61 seconds have now passed since the interval was chosen, past the one-minute
        // period, so the timed refresh must have loaded window 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 4, 15000));
        assertTrue(texts(window(a, 4)).contains("Camera 1")); // a network signal

        // a choice cancelled is not taken by a later confirm
        SceneMenuTest.tap(a, a.findViewById(R.id.toolbar_show_more_imageview));
        SceneMenuTest.tap(a, updateTime);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_spinner_text).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.pop_list_view)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        SceneMenuTest.tap(a, a.findViewById(R.id.toolbar_show_more_imageview));
        SceneMenuTest.tap(a, updateTime);
        // Confirming straight away must keep the one-minute interval, since the off choice was
        // cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_auto_refresh_bar).getVisibility());

        // "off" stops it
        SceneMenuTest.tap(a, a.findViewById(R.id.toolbar_show_more_imageview));
        SceneMenuTest.tap(a, updateTime);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_spinner_text).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.pop_list_view)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.main_auto_refresh_bar).getVisibility());
        assertTrue(TestState.waitUntil(() -> spinner.getAnimation() == null, 15000));
        openModelWindow(modelWall(8000, 1), 3840, 1920, 1920, 1920, 1);
        // Three minutes with auto refresh off must not load the window just added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        TestState.idle(2000);
        assertEquals(4, windows(a).size());
    }

    /** Confirms the logout dialog; returns the login screen it leads to. */
    private static LoginActivity confirmLogout(VideoWallActivity a, int userId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must be the logout confirmation, checked by its text.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(a.getString(R.string.kConfirmLogout)));
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        Intent next = TestState.nextStarted(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // After logout the device model no longer holds a session under that user id.
        assertNull(DeviceModel.get().device(userId));
        // A login screen is built from the intent the wall started, so the test can log in again
        // from it.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void logoutFromTheSettingsMenuAndFromTheDrawer() {
        VideoWallActivity a = TestState.openWall();
        int userId = SessionManager.getInstance().device.index;
        assertNotNull(DeviceModel.get().device(userId));
        a.findViewById(R.id.videowall_title_setting_imageview).performClick();
        View logoutBar = latestPopup().getContentView().findViewById(R.id.window_title_logout_bar);
        // The settings popup's content view is kept, so the same logout bar is clicked again after
        // the cancel.
        logoutBar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        TestState.idle(300);
        assertNull("cancel stays", shadowOf(a).getNextStartedActivity());
        assertNotNull(DeviceModel.get().device(userId));
        logoutBar.performClick();
        LoginActivity login = confirmLogout(a, userId);

        // log in again from the login screen it returned to, then log out from the drawer
        TestState.typeLogin(login, TestState.ADDRESS, TestState.PORT, TestState.USER, TestState.PASSWORD);
        VideoWallActivity b = Robolectric.buildActivity(VideoWallActivity.class, TestState.nextStarted(login))
                .setup().get();
        int userId2 = SessionManager.getInstance().device.index;
        assertNotNull(DeviceModel.get().device(userId2));
        ((ListView) b.findViewById(R.id.drawerList)).performItemClick(null, 3, 3);
        confirmLogout(b, userId2);
    }

    @Test
    public void deviceDropdownSwitchesToAnotherSavedLoginAndDeletesOne() {
        // an earlier run of the app logged in to another controller (saved logins are told apart by
        // address and user name), so it is saved
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestState.typeLogin(first, TestState.ADDRESS, "8005", "operator", "Operator12345");
        // Starting this login saves it under port 8005 with its own user name.
        TestState.nextStarted(first);
        // Marks the app as not initialized, the state it is left in after exit, before the second
        // login opens the wall.
        AppInitConfig.setInitialized(false);
        VideoWallActivity a = TestState.openWall();

        a.findViewById(R.id.device_select_trigger).performClick();
        ListView devices = (ListView) latestPopup().getContentView().findViewById(R.id.device_dropdown_listview);
        assertEquals(2, devices.getAdapter().getCount());
        // The dropdown order is not assumed, so the index of the port 8005 login is looked up.
        int other = ((LoginParams) devices.getAdapter().getItem(0)).port == 8005 ? 0 : 1;
        assertEquals(8005, ((LoginParams) devices.getAdapter().getItem(other)).port);
        devices.performItemClick(null, other, other);
        Intent next = TestState.nextStarted(a);
        assertEquals(VideoWallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The session now points at the device on port 8005 before the new wall screen is built.
        assertEquals(8005, DeviceModel.get().device(SessionManager.getInstance().device.index).port);

        VideoWallActivity b = Robolectric.buildActivity(VideoWallActivity.class, next).setup().get();
        // The first wall of the device on port 8005 has two screens.
        assertTrue(TestState.waitUntil(() -> monitors(b).size() == 2, 10000));
        assertEquals(2, new LoginInfoManager().getLoginInfoList().size());
        b.findViewById(R.id.device_select_trigger).performClick();
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.device_dropdown_listview);
        // Deletes the row at the other index, which is the login on port 8000 that this session
        // came from.
        list.getAdapter().getView(1 - other, null, list).findViewById(R.id.deviceDeleteIcon).performClick();
        assertEquals(1, new LoginInfoManager().getLoginInfoList().size());
        assertEquals(1, list.getAdapter().getCount());
        latestPopup().dismiss();
        b.findViewById(R.id.device_select_trigger).performClick();
        // Reopening the dropdown must still list only the saved port 8005 login.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(8005, ((LoginParams) list.getAdapter().getItem(0)).port);
    }

    @Test
    public void aRefreshOfAWallRemovedFromTheDeviceFallsBackToTheFirstWallWithItsWindows() {
        openModelWindow(modelWall(8000, 2), 1920, 1920, 1920, 1920, 2);
        VideoWallActivity a = TestState.openWall();
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 2, 10000));

        // the wall on screen is removed: wall 2, whose windows were never loaded, is now the first
        synchronized (DeviceModel.get()) {
            // Removing wall 1 under the model's lock leaves wall 2 as the device's first wall.
            DeviceModel.get().device(TestState.ADDRESS, 8000).walls.remove(modelWall(8000, 1));
        }
        a.findViewById(R.id.toolbar_refresh_imageview).performClick();
        // The screen must fall back to wall 2, with its four screens and its one window loaded.
        assertTrue(TestState.waitUntil(() -> monitors(a).size() == 4 && windows(a).size() == 1, 15000));
        assertEquals(a.getString(R.string.kVideoWall) + " 02",
                ((TextView) a.findViewById(R.id.videowall_title_textview)).getText().toString());
        assertTrue(texts(windows(a).get(0)).contains("HDMI 2"));
    }

    @Test
    public void deviceErrorsAreShownAndTheScreenStays() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestState.typeLogin(first, TestState.ADDRESS, "8005", "operator", "Operator12345");
        TestState.nextStarted(first);
        AppInitConfig.setInitialized(false);
        VideoWallActivity a = TestState.openWall();
        assertTrue(TestState.waitUntil(() -> windows(a).size() == 2, 10000));
        ErrorCodeManager errors = ErrorCodeManager.getInstance();

        // the session is gone on the device: the refresh reports it and the windows stay
        DeviceModel.get().logout(SessionManager.getInstance().device.index);
        a.findViewById(R.id.toolbar_refresh_imageview).performClick();
        assertTrue(TestState.waitUntil(() -> errors.getErrorDescription(DeviceModel.ERR_USER_NOT_EXIST)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The failed refresh must keep the windows already shown.
        assertEquals(2, windows(a).size());

        // the saved device's password was changed: switching to it fails with the password error
        DeviceModel.get().device(TestState.ADDRESS, 8005).password = "Changed12345";
        a.findViewById(R.id.device_select_trigger).performClick();
        ListView devices = (ListView) latestPopup().getContentView().findViewById(R.id.device_dropdown_listview);
        int other = ((LoginParams) devices.getAdapter().getItem(0)).port == 8005 ? 0 : 1;
        devices.performItemClick(null, other, other);
        assertTrue(TestState.waitUntil(() -> errors.getErrorDescription(DeviceModel.ERR_PASSWORD)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A failed switch starts no new screen and keeps this one open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        VideoWallActivity a = TestState.openWall();
        a.onBackPressed();
        // The first press only shows a hint toast.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.kClickAgainToExit)));
        assertFalse(a.isFinishing());
        try {
            Thread.sleep(2100); // the activity reads the wall clock
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The toast count is taken so the next check proves that exactly one new hint was shown.
        int toasts = ShadowToast.shownToastCount();
        a.onBackPressed();
        assertFalse("a press after more than 2 s only hints again", a.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.kClickAgainToExit), ShadowToast.getTextOfLatestToast());
        // This press comes right after a hint, within two seconds, so it ends the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving with Back also marks the app as no longer initialized.
        assertFalse("the app is released", AppInitConfig.isInitialized());
    }
}
