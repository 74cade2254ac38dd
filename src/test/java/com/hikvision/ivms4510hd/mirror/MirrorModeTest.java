/*
 * Robolectric tests of the mirror-mode screen that the wall screen's toolbar opens, run against
 * the in-process device model. setUp appends an LCD area 2 to the first wall's area list, beside
 * the existing LED area 1, while holding the model's lock. Each test then calls open(), which
 * clicks the mirror button, checks the captured intent, builds the activity from it and polls
 * until two area tiles exist. The helpers find a tile by its area number, join every text under a
 * view, and replay a one-finger drag between tile centres. The tests cover the tile layout, the
 * confirm-and-mirror path, a refused mirror and the home button.
 */
package com.hikvision.ivms4510hd.mirror;

import static com.hikvision.ivms4510hd.split.VirtualSplitTest.find;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.mirror.MirrorModeActivity;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.split.VirtualSplitTest;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.mirrormode.CustomMirrorBackgroud;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MirrorModeTest {

    private static List<DeviceModel.LedArea> areas() {
        return DeviceModel.get().device("127.0.0.1", 8000).walls.get(0).ledAreas;
    }

    @Before
    public void setUp() {
        // beside LED area 1, an LCD area 2 over the first row's two left screens
        synchronized (DeviceModel.get()) {
            // The new area is appended after area 1, so it sits at index 1. The drop test reads
            // index 1 as area 2, and the refusal test removes index 1.
            DeviceModel.LedArea lcd = new DeviceModel.LedArea();
            lcd.no = 2;
            lcd.type = 1;
            lcd.width = 3840;
            lcd.height = 1920;
            lcd.outputs = new int[] {1, 2};
            areas().add(lcd);
        }
    }

    @After
    public void tearDown() {
        // setUp adds to the shared model on every run, so the shared state must be reset after
        // each test or areas would pile up.
        TestState.reset();
    }

    /**
     * The click only records a started intent, because Robolectric does not launch it. The
     * activity is built from that intent, and the intent must carry wall number 1 under
     * "extra_wall_no".
     */
    private MirrorModeActivity open() throws Exception {
        VideoWallActivity wall = TestState.openWall();
        VirtualSplitTest.toolbar(wall).mirrorButton.performClick();
        Intent next = TestState.nextStarted(wall);
        assertEquals(MirrorModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_wall_no", -1));
        MirrorModeActivity mirror = Robolectric.buildActivity(MirrorModeActivity.class, next).setup().get();
        // The tiles appear after setup returns, so they are polled for up to 5000 ms rather than
        // read at once.
        TestState.waitUntil(() -> find(mirror.findViewById(R.id.mirror_wall), CustomMirrorBackgroud.class).size() == 2, 5000);
        return mirror;
    }

    /**
     * Takes the first tile whose mirror area ID matches. Optional.get throws
     * NoSuchElementException when no tile has that number.
     */
    private static CustomMirrorBackgroud tile(MirrorModeActivity a, int areaNo) {
        return find(a.findViewById(R.id.mirror_wall), CustomMirrorBackgroud.class).stream()
                .filter(t -> t.getMirrorAreaID() == areaNo).findFirst().get();
    }

    private static String texts(View v) {
        // Each TextView's text is followed by '|', so contains() checks can't match across two
        // texts, and a failing assertion prints every text.
        StringBuilder s = new StringBuilder();
        find(v, TextView.class).forEach(t -> s.append(t.getText()).append('|'));
        return s.toString();
    }

    /**
     * Maps fractions of the view's size to window coordinates. For a view at (100, 50) that is 200
     * by 80, (0.5, 0.5) gives (100 + 100, 50 + 40) = (200, 90), and (1, 1) gives its bottom-right
     * corner.
     */
    private static int[] at(View v, float fx, float fy) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[] {loc[0] + (int) (v.getWidth() * fx), loc[1] + (int) (v.getHeight() * fy)};
    }

    /** Drags with one finger from the centre of one tile to the centre of another. */
    private static void drag(MirrorModeActivity a, View from, View to) {
        int[] p = at(from, 0.5f, 0.5f);
        int[] q = at(to, 0.5f, 0.5f);
        // Every event shares down time t, so the activity sees a single gesture.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Ten moves, 20 ms apart, step evenly from p to q. From x 100 to x 300, move 3 sits at 100
        // + 200 * 3 / 10 = 160, at time t + 60.
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    p[0] + (q[0] - p[0]) * i / 10f, p[1] + (q[1] - p[1]) * i / 10f, 0));
        }
        // UP comes 40 ms after the last move, which is at t + 200. Idling afterwards lets the drop
        // handling posted to the looper run before the caller looks for the dialog.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, q[0], q[1], 0));
        TestState.idle(100);
    }

    @Test
    public void showsGridAndANumberedTilePerArea() throws Exception {
        MirrorModeActivity mirror = open();
        // The monitors come in layout order: the first row is indices 0 to 2 and the second row is
        // 3 to 5.
        List<Monitor> monitors = find(mirror.findViewById(R.id.mirror_monitor_group_layout), Monitor.class);
        // enabled LED screens (outputs 3 and 6) 6, the others 5
        assertEquals("[5, 5, 6, 5, 5, 6]", monitors.stream().map(Monitor::getType).toList().toString());
        CustomMirrorBackgroud led = tile(mirror, 1);
        CustomMirrorBackgroud lcd = tile(mirror, 2);
        assertTrue(texts(led), texts(led).contains("Area 1"));
        assertTrue(texts(lcd), texts(lcd).contains("Area 2"));
        // each tile lies over its screens
        assertEquals(at(monitors.get(2), 0, 0)[0], at(led, 0, 0)[0]);
        assertEquals(at(monitors.get(2), 0, 0)[1], at(led, 0, 0)[1]);
        assertEquals(at(monitors.get(5), 1, 1)[1], at(led, 1, 1)[1]);
        // The LCD tile runs from monitor 0's left edge to monitor 1's right edge.
        assertEquals(at(monitors.get(0), 0, 0)[0], at(lcd, 0, 0)[0]);
        assertEquals(at(monitors.get(1), 1, 1)[0], at(lcd, 1, 1)[0]);
    }

    @Test
    public void dropOnAnotherAreaConfirmsAndMirrors() throws Exception {
        MirrorModeActivity mirror = open();
        drag(mirror, tile(mirror, 1), tile(mirror, 2));
        // Dropping tile 1 on tile 2 should show a confirm dialog naming both areas.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String asked = texts(dialog.getWindow().getDecorView());
        assertTrue(asked, dialog.isShowing() && asked.contains("Mirror area 1 to area 2?"));
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertFalse(dialog.isShowing());
        String sent;
        // After confirming, the request for area 2 is stored in that area's mirror string, and the
        // source area's own string stays empty.
        synchronized (DeviceModel.get()) {
            sent = areas().get(1).mirror;
            assertEquals("", areas().get(0).mirror);
        }
        // the source: the LED area at column 2, row 0, one screen wide and two high
        assertTrue(sent, sent.contains("<areaType>LED</areaType>"));
        assertTrue(sent, sent.contains("<Coordinate>2,0</Coordinate><width>1</width><height>2</height>"));
        assertTrue(texts(tile(mirror, 2)), texts(tile(mirror, 2)).contains("Mirror of area 1"));
    }

    @Test
    public void refusedMirrorShowsTheErrorAndLabelsNothing() throws Exception {
        // Area 2 is removed from the model after the screen has drawn its tile. The tile can still
        // be dragged onto, but the device call that follows must fail.
        MirrorModeActivity mirror = open();
        synchronized (DeviceModel.get()) {
            // the device no longer has the target area
            areas().remove(1);
        }
        drag(mirror, tile(mirror, 1), tile(mirror, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // The failure appears as this toast, and tile 2 gets no "Mirror of" label.
        assertEquals("Invalid parameters.", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(tile(mirror, 2)).contains("Mirror of"));
    }

    @Test
    public void homeReturnsToTheWallScreen() throws Exception {
        MirrorModeActivity mirror = open();
        // Home only has to finish this activity. The wall screen that started it is left in place.
        mirror.findViewById(R.id.mirror_home).performClick();
        assertTrue(mirror.isFinishing());
    }
}
