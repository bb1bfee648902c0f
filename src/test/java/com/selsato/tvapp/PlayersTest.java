/*
 * Tests the video players against the service. The VOD and episode players save and resume a
 * position; the live player picks its stream by HomeActivity.use_rtmp and starts OverlayService
 * after HomeActivity.overlayDelay; a private channel is gated by PinActivity. play runs an
 * ActivityController through setup, waits for the stream URI that the player fetches in the
 * background, then fires the VideoView's prepared listener by hand, because the shadow VideoView
 * only records what it is given. Static HomeActivity flags set by a test stay set for the rest of
 * that test.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.function.Supplier;

public class PlayersTest extends AppTest {

    /** Opens the player and waits until it plays, as the host prepares the stream. */
    static ShadowVideoView play(ActivityController<? extends Activity> player) {
        ShadowVideoView video = shadowOf((VideoView) player.setup().get().findViewById(R.id.videoView));
        waitFor(() -> video.getVideoURIString() != null);
        video.getOnPreparedListener().onPrepared(null);
        return video;
    }

    /** Plays the stream, leaves at position; once the stand-in holds it, a new player resumes there. */
    static void leaveAndResume(Class<? extends VodPlayer> cls, Intent intent, String stream, int position, Supplier<String> held) {
        ActivityController<? extends VodPlayer> player = Robolectric.buildActivity(cls, intent);
        ShadowVideoView video = play(player);
        assertTrue(video.getVideoURIString(), video.getVideoURIString().startsWith("http://media.streamservice.example/media/" + stream));
        // START shows that the player itself called start() from its prepared listener.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.get().videoView.seekTo(position);
        // Taking the player down through pause, stop and destroy must leave the position stored on
        // the service. held re-reads it until it matches, and only then does a second player with
        // the same intent open and resume there.
        player.pause().stop().destroy();
        waitFor(() -> held.get().equals(String.valueOf(position)));
        ActivityController<? extends VodPlayer> again = Robolectric.buildActivity(cls, intent);
        play(again);
        assertEquals(position, again.get().videoView.getCurrentPosition());
    }

    @Test
    public void movieLeftAtAPositionComesBackWithItAndResumesThere() {
        newUser();
        String movies = HomeActivity.apiEntryPoint + "vod/get/cat/?lang=en&catid=all&user_loggedsession=" + HomeActivity.userSession;
        leaveAndResume(VodPlayer2.class, intent(VodPlayer2.class, "TYPE", "vod", "CODE", "m2", "SERVER", "0", "SEASON", "0", "EPISODE", "0"),
                "vod/m2/", 1234000, () -> {
                    String xml = http(movies);
                    // The values lists are read in parallel: the index of m2 among the movie_code
                    // entries picks its lastpos entry.
                    return values(xml, "lastpos").get(values(xml, "movie_code").indexOf("m2"));
                });
    }

    @Test
    public void episodeLeftAtAPositionComesBackWithItAndResumesThere() {
        newUser();
        String episodes = HomeActivity.apiEntryPoint + "series/get/episodes/?serie_code=s1&season=1&user_loggedsession=" + HomeActivity.userSession;
        // Index 1 of episode_lastposition, the second entry, is read to match serie_episode "2".
        leaveAndResume(VodPlayer.class, intent(VodPlayer.class, "movie_code", "s1", "serie_season", "1", "serie_episode", "2").putExtra("is_serie", true),
                "series/s1/S1E2/", 65000, () -> values(http(episodes), "episode_lastposition").get(1));
    }

    @Test
    public void liveChannelPlaysTheStreamOfTheRtmpSwitchAndShowsTheWatermarkAfterTheDelay() {
        login();
        Intent intent = intent(TvPlayerActivityNative.class, "LASTCHANNEL", "ch3");
        ShadowVideoView http = play(Robolectric.buildActivity(TvPlayerActivityNative.class, intent));
        // With the default settings, a plain http live URL for ch3 is expected.
        assertTrue(http.getVideoURIString(), http.getVideoURIString().startsWith("http://media.streamservice.example/media/live/ch3/"));

        // Both statics are set before the second player is built, so it takes the rtmp URL and
        // schedules the overlay after 3000 ms.
        HomeActivity.use_rtmp = true;
        HomeActivity.overlayDelay = 3000;
        ActivityController<TvPlayerActivityNative> player = Robolectric.buildActivity(TvPlayerActivityNative.class, intent);
        ShadowVideoView rtmp = play(player);
        assertTrue(rtmp.getVideoURIString(), rtmp.getVideoURIString().startsWith("rtmp://media.streamservice.example/live/ch3"));

        // 2900 ms in, no service has started; after 200 ms more (3100 in all) OverlayService has
        // been started, which brackets the 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(player.get()).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(OverlayService.class.getName(), shadowOf(player.get()).getNextStartedService().getComponent().getClassName());

        // the watermark: the session in two halves over the picture
        OverlayService overlay = Robolectric.setupService(OverlayService.class);
        String s = HomeActivity.userSession;
        // The session is split at length / 2 with integer division, so for a 7-character session
        // the first line holds 3 characters and the second 4.
        assertEquals(s.substring(0, s.length() / 2) + System.lineSeparator() + s.substring(s.length() / 2), overlay.codeView.getText().toString());
        assertTrue(overlay.codeView.isAttachedToWindow());

        // Pausing and stopping the player also stops the overlay service.
        player.pause().stop();
        assertEquals(OverlayService.class.getName(), shadowOf(player.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void privateChannelAsksThePinAndPlaysOnlyAfterTheRightOne() {
        login();
        // The wrong pin is tried first and PIN second. Each pass builds a fresh player for the
        // private channel, which asks for PinActivity with from "tv".
        for (String pin : new String[]{"9999", PIN}) {
            ActivityController<TvPlayerActivityNative> player = Robolectric.buildActivity(TvPlayerActivityNative.class, intent(TvPlayerActivityNative.class, "LASTCHANNEL", "xxx-late")).setup();
            Intent asked = shadowOf(player.get()).getNextStartedActivityForResult().intent;
            assertEquals("tv", asked.getStringExtra("from"));
            PinActivity pinScreen = start(PinActivity.class, asked);
            for (char digit : pin.toCharArray()) {
                // Key codes KEYCODE_0 to KEYCODE_9 are consecutive, so the digit '7' maps to
                // KEYCODE_7.
                pinScreen.onKeyDown(KeyEvent.KEYCODE_0 + digit - '0', null);
            }
            // A right pin finishes the pin screen, while a wrong one shows the error text;
            // whichever happens first ends the wait.
            waitFor(() -> pinScreen.isFinishing() || ((TextView) pinScreen.findViewById(R.id.textView44)).getVisibility() == android.view.View.VISIBLE);
            // Both passes hand back the same canceled result with no data, yet the player's
            // outcome differs, so it is decided by what the pin screen did rather than by this
            // result.
            shadowOf(player.get()).receiveResult(asked, Activity.RESULT_CANCELED, null);
            if (pin.equals(PIN)) {
                ShadowVideoView video = shadowOf(player.get().videoView);
                waitFor(() -> video.getVideoURIString() != null);
                assertTrue(video.getVideoURIString().contains("/live/xxx-late/"));
            } else {
                assertTrue(player.get().isFinishing());
                assertNull(shadowOf(player.get().videoView).getVideoURIString());
            }
        }
    }
}
