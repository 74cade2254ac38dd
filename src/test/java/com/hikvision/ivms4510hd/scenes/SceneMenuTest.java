/*
 * Robolectric tests of the wall screen's scene features against the model device's walls. The
 * scenes appear either as the left menu's expandable list or, when the device reports
 * isSupportSceneInfo, as a list of names and window thumbnails. The toolbar's create, save and
 * copy-wall actions are also covered. The static tap sends a DOWN and UP through the decor view at
 * a view's on-screen centre, so the touch reaches whatever lies on top there. The static
 * inLeftMenu checks that a view shows whole inside the menu and clear of the given panels.
 * PlanMenuTest uses both. The tests drive invoke, rename and delete through each scene's action
 * row and pick dialog rows by text. They wait up to 15 s on the list rows or the latest toast,
 * then assert, and they compare the results with each wall's scenes in the model.
 */
package com.hikvision.ivms4510hd.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.ivms4510hd.view.widgets.SceneView;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The scene list of the left menu and the toolbar's scene buttons, on the device model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SceneMenuTest {

    /**
     * Set by each test through TestState.openWall.
     */
    private VideoWallActivity wall;

    @After
    public void tearDown() {
        TestState.reset();
    }

    private static DeviceModel.Wall deviceWall(int no) {
        return DeviceModel.get().device(TestState.ADDRESS, 8000).wall(no);
    }

    private ExpandableListView sceneList() {
        return wall.findViewById(R.id.left_menu_scene_expandable_listview);
    }

    /** Each row of the scene list: its name, with "*" when the row is marked as the current scene. */
    private List<String> rows() {
        // Group views are built fresh from the adapter, so they show its current data even for
        // rows scrolled away. The current scene yields, for example, "[Scene 1*, Scene 2]".
        ExpandableListView list = sceneList();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            rows.add(((TextView) row.findViewById(R.id.scene_name_textview)).getText()
                    + (row.findViewById(R.id.scene_playing_imageview).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    /** Taps the middle of the view where it shows: the touch goes to whatever lies on top there. */
    public static void tap(android.app.Activity activity, View v) {
        // The centre is taken in window coordinates. For a view at (10, 200) that is 240 by 40,
        // the touch goes to (130, 220).
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f;
        float y = loc[1] + v.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // UP follows DOWN by 50 ms of event time, which stays short of a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list performs the click of a row after the pressed state's time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Whether the view shows whole inside the left menu, with no later panel of the menu over it. */
    static boolean inLeftMenu(android.app.Activity activity, View v, int... over) {
        // The visible rectangle must have the view's full width and height, so a view that is
        // partly clipped counts as not shown. A 200 by 40 row with only 30 px showing gives a
        // height of 30, not 40, and fails.
        Rect r = new Rect();
        Rect menu = new Rect();
        activity.findViewById(R.id.main_left_menu_layout).getGlobalVisibleRect(menu);
        boolean shown = v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth()
                && r.height() == v.getHeight() && menu.contains(r);
        // Every panel ID given in "over" must not intersect the view's visible rectangle.
        for (int id : over) {
            Rect panel = new Rect();
            activity.findViewById(id).getGlobalVisibleRect(panel);
            shown &= !Rect.intersects(panel, r);
        }
        return shown;
    }

    /** The shown row of the scene list at the flat position of the group (child -1) or its action row. */
    private View shownRow(int group, int child) {
        ExpandableListView list = sceneList();
        // A child below 0 asks for the group's own row, and 0 or more asks for a child row. The
        // flat position minus the first visible position is the index among the list's laid-out
        // children. getChildAt returns null when that index falls outside them.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    /** Opens the scene panel from its title, opens the scene's row and taps invoke, rename or delete there. */
    private void sceneAction(int group, int action) {
        // The title is tapped only when the group row is not already shown, because a tap on the
        // title while the panel is open closes it.
        if (!inLeftMenu(wall, shownRow(group, -1), R.id.left_menu_plan_layout)) {
            tap(wall, wall.findViewById(R.id.left_menu_scene_title_textview));
        }
        // The group is expanded only when it is collapsed, because tapping an open group's row
        // would fold it.
        if (!sceneList().isGroupExpanded(group)) {
            tap(wall, shownRow(group, -1));
        }
        // The action row is the group's child 0, and it holds the invoke, rename and delete texts.
        View row = shownRow(group, 0);
        assertTrue(inLeftMenu(wall, row, R.id.left_menu_plan_layout));
        tap(wall, row.findViewById(action));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
    }

    private void waitRows(String expected) {
        // The poll's result is ignored. The following assertEquals gives the failure message with
        // the rows actually shown.
        TestState.waitUntil(() -> rows().toString().equals(expected), 15000);
        assertEquals(expected, rows().toString());
    }

    private void waitToast(int text) {
        String expected = wall.getString(text);
        TestState.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private void createScene(String name) {
        wall.findViewById(R.id.toolbar_create_scene_imageview).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_create_scene_edittext)).setText(name);
        confirm();
    }

    private int windowsOnScreen() {
        return count(wall.getWindow().getDecorView());
    }

    private static int count(View v) {
        // Counts visible CustomWindow views anywhere in the tree. Only the view's own visibility
        // is checked, not its parents'.
        int n = v instanceof CustomWindow && v.getVisibility() == View.VISIBLE ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    /** Picks the row of the list in the latest dialog that shows the text, then confirms. */
    private static void pick(String text) {
        ListView list = dialog().findViewById(R.id.dialog_scene_save_listview);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than taken from the screen. The row, position
            // i and ID i are passed to performItemClick, which runs the list's item listener
            // before the dialog is confirmed.
            View row = list.getAdapter().getView(i, null, list);
            seen.add(((TextView) row.findViewById(R.id.dialog_scene_save_name_textview)).getText().toString());
            if (text.equals(seen.get(i))) {
                list.performItemClick(row, i, i);
                confirm();
                return;
            }
        }
        // The error lists every name seen, which tells you what the dialog actually offered.
        throw new AssertionError("no row " + text + " in " + seen);
    }

    @Test
    public void deviceWithSceneInfoShowsEachScenesWindowsAsThumbnails() throws Exception {
        // The ability is set before the wall opens, so the screen sees it while loading and shows
        // the thumbnail list in place of the plain list.
        DeviceModel.get().device(TestState.ADDRESS, 8000).ability.put("isSupportSceneInfo", true);
        wall = TestState.openWall();
        ListView previews = wall.findViewById(R.id.scene_preview_lv);
        assertEquals(View.VISIBLE, previews.getVisibility());
        assertEquals(View.GONE, sceneList().getVisibility());
        ListAdapter adapter = previews.getAdapter();
        // Each scene takes two entries: a name row and then a thumbnail row. Entries 0 and 1
        // belong to Scene 1, which is marked as playing, and entries 2 and 3 to Scene 2.
        assertEquals(4, adapter.getCount());
        View info = adapter.getView(0, null, previews);
        assertEquals("Scene 1", ((TextView) info.findViewById(R.id.scene_name_textview)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.scene_playing_imageview).getVisibility());
        assertEquals(View.GONE, adapter.getView(2, null, previews).findViewById(R.id.scene_playing_imageview)
                .getVisibility());
        // scene 1 holds the wall's two windows, scene 2 none
        assertEquals(2, ((SceneView) adapter.getView(1, null, previews).findViewById(R.id.scene_preview_image))
                .windowPositions.size());
        assertTrue(((SceneView) adapter.getView(3, null, previews).findViewById(R.id.scene_preview_image))
                .windowPositions.isEmpty());

        // saving the wall into scene 2 from the toolbar: the device stores the windows, the thumbnail shows them
        wall.findViewById(R.id.toolbar_seve_scene_imageview).performClick();
        pick("Scene 2");
        assertTrue(TestState.waitUntil(() -> ((SceneView) adapter.getView(3, null, previews)
                .findViewById(R.id.scene_preview_image)).windowPositions.size() == 2, 15000));
        assertEquals(2, deviceWall(1).scene(2).windows.size());
    }

    @Test
    public void theSceneTitleOpensThePanelWhereInvokingASceneSwitchesTheDeviceAndTheWall() {
        wall = TestState.openWall();
        // without scene info: the plain list, the current scene marked
        waitRows("[Scene 1*, Scene 2]");
        assertEquals(View.GONE, wall.findViewById(R.id.scene_preview_lv).getVisibility());
        // Scene 1 is current and shows two windows on the wall.
        assertTrue(TestState.waitUntil(() -> windowsOnScreen() == 2, 10000));
        View title = wall.findViewById(R.id.left_menu_scene_title_textview);
        assertTrue(inLeftMenu(wall, title, R.id.left_menu_plan_layout));
        // Before the title is tapped, the first scene row is hidden or covered by the plan panel.
        assertFalse(inLeftMenu(wall, shownRow(0, -1), R.id.left_menu_plan_layout));

        tap(wall, title);
        assertTrue(inLeftMenu(wall, shownRow(0, -1), R.id.left_menu_plan_layout));
        assertTrue(inLeftMenu(wall, shownRow(1, -1), R.id.left_menu_plan_layout));
        assertEquals(View.VISIBLE, shownRow(0, -1).findViewById(R.id.scene_playing_imageview).getVisibility());

        // Invoking Scene 2 moves the mark to it, makes it the device's current scene and clears
        // the wall, because scene 2 holds no windows. Invoking Scene 1 afterwards brings both
        // windows back.
        sceneAction(1, R.id.scene_invoke_text);
        waitRows("[Scene 1, Scene 2*]");
        assertEquals(2, deviceWall(1).currentScene);
        assertTrue(TestState.waitUntil(() -> windowsOnScreen() == 0, 15000));

        sceneAction(0, R.id.scene_invoke_text);
        waitRows("[Scene 1*, Scene 2]");
        assertEquals(1, deviceWall(1).currentScene);
        assertTrue(TestState.waitUntil(() -> windowsOnScreen() == 2, 15000));

        tap(wall, title);
        assertFalse(inLeftMenu(wall, shownRow(0, -1), R.id.left_menu_plan_layout));
        assertTrue(inLeftMenu(wall, title, R.id.left_menu_plan_layout));
    }

    @Test
    public void renameRefusesIllegalAndLongNamesAndStoresAGoodOne() {
        wall = TestState.openWall();
        waitRows("[Scene 1*, Scene 2]");
        sceneAction(1, R.id.scene_rename_text);
        EditText edit = dialog().findViewById(R.id.dialog_rename_scene_edit);
        assertEquals("Scene 2", edit.getText().toString());

        // A text watcher undoes the illegal "<" at once and shows the illegal-character toast.
        edit.getText().append("<");
        assertEquals("Scene 2", edit.getText().toString());
        assertEquals(wall.getString(R.string.kErrorSceneNameIllegalChar), ShadowToast.getTextOfLatestToast());

        // Appending 26 letters to "Scene 2" makes the name too long. The watcher undoes it with
        // the range toast.
        edit.getText().append("abcdefghijklmnopqrstuvwxyz");
        assertEquals("Scene 2", edit.getText().toString());
        assertEquals(wall.getString(R.string.kErrorSceneNameRange), ShadowToast.getTextOfLatestToast());

        // a shorter name passes the watcher, and confirm refuses it
        edit.setText("a<b");
        confirm();
        assertEquals(wall.getString(R.string.kErrorSceneNameIllegalChar), ShadowToast.getTextOfLatestToast());
        assertEquals("Scene 2", deviceWall(1).scene(2).name);

        // A legal name is stored in the device's scene 2 and shown in the list, and the dialog
        // closes.
        edit.setText("Lobby");
        confirm();
        waitRows("[Scene 1*, Lobby]");
        assertEquals("Lobby", deviceWall(1).scene(2).name);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void deleteAfterConfirmationFreesTheSlotButNotForTheSceneInUse() {
        wall = TestState.openWall();
        waitRows("[Scene 1*, Scene 2]");

        // Deleting the current scene still asks for confirmation. The refusal comes afterwards, as
        // a toast, and the slot stays enabled.
        sceneAction(0, R.id.scene_delete_text);
        assertEquals(wall.getString(R.string.kConfirmDeleteScene),
                ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString());
        confirm();
        waitToast(R.string.kErrorDeleteCurScene);
        assertTrue(deviceWall(1).scene(1).enabled);

        // Deleting Scene 2 disables its slot in the model and removes its row.
        sceneAction(1, R.id.scene_delete_text);
        confirm();
        waitRows("[Scene 1*]");
        assertFalse(deviceWall(1).scene(2).enabled);
    }

    @Test
    public void toolbarCreatesASceneHoldingTheCurrentWindows() {
        wall = TestState.openWall();
        waitRows("[Scene 1*, Scene 2]");
        // A name that already exists is refused with a toast, and slot 3 stays disabled.
        createScene("Scene 2");
        waitToast(R.string.kErrorSceneNameExist);
        assertFalse(deviceWall(1).scene(3).enabled);

        // The create dialog is kept so it can be checked as closed once the row appears. The new
        // scene takes slot 3 and holds the wall's two current windows.
        createScene("Evening");
        Dialog create = dialog();
        waitRows("[Scene 1*, Scene 2, Evening]");
        DeviceModel.Scene scene = deviceWall(1).scene(3);
        assertTrue(scene.enabled);
        assertEquals("Evening", scene.name);
        assertEquals(2, scene.windows.size());
        assertFalse(create.isShowing());

        // every slot of the wall is taken
        createScene("Late");
        // After the refusal the list still has the same three rows.
        waitToast(R.string.kErrorMaxSceneNum);
        assertEquals("[Scene 1*, Scene 2, Evening]", rows().toString());
    }

    @Test
    public void copyWallCopiesTheWallIntoTheChosenWallsScene() {
        wall = TestState.openWall();
        waitRows("[Scene 1*, Scene 2]");
        // The last tile in the toolbar's "more" grid is taken to be copy-wall. Its dialogs ask for
        // the target wall, then the target scene.
        tap(wall, wall.findViewById(R.id.toolbar_show_more_imageview));
        ViewGroup grid = wall.findViewById(R.id.toolbar_more_imageview_gridlayout);
        tap(wall, grid.getChildAt(grid.getChildCount() - 1));
        pick("Video Wall 02");
        pick("Scene 2");
        // Wall 2's scene 2 receives the name "Scene 2" and the two windows. Wall 2's current scene
        // stays 1.
        assertTrue(TestState.waitUntil(() -> deviceWall(2).scene(2).enabled, 15000));
        assertEquals("Scene 2", deviceWall(2).scene(2).name);
        assertEquals(2, deviceWall(2).scene(2).windows.size());
        assertEquals(1, deviceWall(2).currentScene);
    }
}
