/*
 * Robolectric tests drive the real LoginActivity through its views: start() builds and shows it,
 * clicks and setText act as the user, and toasts, dialogs and started activities are read through
 * Robolectric shadows. launch runs the app launcher with System.out captured and a screenshot path
 * passed in a system property, then returns the printed lines, which take the form #id "text".
 * Each start that the comments describe as a new process start is preceded by
 * AppInitConfig.setInitialized(false), and the saved-login checks rely on that order. TestState
 * supplies the typing and waiting helpers and is reset after every test.
 */
package com.hikvision.ivms4510hd.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.hikvision.ivms4510hd.LaunchApp;
import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.manager.SessionManager;
import com.hikvision.ivms4510hd.view.centercontrol.CenterControlActivity;
import com.hikvision.ivms4510hd.view.component.common.AutoSizeGridLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

/** The login screen, driven through the real LoginActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LoginScreenTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    private static LoginActivity start() {
        // setup() runs the create, start and resume steps, so the returned activity already shows
        // its form.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /** Runs the README's start command's launcher and returns what it printed. */
    private static String launch(File screenshot) throws Exception {
        // The real System.out is kept so that it can be put back in the finally block even if
        // launch throws; otherwise later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The screenshot path reaches LaunchApp only through this property, which is cleared
        // afterwards so that a later launch does not inherit it.
        System.setProperty("launch.screenshot", screenshot.getPath());
        // Autoflush is on and the encoding is UTF-8, matching the decode in the return line, so
        // every printed line is in the buffer when it is read.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new LaunchApp().launch();
        } finally {
            System.setOut(out);
            System.clearProperty("launch.screenshot");
        }
        return printed.toString("UTF-8");
    }

    @Test
    public void startShowsTheFormAndAfterALoginItIsFilled() throws Exception {
        // A temporary file receives the launcher's screenshot; a non-zero length shows that an
        // image was written.
        File png = File.createTempFile("launch", ".png");
        png.deleteOnExit();
        String screen = launch(png);
        // On a first start every field prints as empty, e.g. #login_password_edittext "".
        assertTrue(screen, screen.contains("#login_server_address_edittext \"\""));
        assertTrue(screen, screen.contains("#login_password_edittext \"\""));
        assertTrue(screen, screen.contains("#save_login_button \"Login\""));
        assertTrue(screen, screen.contains("#central_control_device \"Central Control\""));
        assertTrue(png.length() > 0);

        // log in with the 16:9 choice; a new process start shows the form filled with it
        AppInitConfig.setInitialized(false);
        LoginActivity login = start();
        // radio2 is the 16:9 choice, picked before typing so that it is saved with the login.
        login.findViewById(R.id.login_server_monitor_radio2).performClick();
        TestState.typeLogin(login, TestState.ADDRESS, TestState.PORT, TestState.USER, TestState.PASSWORD);
        // The relaunch comes only after nextStarted has returned the next screen's intent, that
        // is, after the login has gone through.
        TestState.nextStarted(login);
        AppInitConfig.setInitialized(false);
        screen = launch(png);
        assertTrue(screen, screen.contains("#login_server_address_edittext \"127.0.0.1\""));
        assertTrue(screen, screen.contains("#login_server_port_edittext \"8000\""));
        assertTrue(screen, screen.contains("#login_user_edittext \"admin\""));
        // A relaunch shows the saved entry's address, port and user, and the count line reports
        // one saved device.
        assertTrue(screen, screen.contains("#login_device_count \"Saved devices: 1\""));

        AppInitConfig.setInitialized(false);
        login = start();
        // The password is not printed by the launcher, so it is checked on a real activity,
        // together with the restored 16:9 choice and the enabled button.
        assertEquals(TestState.PASSWORD, field(login, R.id.login_password_edittext).getText().toString());
        assertTrue(login.findViewById(R.id.login_server_monitor_radio2).isSelected());
        assertTrue(login.findViewById(R.id.save_login_button).isEnabled());

        // a configuration change rebuilds the filled form instead of closing the screen
        AppInitConfig.setInitialized(false);
        // recreate() plays a configuration change on an already set-up activity; the screen must
        // stay open and keep the password.
        login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        assertFalse(login.isFinishing());
        assertEquals(TestState.PASSWORD, field(login, R.id.login_password_edittext).getText().toString());
    }

    @Test
    public void badInputShowsItsMessageAndKeepsThePreviousText() {
        LoginActivity login = start();
        // Each row holds a field id, an accepted text, a rejected text and the message id expected
        // for it. The accepted text is set first so that the field has a value to fall back to.
        Object[][] cases = {
                {R.id.login_user_edittext, "admin", "adm:n", R.string.kErrorUsernameIllegalChar},
                {R.id.login_user_edittext, "admin", repeat('u', 33), R.string.kErrorUsernameRange},
                {R.id.login_password_edittext, "pw", repeat('p', 17), R.string.kErrorPasswordRange},
                {R.id.login_server_address_edittext, "127.0.0.1", repeat('a', 129), R.string.kErrorDeviceAddressRange},
                {R.id.login_server_port_edittext, "8000", "65536", R.string.kErrorPortRange},
                {R.id.login_server_port_edittext, "8000", "99999999999", R.string.kErrorPortRange},
        };
        for (Object[] c : cases) {
            EditText edit = field(login, (Integer) c[0]);
            edit.setText((String) c[1]);
            // Clearing toasts here makes sure the toast compared below comes from the rejected
            // text alone.
            ShadowToast.reset();
            edit.setText((String) c[2]);
            assertEquals(login.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
            // A rejected edit leaves the previous text in the field instead of the bad one.
            assertEquals(c[1], edit.getText().toString());
        }
        // at the limits the text is taken
        ShadowToast.reset();
        // These are the largest accepted sizes, one below each rejected case: 32 user characters
        // against 33, 16 password characters against 17, and port 65535 against 65536. The
        // eleven-digit port is also rejected even though it exceeds int range.
        field(login, R.id.login_user_edittext).setText(repeat('u', 32));
        field(login, R.id.login_password_edittext).setText(repeat('p', 16));
        field(login, R.id.login_server_port_edittext).setText("65535");
        // No toast at all means that none of the three limit values was rejected.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("65535", field(login, R.id.login_server_port_edittext).getText().toString());
    }

    @Test
    public void buttonIconsChoicesAndTabsFollowTheUser() {
        LoginActivity login = start();
        View button = login.findViewById(R.id.save_login_button);
        View clear = login.findViewById(R.id.login_user_clear_imageview);
        View eye = login.findViewById(R.id.login_password_eye_imageview);
        EditText user = field(login, R.id.login_user_edittext);
        EditText password = field(login, R.id.login_password_edittext);

        // the login button only while all four fields have text
        assertFalse(button.isEnabled());
        field(login, R.id.login_server_address_edittext).setText(TestState.ADDRESS);
        field(login, R.id.login_server_port_edittext).setText(TestState.PORT);
        user.setText(TestState.USER);
        // Three of the four fields are filled, which is not enough to enable the button.
        assertFalse(button.isEnabled());
        password.setText("x");
        assertTrue(button.isEnabled());
        // Emptying any one field, here the port, disables the button again.
        field(login, R.id.login_server_port_edittext).setText("");
        assertFalse(button.isEnabled());
        field(login, R.id.login_server_port_edittext).setText(TestState.PORT);
        assertTrue(button.isEnabled());

        // the clear icon empties the user name and hides itself
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", user.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        // Clearing the user name also disables the login button.
        assertFalse(button.isEnabled());

        // the eye shows the password in plain text, then masks it again
        eye.performClick();
        assertTrue(eye.isSelected());
        // HideReturnsTransformationMethod shows the characters as typed, and
        // PasswordTransformationMethod masks them.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertFalse(eye.isSelected());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // one monitor-ratio choice at a time
        View ratio1 = login.findViewById(R.id.login_server_monitor_radio1);
        View ratio2 = login.findViewById(R.id.login_server_monitor_radio2);
        ratio2.performClick();
        // Selecting one ratio deselects the other, in both directions.
        assertTrue(ratio2.isSelected() && !ratio1.isSelected());
        ratio1.performClick();
        assertTrue(ratio1.isSelected() && !ratio2.isSelected());

        // the tabs switch the form
        View wallForm = login.findViewById(R.id.actionable_container);
        View centralForm = login.findViewById(R.id.central_control_container);
        // The tab clicks swap visibility between GONE and VISIBLE rather than INVISIBLE, so the
        // hidden form takes no space.
        login.findViewById(R.id.central_control_device).performClick();
        assertEquals(View.VISIBLE, centralForm.getVisibility());
        assertEquals(View.GONE, wallForm.getVisibility());
        login.findViewById(R.id.videowall_device).performClick();
        assertEquals(View.GONE, centralForm.getVisibility());
        assertEquals(View.VISIBLE, wallForm.getVisibility());
    }

    @Test
    public void loginFromTheScreenOpensTheVideoWall() {
        LoginActivity login = start();
        ArrayList<View> ratio = new ArrayList<>();
        // The 4:3 choice is found by its visible text rather than by id.
        login.getWindow().getDecorView().findViewsWithText(ratio, "4:3", View.FIND_VIEWS_WITH_TEXT);
        ratio.get(0).performClick();
        TestState.typeLogin(login, TestState.ADDRESS, TestState.PORT, TestState.USER, TestState.PASSWORD);
        // The wait dialog is showing while the login runs and is dismissed once the video wall
        // screen has been started.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Intent next = TestState.nextStarted(login);
        assertEquals(VideoWallActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(wait.isShowing());
        assertTrue(login.isFinishing());
        // the 4:3 choice draws the wall's screens at 4:3 (AutoSizeGridLayout's code 0)
        VideoWallActivity wall = Robolectric.buildActivity(VideoWallActivity.class, next).setup().get();
        TestState.idle(500);
        // The grid's aspect code 0 is what the 4:3 choice gives.
        assertEquals(0, (int) ((AutoSizeGridLayout) wall.findViewById(R.id.videowall_monitor_group_layout)).getAspectRadio());
    }

    @Test
    public void wrongPasswordShowsTheRetriesLeftAndStays() {
        LoginActivity login = start();
        TestState.typeLogin(login, TestState.ADDRESS, TestState.PORT, TestState.USER, "Wrong123");
        // The expected message is formatted with 4 as its argument. The wait allows up to 10000
        // ms, because the failure arrives asynchronously.
        String expected = login.getString(R.string.kNetDvrErrorPasswordLimits, 4);
        assertTrue(TestState.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After a failed login the wait dialog is closed, the screen stays open and no activity is
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void centralControlFormOpensTheCentralControlScreen() {
        LoginActivity login = start();
        login.findViewById(R.id.central_control_device).performClick();
        field(login, R.id.login_server_address_edittext_central).setText(TestState.ADDRESS);
        // Port 1999 on the central-control form is rejected before any screen is started.
        field(login, R.id.login_server_port_edittext_central).setText("1999");
        login.findViewById(R.id.login_central_device).performClick();
        assertEquals(login.getString(R.string.kErrorPortRange), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // the message states the range that the central-control login checks
        field(login, R.id.login_server_port_edittext_central).setText("1000");
        login.findViewById(R.id.login_central_device).performClick();
        // Port 1000 is also rejected, and this message names the range from 2000 to 65535 that
        // this form checks.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("from 2000 to 65535"));

        field(login, R.id.login_server_port_edittext_central).setText("9000");
        login.findViewById(R.id.login_central_device).performClick();
        // An accepted port opens the central-control screen and stores the port in the session's
        // login info.
        Intent next = TestState.nextStarted(login);
        assertEquals(CenterControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9000, SessionManager.getInstance().loginInfo.port);
        assertTrue(login.isFinishing());
        // the entry is saved: the next process start shows it
        AppInitConfig.setInitialized(false);
        login = start();
        // The central-control port field comes back filled, which shows that the entry was saved.
        assertEquals("9000", field(login, R.id.login_server_port_edittext_central).getText().toString());
    }

    @Test
    public void backEndsTheApp() {
        LoginActivity login = start();
        login.onBackPressed();
        // Back kills the app's own process, which ShadowProcess records, and finishes the screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(login.isFinishing());
        // the next start builds the screen again
        assertFalse(start().isFinishing());
    }

    private static String repeat(char c, int n) {
        // new char[n] holds n NUL characters, and replacing each of them gives n copies of c; for
        // example repeat('u', 3) gives "uuu".
        return new String(new char[n]).replace('\0', c);
    }
}
