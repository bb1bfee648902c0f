/*
 * Opens every activity in the app's manifest with the extras its callers pass, and checks that
 * each one ends up with exactly one content view. A session and the recordings folder are set up
 * first. Screens missing from the map are opened with no extras.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOfTheManifestOpensWithTheExtrasItsStartersGive() throws Exception {
        login();
        new File(Environment.getExternalStorageDirectory(), "streambox/recordings").mkdirs();
        Map<String, String[]> extras = new HashMap<>();
        // Keys are simple class names, and each array lists extra names and values in turn, in the
        // form the intent helper takes.
        extras.put("MovieDetails", new String[]{"movie_code", "m1", "movie_youtubeid", "trl-m1", "movie_runtime", "NA", "lastpos", "0", "has_mkv", "1"});
        extras.put("SerieDetails", new String[]{"serie_code", "s1", "serie_seasons", "2"});
        extras.put("SerieEpisodes", new String[]{"serie_code", "s1", "serie_seasons", "2", "selected_season", "1"});
        extras.put("TrailerActivity", new String[]{"movie_youtubeid", "trl-m1"});
        extras.put("AccountPay", new String[]{"mode", "tm"});
        extras.put("PinActivity", new String[]{"from", "tv"});
        extras.put("LoggedAlert", new String[]{"msg", "logged|taken over"});
        extras.put("SaulDialogActivity", new String[]{"type", "privmsg", "msg", "hello"});
        extras.put("SportChannelsActivity", new String[]{"match_channel1", "ch3", "match_channel2", "ch4"});
        extras.put("RerunPlayerActivity", new String[]{"LASTCHANNEL", "ch1", "start_time", "0"});
        extras.put("RecPlayerActivity", new String[]{"recfile", "a/a.mkv"});
        extras.put("TvPlayerActivityNative", new String[]{"LASTCHANNEL", "ch1"});
        extras.put("VodPlayer", new String[]{"movie_code", "m1"});
        extras.put("VodPlayer2", new String[]{"TYPE", "vod", "CODE", "m2", "SERVER", "0", "SEASON", "0", "EPISODE", "0"});

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.selsato.tvapp", PackageManager.GET_ACTIVITIES).activities;
        // The count is fixed at 34, so adding or removing an activity fails here until this
        // number, and the extras map where needed, are updated.
        assertTrue(activities.length == 34);
        for (ActivityInfo info : activities) {
            // asSubclass throws ClassCastException for a manifest entry that is not an Activity.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            String[] given = extras.getOrDefault(cls.getSimpleName(), new String[0]);
            Intent intent = intent(cls, given);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            waitFor(() -> true);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A single child under android.R.id.content shows that the screen set its layout; the
            // class name is the failure message.
            assertTrue(info.name, content.getChildCount() == 1);
        }
    }
}
