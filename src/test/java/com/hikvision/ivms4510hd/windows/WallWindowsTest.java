/*
 * Drives the video wall screen under Robolectric as a user would: each test opens the wall through
 * TestState, feeds the activity synthetic touches, pinches, long presses and drag-and-drop, then
 * polls until the in-memory DeviceModel and the CustomWindow views inside main_wall agree on the
 * result. The input helpers (touch, touch2, pinch, doubleTap, longPress, dragSignal) share
 * downTime, so every event of one gesture carries the time of its ACTION_DOWN. The lookup helpers
 * (windows, window, monitor, newest, title, decodedSignal) read the drawn views or the model, and
 * assertDeviceRect and assertShownAsOnDevice compare the device rectangle with the drawn one. The
 * model, wall and activity fields are set by open, which most tests call first; one test changes
 * the model before calling it, and tearDown resets TestState after each test.
 */
package com.hikvision.ivms4510hd.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;
import com.hikvision.ivms4510hd.view.component.window.CustomSubWindow;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Windows on the wall, driven through the wall screen's views as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WallWindowsTest {

    /**
     * Set by open; every lookup and dispatched event goes through this activity.
     */
    private VideoWallActivity activity;
    private DeviceModel model;
    /**
     * Wall 1 of the device looked up in open; assertShownAsOnDevice scales 1920 device units to
     * one drawn screen, and the wall is three screens (5760 units) wide.
     */
    private DeviceModel.Wall wall;

    /**
     * Must run before any helper that reads activity, model or wall; settle lets the posted
     * layouts finish before windows are counted.
     */
    private void open() {
        model = DeviceModel.get();
        wall = model.device("127.0.0.1", 8000).wall(1);
        activity = TestState.openWall();
        settle();
        // Only the counts are compared here, not the window numbers or rectangles.
        assertEquals(model.windows(wall).size(), windows().size());
    }

    @After
    public void tearDown() {
        // Clears shared state so device edits made by one test, such as the half-size window
        // seeded in doubleTapFillsAndRestores, do not reach the next test.
        TestState.reset();
    }

    @Test
    public void dragSignalOntoScreenOpensWindowShowingIt() {
        open();
        View screen = monitor(4); // row 2, column 2: no window there
        int[] p = center(screen);
        dragSignal("HDMI 2", p[0], p[1]);

        // Both conditions sit in one poll, and && only evaluates newest() once the third window
        // exists, so the new window's decode is checked rather than window 2's.
        assertTrue(TestState.waitUntil(() -> model.windows(wall).size() == 3
                && decodedSignal(newest(), 1) == 2, 10000));
        DeviceModel.Window w = newest();
        // The new window exactly covers the screen it was dropped on: row 2, column 2 starts at
        // 1920 on both axes and is 1920 units on each side.
        assertEquals(1920, w.x);
        assertEquals(1920, w.y);
        assertEquals(1920, w.width);
        assertEquals(1920, w.height);
        settle();
        CustomWindow shown = window(w.no);
        assertNotNull(shown);
        // The drawn window is as wide as the screen view, and its centre lies within 2 px of the
        // drop point on both axes.
        assertEquals(screen.getWidth(), shown.getWidth());
        assertEquals(p[0], center(shown)[0], 2);
        assertEquals(p[1], center(shown)[1], 2);
        assertTrue(title(shown, 1).contains("HDMI 2"));
    }

    @Test
    public void dragSignalOntoWindowChangesWhatItShows() {
        open();
        int[] p = center(window(1));
        dragSignal("HDMI 2", p[0], p[1]);

        // Dropping on an existing window changes the decode of its first sub-window; the count
        // check below confirms that no window was added.
        assertTrue(TestState.waitUntil(() -> decodedSignal(model.window(wall, 1), 1) == 2, 10000));
        assertTrue(TestState.waitUntil(() -> title(window(1), 1).contains("HDMI 2"), 5000));
        assertEquals(2, model.windows(wall).size());
    }

    @Test
    public void dragMovesTwoFingersResizeDeleteBarCloses() {
        open();
        // move window 1 from row 1 to row 2, a little off the screen border: it snaps onto it
        CustomWindow w = window(1);
        int[] c = center(w);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Five steps of 47 px down and 1 px right add up to the 235 px offset used on release, and
        // the model's y must then be exactly 1920, the top of row 2.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, c[0] + i, c[1] + 47 * i);
        }
        touch(MotionEvent.ACTION_UP, c[0] + 5, c[1] + 235);
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1).y == 1920, 10000));
        settle();
        // x stays 0 although the finger drifted 5 px sideways, so the move snapped on both axes.
        assertDeviceRect(1, 0, 1920, 1920, 1920);
        assertShownAsOnDevice(1);

        // two fingers pinch it from the top left, ending 5 px short of the right and bottom borders
        w = window(1);
        int l = loc(w)[0];
        int t = loc(w)[1];
        // Finger A starts 40 px inside the top-left corner and moves 80 px right and down, while
        // finger B ends near the bottom right; the wait polls for x leaving 0 because shrinking
        // from the top left moves the left edge.
        pinch(l + 40, t + 40, l + 280, t + 230, l + 120, t + 120, l + 275, t + 225);
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1).x > 0, 10000));
        settle();
        DeviceModel.Window d = model.window(wall, 1);
        assertEquals(1920, d.x + d.width);   // snapped to the screen border
        assertEquals(3840, d.y + d.height);
        // Only the left and top edges moved: the right edge stays on 1920, the bottom stays on
        // 3840 (the bottom of row 2), and both sides got shorter.
        assertTrue(d.y > 1920 && d.width < 1920 && d.height < 1920);
        assertShownAsOnDevice(1);

        // drag it up onto the delete bar
        c = center(window(1));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Ten 50 px steps upward with settle between them, so the delete bar can appear and mark
        // itself selected while the finger is still down; the checks below run before the release.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 50 * i);
            settle();
        }
        View bar = activity.findViewById(R.id.window_delete_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.isSelected());
        // Releasing at the same 500 px offset deletes the window on the device first and then
        // removes its view, and the bar hides again.
        touch(MotionEvent.ACTION_UP, c[0], c[1] - 500);
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1) == null, 10000));
        assertTrue(TestState.waitUntil(() -> window(1) == null, 5000));
        assertEquals(View.GONE, bar.getVisibility());
        // Only window 2 remains drawn.
        assertEquals(1, windows().size());
    }

    @Test
    public void resizeDialogFromWindowMenu() {
        open();
        // The resize dialog checks each value as it is typed, without pressing confirm.
        menu(window(1), R.id.window_more_resize);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText left = dialog.findViewById(R.id.dialog_window_resize_left_edittext);
        EditText top = dialog.findViewById(R.id.dialog_window_resize_top_edittext);
        EditText width = dialog.findViewById(R.id.dialog_window_resize_width_edittext);
        EditText height = dialog.findViewById(R.id.dialog_window_resize_height_edittext);
        // 5000 + 1000 = 6000 passes the wall width of 5760, so a toast shows and the box typed
        // last (width) is cleared, while left keeps 5000.
        left.setText("5000");
        width.setText("1000"); // 6000 > 5760: outside the wall
        assertEquals(activity.getString(R.string.kErrorWindowOutOfWallRange), ShadowToast.getTextOfLatestToast());
        assertEquals("", width.getText().toString());

        // a number longer than an int is out of range too, and confirm with a box empty sends nothing
        ShadowToast.reset();
        // Eleven digits do not fit in an int, so the entry is refused and left goes back to 5000.
        left.setText("99999999999");
        assertEquals(activity.getString(R.string.kErrorWindowOutOfWallRange), ShadowToast.getTextOfLatestToast());
        assertEquals("5000", left.getText().toString());
        // Width is still empty from the step above, so confirm must send nothing; the 500 ms idle
        // gives any request time to land before the width is compared.
        int before = model.window(wall, 1).width;
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        TestState.idle(500);
        assertEquals(before, model.window(wall, 1).width);

        // the device gets the typed rectangle as typed, off the screen borders too
        left.setText("2222");
        top.setText("1333");
        width.setText("960");
        height.setText("960");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1).width == 960, 10000));
        settle();
        assertDeviceRect(1, 2222, 1333, 960, 960);
        assertShownAsOnDevice(1);
    }

    @Test
    public void doubleTapFillsAndRestores() {
        // Shrinks window 1 to a quarter of its screen (960 x 960) in the shared model before the
        // wall is opened, so the wall is built from that size.
        DeviceModel m = DeviceModel.get();
        DeviceModel.Wall w1 = m.device("127.0.0.1", 8000).wall(1);
        DeviceModel.Window half = m.window(w1, 1);
        half.width = 960;
        half.height = 960;
        m.updateWindow(w1, half);
        open();
        assertDeviceRect(1, 0, 0, 960, 960);

        // A double tap fills the screen the window sits on: 1920 x 1920 at the origin.
        doubleTap(window(1));
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1).width == 1920, 10000));
        settle();
        assertDeviceRect(1, 0, 0, 1920, 1920);
        assertShownAsOnDevice(1);

        // back to its size: the wall keeps it in screen pixels, so the device gets it to a pixel
        doubleTap(window(1));
        // The wait accepts any width below 1920, because the restored size may be off by a few
        // units.
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1).width < 1920, 10000));
        settle();
        DeviceModel.Window d = model.window(wall, 1);
        assertEquals(0, d.x);
        assertEquals(0, d.y);
        // Allowed error by integer division: 1920 / 321 + 1 = 5 + 1 = 6 units for the width and
        // 1920 / 240 + 1 = 8 + 1 = 9 units for the height.
        assertEquals(960, d.width, 1920 / 321 + 1);
        assertEquals(960, d.height, 1920 / 240 + 1);
        assertShownAsOnDevice(1);
    }

    @Test
    public void splitFromMenuThenDropOnOneSubWindow() {
        open();
        menu(window(1), R.id.window_more_segment);
        // the menu offers only the device's splits: 1, 4, 9, 16
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Split counts the device supports must be visible.
        for (int id : new int[] {R.id.window_segment_one, R.id.window_segment_four, R.id.window_segment_nine,
                R.id.window_segment_sixteen}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        // Every other split count must be hidden, not just disabled.
        for (int id : new int[] {R.id.window_segment_six, R.id.window_segment_eight, R.id.window_segment_twelve,
                R.id.window_segment_twenty_five, R.id.window_segment_thirty_six}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        dialog.findViewById(R.id.window_segment_four).performClick();
        // The device split changes first; the view poll null-checks window(1) because the view is
        // looked up again on each poll while the wall redraws it with four sub-windows.
        assertTrue(TestState.waitUntil(() -> model.window(wall, 1).split == 4, 10000));
        assertTrue(TestState.waitUntil(() -> window(1) != null && window(1).getSubWindowNum() == 4, 5000));
        settle();

        // Sub-window 3 is the drop target, so a signal landing on the wrong sub-window shows up in
        // the checks below.
        CustomSubWindow third = window(1).getSubWindowByNo(3);
        int[] p = center(third);
        dragSignal("HDMI 2", p[0], p[1]);
        assertTrue(TestState.waitUntil(() -> decodedSignal(model.window(wall, 1), 3) == 2, 10000));
        assertTrue(TestState.waitUntil(() -> title(window(1), 3).contains("HDMI 2"), 5000));
        // Neither sub-window 2 nor 4 decodes signal 2 or shows its name, so only the sub-window
        // under the finger changed.
        assertTrue(decodedSignal(model.window(wall, 1), 2) != 2 && decodedSignal(model.window(wall, 1), 4) != 2);
        assertTrue(!title(window(1), 2).contains("HDMI 2") && !title(window(1), 4).contains("HDMI 2"));
    }

    @Test
    public void setBottomAndBringToFront() {
        open();
        menu(window(2), R.id.window_more_set_bottom);
        // The device list runs in stacking order with the bottom window at index 0, and the
        // children of main_wall follow the same order.
        assertTrue(TestState.waitUntil(() -> model.windows(wall).get(0).no == 2, 10000));
        assertTrue(TestState.waitUntil(() -> windows().get(0).getWindowNo() == 2, 5000));

        // touching window 2 brings it to the front, on the wall and on the device
        int[] c = center(window(2));
        // A plain tap, down then up with no move, raises window 2; with two windows the front one
        // is index 1.
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        assertTrue(TestState.waitUntil(() -> model.windows(wall).get(1).no == 2, 10000));
        assertEquals(2, windows().get(1).getWindowNo());
    }

    @Test
    public void windowMenuOffersWhatThePressedSubWindowAllows() {
        open();
        // HDMI 1 has no screen server; the device splits 1, 4, 9 or 16
        assertEquals("1011", offered(longPress(window(1))));
        // an empty sub-window of window 2
        assertEquals("1001", offered(longPress(window(2).getSubWindowByNo(1))));
        // VGA 1 has a screen server
        int[] p = center(window(1));
        // VGA 1 is signal 3 on the device, which the wait below checks before the menu is opened
        // again.
        dragSignal("VGA 1", p[0], p[1]);
        assertTrue(TestState.waitUntil(() -> decodedSignal(model.window(wall, 1), 1) == 3, 10000));
        assertTrue(TestState.waitUntil(() -> title(window(1), 1).contains("VGA 1"), 5000));
        assertEquals("1111", offered(longPress(window(1))));
    }

    @Test
    public void cancelSignalEmptiesSubWindow() {
        open();
        // Precondition: window 1 starts out decoding signal 1.
        assertEquals(1, decodedSignal(model.window(wall, 1), 1));
        menu(window(1), R.id.window_more_cancel_signal);
        // Cancel removes the decode on the device, and the sub-window title then falls back to the
        // empty-window text.
        assertTrue(TestState.waitUntil(() -> model.decode(wall, 1, 1) == null, 10000));
        assertTrue(TestState.waitUntil(
                () -> title(window(1), 1).equals(activity.getString(R.string.kEmptyWindow)), 5000));
    }

    @Test
    public void closeAllWindowsAfterConfirmation() {
        open();
        activity.findViewById(R.id.toolbar_close_all_imageview).performClick();
        // The negative button dismisses the confirmation, and after 500 ms both windows must still
        // exist on the device and on screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        TestState.idle(500);
        assertEquals(2, model.windows(wall).size());
        assertEquals(2, windows().size());

        activity.findViewById(R.id.toolbar_close_all_imageview).performClick();
        // Only the positive button closes everything, on the device first and then on screen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(TestState.waitUntil(() -> model.windows(wall).isEmpty(), 10000));
        assertTrue(TestState.waitUntil(() -> windows().isEmpty(), 5000));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void ledScreenGetsLedWindowWhoseResizeStaysInLedArea() {
        open();
        // Index 5 is the third screen of row 2; the window opened there takes the whole LED
        // column, 1920 x 3840.
        int[] p = center(monitor(5)); // row 2, column 3: an LED output
        dragSignal("HDMI 2", p[0], p[1]);
        assertTrue(TestState.waitUntil(() -> model.windows(wall).size() == 3
                && decodedSignal(newest(), 1) == 2, 10000));
        DeviceModel.Window led = newest();
        assertEquals(1, led.operateMode); // placed by LED resolution
        settle();
        assertTrue(title(window(led.no), 1).contains("HDMI 2"));

        menu(window(led.no), R.id.window_more_resize);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.dialog_window_resize_width_edittext);
        // Width 1920 with left 1 ends at 1921, past the LED area's 1920, so the LED message shows
        // instead of the wall one, left is cleared, and the device width is unchanged.
        width.setText("1920");
        ((EditText) dialog.findViewById(R.id.dialog_window_resize_left_edittext)).setText("1");
        assertEquals(activity.getString(R.string.kErrorWindowOutOfLEDArea), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) dialog.findViewById(R.id.dialog_window_resize_left_edittext)).getText().toString());
        assertEquals(led.width, model.window(wall, led.no).width);

        // a rectangle inside the LED area: the window stays an LED window there
        width.setText("1200");
        ((EditText) dialog.findViewById(R.id.dialog_window_resize_left_edittext)).setText("200");
        ((EditText) dialog.findViewById(R.id.dialog_window_resize_top_edittext)).setText("300");
        ((EditText) dialog.findViewById(R.id.dialog_window_resize_height_edittext)).setText("900");
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(TestState.waitUntil(() -> model.window(wall, led.no).width == 1200, 10000));
        assertInLedArea(led);
        assertDeviceRect(led.no, 200, 300, 1200, 900);
    }

    @Test
    public void ledWindowPinchedOrMovedStaysInItsLedArea() {
        open();
        int[] p = center(monitor(5));
        dragSignal("HDMI 2", p[0], p[1]);
        // operateMode is part of the wait, so led is read only once the new window is known to be
        // an LED window.
        assertTrue(TestState.waitUntil(() -> model.windows(wall).size() == 3 && newest().operateMode == 1, 10000));
        DeviceModel.Window led = newest(); // the whole LED column
        settle();

        CustomWindow w = window(led.no);
        int l = loc(w)[0];
        int t = loc(w)[1];
        // in its lower half: window 2 lies over the upper one
        pinch(l + 40, t + 280, l + 280, t + 460, l + 120, t + 360, l + 275, t + 455);
        // The pinch must make the window narrower, and it must still lie inside its LED area.
        assertTrue(TestState.waitUntil(() -> model.window(wall, led.no).width < led.width, 10000));
        assertInLedArea(led);
        settle();

        // a little way up, still in the LED column
        DeviceModel.Window pinched = model.window(wall, led.no);
        // Five 8 px steps move it 40 px up; the wait needs a smaller y than after the pinch, and
        // the area check needs it still inside the column.
        int[] c = center(window(led.no));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 8 * i);
        }
        touch(MotionEvent.ACTION_UP, c[0], c[1] - 40);
        assertTrue(TestState.waitUntil(() -> model.window(wall, led.no).y < pinched.y, 10000));
        assertInLedArea(led);
    }

    @Test
    public void ledWindowDraggedOutOfItsLedAreaIsRefusedAndPutBack() {
        open();
        int[] p = center(monitor(5));
        dragSignal("VGA 1", p[0], p[1]);
        assertTrue(TestState.waitUntil(() -> model.windows(wall).size() == 3 && newest().operateMode == 1, 10000));
        DeviceModel.Window led = newest();
        settle();
        int[] shown = loc(window(led.no));

        // 80 px left, partly off the LED column, from its lower half (window 2 lies over the upper one)
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, p[0] - 20 * i, p[1]);
        }
        touch(MotionEvent.ACTION_UP, p[0] - 80, p[1]);
        String refused = activity.getString(R.string.kNetDvrErrorBadParameters);
        // The device refuses the rectangle with the bad-parameters message, which is shown as a
        // toast; the wait polls for it.
        assertTrue(TestState.waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertInLedArea(led);
        // The device still holds the full column rectangle from when the window opened.
        assertDeviceRect(led.no, 0, 0, 1920, 3840);
        // The view goes back to where it was before the drag; the poll covers the time the view
        // takes to move back.
        assertTrue(TestState.waitUntil(() -> loc(window(led.no))[0] == shown[0], 10000));
        assertEquals(shown[1], loc(window(led.no))[1]);
    }

    /** The window is still an LED window of the LED area that it opened in (1920 x 3840). */
    private void assertInLedArea(DeviceModel.Window opened) {
        // Row and column must match those the window opened with, and its rectangle must stay
        // inside 0..1920 by 0..3840, in coordinates relative to the LED area.
        DeviceModel.Window d = model.window(wall, opened.no);
        assertEquals(1, d.operateMode);
        assertEquals(opened.row, d.row);
        assertEquals(opened.column, d.column);
        assertTrue(d.x >= 0 && d.y >= 0 && d.x + d.width <= 1920 && d.y + d.height <= 3840);
    }

    // ------------------------------------------------------------------ helpers

    private void assertDeviceRect(int no, int x, int y, int width, int height) {
        // Each assert is labelled, so a failure names the field that differs.
        DeviceModel.Window d = model.window(wall, no);
        assertEquals("x", x, d.x);
        assertEquals("y", y, d.y);
        assertEquals("width", width, d.width);
        assertEquals("height", height, d.height);
    }

    /** The window's rectangle on the wall is the device's, scaled to the screen grid. */
    private void assertShownAsOnDevice(int no) {
        // sx and sy are drawn pixels per device unit, taken from screen 0 over 1920 units; if that
        // screen were 300 px wide, sx = 0.15625 and d.x = 1920 would place the view 300 px right
        // of the grid's left edge, within 2 px.
        DeviceModel.Window d = model.window(wall, no);
        View grid = activity.findViewById(R.id.videowall_monitor_group_layout);
        CustomWindow w = window(no);
        float sx = monitor(0).getWidth() / 1920f;
        float sy = monitor(0).getHeight() / 1920f;
        assertEquals(grid.getLeft() + d.x * sx, w.getLeft(), 2);
        assertEquals(grid.getTop() + d.y * sy, w.getTop(), 2);
        assertEquals(d.width * sx, w.getWidth(), 2);
        assertEquals(d.height * sy, w.getHeight(), 2);
    }

    /**
     * Window coordinates are the ones that touch events sent to the activity use, so these values
     * can be touched directly.
     */
    private static int[] loc(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return loc;
    }

    /** Long-presses the window and clicks the given item of its menu. */
    private void menu(CustomWindow w, int item) {
        // The 200 ms idle lets the clicked item's action run before the test checks its effect.
        longPress(w).findViewById(item).performClick();
        TestState.idle(200);
    }

    /** Long-presses the view (a window or one of its sub-windows); returns the window menu. */
    private android.app.Dialog longPress(View v) {
        // The finger is held 800 ms on the main looper's clock, longer than the platform's default
        // long-press timeout; the latest dialog must then be showing, and it is taken as the menu.
        int[] c = center(v);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        TestState.idle(200);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** Which of resize, remote desktop, cancel signal and split the menu offers, as "1010". */
    private static String offered(android.app.Dialog menu) {
        // Characters follow this order: resize, remote desktop, cancel signal, split; the test's
        // "1011" means everything except remote desktop.
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.window_more_resize, R.id.window_more_remote_desktop,
                R.id.window_more_cancel_signal, R.id.window_more_segment}) {
            b.append(menu.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        // Dismissing the menu means the next long press is checked against a dialog that it opened
        // itself.
        menu.dismiss();
        return b.toString();
    }

    /**
     * The two taps are 100 ms apart on the looper clock, inside the platform's default double-tap
     * window, so they register as one double tap and not as two single taps.
     */
    private void doubleTap(CustomWindow w) {
        int[] c = center(w);
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_UP, c[0], c[1]);
        TestState.idle(100);
    }

    /** Two fingers down at (ax, ay) and (bx, by), moved to (ax2, ay2) and (bx2, by2), then lifted. */
    private void pinch(float ax, float ay, float bx, float by, float ax2, float ay2, float bx2, float by2) {
        // The first finger goes down through touch, which sets downTime; touch2 reuses that value
        // for every later event.
        touch(MotionEvent.ACTION_DOWN, ax, ay);
        // The pointer index 1, shifted into the action's index bits, marks the second finger as
        // the one going down; the lift below uses the same encoding, so finger 1 comes up before
        // finger 0.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ax, ay, bx, by);
        touch2(MotionEvent.ACTION_MOVE, ax2, ay2, bx2, by2);
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ax2, ay2, bx2, by2);
        touch(MotionEvent.ACTION_UP, ax2, ay2);
    }

    private void touch2(int action, float ax, float ay, float bx, float by) {
        // Builds one event carrying both pointers, with ids 0 and 1, each marked as a finger with
        // pressure and size 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{ax, ay}, {bx, by}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the pointer arrays come metaState, buttonState, xPrecision, yPrecision, deviceId,
        // edgeFlags, source and flags; the event is recycled once the activity has handled it.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Returns the window with the highest number, or null when the wall has none; the tests read
     * it as the window just opened.
     */
    private DeviceModel.Window newest() {
        DeviceModel.Window newest = null;
        for (DeviceModel.Window w : model.windows(wall)) {
            if (newest == null || w.no > newest.no) {
                newest = w;
            }
        }
        return newest;
    }

    /** The number of the device's signal that the sub-window decodes, 0 for none. */
    private int decodedSignal(DeviceModel.Window w, int sub) {
        // Counts a decode only when its source uses port 8000, the port the device was looked up
        // with in open; no decode, or a source on another port, gives 0.
        DeviceModel.Source s = model.decode(wall, w.no, sub);
        return s == null || s.port != 8000 ? 0 : s.channel;
    }

    /**
     * Only the direct CustomWindow children of main_wall are collected, in child order, which the
     * stacking test reads as bottom to top.
     */
    private List<CustomWindow> windows() {
        List<CustomWindow> list = new ArrayList<>();
        ViewGroup mainWall = activity.findViewById(R.id.main_wall);
        for (int i = 0; i < mainWall.getChildCount(); i++) {
            if (mainWall.getChildAt(i) instanceof CustomWindow) {
                list.add((CustomWindow) mainWall.getChildAt(i));
            }
        }
        return list;
    }

    /**
     * Returns null when the window is not drawn; the waits rely on that to see a window removed.
     */
    private CustomWindow window(int no) {
        for (CustomWindow w : windows()) {
            if (w.getWindowNo() == no) {
                return w;
            }
        }
        return null;
    }

    /**
     * The sub-window must exist; the result is the text of its info label, which holds the signal
     * name or the empty-window text.
     */
    private static String title(CustomWindow w, int sub) {
        CustomSubWindow s = w.getSubWindowByNo(sub);
        return s.getWindowInfoText().getText().toString();
    }

    /**
     * Index runs along the rows of the grid, so with three columns index 4 is row 2, column 2 and
     * index 5 is row 2, column 3.
     */
    private View monitor(int index) {
        AutoSizeGridLayout grid = activity.findViewById(R.id.videowall_monitor_group_layout);
        return grid.getChildAt(index);
    }

    /**
     * Integer halves of the view size, added to its window position, give a point that touch can
     * use.
     */
    private static int[] center(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /** Lets the main looper run, frames included, so posted layouts take effect. */
    private void settle() {
        // Five rounds of a TestState idle followed by 20 ms of main looper time, 100 ms of looper
        // time in all.
        for (int i = 0; i < 5; i++) {
            TestState.idle(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Written only by ACTION_DOWN in touch and read by touch and touch2, so every event of a
     * gesture, pinch pointers included, shares the down time.
     */
    private long downTime;

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // A single-pointer event with metaState 0, sent through the activity so that the normal
        // view dispatch handles it.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the named signal sideways out of the signal list and drops it at (x, y). */
    private void dragSignal(String name, int x, int y) {
        // The list row is found by its exact text; the press and two moves, 30 and 80 px to the
        // right, start the list's sideways drag before the drag events are sent.
        View row = findText(activity.findViewById(R.id.left_menu_signal_expandable_listview), name);
        assertNotNull(name, row);
        int[] from = center(row);
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, from[0] + 30, from[1]);
        touch(MotionEvent.ACTION_MOVE, from[0] + 80, from[1]);
        View decor = activity.getWindow().getDecorView();
        // The drag session is played by hand on the decor view: started at the source row, dropped
        // at the target, then ended with result true; the finger is lifted at the target
        // afterwards.
        decor.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setX(from[0]).setY(from[1]).build());
        decor.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(x).setY(y).build());
        decor.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setX(x).setY(y).setResult(true).build());
        touch(MotionEvent.ACTION_UP, x, y);
        TestState.idle(100);
    }

    private static View findText(View v, String text) {
        // Depth-first search in child order that returns the first match; contentEquals compares
        // the label's CharSequence with the text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
