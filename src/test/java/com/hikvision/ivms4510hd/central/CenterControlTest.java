/*
 * Exercises the central-control screen against a UDP socket on loopback that plays the control
 * box. Each test logs in through the login screen's central-control form with that socket's port,
 * then presses keys and reads the datagrams the screen sends. Helpers poll the socket while idling
 * the main looper, lay out the power-switch list so its rows exist, fetch the newest dialog or
 * popup and slide the drawer by drawing the window. Tests cover key frames, number labels, adding,
 * editing, range and clash checks, multi-delete, kept switches, drawer tabs, the device dropdown
 * and the double back press. A new socket per test and TestState.reset after each keep ports and
 * static state apart.
 */
package com.hikvision.ivms4510hd.central;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.business.login.LoginInfo;
import com.hikvision.ivms4510hd.business.login.LoginInfoManager;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.view.centercontrol.CenterControlActivity;
import com.hikvision.ivms4510hd.view.widgets.NumberedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The central-control screen, driving a central-control box that listens on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CenterControlTest {

    /**
     * Whatever the screen sends to the box arrives on this socket, since the login form is given
     * its port.
     */
    private DatagramSocket box;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs don't clash; the real port is
        // read back with getLocalPort.
        box = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() {
        // Closed before the reset so the port is given back.
        box.close();
        TestState.reset();
    }

    /** Logs in to the box from the login screen's central-control form. */
    private CenterControlActivity openCentral(boolean again) {
        // The again flag becomes the isFromLogout extra; tests that already logged in once pass
        // true, the same extra the drawer's add-device tab is checked to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("isFromLogout", again);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Switches the login form to its central-control fields before they are filled in.
        login.findViewById(R.id.central_control_device).performClick();
        ((EditText) login.findViewById(R.id.login_server_address_edittext_central)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.login_server_port_edittext_central)).setText(String.valueOf(box.getLocalPort()));
        login.findViewById(R.id.login_central_device).performClick();
        // Waits until the login with the box's port asks for the next screen, then builds that
        // screen from the same intent.
        Intent next = TestState.nextStarted(login);
        return Robolectric.buildActivity(CenterControlActivity.class, next).setup().get();
    }

    private byte[] receive() throws Exception {
        // 64 bytes holds the two-byte frames checked here; anything longer would be cut at 64.
        DatagramPacket p = new DatagramPacket(new byte[64], 64);
        // A short timeout lets each round go back to idling the main looper, so work the app posts
        // there can go on while the test waits.
        box.setSoTimeout(50);
        for (int i = 0; ; i++) {
            // Idling before each receive gives pending main-thread work a chance to send before
            // the socket blocks.
            TestState.idle(10);
            try {
                box.receive(p);
                // The buffer is longer than the frame, so only the received length is copied.
                return Arrays.copyOf(p.getData(), p.getLength());
            } catch (SocketTimeoutException e) {
                // Each round takes at least the 10 ms idle plus the 50 ms timeout, so 200 rounds
                // fail the test with "no datagram" after more than ten seconds.
                assertTrue("no datagram", i < 200);
            }
        }
    }

    private void assertPressed(int key) throws Exception {
        // A press is two frames in order, the key number with 1 then with 0; key 11 must send
        // {11,1} then {11,0}, and a release arriving first fails.
        assertArrayEquals(new byte[]{(byte) key, 1}, receive());
        assertArrayEquals(new byte[]{(byte) key, 0}, receive());
    }

    private static Dialog dialog() {
        // Idling first lets pending main-thread work run, so the newest dialog is the one returned
        // and not an older one.
        TestState.idle(50);
        return ShadowDialog.getLatestDialog();
    }

    private static List<View> rows(Activity a) {
        TestState.idle(50);
        RecyclerView rv = a.findViewById(R.id.powerSwitchRv);
        // Measuring and laying out at a fixed 1000x600 makes the RecyclerView create its rows as
        // children; only rows that fit that height are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Checks a row's shown name and the numbers on its open and close keys, which are the numbers
     * their presses send.
     */
    private static void assertRow(View row, String name, int open, int close) {
        assertEquals(name, text(row, R.id.projectorName));
        assertEquals(open, ((NumberedView) row.findViewById(R.id.powerSwitchOpen)).getNumber());
        assertEquals(close, ((NumberedView) row.findViewById(R.id.powerSwitchClose)).getNumber());
    }

    private static Dialog add(Activity a, String name) {
        a.findViewById(R.id.addPowerSwitch).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.powerSwitchName)).setText(name);
        // The positive button is clicked even for a bad name; the dialog is returned so the caller
        // can see whether it stayed open.
        d.findViewById(R.id.dialog_positive_btn).performClick();
        return d;
    }

    private static void menu(View row, int item) {
        row.findViewById(R.id.moreFunctionBtn).performClick();
        // The row's more button opens a popup, taken as the application shadow's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
    }

    /** Runs the drawer's slide: the host draws only when asked, and drawing moves it. */
    private static void settle(Activity a) {
        // Three rounds of 300 ms idling, each followed by a draw into a 1x1 bitmap, give the open
        // or close time to finish; the bitmap's size doesn't matter, only that drawing happens.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Opens the drawer with its icon and taps a tab; the drawer closes again. */
    private static void drawerTab(Activity a, int position) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer);
        a.findViewById(R.id.drawerIcon).performClick();
        settle(a);
        // The tab is clicked only once the drawer is seen open, so a failed open isn't taken for a
        // failed tab.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        shadowOf((ListView) a.findViewById(R.id.drawerList)).performItemClick(position);
        settle(a);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void keysSendTheirDownThenUpFrames() throws Exception {
        CenterControlActivity central = openCentral(false);
        assertTrue(central.findViewById(R.id.projectorSwitch).isShown());
        assertTrue(central.findViewById(R.id.signalContainer).isShown());
        assertTrue(central.findViewById(R.id.screenControlContainer).isShown());
        ViewGroup curtain = (ViewGroup) central.findViewById(R.id.curtainContainer);
        assertTrue(curtain.isShown());

        // The projector key has number 1, so its frames are {1,1} then {1,0}.
        central.findViewById(R.id.projectorSwitch).performClick();
        assertPressed(1);
        curtain.getChildAt(1).performClick();
        // The curtain key's number is read from the view itself, so the test follows whatever
        // number the layout gives it.
        assertPressed(((NumberedView) curtain.getChildAt(1)).getNumber());

        // The DVD keys sit on another tab and show only after it is clicked; the DVD switch sends
        // 11.
        central.findViewById(R.id.dvdTab).performClick();
        assertTrue(central.findViewById(R.id.dvdContainer).isShown());
        central.findViewById(R.id.dvdSwitch).performClick();
        assertPressed(11);
    }

    /** The number labels of all keys (power-switch rows included). */
    private static void numbers(View v, List<View> out) {
        if (v instanceof NumberedView) {
            // A NumberedView's last child is taken as its number label; the loop below still
            // descends into its children.
            out.add(((NumberedView) v).getChildAt(((NumberedView) v).getChildCount() - 1));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            numbers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void keyNumberSwitchShowsAndHidesAllNumbers() {
        CenterControlActivity central = openCentral(false);
        // The one added switch brings an open and a close key to the fixed keys, giving the 34 + 2
        // labels counted below.
        add(central, "Lamp");
        Switch keySwitch = (Switch) central.findViewById(R.id.keySwitch);
        for (boolean on : new boolean[]{true, false}) {
            // The first click must show the numbers and the second hide them, so the switch starts
            // off.
            keySwitch.performClick();
            // Laying out the list makes the switch's row exist, so its two labels are counted too.
            rows(central);
            List<View> numbers = new ArrayList<>();
            numbers(central.findViewById(R.id.fragmentContainer), numbers);
            assertEquals(34 + 2, numbers.size());
            for (View label : numbers) {
                assertEquals(on ? View.VISIBLE : View.GONE, label.getVisibility());
            }
        }
    }

    @Test
    public void powerSwitchesAreAddedUsedEditedAndKept() throws Exception {
        CenterControlActivity central = openCentral(false);
        central.findViewById(R.id.powerTab).performClick();
        assertTrue(central.findViewById(R.id.switchPlaceHolder).isShown());

        // an empty name is refused; a long name is cut to 16 characters, emoji are dropped
        Dialog d = add(central, "");
        // An empty name leaves the dialog open with a toast and adds no row.
        assertEquals(central.getString(R.string.kSwitchNameRequired), getTextOfLatestToast());
        assertTrue(d.isShowing());
        EditText name = d.findViewById(R.id.powerSwitchName);
        // The surrogate pair is one emoji; with it dropped, "Hall light number one" is cut to its
        // first 16 characters, "Hall light numbe".
        name.setText("Hall \uD83D\uDE00light number one");
        d.findViewById(R.id.dialog_positive_btn).performClick();
        assertFalse(d.isShowing());
        add(central, "Fan");

        List<View> rows = rows(central);
        assertEquals(2, rows.size());
        assertFalse(central.findViewById(R.id.switchPlaceHolder).isShown());
        // New switches take consecutive key pairs from 101: the first 101 and 102, the second 103
        // and 104.
        assertRow(rows.get(0), "Hall light numbe", 101, 102);
        assertRow(rows.get(1), "Fan", 103, 104);

        rows.get(1).findViewById(R.id.powerSwitchOpen).performClick();
        assertPressed(103);
        rows.get(1).findViewById(R.id.powerSwitchClose).performClick();
        assertPressed(104);

        // A rename keeps row positions, so the earlier row list is still used; after the delete
        // below the rows are fetched again.
        menu(rows.get(0), R.id.rename);
        d = dialog();
        ((EditText) d.findViewById(R.id.powerSwitchName)).setText("Lamp");
        d.findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(central.getString(R.string.kRenameSuccess), getTextOfLatestToast());

        menu(rows.get(0), R.id.modifyKeyValue);
        d = dialog();
        // 150 and 151 are in range and unused, so both warnings stay hidden and the dialog closes.
        enterKeys(d, "150", "151", null, null);
        assertFalse(d.isShowing());
        assertEquals(central.getString(R.string.kKeyPadValueChanged), getTextOfLatestToast());

        // Confirming deletes the second row, Fan; Lamp with 150 and 151 stays.
        menu(rows(central).get(1), R.id.delete);
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(1, rows(central).size());

        // the list is kept for this box and comes back on the next start
        central.finish();
        // Built without an intent, so the single row found below can only come from what was kept
        // for this box.
        CenterControlActivity again = Robolectric.buildActivity(CenterControlActivity.class).setup().get();
        again.findViewById(R.id.powerTab).performClick();
        rows = rows(again);
        assertEquals(1, rows.size());
        assertRow(rows.get(0), "Lamp", 150, 151);
        // the freed numbers are handed out again
        add(again, "Fan");
        // Renumbering Lamp freed 101 and 102 and deleting Fan freed 103 and 104, so the new switch
        // gets the lowest free pair, 101 and 102, not 105 and 106.
        assertRow(rows(again).get(1), "Fan", 101, 102);
    }

    /** Enters key values in the dialog, confirms, and checks the warnings (null: none). */
    private static void enterKeys(Dialog d, String open, String close, Integer openWarning, Integer closeWarning) {
        ((EditText) d.findViewById(R.id.switchOpenKeyValue)).setText(open);
        ((EditText) d.findViewById(R.id.switchCloseKeyValue)).setText(close);
        // A failed check leaves the dialog open, so the same dialog takes several rounds of
        // entries.
        d.findViewById(R.id.dialog_positive_btn).performClick();
        TextView[] warnings = {d.findViewById(R.id.openKeyValueWarning), d.findViewById(R.id.closeKeyValueWarning)};
        Integer[] expected = {openWarning, closeWarning};
        // A hidden warning means that field passed; a shown one must carry the expected message.
        for (int i = 0; i < 2; i++) {
            if (expected[i] == null) {
                assertFalse(warnings[i].isShown());
            } else {
                assertTrue(warnings[i].isShown());
                assertEquals(d.getContext().getString(expected[i]), warnings[i].getText().toString());
            }
        }
    }

    @Test
    public void keyValuesOutOfRangeOrInUseAreRefused() {
        CenterControlActivity central = openCentral(false);
        central.findViewById(R.id.powerTab).performClick();
        add(central, "Lamp");
        add(central, "Fan");
        menu(rows(central).get(0), R.id.modifyKeyValue);
        Dialog d = dialog();
        int range = R.string.kKeyOutOfRangeError;
        int used = R.string.kCurrentKeyHasBeenUsed;

        // In these cases 5, 201, 300 and an empty field are out of range, 103 and 104 belong to
        // Fan and count as used, and 120 is free.
        enterKeys(d, "5", "201", range, range);
        enterKeys(d, "", "103", range, used);
        enterKeys(d, "104", "300", used, range);
        enterKeys(d, "103", "104", used, used);
        enterKeys(d, "104", "120", used, null);
        enterKeys(d, "120", "103", null, used);
        // The same number for both keys marks both as used, though 120 alone is free.
        enterKeys(d, "120", "120", used, used);
        assertTrue(d.isShowing());
        // its own numbers may be kept or swapped
        enterKeys(d, "102", "101", null, null);
        // After the swap Lamp's open key sends 102 and its close key 101.
        assertFalse(d.isShowing());
        assertRow(rows(central).get(0), "Lamp", 102, 101);
    }

    @Test
    public void multiDeleteRemovesSomeOrAllAfterConfirming() {
        CenterControlActivity central = openCentral(false);
        central.findViewById(R.id.powerTab).performClick();
        for (String name : new String[]{"A", "B", "C"}) {
            add(central, name);
        }
        // The trigger turns on selection mode, showing the select-all bar and a check icon on each
        // row.
        central.findViewById(R.id.deleteForMultipleTriggerBtn).performClick();
        assertTrue(central.findViewById(R.id.selectAllContainer).isShown());
        View check = rows(central).get(1).findViewById(R.id.powerSwitchCheckStateIV);
        assertTrue(check.isShown());
        check.performClick();
        central.findViewById(R.id.deleteForMultipleBtn).performClick();
        // Cancelling keeps all three rows, so deletion happens only on the positive button.
        dialog().findViewById(R.id.dialog_negative_btn).performClick();
        assertEquals(3, rows(central).size());
        central.findViewById(R.id.deleteForMultipleBtn).performClick();
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        List<View> rows = rows(central);
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "A", 101, 102);
        // B with 103 and 104 is gone while C keeps 105 and 106, so deleting doesn't renumber the
        // others.
        assertRow(rows.get(1), "C", 105, 106);

        // Select all then confirm removes every row; the empty list shows the placeholder and add
        // area and hides the multi-delete trigger.
        central.findViewById(R.id.selectAll).performClick();
        central.findViewById(R.id.deleteForMultipleBtn).performClick();
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertEquals(0, rows(central).size());
        assertTrue(central.findViewById(R.id.switchPlaceHolder).isShown());
        assertTrue(central.findViewById(R.id.addContainer).isShown());
        assertFalse(central.findViewById(R.id.deleteForMultipleTriggerBtn).isShown());
    }

    @Test
    public void drawerShowsAboutAddsDeviceAndLogsOut() {
        CenterControlActivity central = openCentral(false);
        // Tab 1 shows the about page inside this screen, titled about, with the version in the
        // app-name text.
        drawerTab(central, 1);
        assertEquals(central.getString(R.string.kAbout), text(central.getWindow().getDecorView(), R.id.title_text));
        assertTrue(central.findViewById(R.id.about_app_name).isShown());
        assertTrue(text(central.getWindow().getDecorView(), R.id.about_app_name).contains(AppUtil.getAppVersionName(central)));

        // Tab 2 is add-device: with room left it starts the login screen marked as coming from a
        // logout.
        drawerTab(central, 2);
        Intent next = shadowOf(central).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLogout", false));

        // with four saved logins it only says so
        central = openCentral(true);
        LoginInfoManager store = new LoginInfoManager();
        for (int i = 1; i <= 3; i++) {
            LoginInfo info = new LoginInfo();
            info.address = "127.0.0." + i;
            info.userName = "u";
            store.saveLoginInfo(info);
        }
        drawerTab(central, 2);
        assertEquals(central.getString(R.string.kLoginMax), getTextOfLatestToast());
        // Nothing is started and the screen stays open.
        assertNull(shadowOf(central).getNextStartedActivity());
        assertFalse(central.isFinishing());

        // Tab 3 logs out after its confirmation; the test then gives 700 ms of looper time for the
        // switch to the login screen.
        drawerTab(central, 3);
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        next = shadowOf(central).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(central.isFinishing());
        // Logging out removes the box's own saved login and keeps the three added ones, none
        // marked as central.
        List<LoginInfo> left = store.getLoginInfoList();
        assertEquals(3, left.size());
        assertTrue(left.stream().noneMatch(info -> info.isCentralDevice));
    }

    @Test
    public void deviceDropdownLogsInToAVideoWall() {
        // A video-wall login is made first, so the dropdown lists a device besides the box.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestState.typeLogin(login, TestState.ADDRESS, TestState.PORT, TestState.USER, TestState.PASSWORD);
        TestState.nextStarted(login);
        CenterControlActivity central = openCentral(true);

        central.findViewById(R.id.device_select_trigger).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.device_dropdown_listview);
        // The two entries are the two logins made in this test.
        assertEquals(2, list.getAdapter().getCount());
        // a deleted row leaves the list
        shadowOf(list).populateItems();
        // populateItems creates the list's row views, so row 1's delete icon exists to click.
        list.getChildAt(1).findViewById(R.id.deviceDeleteIcon).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the remaining row logs in to that device, which starts the video-wall screen.
        shadowOf(list).performItemClick(0);
        Intent next = TestState.nextStarted(central);
        assertEquals(VideoWallActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backTwiceEndsTheApp() {
        CenterControlActivity central = openCentral(false);
        // The first back press only shows a hint toast; the second finishes the screen and kills
        // the process, which ShadowProcess records instead of ending the JVM.
        central.onBackPressed();
        assertEquals(central.getString(R.string.kClickAgainToExit), getTextOfLatestToast());
        assertFalse(central.isFinishing());
        central.onBackPressed();
        assertTrue(central.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
