package com.hikvision.ivms4510hd.remote;

import static com.hikvision.ivms4510hd.split.VirtualSplitTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.hikvision.ivms4510hd.R;
import com.hikvision.ivms4510hd.TestState;
import com.hikvision.ivms4510hd.business.remote.RemoteBusiness;
import com.hikvision.ivms4510hd.controller.remote.RemoteDesktopActivity;
import com.hikvision.ivms4510hd.controller.videowall.activity.VideoWallActivity;
import com.hikvision.ivms4510hd.view.component.window.CustomWindow;
import com.hikvision.netsdk.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RemoteDesktopTest {

    /**
     * These three fields are set by open(). The controller is kept so tests can pause, stop,
     * resume and destroy the screen themselves.
     */
    private VideoWallActivity wall;
    private ActivityController<RemoteDesktopActivity> controller;
    private RemoteDesktopActivity remote;

    private static DeviceModel.Device screenServer() {
        return DeviceModel.get().device("127.0.0.1", 8002);
    }

    @Before
    public void setUp() {
        // window 1 of wall 1 shows VGA 1, the signal with a screen server
        DeviceModel model = DeviceModel.get();
        synchronized (model) {
            DeviceModel.Device d = model.device("127.0.0.1", 8000);
            d.walls.get(0).window(1).decodes.put(1, model.signalSource(d, d.signal(3)));
        }
    }

    @After
    public void tearDown() {
        // the session is a singleton: end it before the device model is reset
        RemoteBusiness.getInstance().logout();
        TestState.reset();
    }

    private static void clock(long millis) {
        // Advances the paused main looper's virtual clock and runs every task that falls due in
        // that span. Long-press and multi-tap timing in these tests depends only on this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Long-presses window 1 of the wall screen, picks the menu's remote-desktop item and waits
     *  until the screen it opens shows the remote screen. */
    private void open() {
        wall = TestState.openWall();
        // Window 1 is located among all CustomWindow views under the wall's decor view.
        // Optional.get throws if it is missing.
        CustomWindow window = find(wall.getWindow().getDecorView(), CustomWindow.class).stream()
                .filter(w -> w.getWindowNo() == 1).findFirst().get();
        int[] p = new int[2];
        window.getLocationInWindow(p);
        long t = SystemClock.uptimeMillis();
        // The press lands 20 px inside the window's top-left corner. It is held for 1500 ms of
        // looper time before the UP, so it counts as a long press and opens the window's menu
        // dialog.
        wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0] + 20, p[1] + 20, 0));
        clock(1500);
        wall.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0] + 20, p[1] + 20, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.window_more_remote_desktop).performClick();
        Intent next = TestState.nextStarted(wall);
        // Only create() runs here, so the surface below can be attached before start and resume.
        controller = Robolectric.buildActivity(RemoteDesktopActivity.class, next).create();
        remote = controller.get();
        // Robolectric draws nothing: the picture's TextureView gets its surface here
        ((TextureView) remote.findViewById(R.id.remote_desktop_textureview)).setSurfaceTexture(new SurfaceTexture(0));
        controller.start().postCreate(null).resume().visible();
        // reduce keeps the last AlertDialog shown, which is taken to be the wait dialog.
        Dialog wait = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .reduce((a, b) -> b).get();
        // The wait ends after 15 s, or sooner when the dialog hides or the screen finishes. The
        // assertion message is the latest toast, so a failed start prints the error it showed.
        TestState.waitUntil(() -> !wait.isShowing() || remote.isFinishing(), 15000);
        assertFalse(ShadowToast.getTextOfLatestToast(), remote.isFinishing() || wait.isShowing());
    }

    private static List<String> commands() {
        synchronized (DeviceModel.get()) {
            // The list is copied under the model's lock, so callers work on a snapshot while the
            // server side may still append to it.
            return new ArrayList<>(screenServer().remoteCommands);
        }
    }

    /** Waits until the screen server has received the command. */
    private static void expect(String command) {
        // Polls for up to 5 s. The failure message lists every command received so far.
        assertTrue(command + " not in " + commands(), TestState.waitUntil(() -> commands().contains(command), 5000));
    }

    private static boolean linkOpen() {
        // A negative handle means no configuration link. Otherwise the link behind the handle must
        // belong to the screen server.
        int handle = RemoteBusiness.getInstance().configHandle;
        return handle >= 0 && DeviceModel.get().linkDevice(handle) == screenServer();
    }

    private void touch(int action, long down, float[] p) {
        // Every event of a gesture passes the same down time. The event time is the current clock,
        // which clock() moves forward.
        remote.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0));
    }

    /** The screen point that stands for the remote point (fx, fy), as fractions of the picture. */
    private float[] at(float fx, float fy) {
        View tv = remote.findViewById(R.id.remote_desktop_textureview);
        // Example: for a picture at left 0 that is 800 px wide, fx 0.25 gives x 200. The tests
        // expect that point as 2500 in the remote's 10000-wide space.
        return new float[] {tv.getLeft() + tv.getWidth() * fx, tv.getTop() + tv.getHeight() * fy};
    }

    private void tap(float[] p) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP are sent with no looper time between them.
        touch(MotionEvent.ACTION_DOWN, t, p);
        touch(MotionEvent.ACTION_UP, t, p);
    }

    private void drag(float[] from, float[] to) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, from);
        // Four moves, each 20 ms of looper time apart, step a quarter of the way each time. From
        // (0, 0) to (100, 200), the second move is at (50, 100).
        for (int i = 1; i <= 4; i++) {
            clock(20);
            touch(MotionEvent.ACTION_MOVE, t, new float[] {from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4});
        }
        touch(MotionEvent.ACTION_UP, t, to);
    }

    /** Taps the circle menu's handle, which shows its items, then taps the item. */
    private void menu(int item) {
        View circle = remote.findViewById(R.id.remote_circle_menu);
        // The handle is tapped at its centre, taken from getX and getY. The item must be visible
        // before it is clicked, otherwise the assertion fails.
        tap(new float[] {circle.getX() + circle.getWidth() / 2f, circle.getY() + circle.getHeight() / 2f});
        assertEquals(View.VISIBLE, remote.findViewById(item).getVisibility());
        remote.findViewById(item).performClick();
    }

    @Test
    public void opensLogsInAndPlaysTheRemoteScreen() {
        // the wait dialog goes only after the player has shown the stream's first frame; a failed
        // start shows its error and closes the screen
        open();
        // The login's user ID resolves to the screen server's device, and the configuration link
        // to that server is open.
        assertTrue(DeviceModel.get().device(RemoteBusiness.getInstance().userId) == screenServer());
        assertTrue(linkOpen());
    }

    @Test
    public void refusedLoginShowsItsMessageAndCloses() {
        open();
        // the screen is left and logs out; meanwhile the server's password changes
        controller.pause().stop();
        assertTrue(TestState.waitUntil(() -> !linkOpen(), 5000));
        synchronized (DeviceModel.get()) {
            screenServer().password = "Changed12345";
        }
        controller.start().resume();
        // Resuming with the stale password must finish the screen, show the device's refusal text
        // and leave no link open.
        assertTrue(TestState.waitUntil(remote::isFinishing, 10000));
        assertEquals("Incorrect user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(linkOpen());
    }

    @Test
    public void tapsAndDragsReachTheServerAsMouseCommands() {
        open();
        // the remote space is 10000 x 10000 over the picture
        tap(at(0.5f, 0.5f));
        clock(500);
        expect("mouse event=6 x=5000 y=5000");
        float[] p = at(0.25f, 0.75f);
        // Two taps 50 ms apart at (0.25, 0.75) should arrive as event 7 at x 2500 and y 7500.
        tap(p);
        clock(50);
        tap(p);
        clock(500);
        expect("mouse event=7 x=2500 y=7500");
        long t = SystemClock.uptimeMillis();
        // Holding the finger down for 1500 ms before lifting should arrive as event 8 at the same
        // point.
        touch(MotionEvent.ACTION_DOWN, t, p);
        clock(1500);
        touch(MotionEvent.ACTION_UP, t, p);
        expect("mouse event=8 x=2500 y=7500");
        // The drag ends at (0.5, 0.6), that is (5000, 6000), with an event 2.
        drag(at(0.1f, 0.1f), at(0.5f, 0.6f));
        expect("mouse event=2 x=5000 y=6000");
        List<String> c = commands();
        // The last event 5 at the end point must not be the first command, and the command four
        // places before it must be an event 1.
        int move = c.lastIndexOf("mouse event=5 x=5000 y=6000");
        assertTrue(c.toString(), move > 0 && c.get(move - 4).startsWith("mouse event=1 "));
    }

    @Test
    public void markBarDrawsErasesAndStops() {
        open();
        // Picking the marker item opens the mark bar. The blue brush and the large width are
        // chosen before drawing.
        menu(R.id.remote_circle_menu_marker);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.remote_mark_bar).getVisibility());
        remote.findViewById(R.id.remote_brush_blue).performClick();
        remote.findViewById(R.id.remote_brush_large).performClick();
        drag(at(0.2f, 0.2f), at(0.6f, 0.4f));
        // event 1 drawing, tool 1 pen, mouse 1 down / 3 move / 2 up, width 3 large, blue
        expect("mark event=1 tool=1 mouse=1 width=3 color=0,0,255 x=2000 y=2000");
        expect("mark event=1 tool=1 mouse=3 width=3 color=0,0,255 x=6000 y=4000");
        expect("mark event=1 tool=1 mouse=2 width=3 color=0,0,255 x=6000 y=4000");
        // drawing folded the bar: its header opens it again
        remote.findViewById(R.id.remote_mark_bar_header).performClick();
        // The eraser is sent as tool 2 with colour 0,0,0, at the centre point 5000, 5000.
        remote.findViewById(R.id.remote_eraser).performClick();
        tap(at(0.5f, 0.5f));
        expect("mark event=1 tool=2 mouse=1 width=3 color=0,0,0 x=5000 y=5000");
        // Closing the bar sends a mark event 2 and hides the bar.
        remote.findViewById(R.id.remote_mark_bar_close).performClick();
        expect("mark event=2 tool=1 mouse=0 width=3 color=255,0,0 x=0 y=0");
        assertEquals(View.GONE, remote.findViewById(R.id.remote_mark_bar).getVisibility());
    }

    @Test
    public void mediaLibrariesOpenCloseAndTickTheOpenOne() {
        open();
        View pic = remote.findViewById(R.id.remote_circle_menu_pic_lib);
        View video = remote.findViewById(R.id.remote_circle_menu_video_lib);
        View course = remote.findViewById(R.id.remote_circle_menu_course_lib);
        // Each library item sends its own media command: 1, 2 or 3. The selected state is polled
        // because it may change after the command is sent.
        menu(R.id.remote_circle_menu_pic_lib);
        expect("media cmd=1");
        assertTrue(TestState.waitUntil(pic::isSelected, 5000));
        menu(R.id.remote_circle_menu_video_lib);
        expect("media cmd=2");
        // Opening a second library unticks the one opened before it, so only one item is ticked at
        // a time.
        assertTrue(TestState.waitUntil(() -> video.isSelected() && !pic.isSelected(), 5000));
        menu(R.id.remote_circle_menu_course_lib);
        expect("media cmd=3");
        assertTrue(TestState.waitUntil(() -> course.isSelected() && !video.isSelected(), 5000));
        // Picking the open course library again sends command 4 and unticks it.
        menu(R.id.remote_circle_menu_course_lib);
        expect("media cmd=4");
        assertTrue(TestState.waitUntil(() -> !course.isSelected(), 5000));
    }

    @Test
    public void exitAfterConfirmationLogsOutAndCloses() {
        open();
        // Back shows the exit confirmation. Its negative button dismisses it and leaves the screen
        // running.
        remote.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_negative_btn).performClick();
        assertFalse(remote.isFinishing());
        // The circle menu's escape item shows the same dialog object again, so the earlier
        // reference can still be checked and clicked.
        menu(R.id.remote_circle_menu_esc);
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(remote.isFinishing());
        // The user ID is read before the teardown of the activity, so the model can then be
        // checked to have forgotten that login.
        int userId = RemoteBusiness.getInstance().userId;
        controller.pause().stop().destroy();
        assertTrue(TestState.waitUntil(() -> !linkOpen(), 5000));
        assertNull(DeviceModel.get().device(userId));
    }

    @Test
    public void lostLinkShowsItsMessageAndCloses() {
        open();
        // Exactly one link to the screen server is dropped. The screen must then close with its
        // remote-error text as a toast.
        assertEquals(1, DeviceModel.get().dropLinks(screenServer()));
        assertTrue(TestState.waitUntil(remote::isFinishing, 5000));
        assertEquals(remote.getString(R.string.kRemoteError), ShadowToast.getTextOfLatestToast());
    }
}
