package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

public class PlayersTest extends AppTest {

    /** Opens the player and waits until it plays, as the host prepares the stream. */
    static ShadowVideoView play(ActivityController<? extends Activity> player) {
        ShadowVideoView video = shadowOf((VideoView) player.setup().get().findViewById(R.id.videoView));
        waitFor(() -> video.getVideoURIString() != null);
        video.getOnPreparedListener().onPrepared(null);
        return video;
    }

    @Test
    public void movieLeftAtAPositionComesBackWithItAndResumesThere() {
        newUser();
        Intent intent = intent(VodPlayer2.class, "TYPE", "vod", "CODE", "m2", "SERVER", "0", "SEASON", "0", "EPISODE", "0");
        ActivityController<VodPlayer2> player = Robolectric.buildActivity(VodPlayer2.class, intent);
        ShadowVideoView video = play(player);
        assertTrue(video.getVideoURIString(), video.getVideoURIString().startsWith("http://media.streamservice.example/media/vod/m2/"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.get().videoView.seekTo(1234000);
        player.pause().stop().destroy();
        String movies = HomeActivity.apiEntryPoint + "vod/get/cat/?lang=en&catid=all&user_loggedsession=" + HomeActivity.userSession;
        waitFor(() -> {
            String xml = http(movies);
            return values(xml, "lastpos").get(values(xml, "movie_code").indexOf("m2")).equals("1234000");
        });
        VodPlayer2 resumed = Robolectric.buildActivity(VodPlayer2.class, intent).setup().get();
        waitFor(() -> shadowOf(resumed.videoView).getVideoURIString() != null);
        shadowOf(resumed.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(1234000, resumed.videoView.getCurrentPosition());
    }

    @Test
    public void episodeLeftAtAPositionComesBackWithItAndResumesThere() {
        newUser();
        Intent intent = intent(VodPlayer.class, "movie_code", "s1", "serie_season", "1", "serie_episode", "2").putExtra("is_serie", true);
        ActivityController<VodPlayer> player = Robolectric.buildActivity(VodPlayer.class, intent);
        ShadowVideoView video = play(player);
        assertTrue(video.getVideoURIString(), video.getVideoURIString().contains("/series/s1/S1E2/"));
        player.get().videoView.seekTo(65000);
        player.pause().stop().destroy();

        String episodes = HomeActivity.apiEntryPoint + "series/get/episodes/?serie_code=s1&season=1&user_loggedsession=" + HomeActivity.userSession;
        waitFor(() -> values(http(episodes), "episode_lastposition").get(1).equals("65000"));
        VodPlayer resumed = Robolectric.buildActivity(VodPlayer.class, intent).setup().get();
        waitFor(() -> shadowOf(resumed.videoView).getVideoURIString() != null);
        shadowOf(resumed.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(65000, resumed.videoView.getCurrentPosition());
    }

    @Test
    public void liveChannelPlaysTheStreamOfTheRtmpSwitchAndShowsTheWatermarkAfterTheDelay() {
        login();
        Intent intent = intent(TvPlayerActivityNative.class, "LASTCHANNEL", "ch3");
        ShadowVideoView http = play(Robolectric.buildActivity(TvPlayerActivityNative.class, intent));
        assertTrue(http.getVideoURIString(), http.getVideoURIString().startsWith("http://media.streamservice.example/media/live/ch3/"));

        HomeActivity.use_rtmp = true;
        HomeActivity.overlayDelay = 3000;
        ActivityController<TvPlayerActivityNative> player = Robolectric.buildActivity(TvPlayerActivityNative.class, intent);
        ShadowVideoView rtmp = play(player);
        assertTrue(rtmp.getVideoURIString(), rtmp.getVideoURIString().startsWith("rtmp://media.streamservice.example/live/ch3"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(player.get()).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(OverlayService.class.getName(), shadowOf(player.get()).getNextStartedService().getComponent().getClassName());

        // the watermark: the session in two halves over the picture
        OverlayService overlay = Robolectric.setupService(OverlayService.class);
        String s = HomeActivity.userSession;
        assertEquals(s.substring(0, s.length() / 2) + System.lineSeparator() + s.substring(s.length() / 2), overlay.codeView.getText().toString());
        assertTrue(overlay.codeView.isAttachedToWindow());

        player.pause().stop();
        assertEquals(OverlayService.class.getName(), shadowOf(player.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void privateChannelAsksThePinAndPlaysOnlyAfterTheRightOne() {
        login();
        for (String pin : new String[]{"9999", PIN}) {
            ActivityController<TvPlayerActivityNative> player = Robolectric.buildActivity(TvPlayerActivityNative.class, intent(TvPlayerActivityNative.class, "LASTCHANNEL", "xxx-late")).setup();
            Intent asked = shadowOf(player.get()).getNextStartedActivityForResult().intent;
            assertEquals("tv", asked.getStringExtra("from"));
            PinActivity pinScreen = start(PinActivity.class, asked);
            for (char digit : pin.toCharArray()) {
                pinScreen.onKeyDown(KeyEvent.KEYCODE_0 + digit - '0', null);
            }
            waitFor(() -> pinScreen.isFinishing() || ((TextView) pinScreen.findViewById(R.id.textView44)).getVisibility() == android.view.View.VISIBLE);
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
