/*
 * Robolectric tests of the left menu's plan list and its "plan running" panel, against wall 1 of
 * the model device at TestState.ADDRESS, port 8000. The helpers read plan names by asking the list
 * adapter to build each row, and read the panel's message only while the panel is visible. One
 * test opens the list from its header, starts the second plan from its row and stops it from the
 * panel, checking the wall's runningPlan after each step. The other changes runningPlan in the
 * model behind the screen's back and moves the looper clock forward, so the screen's periodic read
 * picks up the change. Taps and visibility checks come from SceneMenuTest.
 */
package com.hikvision.ivms4510hd.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The plan menu of the left menu and its "plan running" panel, on the device model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlanMenuTest {

    /**
     * Set by each test through TestState.openWall.
     */
    private VideoWallActivity wall;

    @After
    public void tearDown() {
        TestState.reset();
    }

    /**
     * After a stop the tests read runningPlan as 0, and as the plan's number while a plan runs.
     */
    private static DeviceModel.Wall deviceWall() {
        return DeviceModel.get().device(TestState.ADDRESS, 8000).wall(1);
    }

    private ListView planList() {
        return wall.findViewById(R.id.left_menu_plan_listview);
    }

    private List<String> plans() {
        List<String> names = new ArrayList<>();
        // The adapter is null until the plans load, so the loop then returns an empty list. The
        // caller's poll retries until two names appear.
        for (int i = 0; planList().getAdapter() != null && i < planList().getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so it reflects the
            // adapter's data whether or not the row is on screen.
            View row = planList().getAdapter().getView(i, null, planList());
            names.add(((TextView) row.findViewById(R.id.plan_name_textview)).getText().toString());
        }
        return names;
    }

    private View panel() {
        return wall.findViewById(R.id.planDialogContainer);
    }

    /** The message of the "plan running" panel while it shows, else null. */
    private String panelMessage() {
        return panel().getVisibility() == View.VISIBLE
                ? ((TextView) panel().findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    @Test
    public void thePlanHeaderOpensThePlanListWhereAPlanStartsAndStopsOnTheDeviceAndThePanel() {
        wall = TestState.openWall();
        assertTrue(TestState.waitUntil(() -> plans().size() == 2, 10000));
        assertEquals("[Day plan, Night plan]", plans().toString());
        assertEquals(View.GONE, panel().getVisibility());
        View title = wall.findViewById(R.id.left_menu_plan_title_textview);
        View sceneTitle = wall.findViewById(R.id.left_menu_scene_title_textview);
        // At first only the plan header shows inside the menu. The first plan row does not.
        assertTrue(SceneMenuTest.inLeftMenu(wall, title));
        assertFalse(SceneMenuTest.inLeftMenu(wall, planList().getChildAt(0)));

        // the scene panel open, the plan header opens the plan list and closes the scene panel
        SceneMenuTest.tap(wall, sceneTitle);
        SceneMenuTest.tap(wall, title);
        assertTrue(SceneMenuTest.inLeftMenu(wall, planList().getChildAt(1)));
        assertFalse(SceneMenuTest.inLeftMenu(wall, sceneTitle, R.id.left_menu_plan_layout));

        // Tapping the second row's invoke icon starts the night plan, which is plan 2 on the
        // device, and the panel shows its name.
        SceneMenuTest.tap(wall, planList().getChildAt(1).findViewById(R.id.plan_invoke_imageview));
        assertTrue(TestState.waitUntil(() -> panelMessage() != null, 10000));
        assertEquals(2, deviceWall().runningPlan);
        assertTrue(panelMessage().startsWith("Night plan"));
        assertEquals(wall.getString(R.string.kPlanRunning),
                ((TextView) panel().findViewById(R.id.dialog_title)).getText().toString());

        // The panel's negative button stops the plan. The wall's runningPlan drops to 0 and the
        // panel hides.
        panel().findViewById(R.id.dialog_negative_btn).performClick();
        assertTrue(TestState.waitUntil(() -> panelMessage() == null, 10000));
        assertEquals(0, deviceWall().runningPlan);

        // A second tap on the header folds the list away again and leaves the header in place.
        SceneMenuTest.tap(wall, title);
        assertFalse(SceneMenuTest.inLeftMenu(wall, planList().getChildAt(0)));
        assertTrue(SceneMenuTest.inLeftMenu(wall, title));
    }

    @Test
    public void planStartedElsewhereShowsOnTheTimerAndIsReportedOnStop() {
        wall = TestState.openWall();
        assertTrue(TestState.waitUntil(() -> plans().size() == 2, 10000));
        synchronized (DeviceModel.get()) {
            // The plan is started directly in the model, so the screen learns of it only by
            // reading the device again.
            deviceWall().runningPlan = 1;
        }
        // the running plan is read again every 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(TestState.waitUntil(() -> panelMessage() != null, 10000));
        assertTrue(panelMessage().startsWith("Day plan"));

        // another client switches to the night plan: stopping the day plan is refused and the panel names it
        synchronized (DeviceModel.get()) {
            deviceWall().runningPlan = 2;
        }
        // Stopping still targets the day plan shown on the panel. The panel then shows "Night
        // plan", and the device keeps plan 2 running.
        panel().findViewById(R.id.dialog_negative_btn).performClick();
        assertTrue(TestState.waitUntil(() -> panelMessage() != null && panelMessage().startsWith("Night plan"), 10000));
        assertEquals(2, deviceWall().runningPlan);
    }
}
