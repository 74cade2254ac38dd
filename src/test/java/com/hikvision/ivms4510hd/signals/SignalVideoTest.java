/*
 * Robolectric tests of the signal list's video tab: live previews on a plain device, JPEG captures
 * on a capturing controller, and the error dialog when storage is unmounted. They feed touch
 * events and surfaces to the list, then poll row views, the adapter's node data and the capture
 * folder with TestState.waitUntil. Video rows are list children holding a video layout and are
 * found by their info text; playing, pictureShown and errorShown each judge one row from its
 * progress bar, texture view, picture and error views. tearDown resets RxJava's plugins as well as
 * TestState because one test installs its own error handler.
 */
package com.hikvision.ivms4510hd.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.controller.login.LoginActivity;
import com.hikvision.ivms4510hd.controller.preview.PreviewController;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.error.ErrorCodeManager;
import com.hikvision.ivms4510hd.manager.WindowManager2;
import com.hikvision.ivms4510hd.view.component.leftmenu.SignalExpandableListAdapter;
import com.hikvision.ivms4510hd.view.model.tree.ChannelNode;
import com.hikvision.ivms4510hd.view.model.tree.GroupNode;
import com.hikvision.netsdk.DeviceModel;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video tab of the signal list: live previews and capture thumbnails. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SignalVideoTest {

    @After
    public void tearDown() {
        // Removes the error handler installed by the storage test so it does not collect errors in
        // later tests.
        RxJavaPlugins.reset();
        TestState.reset();
    }

    @Test
    public void videoTabPlaysVisibleSignalsAndStopsOnScrollAndTabChange() {
        VideoWallActivity wall = TestState.openWall();
        ViewGroup list = wall.findViewById(R.id.left_menu_signal_expandable_listview);
        // the display gives the rows' TextureViews their surfaces, all but the one of VGA 1
        giveSurfaces(list, "VGA 1");
        wall.findViewById(R.id.left_menu_signal_tab_video_imageview).performClick();
        // All three conditions must hold at the same poll, within 20 s.
        assertTrue(TestState.waitUntil(() -> playing(row(list, "HDMI 1")) && playing(row(list, "HDMI 2"))
                && errorShown(row(list, "VGA 1")), 20000));

        // dragging the list stops the previews; when it rests, the rows then shown play again
        long t = drag(list);
        TestState.idle(300);
        for (View row : rows(list)) {
            // Every video row, not only those moved, has stopped previewing while the drag is
            // held.
            assertFalse(PreviewController.isPreviewing(row.findViewById(R.id.window_textureview)));
        }
        // The empty name is meant to exclude no row, so each row still lacking a surface,
        // including those the drag brought into view, gets one.
        giveSurfaces(list, "");
        // The up comes 4 s after the last move and at the same point (height − 270, where the
        // tenth move left the finger), so the release carries no speed and the list rests where it
        // was dragged.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, list.getWidth() / 2f,
                list.getHeight() - 270, 0));
        // Camera 1 is a network camera: logged in to and played in real time
        assertTrue(TestState.waitUntil(() -> playing(row(list, "Camera 1")), 20000));

        // Leaving the video tab for the list tab must also stop every preview.
        wall.findViewById(R.id.left_menu_signal_tab_list_imageview).performClick();
        TestState.idle(300);
        for (View row : rows(list)) {
            assertFalse(PreviewController.isPreviewing(row.findViewById(R.id.window_textureview)));
        }
    }

    @Test
    public void videoTabOnCapturingDeviceShowsCapturesRefreshedOnTimerAndScrollAndLogsOutOnLeaving() {
        // Captures are written to external storage, so it is marked mounted before login.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The wall is built from the intent the login screen started, so the wall shows the
        // controller typed here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 8004 is a controller of a kind whose signals are captured (its inputs 1 and 2 can be)
        TestState.typeLogin(login, TestState.ADDRESS, "8004", TestState.USER, TestState.PASSWORD);
        ActivityController<VideoWallActivity> screen =
                Robolectric.buildActivity(VideoWallActivity.class, TestState.nextStarted(login)).setup();
        ViewGroup list = screen.get().findViewById(R.id.left_menu_signal_expandable_listview);
        screen.get().findViewById(R.id.left_menu_signal_tab_video_imageview).performClick();
        // Advances the main looper's clock by 700 ms, running the main-thread tasks that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // HDMI 3 is expected to show an error instead of a picture.
        assertTrue(TestState.waitUntil(() -> pictureShown(row(list, "HDMI 1")) && pictureShown(row(list, "DVI 1"))
                && errorShown(row(list, "HDMI 3")), 10000));
        // JPEG files in the capture folder, named after the signal
        File folder = new File(picturePath(list, 1)).getParentFile();
        assertTrue(folder.getPath().endsWith("capture"));
        // decodeFile gives null for a missing or unreadable file, so this checks that signal 2's
        // file is a real picture.
        assertTrue(BitmapFactory.decodeFile(picturePath(list, 2)) != null);
        // Counts signal 1's files before the timer fires again, for comparison below.
        int captured = captures(folder, 1);
        assertTrue(captured > 0);
        // captured again on the timer, and that capture's result handed to the row (a new file
        // name), so that it no longer runs when the drag below asks for its own
        String first = picturePath(list, 1);
        // Both a new file on disk and a new path on the node are required, so a capture that wrote
        // a file but was never handed to the row does not pass.
        assertTrue(TestState.waitUntil(() -> captures(folder, 1) > captured
                && !first.equals(picturePath(list, 1)), 15000));

        // when a drag comes to rest, the rows then shown are captured at once: the network camera
        // after a login to it
        long t = drag(list);
        // Same release as in the preview test: 4 s after the last move, at the finger's last
        // point, so the list comes to rest and capture of the shown rows starts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, list.getWidth() / 2f,
                list.getHeight() - 270, 0));
        assertTrue(TestState.waitUntil(() -> pictureShown(row(list, "Camera 1")), 4000));
        assertEquals(352, BitmapFactory.decodeFile(picturePath(list, 4)).getWidth()); // CIF, the first resolution it offers
        // The camera row's windowIndex from WindowManager2 is the key under which DeviceModel
        // holds the camera's login.
        int cameraSession = WindowManager2.getInstance().findByIndex(4).windowIndex;
        assertTrue(DeviceModel.get().device(cameraSession) != null);

        // Taking the screen through pause, stop and destroy must log the camera out; the wait
        // allows the logout to finish after destroy returns.
        screen.pause().stop().destroy();
        assertTrue(TestState.waitUntil(() -> DeviceModel.get().device(cameraSession) == null, 5000));
    }

    @Test
    public void captureWithoutStorageShowsTheErrorAndNoPicture() {
        // Unmounted storage makes every capture fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        List<Throwable> undelivered = new ArrayList<>();
        // Errors RxJava cannot deliver to a subscriber go to this list instead of being thrown;
        // the test expects none.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestState.typeLogin(login, TestState.ADDRESS, "8004", TestState.USER, TestState.PASSWORD);
        VideoWallActivity wall = Robolectric.buildActivity(VideoWallActivity.class, TestState.nextStarted(login))
                .setup().get();
        ViewGroup list = wall.findViewById(R.id.left_menu_signal_expandable_listview);
        wall.findViewById(R.id.left_menu_signal_tab_video_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The expected dialog text is looked up by its error code through ErrorCodeManager rather
        // than written out.
        String noStorage = ErrorCodeManager.getInstance().getErrorDescription(1055);
        // String.valueOf turns the dialog's CharSequence message, or null, into a string for
        // equals.
        assertTrue(TestState.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals(noStorage),
                10000));
        assertFalse(pictureShown(row(list, "HDMI 1")));
        // the capture stops at the first such error: no later error is left undelivered
        TestState.idle(500);
        // An empty list means no capture raised another error after the stream had already ended.
        assertEquals(0, undelivered.size());
    }

    /** Drags the list 250 px up, slowly, and keeps the finger down; returns the gesture's start time. */
    static long drag(ViewGroup list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y - 25 * i, 0));
        }
        return t;
    }

    static int captures(File folder, int signalNo) {
        // Only names starting with the number and "_" and ending ".jpg" count: for signal 1,
        // "1_a.jpg" counts but "12_a.jpg" does not.
        return folder.list((dir, name) -> name.startsWith(signalNo + "_") && name.endsWith(".jpg")).length;
    }

    static String picturePath(ViewGroup list, int signalNo) {
        // Reads the adapter's group and channel nodes instead of the views, so signals scrolled
        // out of view are found too; matching is on node index, not name.
        for (GroupNode group : ((SignalExpandableListAdapter) ((ExpandableListView) list).getExpandableListAdapter()).groups) {
            for (ChannelNode signal : group.children) {
                if (signal.getNode().index == signalNo) {
                    return signal.businessEntry.picturePath;
                }
            }
        }
        // null when no signal has that index.
        return null;
    }

    static boolean pictureShown(View row) {
        // The picture counts only once the progress bar is no longer visible, so a row still
        // loading fails.
        return row != null && row.findViewById(R.id.captured_pic).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.window_progressbar).getVisibility() != View.VISIBLE;
    }

    static void giveSurfaces(ViewGroup list, String except) {
        for (View row : rows(list)) {
            TextureView view = row.findViewById(R.id.window_textureview);
            // Rows that already hold a texture keep it; the row whose info text equals except is
            // skipped, and if no row has that text, row gives null and none is skipped.
            if (view.getSurfaceTexture() == null && row != row(list, except)) {
                view.setSurfaceTexture(new SurfaceTexture(0));
            }
        }
    }

    static boolean playing(View row) {
        // Playing needs the progress bar hidden, the texture view visible and PreviewController
        // reporting a preview on that very view.
        return row != null && row.findViewById(R.id.window_progressbar).getVisibility() != View.VISIBLE
                && row.findViewById(R.id.window_textureview).getVisibility() == View.VISIBLE
                && PreviewController.isPreviewing(row.findViewById(R.id.window_textureview));
    }

    static boolean errorShown(View row) {
        TextView error = row == null ? null : row.findViewById(R.id.window_error_info);
        // A visible error view with empty text does not count as an error shown.
        return error != null && error.getVisibility() == View.VISIBLE && error.getText().length() > 0;
    }

    static View row(ViewGroup list, String name) {
        for (View row : rows(list)) {
            // Rows are matched by window_info_text, not by channel_name_textview as in the menu
            // test; the cast needs every video row to carry that text view.
            if (name.equals(((TextView) row.findViewById(R.id.window_info_text)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    static List<View> rows(ViewGroup list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children holding channel_video_layout are video rows; group headers are
            // skipped.
            if (list.getChildAt(i).findViewById(R.id.channel_video_layout) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }
}
