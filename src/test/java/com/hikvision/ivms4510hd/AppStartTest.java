/*
 * Checks, under Robolectric, that starting the app process runs the app's start-up work and that
 * error codes turn into texts. The first test looks for five results: the application object is
 * the singleton, the LED database stores and returns rows, screen and connectivity receivers are
 * registered, display size is recorded and first-run preferences are written. The second test maps
 * numeric codes and an XML response status to strings and codes. Static singletons and flags
 * outlive each test's fresh application, so tearDown clears them through TestState.reset before
 * the next test.
 */
package com.hikvision.ivms4510hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.hikvision.ivms4510hd.database.model.LedArea;
import com.hikvision.ivms4510hd.configuration.CustomApp;
import com.hikvision.ivms4510hd.configuration.init.AppInitConfig;
import com.hikvision.ivms4510hd.database.LedAreaDatabase;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.utils.IsapErrorCodeUtils;
import com.hikvision.ivms4510hd.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/** The app process starts, and error codes become texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Robolectric builds a new application for each test, but static state stays in the JVM;
        // resetting here keeps the database, init flag and players from carrying into the next
        // test.
        TestState.reset();
    }

    @Test
    public void processStartInitialisesTheApp() {
        // Robolectric has already created the manifest's application class before the test body,
        // so the start-up results asserted below are read, not triggered.
        CustomApp app = (CustomApp) RuntimeEnvironment.getApplication();
        assertSame(app, CustomApp.getInstance());

        // the LED database is open: an area can be stored and read back
        LedArea area = new LedArea();
        // The query below filters by this same wall number, and a positive insert result is taken
        // as the new row's id.
        area.setVideoWallNo(7);
        assertTrue(LedAreaDatabase.INSTANCE.insertArea(area) > 0);
        assertEquals(1, LedAreaDatabase.INSTANCE.queryByWall(7).size());

        // the screen and network receivers are registered
        Set<String> actions = new HashSet<>();
        // Gathers every action of every registered receiver's filter into one set, so the checks
        // don't depend on how many receivers there are or which one holds each action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            for (int i = 0; i < w.getIntentFilter().countActions(); i++) {
                actions.add(w.getIntentFilter().getAction(i));
            }
        }
        assertTrue(actions.contains(Intent.ACTION_SCREEN_ON));
        assertTrue(actions.contains(Intent.ACTION_SCREEN_OFF));
        assertTrue(actions.contains(ConnectivityManager.CONNECTIVITY_ACTION));

        // the screen metrics are stored
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, app.screenInitConfig.screenWidth);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, app.screenInitConfig.screenHeight);

        // the first run writes the serial number and the version; a second start keeps the serial
        String serial = (String) SharedPreferenceUtil.get(app, "serial_no", "");
        // An unwritten preference would come back as the empty default and fail this length check
        // of eight.
        assertEquals(8, serial.length());
        assertEquals(AppUtil.getAppVersionCode(app), SharedPreferenceUtil.get(app, "version_code", -1));
        // Building the init config again acts as a later start; the assertion requires it to keep
        // the stored serial rather than write a new one.
        new AppInitConfig(app);
        assertEquals(serial, SharedPreferenceUtil.get(app, "serial_no", ""));
    }

    @Test
    public void errorCodesGiveTheirTexts() {
        CustomApp app = (CustomApp) RuntimeEnvironment.getApplication();
        ErrorCodeManager errors = ErrorCodeManager.getInstance();

        // Code 1 with the extra argument 3 must equal the password-limit string formatted with 3.
        String passwordError = errors.getErrorString(1, 3);
        assertEquals(app.getString(R.string.kNetDvrErrorPasswordLimits, 3), passwordError);
        assertEquals(app.getString(R.string.kNetDvrErrorNetworkConnectFail), errors.getErrorDescription(7));
        // An unlisted code falls back to the generic error label, then ": " and the number, so
        // 123456 gives that label followed by ": 123456".
        assertEquals(app.getString(R.string.kErrorCode) + ": 123456", errors.getErrorDescription(123456));
        // 11401 needs its own text distinct from the fallback, the same code the status XML below
        // is expected to map to.
        assertNotEquals(errors.getErrorDescription(11401), errors.getErrorDescription(123456));

        String status = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus><statusCode>4</statusCode>"
                + "<subStatusCode>notSupport</subStatusCode></ResponseStatus>";
        // A status of 4 with sub-status notSupport is expected to give 11401, and a null response
        // gives 11600.
        assertEquals(11401, IsapErrorCodeUtils.getIsapErrorCode(status));
        assertEquals(11600, IsapErrorCodeUtils.getIsapErrorCode((String) null));
    }
}
