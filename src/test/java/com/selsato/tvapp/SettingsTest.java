/*
 * Robolectric tests of SettingsActivity and ErrorActivity. They cover option pickers that save a
 * choice through the API, switches and buttons that write static fields of HomeActivity and
 * SettingsActivity, the VIP, speed-test and command controls, logout, and the error screen's
 * buttons. Those static fields outlive a test, so restore resets them after each one. The helpers
 * rows, text and opened read list rows, a label and the next started activity's class.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /**
     * Captured when the class loads, before any test edits it, so restore can put the original
     * command back.
     */
    static final String CMD = SettingsActivity.ffmpegCmd;

    @After
    public void restore() {
        HomeActivity.overlayDelay = 5000;
        HomeActivity.livepause = HomeActivity.mxplayer = HomeActivity.classicplayer = false;
        HomeActivity.mSocket = null;
        HomeActivity.activity = null;
        SettingsActivity.ffmpegCmd = CMD;
    }

    /**
     * Joins the texts of every adapter row. It returns an empty string while the list has no
     * adapter, so waitFor can poll it safely before loading finishes.
     */
    static String rows(ListView list) {
        String rows = "";
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows += texts(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the next started activity, or null when nothing was started. This
     * lets a test check that a button opened nothing.
     */
    static String opened(Activity a) {
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void listsShowOptionsAndSaveTheChoice() throws Exception {
        newUser();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The six labels share one parent with the TV quality button, so the texts of that parent
        // give all of them in order.
        View labels = (View) c.get().findViewById(R.id.btnTvRes).getParent();
        waitFor(() -> texts(labels).equals("TV quality: 720P\nTV server: Fiber Net\nVOD quality: 1080P\nVOD server: Bangkok 1\nAudio: Thai\nSubtitles: Thai\n"));
        // Each entry holds a button, the options its picker must list, and the position to choose.
        // For example, TV quality picks position 0, Low 360p, which later reads as 360P on the
        // label.
        Object[][] lists = {{R.id.btnTvRes, "Low 360p\nSD 480p\nHD 720p\nFull HD 1080p\n", 0},
            {R.id.btnTvServer, "Fiber Net\nCable Net\nMobile Net\n", 1},
            {R.id.btnVodRes, "SD 480p\nHD 720p\nFull HD 1080p\nUltra HD 2160p\n", 0},
            {R.id.btnVodServer, "Bangkok 1\nBangkok 2\nSingapore\n", 2},
            {R.id.btnVodAudio, "Thai\nEnglish\n", 1}, {R.id.btnVodSub, "Thai\nEnglish\n", 1}};
        for (Object[] l : lists) {
            c.get().findViewById((int) l[0]).performClick();
            Intent started = nextStarted(c.get());
            // The picker is started from whatever intent the button fired, so the test does not
            // hard-code the picker class.
            Activity picker = start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
            ListView list = picker.findViewById(R.id.listView);
            waitFor(() -> rows(list).equals(l[1]));
            // the choice is sent off the UI thread; the picker closes once the stand-in has it
            list.performItemClick(null, (int) l[2], 0);
            // The picker is still open right after the click, which shows that it closes only once
            // the save has been answered.
            assertFalse(picker.isFinishing());
            waitFor(picker::isFinishing);
        }
        // the stand-in's settings/ now holds each choice
        c.pause().resume();
        // Pausing and resuming makes the screen reload its labels from the server. The first,
        // second, first, third, second and second options give these values.
        waitFor(() -> texts(labels).equals("TV quality: 360P\nTV server: Cable Net\nVOD quality: 480P\nVOD server: Singapore\nAudio: English\nSubtitles: English\n"));
    }

    @Test
    public void switchesDelayVipSpeedTestAndCommand() throws Exception {
        HomeActivity.use_rtmp = true;
        HomeActivity.overlayDelay = 2000;
        HomeActivity.private_enabled = "maybetv";
        SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
        int[] ids = {R.id.switchRtmp, R.id.switchLivePause, R.id.switchMx, R.id.switchPlayerClassic, R.id.switchExtPlayer};
        String[] flags = {"use_rtmp", "livepause", "mxplayer", "classicplayer", "extplayer"};
        for (int i = 0; i < 5; i++) {
            // Reads each public static flag by reflection so one loop can check five switches.
            // Every switch must first show the flag's value, and a click must invert it.
            boolean before = HomeActivity.class.getField(flags[i]).getBoolean(null);
            assertEquals(before, ((Checkable) s.findViewById(ids[i])).isChecked());
            s.findViewById(ids[i]).performClick();
            assertEquals(!before, HomeActivity.class.getField(flags[i]).getBoolean(null));
        }

        // With the delay at 2000 ms, one press of button15 shows 3 and stores 3000. Three presses
        // of button14 would reach 0, yet the label reads 1, so the decrease stops at 1 second.
        s.findViewById(R.id.button15).performClick();
        assertEquals("3 3000", text(s, R.id.textView50) + " " + HomeActivity.overlayDelay);
        for (int i = 0; i < 3; i++) {
            s.findViewById(R.id.button14).performClick();
        }
        assertEquals("1 1000", text(s, R.id.textView50) + " " + HomeActivity.overlayDelay);

        assertEquals("VIP ON", text(s, R.id.btnPin));
        // With private_enabled set to maybetv the button reads VIP ON. The first click sets it to
        // no and shows OFF, and the second click opens PinActivity rather than switching straight
        // back.
        s.findViewById(R.id.btnPin).performClick();
        assertEquals("no VIP OFF", HomeActivity.private_enabled + " " + text(s, R.id.btnPin));
        s.findViewById(R.id.btnPin).performClick();
        // peekNextStartedActivity leaves the intent in place, so opened can still read it
        // afterwards.
        assertEquals("tv", shadowOf(s).peekNextStartedActivity().getStringExtra("from"));
        assertEquals(PinActivity.class.getName(), opened(s));
        s.findViewById(R.id.btnSpeedtest).performClick();
        assertEquals(peedTestActivity.class.getName(), opened(s));

        assertEquals(CMD, text(s, R.id.txtFfmpeg));
        EditText cmd = s.findViewById(R.id.txtFfmpeg);
        cmd.setText("-c copy");
        ((ViewGroup) cmd.getParent()).getChildAt(1).performClick();
        assertEquals("-c copy", SettingsActivity.ffmpegCmd);
        assertTrue(s.isFinishing());
    }

    @Test
    public void logoutEndsSessionAndSocket() throws Exception {
        newUser();
        String session = HomeActivity.userSession;
        // A real socket connection to the push endpoint is opened and awaited, so the later
        // disconnect check means something.
        HomeActivity.mSocket = IO.socket(HomeActivity.pushEntryPoint).connect();
        waitFor(HomeActivity.mSocket::connected);
        // Any running activity stored in HomeActivity.activity serves to show that logout finishes
        // it too.
        HomeActivity.activity = start(peedTestActivity.class, intent(peedTestActivity.class));
        SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
        s.findViewById(R.id.button9).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(s::isFinishing);
        assertTrue(HomeActivity.activity.isFinishing());
        assertEquals(MainActivity.class.getName(), opened(s));
        // Logout writes noautologin=yes into the ihdfiveUserInfo preferences.
        assertEquals("yes", s.getSharedPreferences("ihdfiveUserInfo", 0).getString("noautologin", ""));
        waitFor(() -> !HomeActivity.mSocket.connected());
        // The old session token is refused with a session error once the server has ended it, so
        // the test polls until that answer appears.
        waitFor(() -> http(HomeActivity.apiEntryPoint + "user/summary/?user_loggedsession=" + session).contains("<error>session<"));
    }

    @Test
    public void errorScreenButtons() {
        // A fresh ErrorActivity is started for each button because every button finishes its
        // screen. OK starts nothing, Check Connection opens the system Wi-Fi settings, and Restart
        // opens MainActivity.
        int[] buttons = {R.id.btnErrOk, R.id.btnErrCheckConnection, R.id.btnErrRestartApp};
        String[] opens = {null, "com.android.settings.wifi.WifiSettings", MainActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            ErrorActivity e = start(ErrorActivity.class, intent(ErrorActivity.class));
            e.findViewById(buttons[i]).performClick();
            assertTrue(e.isFinishing());
            assertEquals(opens[i], opened(e));
        }
    }
}
