/*
 * Robolectric tests that open the wall screen through TestState and check the left menu's signal
 * list by reading its child views. Helpers look up rows by view id: texts gathers one id's text
 * from every list child, visibleTexts joins the group and signal names that are actually shown,
 * row finds a signal row by name, find walks the view tree depth-first, and tap sends a down/up
 * pair to a view's centre. Each test depends on tearDown resetting TestState so that the next test
 * opens its own wall.
 */
package com.hikvision.ivms4510hd.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The signal list of the wall screen's left menu: groups, marks, selection and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SignalMenuTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so each test starts from whatever state reset
        // leaves.
        TestState.reset();
    }

    @Test
    public void listShowsGroupedSignalsMarksWallSignalsAndHighlightsSelectedWindow() {
        VideoWallActivity wall = TestState.openWall();
        ViewGroup list = wall.findViewById(R.id.left_menu_signal_expandable_listview);
        // texts keeps only children holding the given id, so group headers and signal rows are
        // listed apart; the order is child order, so the expected strings also pin the order of
        // groups and of signals.
        assertEquals("[HDMI, VGA, Network Signal]", texts(list, R.id.folder_name_textview).toString());
        assertEquals("[HDMI 1, HDMI 2, VGA 1, Camera 1]", texts(list, R.id.channel_name_textview).toString());
        // window 1 of wall 1 shows signal 1
        assertEquals(View.VISIBLE, row(list, "HDMI 1").findViewById(R.id.channel_associate_imageview).getVisibility());
        // Rows whose signal is on no window hide the mark with GONE rather than INVISIBLE.
        assertEquals(View.GONE, row(list, "HDMI 2").findViewById(R.id.channel_associate_imageview).getVisibility());

        // find returns the first CustomWindow under the decor view whose number is 1, or null,
        // which the next assert catches.
        CustomWindow window = find(wall.getWindow().getDecorView(), CustomWindow.class, w -> w.getWindowNo() == 1);
        assertNotNull(window);
        tap(window);
        // Lets 300 ms pass so the tap's effect on the list is in place before selection is read.
        TestState.idle(300);
        assertTrue(row(list, "HDMI 1").findViewById(R.id.channel_name_textview).isSelected());
        // Selection is read from the name text view's selected state, and only the row of window
        // 1's signal has it.
        assertFalse(row(list, "HDMI 2").findViewById(R.id.channel_name_textview).isSelected());
        // a window without a signal leaves no signal highlighted
        tap(find(wall.getWindow().getDecorView(), CustomWindow.class, w -> w.getWindowNo() == 2));
        TestState.idle(300);
        // Tapping window 2 clears HDMI 1's selection rather than leaving the last one in place.
        assertFalse(row(list, "HDMI 1").findViewById(R.id.channel_name_textview).isSelected());
    }

    @Test
    public void searchShowsOnlyMatchingSignalsAndClearingShowsAll() {
        VideoWallActivity wall = TestState.openWall();
        ViewGroup list = wall.findViewById(R.id.left_menu_signal_expandable_listview);
        EditText search = wall.findViewById(R.id.search_box_edittext);
        // Lowercase "hdmi" still matches the "HDMI" rows; the filtered list may update later, so
        // the check is polled for up to 5000 ms.
        search.setText("hdmi");
        assertTrue(TestState.waitUntil(() -> visibleTexts(list).equals("[HDMI, HDMI 1, HDMI 2]"), 5000));
        search.setText("");
        // Cleared, every group returns with its signals right after it, whereas texts in the first
        // test lists headers and signals separately.
        assertTrue(TestState.waitUntil(
                () -> visibleTexts(list).equals("[HDMI, HDMI 1, HDMI 2, VGA, VGA 1, Network Signal, Camera 1]"), 5000));
    }

    static void tap(View v) {
        // Both events share the down time t and the up follows 50 ms later, so the view sees one
        // short press.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // The events go straight to the view's dispatchTouchEvent, so x and y are in the view's
        // own coordinates, here its centre.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewById also matches the child itself; children without the id give null and
            // are skipped.
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Names of the rows shown (group and signal rows), in list order. */
    static String visibleTexts(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] {R.id.folder_name_textview, R.id.channel_name_textview}) {
                TextView t = row.findViewById(id);
                // isShown needs the text view and all its ancestors visible, so rows hidden by the
                // filter drop out even while they remain children.
                if (t != null && t.isShown()) {
                    out.add(t.getText().toString());
                }
            }
        }
        // Returned as the list's toString, e.g. "[HDMI, HDMI 1, HDMI 2]", so a test compares one
        // string.
        return out.toString();
    }

    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.channel_name_textview);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throwing here fails the test at the lookup, naming the missing row, instead of a later
        // null dereference.
        throw new AssertionError("no row " + name);
    }

    static <T extends View> T find(View v, Class<T> type, Predicate<T> match) {
        // The view is tested before its children, so an outer match wins; the predicate only ever
        // receives views of the given type.
        if (type.isInstance(v) && match.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in this subtree matches.
        return null;
    }
}
