/*
 * Drives the video-wall screen's toolbar and its more menu under Robolectric by tapping views,
 * then checks both what the screen shows and what the simulated DeviceModel records. Most tests
 * open the wall through TestState. One test keeps the ActivityController so it can pause, stop,
 * restart and resume the screen around the LED and mirror screens. Device calls finish after the
 * tap returns, so results are polled with TestState.waitUntil and a timeout. Edits to the model
 * are made inside blocks synchronized on the DeviceModel instance, the same lock allScreens holds
 * while it reads. The view-tree helpers find sub-windows, give their TextureViews surfaces so
 * playback can start, and read which ones PreviewController reports as previewing.
 */
package com.hikvision.ivms4510hd.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.mirror.MirrorModeActivity;
import com.hikvision.ivms4510hd.controller.preview.PreviewController;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.controller.virtualsplit.VirtualSplitActivity;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.AreaCache;
import com.hikvision.ivms4510hd.scenes.SceneMenuTest;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The toolbar and its more menu on the video-wall screen, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ToolbarJobsTest {

    /** Positions in the more menu (live view, update time, shutdown, LED, mirror, PVW). */
    private static final int LIVE_VIEW = 0, SHUTDOWN = 2, LED = 3, MIRROR = 4, PVW = 5;

    @After
    public void tearDown() {
        // Every test edits the device model and logs in, so the shared state is reset after each
        // test, whether it passed or failed.
        TestState.reset();
    }

    private static DeviceModel.Device device() {
        // PORT is kept as text because it is typed into the login form, so it is parsed to an int
        // for the model lookup.
        return DeviceModel.get().device(TestState.ADDRESS, Integer.parseInt(TestState.PORT));
    }

    private static DeviceModel.Wall wall1() {
        return device().wall(1);
    }

    /** Taps the more button and then the item where it shows. */
    private static void moreMenu(Activity wall, int item) {
        SceneMenuTest.tap(wall, wall.findViewById(R.id.toolbar_show_more_imageview));
        // The item is looked up by child index only after the first tap has opened the menu, so
        // the constants must follow the grid's child order.
        SceneMenuTest.tap(wall, ((ViewGroup) wall.findViewById(R.id.toolbar_more_imageview_gridlayout)).getChildAt(item));
    }

    private static Rect shown(View v) {
        // Window coordinates plus the view's size give its drawn bounds; for example, a 48 x 48
        // view located at (100, 700) gives Rect(100, 700, 148, 748).
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
    }

    /**
     * Depth-first walk that checks the view itself before its children, so a match nested inside
     * another match is collected too, in tree order.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    private static List<CustomSubWindow> subWindows(Activity wall) {
        List<CustomSubWindow> subs = new ArrayList<>();
        // Sub-windows sit inside their windows, so the whole tree under main_wall is searched and
        // not only its direct children.
        collect(wall.findViewById(R.id.main_wall), CustomSubWindow.class, subs);
        return subs;
    }

    /** Gives every sub-window's TextureView its surface, as the display does once it is laid out. */
    private static void giveSurfaces(Activity wall) {
        for (CustomSubWindow sub : subWindows(wall)) {
            // A surface is set only where none exists yet, so calling this again after a resume
            // keeps the surfaces already in use.
            if (sub.getTextureView().getSurfaceTexture() == null) {
                sub.getTextureView().setSurfaceTexture(new SurfaceTexture(0));
            }
        }
    }

    /** "window/sub" of each sub-window that plays on the tablet. */
    private static List<String> playing(Activity wall) {
        List<String> playing = new ArrayList<>();
        for (CustomSubWindow sub : subWindows(wall)) {
            if (PreviewController.isPreviewing(sub.getTextureView())) {
                // Entries follow view-tree order, for example "2/2" for sub-window 2 of window 2.
                playing.add(sub.getParentWindowNo() + "/" + sub.getSubWindowNo());
            }
        }
        return playing;
    }

    private static int firstWindowWidth(Activity wall) {
        List<CustomWindow> windows = new ArrayList<>();
        collect(wall.findViewById(R.id.main_wall), CustomWindow.class, windows);
        // Takes the first window in tree order; the magnifier test compares this width before and
        // after zooming, and it fails with an index error if the wall has no window.
        return windows.get(0).getWidth();
    }

    private static boolean keptOn(Activity wall) {
        // Reads the keep-screen-on bit from the activity window's layout flags.
        return (wall.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static boolean allScreens(boolean on) {
        // The displays are read under the model's lock so the loop does not interleave with power
        // changes made under that lock; an empty display list counts as all matching.
        synchronized (DeviceModel.get()) {
            for (DeviceModel.Display display : wall1().displays) {
                if (display.powerOn != on) {
                    return false;
                }
            }
            return true;
        }
    }

    private static ActivityController<VideoWallActivity> openWallController() {
        // Logs in by typing into a real login screen, then builds the wall activity from the
        // intent that login started, keeping the controller for lifecycle calls.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestState.typeLogin(login, TestState.ADDRESS, TestState.PORT, TestState.USER, TestState.PASSWORD);
        ActivityController<VideoWallActivity> controller = Robolectric
                .buildActivity(VideoWallActivity.class, TestState.nextStarted(login)).setup();
        // Gives the wall's first load time to run before the test taps anything.
        TestState.idle(500);
        return controller;
    }

    @Test
    public void theMoreMenuShowsWholeAboveItsButtonOnEveryPress() {
        VideoWallActivity wall = TestState.openWall();
        View more = wall.findViewById(R.id.toolbar_show_more_imageview);
        ViewGroup grid = wall.findViewById(R.id.toolbar_more_imageview_gridlayout);
        Rect screen = shown(wall.getWindow().getDecorView());
        // Runs twice so a menu placed correctly only on its first showing fails on the second.
        for (int press = 1; press <= 2; press++) {
            SceneMenuTest.tap(wall, more);
            assertEquals(View.VISIBLE, wall.findViewById(R.id.toolbar_more_menu_layout).getVisibility());
            Rect menu = shown(grid);
            assertTrue("press " + press + ": " + menu, menu.bottom <= shown(more).top);
            // A 1 px tolerance allows for rounding when an odd width is halved to find a centre.
            assertEquals(shown(more).centerX(), menu.centerX(), 1);
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView item = (ImageView) grid.getChildAt(i);
                Rect r = shown(item);
                assertTrue("press " + press + ", item " + i + ": " + r, screen.contains(r) && menu.contains(r));
                // Each icon must be drawn at its drawable's intrinsic width, so the grid may not
                // shrink items to fit.
                assertEquals(item.getDrawable().getIntrinsicWidth(), r.width());
            }
            SceneMenuTest.tap(wall, more); // the menu's area around the grid lies over the button
            assertEquals(View.GONE, wall.findViewById(R.id.toolbar_more_menu_layout).getVisibility());
        }
    }

    @Test
    public void shutdownMenuTurnsTheWallScreensOffAndOn() {
        VideoWallActivity wall = TestState.openWall();
        moreMenu(wall, SHUTDOWN);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_off).performClick();
        // Passes only once every display of wall 1 in the model reports power off, within 10 s.
        assertTrue("screens off", TestState.waitUntil(() -> allScreens(false), 10000));

        moreMenu(wall, SHUTDOWN);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_on).performClick();
        assertTrue("screens on", TestState.waitUntil(() -> allScreens(true), 10000));
    }

    @Test
    public void screenPowerRefusedByTheDeviceShowsItsMessage() {
        VideoWallActivity wall = TestState.openWall();
        synchronized (DeviceModel.get()) {
            // With the ability entry removed, the device model refuses screen power requests, and
            // the test expects the not-supported message.
            device().ability.remove("ScreenControl");
        }
        moreMenu(wall, SHUTDOWN);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_screen_off).performClick();
        String message = ErrorCodeManager.getInstance().getErrorDescription(DeviceModel.ERR_NOT_SUPPORT);
        assertTrue(TestState.waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refused request must leave every display powered on.
        assertTrue(allScreens(true));
    }

    @Test
    public void liveViewPlaysEachSignalWindowAndKeepsTheScreenOn() {
        DeviceModel model = DeviceModel.get();
        // Puts signal 2 on sub-window 2 of window 2 before the screen opens; together with window
        // 1's signal this gives the two entries expected below.
        model.startDecode(wall1(), 2, 2, model.signalSource(device(), device().signal(2)));
        VideoWallActivity wall = TestState.openWall();
        giveSurfaces(wall);
        // The keep-screen-on flag is set only while live view plays.
        assertFalse(keptOn(wall));

        moreMenu(wall, LIVE_VIEW);
        assertTrue("playing: " + playing(wall), TestState.waitUntil(() -> playing(wall).size() == 2, 10000));
        assertEquals(List.of("1/1", "2/2"), playing(wall));
        assertTrue(keptOn(wall));

        moreMenu(wall, LIVE_VIEW);
        // Pressing live view again must stop every player and clear the keep-screen-on flag.
        assertTrue(TestState.waitUntil(() -> playing(wall).isEmpty() && !keptOn(wall), 10000));
    }

    @Test
    public void liveViewPlaysAtMostSixteenWindowsAtOnce() {
        DeviceModel model = DeviceModel.get();
        DeviceModel.Window template = new DeviceModel.Window();
        template.y = 1920;
        template.width = 1920;
        template.height = 1920;
        // openWindow returns the new window's number, and the sixteen decodes below go to that
        // window.
        int no = model.openWindow(wall1(), template);
        model.setWindowParams(wall1(), no, 16, 0, 0, 0, 0);
        for (int sub = 1; sub <= 16; sub++) {
            // Each of the sixteen sub-windows of the new window gets signal 1, on top of the
            // signal window 1 already shows.
            model.startDecode(wall1(), no, sub, model.signalSource(device(), device().signal(1)));
        }
        VideoWallActivity wall = TestState.openWall();
        giveSurfaces(wall);

        moreMenu(wall, LIVE_VIEW);
        // 17 sub-windows show a signal; the 17th is refused by the app's own limit, with its message
        String limit = ErrorCodeManager.getInstance().getErrorDescription(10402);
        assertTrue("playing: " + playing(wall), TestState.waitUntil(() -> playing(wall).size() == 16
                && subWindows(wall).stream().anyMatch(s -> limit.contentEquals(s.errorInfo.getText())), 15000));
        // After a further second of idling the count must still be 16, so no player starts late
        // past the limit.
        TestState.idle(1000);
        assertEquals(16, playing(wall).size());
    }

    @Test
    public void pvwShowsItsPanelWithTheScreenGridAndLeavingHidesIt() {
        VideoWallActivity wall = TestState.openWall();
        View pvw = wall.findViewById(R.id.id_window_pvw);
        View liveView = ((ViewGroup) wall.findViewById(R.id.toolbar_more_imageview_gridlayout)).getChildAt(LIVE_VIEW);
        assertEquals(View.GONE, pvw.getVisibility());

        moreMenu(wall, PVW);
        TestState.idle(300);
        assertEquals(View.VISIBLE, pvw.getVisibility());
        // one cell for each of the wall's 2 x 3 screens
        assertEquals(6, ((ViewGroup) wall.findViewById(R.id.pvw_monitor_gridgroup_layout)).getChildCount());
        // The live-view item stays in the grid but is disabled while the PVW panel is shown.
        assertFalse("live view is off while PVW runs", liveView.isEnabled());

        moreMenu(wall, PVW);
        TestState.idle(300);
        assertEquals(View.GONE, pvw.getVisibility());
        assertTrue(liveView.isEnabled());
    }

    @Test
    public void voiceButtonTurnsTheSelectedWindowsAudioOnAndOff() {
        VideoWallActivity wall = TestState.openWall();
        List<CustomWindow> windows = new ArrayList<>();
        collect(wall.findViewById(R.id.main_wall), CustomWindow.class, windows);
        CustomWindow window = windows.get(0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (10, 10) in the window's own coordinates, 50 ms apart, select the
        // window as a tap would.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        TestState.idle(500);
        ImageView voice = (ImageView) wall.findViewById(R.id.toolbar_voice_controll_imageview);
        DeviceModel.Wall w = wall1();
        // The window number is read after the tap so audio is checked on sub-window 1 of the
        // selected window.
        int no = window.getWindowNo();

        voice.performClick();
        assertTrue(TestState.waitUntil(() -> DeviceModel.get().audio(w, no, 1), 10000));
        TestState.idle(300);
        // The icon's resource id shows which state the button believes it is in, open after the
        // first press.
        assertEquals(R.drawable.toolbar_voice_control_open_selector, shadowOf(voice.getDrawable()).getCreatedFromResId());

        voice.performClick();
        assertTrue(TestState.waitUntil(() -> !DeviceModel.get().audio(w, no, 1), 10000));
        TestState.idle(300);
        assertEquals(R.drawable.toolbar_voice_control_close_selector, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void windowNumberButtonMakesTheDeviceShowTheNumbers() {
        VideoWallActivity wall = TestState.openWall();
        assertFalse(wall1().windowNoDisplay);
        wall.findViewById(R.id.toolbar_winNo_imageview).performClick();
        // The device model's window-number display flag must turn on after the click.
        assertTrue(TestState.waitUntil(() -> wall1().windowNoDisplay, 10000));
    }

    @Test
    public void magnifierZoomsTheWallOntoTheTouchedScreensAndASecondPressReturnsIt() {
        VideoWallActivity wall = TestState.openWall();
        View magnifier = wall.findViewById(R.id.toolbar_magnifier_imageview);
        View panel = wall.findViewById(R.id.toolbar_magnifier_wall_layout);
        AutoSizeGridLayout grid = (AutoSizeGridLayout) wall.findViewById(R.id.videowall_monitor_group_layout);
        // The unzoomed cell width and window width are kept so the second press can be checked
        // against them exactly.
        int cellWidth = grid.getSubViewWidth(), windowWidth = firstWindowWidth(wall);
        magnifier.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        TestState.idle(100);
        AutoSizeGridLayout screens = (AutoSizeGridLayout) ((ViewGroup) wall
                .findViewById(R.id.toolbar_magnifier_wall_framelayout)).getChildAt(0);
        assertEquals(grid.getChildCount(), screens.getChildCount());
        // Down on screen 1 and up on screen 2: the top row's first two screens fill the wall area.
        int x = screens.getSubViewWidth() / 2, y = screens.getSubViewHeight() / 2;
        long t = SystemClock.uptimeMillis();
        screens.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screens.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 3 * x, y, 0));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(magnifier.isSelected());
        View area = wall.findViewById(R.id.main_videowall_container);
        // Two zoomed cells fill the area's width, or one cell fills its height, depending on which
        // side limits the zoom.
        assertTrue(TestState.waitUntil(() -> grid.getSubViewWidth() * 2 == area.getWidth()
                || grid.getSubViewHeight() == area.getHeight(), 5000));
        // The zoomed grid must start at the wall area's left edge, within 1 px.
        assertEquals(0, grid.getLeft() + wall.findViewById(R.id.main_wall).getLeft(), 1);
        assertTrue(TestState.waitUntil(() -> firstWindowWidth(wall) > windowWidth, 5000));

        magnifier.performClick();
        assertFalse(magnifier.isSelected());
        // The second press must bring back exactly the cell and window widths recorded before
        // zooming.
        assertTrue(TestState.waitUntil(() -> grid.getSubViewWidth() == cellWidth
                && firstWindowWidth(wall) == windowWidth, 5000));
    }

    @Test
    public void ledAndMirrorOpenTheirScreensForTheWallAndComingBackReloadsIt() {
        ActivityController<VideoWallActivity> controller = openWallController();
        VideoWallActivity wall = controller.get();
        giveSurfaces(wall);
        moreMenu(wall, LIVE_VIEW);
        // With no extra decodes only window 1 plays, so one player is expected.
        assertTrue(TestState.waitUntil(() -> playing(wall).size() == 1, 10000));

        Class<?>[] screens = {VirtualSplitActivity.class, MirrorModeActivity.class};
        int[] items = {LED, MIRROR};
        for (int i = 0; i < 2; i++) {
            moreMenu(wall, items[i]);
            // The screen is opened for a result, and the wall number travels in the
            // "extra_wall_no" extra.
            Intent started = shadowOf(wall).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(1, started.getIntExtra("extra_wall_no", -1));
            // Leaving the wall screen must stop its players.
            controller.pause().stop();
            assertTrue(playing(wall).isEmpty());

            // the LED area is edited on the device meanwhile; the device starts the streams that
            // the screen asks for on coming back once the screen is laid out (as a tablet draws
            // its views well within the player's wait for a surface)
            int width = 1000 + i;
            synchronized (DeviceModel.get()) {
                // A new width each round, 1000 then 1001, shows that the value was reloaded and
                // not left over from the previous round.
                wall1().ledAreas.get(0).width = width;
                // Delivers RESULT_OK for the intent that was started, as the LED or mirror screen
                // would when it closes.
                shadowOf(wall).receiveResult(started, Activity.RESULT_OK, null);
                controller.restart().resume();
                giveSurfaces(wall);
            }
            assertTrue("back from " + screens[i].getSimpleName(),
                    TestState.waitUntil(() -> playing(wall).size() == 1, 10000));
            if (i == 0) {
                // Only the LED round checks that AreaCache took the width edited on the device.
                assertEquals(width, AreaCache.getInstance().areaMap.get(1).get(0).area.width);
            }
        }
    }
}
