/*
 * Drives the about screens, reached from the wall screen's settings popup, from its side drawer,
 * or by building AboutActivity directly. Each navigation clicks a view, reads the next start
 * request from Robolectric's shadow and builds the target activity from that intent through the
 * open helper. Assertions cover the shown version, the licence text from assets, the EULA page
 * chosen by language, and the mail, privacy and back buttons. The EULA test changes the default
 * locale, so tearDown puts the saved one back before resetting static app state.
 */
package com.hikvision.ivms4510hd.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.utils.AppUtil;
import com.hikvision.ivms4510hd.view.about.AboutActivity;
import com.hikvision.ivms4510hd.view.about.EULAActivity;
import com.hikvision.ivms4510hd.view.about.LicenseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** The about page (settings menu and drawer of the wall screen), licence and EULA. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AboutTest {

    /**
     * Captured when the test object is built, before any test changes it; a leaked locale would
     * change which EULA page and strings later tests get.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TestState.reset();
    }

    /**
     * Pages are expected to show this version name after a "V", and the feedback mail must contain
     * it.
     */
    private static String version() {
        return AppUtil.getAppVersionName(RuntimeEnvironment.getApplication());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the screen and builds the activity that it starts. */
    private static <T extends Activity> T open(Activity from, View button, Class<T> type) {
        // The click only records a start request; nextStarted polls for it for up to 10 s, the
        // class check makes sure the right screen was asked for, and setup builds it with that
        // same intent so its extras arrive.
        button.performClick();
        Intent next = TestState.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void wallScreenAboutPagesShowTheVersion() {
        VideoWallActivity wall = TestState.openWall();
        wall.findViewById(R.id.videowall_title_setting_imageview).performClick();
        // The settings icon shows a popup window rather than starting a screen; the latest popup
        // known to the application shadow is that menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AboutActivity about = open(wall, menu.getContentView().findViewById(R.id.window_title_about_bar), AboutActivity.class);
        assertTrue(text(about.getWindow().getDecorView(), R.id.about_app_name).endsWith("V" + version()));

        // Drawer item 1 puts the about page inside the wall screen instead of starting an
        // activity; idling lets the pending main-thread work run before the page is looked up.
        shadowOf((ListView) wall.findViewById(R.id.drawerList)).performItemClick(1);
        TestState.idle(100);
        View page = wall.findViewById(R.id.fragmentContainer);
        assertTrue(page.findViewById(R.id.about_app_name).isShown());
        assertTrue(text(page, R.id.about_app_name).endsWith("V" + version()));
        assertEquals(wall.getString(R.string.kAbout), text(wall.getWindow().getDecorView(), R.id.videowall_title_textview));

        // the drawer page's own buttons
        open(wall, page.findViewById(R.id.open_source_ll), LicenseActivity.class);
        // Feedback goes through a chooser, so the mail itself is the intent wrapped in
        // EXTRA_INTENT, and its mailto data holds the version.
        page.findViewById(R.id.mail_feedback_ll).performClick();
        Intent mail = shadowOf(wall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getData().toString().contains(version()));
    }

    @Test
    public void licenceButtonShowsTheLicenceText() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LicenseActivity licence = open(about, about.findViewById(R.id.open_source_ll), LicenseActivity.class);
        String expected;
        // Reads the same asset as UTF-8, so the screen's whole text must match it exactly.
        try (InputStream in = licence.getAssets().open("license.txt")) {
            expected = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(expected, text(licence.getWindow().getDecorView(), R.id.license_tv));
    }

    @Test
    public void eulaButtonLoadsThePageOfTheLanguage() throws Exception {
        // Each row pairs a language with the asset the EULA screen must load: en gives the en
        // page, zh the cn page.
        String[][] cases = {{"en", "EULA/en/privacy_en.htm"}, {"zh", "EULA/cn/privacy_cn.htm"}};
        for (String[] c : cases) {
            // Set before this case's activities are built, so the EULA screen is created under
            // that language.
            Locale.setDefault(new Locale(c[0]));
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            EULAActivity eula = open(about, about.findViewById(R.id.end_user_license_agreement), EULAActivity.class);
            WebView web = (WebView) eula.findViewById(R.id.webview);
            assertEquals("file:///android_asset/" + c[1], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws if the file is absent, so the checked URL also points at a
            // real file.
            eula.getAssets().open(c[1]).close();
            eula.findViewById(R.id.back_return_iv).performClick();
            assertTrue(eula.isFinishing());
        }
    }

    @Test
    public void feedbackPrivacyAndBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.mail_feedback_ll).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        // Takes the text between "subject=" and the next "&"; with no subject the [1] index throws
        // and the test fails.
        String subject = uri.getSchemeSpecificPart().split("subject=")[1].split("&")[0];
        assertTrue(subject.contains(version()));

        about.findViewById(R.id.privacy_policy).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the scheme is checked: the privacy page is handed out with ACTION_VIEW and an http
        // address.
        assertEquals("http", view.getData().getScheme());

        assertFalse(about.isFinishing());
        // isFinishing is false until the back icon is clicked, so it is the click that ends the
        // screen.
        about.findViewById(R.id.back_return_iv).performClick();
        assertTrue(about.isFinishing());
    }
}
