/*
 * Drives HomeActivity and the screens it opens against the local service. home() starts it and
 * waits until its grid has items; open clicks a section button and waits until the shared GridView
 * carries that section's adapter with enough rows. It then builds the item views, clicks one and
 * returns the intent that click started. The tests check the extras each intent carries, the
 * PIN-guarded private section and the sport channel picker. They also cover push messages that
 * arrive while home runs, and the logged-out alert with its countdown.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class HomeTest extends AppTest {

    static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        // Waits until at least one grid item exists, which needs a logged-in session; without one,
        // home opens ErrorActivity instead.
        waitFor(() -> ((GridView) home.findViewById(R.id.gridView)).getCount() > 0);
        return home;
    }

    /** Clicks the section's button, then the grid's item at position, and gives the screen it opens. */
    static Intent open(HomeActivity home, int button, String adapter, int position) {
        GridView grid = home.findViewById(R.id.gridView);
        if (button != 0) {
            home.findViewById(button).performClick();
        }
        // Every section reuses the same GridView, so the wait matches the adapter's class name and
        // needs more rows than position, or the click could land on the previous section's grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getClass().getSimpleName().equals(adapter) && grid.getCount() > position);
        // Without populating, the grid has no child views and getChildAt returns null.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return nextStarted(home);
    }

    @Test
    public void homeShowsTheLiveChannelsAndEachSectionOpensItsScreenWithTheRowsFields() {
        login();
        HomeActivity home = home();
        GridView grid = home.findViewById(R.id.gridView);
        // The channel list is fetched directly with the same session, giving the count and first
        // name the grid must match.
        String channels = http(HomeActivity.apiEntryPoint + "tv/get/channels/?lang=en&user_loggedsession=" + HomeActivity.userSession);
        assertEquals(values(channels, "channel_code").size(), grid.getCount());
        shadowOf(grid).populateItems();
        assertEquals(values(channels, "channel_name").get(0), ((TextView) grid.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        Intent live = open(home, R.id.btnLive, "AdapterChannelIconHome", 1);
        assertEquals(TvPlayerActivityNative.class.getName(), live.getComponent().getClassName());
        // Position 1 gives the second channel's code; the click also stores it as
        // HomeActivity.userLastChannel.
        assertEquals(values(channels, "channel_code").get(1), live.getStringExtra("LASTCHANNEL"));
        assertEquals(live.getStringExtra("LASTCHANNEL"), HomeActivity.userLastChannel);

        Intent movie = open(home, R.id.btnMovies, "AdapterMovThumbsBig", 0);
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        // m1, "1", "trl-m1", s1 and the season count are the first seeded rows of each section on
        // the service.
        assertEquals("m1", movie.getStringExtra("movie_code"));
        assertEquals("1", movie.getStringExtra("has_mkv"));
        assertEquals("trl-m1", movie.getStringExtra("movie_youtubeid"));

        Intent serie = open(home, R.id.btnSeries, "AdapterSerieThumbsBig", 0);
        assertEquals(SerieDetails.class.getName(), serie.getComponent().getClassName());
        assertEquals("s1", serie.getStringExtra("serie_code"));
        assertEquals("2", serie.getStringExtra("serie_seasons"));

        Intent match = open(home, R.id.btnSport, "AdapterSport", 0);
        assertEquals(SportChannelsActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("ch3", match.getStringExtra("match_channel1"));
        assertEquals("ch4", match.getStringExtra("match_channel2"));

        // buttons[i] must open screens[i]; the arrays stay aligned by index.
        int[] buttons = {R.id.btnRerun, R.id.btnRec, R.id.btnSchedule, R.id.btnAccount, R.id.btnSettings};
        Class<?>[] screens = {RerunActivity.class, RecActivity.class, ScheduleActivity.class, AccountActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
    }

    @Test
    public void homeWithoutASessionOpensTheErrorScreen() {
        // No login here, so the session is still the empty value resetApp set.
        HomeActivity home = start(HomeActivity.class, intent(HomeActivity.class));
        assertEquals(ErrorActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void privateSectionAsksThePinThenOpensPrivateMoviesInPrivateMode() {
        login();
        // A controller is kept so home can later be paused and resumed, as when the PIN screen
        // closes; after resuming, its grid shows the private movies without another button click.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.btnPrivate).performClick();
        Intent pin = nextStarted(home);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("vod", pin.getStringExtra("from"));

        // PinActivity gets the exact intent home sent, including "from" = "vod".
        PinActivity pinScreen = start(PinActivity.class, pin);
        ((TextView) pinScreen.findViewById(R.id.editText)).setText(PIN);
        pinScreen.findViewById(R.id.button2).performClick();
        // The PIN check runs in the background; the PIN screen finishing marks acceptance.
        waitFor(pinScreen::isFinishing);
        controller.pause().resume();
        Intent movie = open(home, 0, "AdapterMovThumbsBig", 0);
        assertEquals(MovieDetails.class.getName(), movie.getComponent().getClassName());
        assertEquals("p1", movie.getStringExtra("movie_code"));
        assertEquals("xxx", movie.getStringExtra("movie_youtubeid"));
    }

    @Test
    public void sportMatchChannelPlaysInTheLivePlayer() {
        login();
        SportChannelsActivity sport = start(SportChannelsActivity.class, intent(SportChannelsActivity.class, "match_channel1", "ch3", "match_channel2", "ch4"));
        // The second button picks match_channel2, ch4; the picker starts the player and finishes
        // itself.
        sport.findViewById(R.id.imageButton2).performClick();
        Intent player = nextStarted(sport);
        assertEquals(TvPlayerActivityNative.class.getName(), player.getComponent().getClassName());
        assertEquals("ch4", player.getStringExtra("LASTCHANNEL"));
        assertTrue(sport.isFinishing());
        // Playing that intent must use a video URI whose live path names ch4.
        assertTrue(PlayersTest.play(Robolectric.buildActivity(TvPlayerActivityNative.class, player)).getVideoURIString().contains("/live/ch4/"));
    }

    @Test
    public void reminderPushOpensTheDialogWhoseGoToChannelStartsTheLivePlayer() {
        login();
        HomeActivity home = home();
        // %7C%7C is the URL encoding of "||": the message carries the channel ch5 and the text
        // "Match starts".
        String push = HomeActivity.apiEntryPoint + "push/?user_loggedsession=" + HomeActivity.userSession + "&type=reminder&msg=ch5%7C%7CMatch+starts";
        // The push request is repeated until the service answers sent.
        waitFor(() -> values(http(push), "result").get(0).equals("sent"));
        // peek leaves the intent in place, so nextStarted can take it below.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent dialog = nextStarted(home);
        assertEquals(SaulDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Home sets sauljustcome when it opens the dialog; pressing OK clears it.
        assertTrue(HomeActivity.sauljustcome);

        SaulDialogActivity saul = start(SaulDialogActivity.class, dialog);
        assertEquals("Match starts", ((TextView) saul.findViewById(R.id.saulText)).getText().toString());
        saul.findViewById(R.id.btnOK).performClick();
        Intent player = nextStarted(saul);
        assertEquals(TvPlayerActivityNative.class.getName(), player.getComponent().getClassName());
        assertEquals("ch5", player.getStringExtra("LASTCHANNEL"));
        assertFalse(HomeActivity.sauljustcome);
    }

    @Test
    public void loggedPushCountsDownThenLogsOutToTheLoginScreen() throws Exception {
        // A user of its own, so forcing a login elsewhere leaves the demo account's session
        // untouched for other tests.
        String name = newUser();
        String session = HomeActivity.userSession;
        HomeActivity home = home();
        // The logout notice arrives over HomeActivity's socket, so it must be connected before the
        // takeover.
        waitFor(() -> HomeActivity.mSocket.connected());
        Thread.sleep(300);
        // the same account logs in on another device and takes the session over
        http(HomeActivity.apiEntryPointUplay + "user/loginnew/?user_email=" + name + "&user_password=pass1234&forcelogin=1&device_id=other");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent alert = nextStarted(home);
        assertEquals(LoggedAlert.class.getName(), alert.getComponent().getClassName());

        LoggedAlert logged = start(LoggedAlert.class, alert);
        // Every request here comes from this machine, so the IP the alert reports for the other
        // login is 127.0.0.1.
        assertTrue(((TextView) logged.findViewById(R.id.textView61)).getText().toString().contains("127.0.0.1"));
        // idleFor moves the main looper's clock 5 seconds on, so the countdown reads 4. After 5
        // more seconds the alert opens MainActivity and finishes both screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("4", ((TextView) logged.findViewById(R.id.mTextField)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), nextStarted(logged).getComponent().getClassName());
        assertTrue(logged.isFinishing() && home.isFinishing());
        waitFor(() -> !HomeActivity.mSocket.connected());
        // The logout leaves HomeActivity.userSession as it was.
        assertEquals(HomeActivity.userSession, session);
    }

    @Test
    public void privateMessageAndGoalDialogsAndCancellingTheLoggedAlert() {
        // Set true before each dialog so the test can see OK or Cancel clear it.
        HomeActivity.sauljustcome = true;
        SaulDialogActivity message = start(SaulDialogActivity.class, intent(SaulDialogActivity.class, "type", "privmsg", "msg", "Hello"));
        assertEquals("Hello", ((TextView) message.findViewById(R.id.saulText)).getText().toString());
        // A private message has no Cancel button.
        assertEquals(android.view.View.GONE, message.findViewById(R.id.btnCancel).getVisibility());
        message.findViewById(R.id.btnOK).performClick();
        assertTrue(message.isFinishing() && !HomeActivity.sauljustcome);

        HomeActivity.sauljustcome = true;
        // For a goal, the text shown is the third "||"-separated field; Cancel closes the dialog
        // and starts nothing.
        SaulDialogActivity goal = start(SaulDialogActivity.class, intent(SaulDialogActivity.class, "type", "goal", "msg", "ch7||x||Goal!"));
        assertEquals("Goal!", ((TextView) goal.findViewById(R.id.saulText)).getText().toString());
        goal.findViewById(R.id.btnCancel).performClick();
        assertTrue(goal.isFinishing() && !HomeActivity.sauljustcome);
        assertNull(nextStarted(goal));

        HomeActivity.sauljustcome = true;
        LoggedAlert logged = start(LoggedAlert.class, intent(LoggedAlert.class, "msg", "logged|Signed in elsewhere"));
        logged.findViewById(R.id.btncancel).performClick();
        // 11 seconds is past the 10-second countdown the logged test waits out; after Cancel, no
        // login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(logged.isFinishing() && !HomeActivity.sauljustcome);
        assertNull(nextStarted(logged));
    }
}
