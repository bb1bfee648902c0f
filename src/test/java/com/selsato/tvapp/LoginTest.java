/*
 * Exercises the login screen and the forms around it against the local service: logging in,
 * refusals, the update offer with its download and install, back-to-logout, registration, password
 * reset and feedback. The helpers type into EditTexts by id, press a button, then wait for one of
 * two outcomes: the activity finishing, or a new dialog or error text. They return that text, or
 * null when the screen closed. Static version, session and address fields changed by a test are
 * restored in finally.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

public class LoginTest extends AppTest {

    /**
     * idText alternates an Integer view id and its String text; any other types throw
     * ClassCastException.
     */
    static void type(Activity a, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
    }

    static MainActivity loginScreen() {
        MainActivity a = start(MainActivity.class, intent(MainActivity.class));
        waitFor(() -> a.findViewById(R.id.loginlayout).getVisibility() == View.VISIBLE);
        return a;
    }

    /** Presses Log in and waits for a new dialog or the screen to close; returns the dialog's text. */
    static String logIn(MainActivity a, String user, String password) {
        // Counting shown dialogs first lets the wait tell a dialog raised by this attempt from one
        // raised earlier.
        int shown = ShadowDialog.getShownDialogs().size();
        type(a, R.id.editText2, user, R.id.editText3, password);
        a.findViewById(R.id.button11).performClick();
        waitFor(() -> a.isFinishing() || ShadowDialog.getShownDialogs().size() > shown);
        // null means the screen finished, which is what a successful login does.
        return a.isFinishing() ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses the form's button; the screen closes or shows the stand-in's reason, which is returned. */
    static String send(Activity a, Object... idText) {
        type(a, idText);
        a.findViewById(R.id.button2).performClick();
        TextView err = a.findViewById(R.id.txtErr);
        // The form either finishes or makes its error text visible; that text is the service's
        // reason.
        waitFor(() -> a.isFinishing() || err.getVisibility() == View.VISIBLE);
        return a.isFinishing() ? null : err.getText().toString();
    }

    static void assertDownloadedAndInstalled(Activity a) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(a::isFinishing);
        // The package is expected in the download folder of external storage. The install intent
        // must point at that file with the package-archive type, and the file's bytes must equal
        // the service's app-release.apk.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/app.apk");
        Intent install = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(http(HomeActivity.apiEntryPoint + "app-release.apk"), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void logInOpensHomeWithTheSessionAndFillsTheFormNextTime() {
        MainActivity a = loginScreen();
        assertEquals(null, logIn(a, "demo@tv.example", PASSWORD));
        assertEquals(HomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The session the login stored is live on the service: its summary answer holds no error
        // element.
        assertFalse(http(HomeActivity.apiEntryPoint + "user/summary/?user_loggedsession=" + HomeActivity.userSession).contains("<error>"));
        assertEquals(PASSWORD, a.getSharedPreferences("ihdfiveUserInfo", 0).getString("Password", ""));
        // A second screen comes up with the saved email and password filled in, and stays open.
        MainActivity next = loginScreen();
        assertEquals("demo@tv.example", ((EditText) next.findViewById(R.id.editText2)).getText().toString());
        assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.editText3)).getText().toString());
        assertFalse(next.isFinishing());
    }

    @Test
    public void loginRefusalsShowWrongPasswordOrTheOtherDevicesIp() {
        String u = newUser();
        // Another device logs in first with forcelogin=1, so the correct password below is
        // refused, and the message includes that device's IP.
        http(HomeActivity.apiEntryPointUplay + "user/loginnew/?user_email=" + u + "&user_password=pass1234&forcelogin=1&device_id=other");
        MainActivity a = loginScreen();
        assertTrue(logIn(a, u, "wrong").contains(a.getString(R.string.err_auth_user)));
        String taken = logIn(a, u, "pass1234");
        assertTrue(taken, taken.contains(a.getString(R.string.alreadylogged)) && taken.contains("127.0.0.1"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedWithItsChangelogThenDownloadedAndInstalled() throws Exception {
        String version = MainActivity.appversion;
        // An old appversion makes the login offer an update whose changelog lines are joined by
        // newlines; the field is static, so finally restores it.
        MainActivity.appversion = "20180101";
        try {
            MainActivity a = loginScreen();
            String offer = logIn(a, USER, PASSWORD);
            assertTrue(offer, offer.contains("Faster channel switching\nNew sports page\nFixes in the player"));
            assertFalse(HomeActivity.app_is_updated);
            // Accepting the offer starts the download instead of opening home.
            ok();
            assertDownloadedAndInstalled(a);
        } finally {
            MainActivity.appversion = version;
        }
    }

    @Test
    public void settingsUpdateSaysUpToDateOrDownloads() throws Exception {
        login();
        SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
        // With app_is_updated true the button only toasts and opens no dialog; with false it
        // downloads.
        HomeActivity.app_is_updated = true;
        s.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Already Updated to the last version", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        HomeActivity.app_is_updated = false;
        s.findViewById(R.id.btnUpdate).performClick();
        assertDownloadedAndInstalled(s);
    }

    @Test
    public void failedUpdateDownloadShowsAnErrorAndInstallsNothing() throws Exception {
        // a file stands where the download folder goes, so the package can't be saved
        new File(Environment.getExternalStorageDirectory(), "download").createNewFile();
        String version = MainActivity.appversion;
        MainActivity.appversion = "20180101";
        try {
            MainActivity a = loginScreen();
            logIn(a, USER, PASSWORD);
            ok();
            // The same failure is checked from both update paths: the login offer and the settings
            // button.
            assertUpdateFailed(a);
        } finally {
            MainActivity.appversion = version;
        }
        login();
        HomeActivity.app_is_updated = false;
        SettingsActivity s = start(SettingsActivity.class, intent(SettingsActivity.class));
        s.findViewById(R.id.btnUpdate).performClick();
        assertUpdateFailed(s);
    }

    static void assertUpdateFailed(Activity a) {
        // The progress dialog must have appeared and been dismissed. A toast then reports the
        // error, the screen stays open and no install intent is started.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Update error!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(null, nextStarted(a));
    }

    @Test
    public void unreachableServiceNeitherCrashesTheLoginScreenNorLogsIn() {
        String api = HomeActivity.apiEntryPoint, uplay = HomeActivity.apiEntryPointUplay;
        // nothing listens on port 9: the version check and the login get no answer
        HomeActivity.apiEntryPoint = api.replace(".example/", ".example:9/");
        HomeActivity.apiEntryPointUplay = uplay.replace(".example/", ".example:9/");
        try {
            MainActivity a = loginScreen();
            String refused = logIn(a, USER, PASSWORD);
            // An unreachable service is reported like a bad password, and home is not opened.
            assertTrue(refused, refused != null && refused.contains(a.getString(R.string.err_auth_user)));
            assertEquals(null, nextStarted(a));
        } finally {
            HomeActivity.apiEntryPoint = api;
            HomeActivity.apiEntryPointUplay = uplay;
        }
    }

    @Test
    public void backConfirmsThenEndsTheSessionAndGoesHome() {
        // A user of its own, so ending its session leaves the demo account alone.
        newUser();
        String session = HomeActivity.userSession;
        MainActivity a = loginScreen();
        a.onBackPressed();
        ok();
        waitFor(a::isFinishing);
        Intent home = nextStarted(a);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The service is polled until it reports a session error for the session that was active
        // before back was pressed.
        waitFor(() -> http(HomeActivity.apiEntryPoint + "user/summary/?user_loggedsession=" + session).contains("<error>session</error>"));
    }

    @Test
    public void registerCreatesAnAccountOrShowsTheReason() throws Exception {
        // The password holds &, a space and +, which the register form must encode in its request;
        // login() sends text as given, so it gets the URL-encoded form.
        String u = "r" + System.nanoTime(), pass = "p&ss +1";
        RegisterActivity r = start(RegisterActivity.class, intent(RegisterActivity.class));
        assertEquals("The two passwords differ", send(r, R.id.editText9, u, R.id.editText10, pass, R.id.editText11, "other",
                R.id.editText12, "0812345678", R.id.editText13, u + "@tv.example"));
        // Only the confirmation field is retyped; the other fields keep their earlier text.
        assertEquals(null, send(r, R.id.editText11, pass));
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertTrue(login(u, URLEncoder.encode(pass, "UTF-8")).length() > 3);
    }

    @Test
    public void forgottenPasswordClosesOrShowsTheReason() {
        String u = newUser();
        ForgetPassActivity f = start(ForgetPassActivity.class, intent(ForgetPassActivity.class));
        // A contact that doesn't match the user gets the service's reason; the user's own address
        // closes the screen, and the reset shows up in the user's history.
        assertEquals("No account with this user id and contact", send(f, R.id.editText6, u, R.id.editText7, "x@tv.example"));
        assertEquals(null, send(f, R.id.editText7, u + "@tv.example"));
        assertTrue(http(HomeActivity.apiEntryPointSub + "new/user/history/get/?user_loggedsession=" + HomeActivity.userSession)
                .contains("Password reset link sent to " + u + "@tv.example"));
    }

    @Test
    public void feedbackFromLoginOrSettingsReachesTheStandInWithTheDeviceDetails() {
        for (Activity a : new Activity[] {loginScreen(), start(SettingsActivity.class, intent(SettingsActivity.class))}) {
            // The login screen and settings each open FeedbackActivity, each from its own button.
            a.findViewById(a instanceof MainActivity ? R.id.button12 : R.id.button3).performClick();
            assertEquals(FeedbackActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        }
        FeedbackActivity f = start(FeedbackActivity.class, intent(FeedbackActivity.class));
        String from = "f" + System.nanoTime() + "@tv.example";
        // "~~~" puts a '+' in the Base64 body wherever it falls
        type(f, R.id.editText4, from, R.id.edit_texto, "The picture stutters, please fix~~~");
        f.findViewById(R.id.button13).performClick();
        waitFor(f::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        String xml = http(HomeActivity.apiEntryPoint + "stand-in/feedback");
        // This test's unique sender address picks its message out of every feedback stored; the
        // from and msg lists are read as aligned by index.
        String msg = values(xml, "msg").get(values(xml, "from").indexOf(from));
        // The body starts with the two version lines, includes the device model and ends with the
        // typed text, "~~~" intact after the trip through Base64.
        assertTrue(msg, msg.startsWith("appversion: " + MainActivity.appversion + "\nappsubversion: " + MainActivity.appsubversion)
                && msg.contains(android.os.Build.MODEL) && msg.endsWith("MESSAGE:\nThe picture stutters, please fix~~~\n"));
    }
}
