/*
 * Base class for the app's Robolectric tests. Before each test it waits for the local service on
 * port 80 and resets HomeActivity's static flags. Its helpers poll the main looper until a
 * condition holds, send plain GETs and pull element texts out of XML answers, and log users in by
 * writing the session into HomeActivity.userSession, where the app reads it. It also starts
 * activities and collects the texts a view tree shows.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared steps of the app's tests: the stand-in in stubs/ answers on this machine (the hosts file
 * points the app's hosts at it), and a test waits for the app's background work as a user waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Credentials the service knows from the start; PIN is typed into PinActivity to unlock the
     * private section.
     */
    static final String USER = "demo", PASSWORD = "demo1234", PIN = "1234";

    @Before
    public void resetApp() throws Exception {
        // Up to 300 tries 100 ms apart, about 30 seconds, for anything accepting connections on
        // port 80. The first successful connect breaks out, and try-with-resources closes the
        // socket. After the last try the test goes on regardless.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 80)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // These fields are static and would carry one test's values into the next; an empty
        // session is the logged-out state, in which HomeActivity opens ErrorActivity.
        HomeActivity.userSession = "";
        HomeActivity.private_enabled = "no";
        HomeActivity.sauljustcome = false;
        HomeActivity.extplayer = false;
        HomeActivity.use_rtmp = false;
        HomeActivity.userLang = "en";
    }

    /** Runs the main looper until the condition holds (background tasks run on their own). */
    static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline. Each round first idles the main looper, so callbacks that
        // background work posted run, then checks the condition, then fails with "timed out" once
        // the deadline has passed.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A GET to the stand-in, as the app would send it. */
    static String http(String url) {
        // Reads the whole body as UTF-8; any failure is rethrown unchecked, so callers fail the
        // test without declaring exceptions.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The text of each element named tag in the stand-in's answer. */
    static List<String> values(String xml, String tag) {
        List<String> found = new ArrayList<>();
        // tag is used as regex text, so it must be a plain element name; only elements with no
        // attributes or nested tags match. For example, <result>sent</result> yields "sent", and
        // an empty element yields "".
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    /** Logs the seeded user in on the stand-in, as MainActivity does, and keeps the session. */
    static String login() {
        return login(USER, PASSWORD);
    }

    static String login(String user, String password) {
        // The user and password go into the URL as given, so callers pass values that are already
        // URL-encoded. The device id is this emulated device's ANDROID_ID.
        String xml = http(HomeActivity.apiEntryPointUplay + "user/loginnew/?user_email=" + user + "&user_password=" + password
                + "&forcelogin=0&device_id=" + android.provider.Settings.Secure.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        // get(0) throws when the answer has no session element, as for a wrong password, so a
        // failed login stops the test here.
        HomeActivity.userSession = values(xml, "user_loggedsession").get(0);
        return HomeActivity.userSession;
    }

    /** Registers a user of its own on the stand-in (password "pass1234") and logs it in. */
    static String newUser() {
        // nanoTime keeps the name unique across tests; the email is derived from the name, which
        // the forgotten-password test relies on.
        String name = "u" + System.nanoTime();
        http(HomeActivity.apiEntryPointSub + "new/user/register/?username=" + name + "&password=pass1234&passwordconfirm=pass1234&phone=0811111111&email=" + name + "@tv.example");
        login(name, "pass1234");
        return name;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent intent(Class<?> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Extras come as key/value pairs; an odd count throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    static Intent nextStarted(Activity activity) {
        // Consumes the recorded intent, so the next call returns the following one, or null when
        // nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Every text the screen shows, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A hidden or gone view contributes nothing, and neither do its children, so texts under a
        // hidden container are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
