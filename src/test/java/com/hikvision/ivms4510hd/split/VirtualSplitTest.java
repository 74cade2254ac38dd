/*
 * Robolectric tests of the LED split screen reached from the wall's toolbar: the grid of screen
 * types, one SplitMask per LED area, and the split dialog, whose choice must reach the LED area
 * database, the channel cache and the mask's drawn lines. open starts the wall, clicks the LED
 * button and builds VirtualSplitActivity from the captured intent; reopen rebuilds it from that
 * same intent and waits for masks to appear. Private state (the wall presenter's toolbar, a mask's
 * split lines) is read by reflection. waitStored checks the three places together, and
 * splitLeftTop2x3 is the shared step that stores mode 2 with 2 rows and 3 columns.
 */
package com.hikvision.ivms4510hd.split;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.controller.virtualsplit.VirtualSplitActivity;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.ivms4510hd.database.model.LedArea;
import com.hikvision.ivms4510hd.entity.IntRect;
import com.hikvision.ivms4510hd.entity.LayoutWindow;
import com.hikvision.ivms4510hd.manager.ChannelManager;
import com.hikvision.ivms4510hd.view.component.autorefresh.ToolbarController;
import com.hikvision.ivms4510hd.view.component.common.LineSegment;
import com.hikvision.ivms4510hd.view.component.monitor.Monitor;
import com.hikvision.ivms4510hd.view.component.splitmask.SplitMask;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VirtualSplitTest {

    /**
     * Set by open; reopen and the result fed back to the wall in the split test rely on them, so
     * open must run first in each test.
     */
    private VideoWallActivity wall;
    private Intent started;

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** The wall screen's toolbar (its "more" menu holds the LED and mirror buttons). */
    public static ToolbarController toolbar(VideoWallActivity wall) throws Exception {
        // presenter is private to VideoWallActivity, so it is read by reflection.
        Field f = VideoWallActivity.class.getDeclaredField("presenter");
        f.setAccessible(true);
        Object presenter = f.get(wall);
        // getField finds only public fields, inherited ones included, on the presenter's runtime
        // class.
        Field t = presenter.getClass().getField("toolBarView");
        t.setAccessible(true);
        return (ToolbarController) t.get(presenter);
    }

    /** The views of a type under a view, in layout order. */
    public static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Pre-order: a view comes before its descendants and children follow index order, which
        // gives the monitor order that tests index into.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    private VirtualSplitActivity open() throws Exception {
        wall = TestState.openWall();
        toolbar(wall).ledButton.performClick();
        started = TestState.nextStarted(wall);
        assertEquals(VirtualSplitActivity.class.getName(), started.getComponent().getClassName());
        // -1 is the default, so a missing wall-number extra fails here.
        assertEquals(1, started.getIntExtra("extra_wall_no", -1));
        return reopen();
    }

    private VirtualSplitActivity reopen() {
        VirtualSplitActivity split = Robolectric.buildActivity(VirtualSplitActivity.class, started).setup().get();
        // The wait's result is not asserted; if no mask appears, a caller's get(0) fails instead.
        TestState.waitUntil(() -> !masks(split).isEmpty(), 5000);
        return split;
    }

    private static List<SplitMask> masks(Activity a) {
        return find(a.findViewById(R.id.led_wall), SplitMask.class);
    }

    @SuppressWarnings("unchecked")
    private static List<LineSegment> lines(SplitMask mask) {
        try {
            // Returns the list object held in the field when called, not a copy, so a later redraw
            // can change what a caller holds.
            Field f = SplitMask.class.getDeclaredField("splitLines");
            f.setAccessible(true);
            return (List<LineSegment>) f.get(mask);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static LayoutWindow cached() {
        // The first channel of wall 1 in the ChannelManager cache; its split.start carries the
        // split mode.
        return ChannelManager.getInstance().getChannels(1).get(0);
    }

    private static LedArea stored() {
        // The first LED area stored for wall 1.
        return LedAreaDatabase.INSTANCE.queryByWall(1).get(0);
    }

    /** Waits until the database, the area cache and the mask's lines show the split mode. */
    private static void waitStored(SplitMask mask, int mode) {
        // Mode 0 means no split, so the lines must be empty exactly when mode is 0; mode 2, for
        // example, needs at least one line.
        assertTrue(TestState.waitUntil(() -> stored().getSplitMode() == mode && cached().split.start == mode
                && lines(mask).isEmpty() == (mode == 0), 5000));
    }

    /** Picks entry n of the row or column dropdown that the text opens. */
    private static void pick(Dialog dialog, int textId, int n) {
        dialog.findViewById(textId).performClick();
        // The row and column dropdowns open as popup windows; the latest one opened in the
        // application is taken.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) popup.findViewById(R.id.pop_list_view);
        // n counts from 1, so pick(dialog, id, 2) clicks child 1; only entries laid out as
        // children can be picked.
        list.performItemClick(list.getChildAt(n - 1), n - 1, n - 1);
    }

    /** Taps the mask, picks left-top, 2 rows and 3 columns, confirms; waits until it is stored. */
    private static void splitLeftTop2x3(SplitMask mask) {
        mask.performClick();
        // The latest dialog is the one the mask click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_virtual_split_mode_left_top).performClick();
        pick(dialog, R.id.dialog_row_text, 2);
        pick(dialog, R.id.dialog_col_text, 3);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        assertFalse(dialog.isShowing());
        // Left-top is expected to be stored as split mode 2.
        waitStored(mask, 2);
    }

    @Test
    public void showsScreenTypesAndOneMaskPerLedArea() throws Exception {
        // The display list of the device at that address is edited while holding DeviceModel's
        // lock, so code that also locks it never sees the list mid-change.
        synchronized (DeviceModel.get()) {
            // no display at row 1, column 1: that screen is unusable
            DeviceModel.get().device("127.0.0.1", 8000).walls.get(0).displays.removeIf(d -> d.no == 5);
        }
        VirtualSplitActivity split = open();
        View grid = split.findViewById(R.id.led_monitor_group_layout);
        List<Monitor> monitors = find(grid, Monitor.class);
        // One type per monitor, in the grid's layout order.
        int[] types = monitors.stream().mapToInt(Monitor::getType).toArray();
        // LCD 2, LED 3 (outputs 3 and 6), unusable 0
        assertEquals("[2, 2, 3, 2, 0, 3]", Arrays.toString(types));
        // one mask, over the LED area: third column, both rows
        assertEquals(1, masks(split).size());
        SplitMask mask = masks(split).get(0);
        // Index 2 is the top of the third column when the six monitors are read row by row.
        Monitor top = monitors.get(2);
        // The mask's position is the grid's offset plus the monitor's, so the mask lies in the
        // grid's parent coordinates.
        assertEquals(grid.getLeft() + top.getLeft(), mask.getLeft());
        assertEquals(grid.getTop() + top.getTop(), mask.getTop());
        assertEquals(top.getWidth(), mask.getWidth());
        // The height runs from the top monitor's top to the bottom of monitor 5, the one below it.
        assertEquals(monitors.get(5).getBottom() - top.getTop(), mask.getHeight());
    }

    @Test
    public void splitDialogDrawsStoresAndShowsTheSplitAgain() throws Exception {
        VirtualSplitActivity split = open();
        SplitMask mask = masks(split).get(0);
        assertTrue(lines(mask).isEmpty());
        splitLeftTop2x3(mask);
        assertEquals(2, stored().getSplitRow());
        assertEquals(3, stored().getSplitColumn());
        // The cache's count holds the column number, 3.
        assertEquals(3, cached().split.count);
        // two rows: a line across the middle of the mask
        assertTrue(lines(mask).toString(), lines(mask).stream().anyMatch(l -> l.start.x == 0
                && l.end.x == mask.getWidth() && l.start.y == mask.getHeight() / 2 && l.end.y == l.start.y));
        // Kept to compare with the lines drawn after the screen is rebuilt.
        int drawn = lines(mask).size();

        // home returns to the wall screen, which reads the areas again from the device and the database
        split.findViewById(R.id.led_home).performClick();
        assertTrue(split.isFinishing());
        // The cached object's identity is kept; the reload must replace it with a new one.
        LayoutWindow before = cached();
        // The result and the resume are driven by hand to replay the return to the wall.
        shadowOf(wall).receiveResult(started, Activity.RESULT_CANCELED, null);
        new Instrumentation().callActivityOnResume(wall);
        assertTrue(TestState.waitUntil(() -> cached() != before, 5000));
        SplitMask shown = masks(reopen()).get(0);
        // start carries the mode 2, step the 2 rows and count the 3 columns chosen in the dialog.
        assertEquals(2, shown.getLedAreaUI().serverInfo.start);
        assertEquals(2, shown.getLedAreaUI().serverInfo.step);
        assertEquals(3, shown.getLedAreaUI().serverInfo.count);
        assertEquals(drawn, lines(shown).size());
    }

    @Test
    public void cancelResetsAndStoresTheSplit() throws Exception {
        SplitMask mask = masks(open()).get(0);
        splitLeftTop2x3(mask);
        // The mask's first child is the cancel control, visible only while a split is set.
        View cancel = mask.getChildAt(0);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // After cancel, mode 0 must reach the database and the cache, and the lines must be gone.
        waitStored(mask, 0);
        assertEquals(View.GONE, cancel.getVisibility());
    }

    @Test
    public void movedMaskRedrawsItsSplitLines() throws Exception {
        SplitMask mask = masks(open()).get(0);
        splitLeftTop2x3(mask);
        // Copied, since lines returns the list held by the mask, which the resize may change.
        List<LineSegment> before = new ArrayList<>(lines(mask));
        IntRect r = mask.getRect();
        // Moves the mask 40 px right and 20 px down, keeping its size.
        mask.resizeMask(new IntRect(r.x + 40, r.y + 20, r.width, r.height));
        List<LineSegment> after = lines(mask);
        assertEquals(before.size(), after.size());
        // the lines stay on the area: in the moved mask's own coordinates they shift back
        assertEquals(before.get(0).start.x - 40, after.get(0).start.x);
        assertEquals(before.get(0).start.y - 20, after.get(0).start.y);
    }
}
