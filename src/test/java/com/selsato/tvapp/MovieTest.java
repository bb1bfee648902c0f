/*
 * Exercises the movie details screen, its trailer screen and its related-movies grid against the
 * API reached through HomeActivity.apiEntryPoint, under the session held in the static
 * HomeActivity.userSession. api builds a request for the current session and row fetches one
 * catalogue row as HomeActivity reads it. open starts a screen with that row as String extras, and
 * next describes the intent that a screen started afterwards. favourite and mx drive the favourite
 * button and the external-player hand-off, then check the result on the service. Tests that need a
 * session begin with newUser, and they set userSession themselves when they swap in a different
 * one.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieTest extends AppTest {

    /** A request to the stand-in's API in the current session. */
    static String api(String path) {
        // The session is appended as one more query parameter, so path must already hold a '?'
        // query: api("user/fav/get/vod/?movie_code=m1") gives the entry point, that path, then
        // "&user_loggedsession=" and the session. userSession is read at call time, so a changed
        // session applies to every later call.
        return HomeActivity.apiEntryPoint + path + "&user_loggedsession=" + HomeActivity.userSession;
    }

    /** The row of the stand-in's {kind}/get/cat answer with that code, as HomeActivity reads it. */
    static HashMap<String, String> row(String kind, String tag, String code) {
        // Loads the whole English catalogue of kind and picks the first row whose "<tag>_code"
        // field equals code, so row("vod", "movie", "m1") matches movie_code m1. With no match,
        // get() throws NoSuchElementException. Every call fetches afresh, which is why later waits
        // can poll fields such as lastpos through it.
        return HomeActivity.loadRows(api(kind + "/get/cat/?lang=en&catid=all"), tag).stream()
                .filter(r -> r.get(tag + "_code").equals(code)).findFirst().get();
    }

    /** Opens the screen as HomeActivity does: the row's fields as String extras. */
    static <T extends Activity> T open(Class<T> cls, HashMap<String, String> row) {
        Intent i = intent(cls);
        // Every key and value of the row becomes a String extra under the same name, including any
        // field a test changed beforehand (the private-movie test overrides movie_youtubeid).
        row.forEach(i::putExtra);
        return start(cls, i);
    }

    /** The screen a started next and the given extras of it. */
    static String next(Activity a, String... keys) {
        Intent i = nextStarted(a);
        // The short class name keeps its leading dot for the app's own classes, e.g. ".VodPlayer".
        // Each requested extra follows after one space, so an absent key shows up as "null" in the
        // result.
        StringBuilder s = new StringBuilder(i.getComponent().getShortClassName());
        for (String k : keys) {
            s.append(' ').append(i.getExtras().get(k));
        }
        return s.toString();
    }

    /** url (%s = get or set) is a favourite on the stand-in: Fav shows it, then removes and adds it there. */
    static void favourite(Activity a, String url) {
        Button b = a.findViewById(R.id.btnFav);
        // The caller has already set the favourite, so the button must first settle on the remove
        // label; only then do the clicks below start from a known state.
        waitFor(() -> b.getText().equals(a.getString(R.string.remfav)));
        // The first click removes the favourite, so "0" and the add label are expected; the second
        // adds it back, expecting "1" and the remove label. After each click the service's own get
        // answer is compared, so the label and the server must agree. url has a single %s, filled
        // here with "get".
        for (String isfav : new String[] {"0", "1"}) {
            b.performClick();
            waitFor(() -> b.getText().equals(a.getString(isfav.equals("1") ? R.string.remfav : R.string.addfav)));
            assertEquals(isfav, values(http(String.format(url, "get")), "isfav").get(0));
        }
    }

    /** With the external player on and MX Player installed, play starts it; it returns at ms (null: no result). */
    static Intent mx(Activity a, Runnable play, Integer ms) {
        PackageInfo mxp = new PackageInfo();
        mxp.packageName = "com.mxtech.videoplayer.ad";
        // A package of this name in the shadow package manager, together with
        // HomeActivity.extplayer, makes the screen hand playback to that app. extplayer is static
        // and stays on after this call.
        shadowOf(a.getPackageManager()).installPackage(mxp);
        HomeActivity.extplayer = true;
        play.run();
        // A one-element array lets the lambda store the intent that it finds.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = nextStarted(a)) != null);
        assertEquals(Intent.ACTION_VIEW + " com.mxtech.videoplayer.ad", i[0].getAction() + " " + i[0].getPackage());
        // The result carries "position" = ms, or no data at all when ms is null, so the screen's
        // handling of a missing result is exercised as well.
        shadowOf(a).receiveResult(i[0], Activity.RESULT_OK, ms == null ? null : new Intent().putExtra("position", ms));
        return i[0];
    }

    @Test
    public void movieDetailsRelatedInfoFavouriteTrailerAndPlay() {
        newUser();
        String fav = api("user/fav/%s/vod/?movie_code=m1&mode=add");
        // m1 is made a favourite before the screen opens, as favourite() expects.
        http(String.format(fav, "set"));
        MovieDetails a = open(MovieDetails.class, row("vod", "movie", "m1"));
        assertTrue(texts(a.getWindow().getDecorView()).contains("The Last Harbour\nIMDb\n7.2\nDetails\n2017 / Blue Lotus Films / 118 / PG-13"));
        favourite(a, fav);
        a.findViewById(R.id.btnInfo).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.infoPopup).getVisibility());
        a.findViewById(R.id.btnClosePopup).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.infoPopup).getVisibility());
        a.findViewById(R.id.btnTrailer).performClick();
        // Trailer hands the row's movie_youtubeid to TrailerActivity; Play passes the row's code,
        // name, subtitles and resolutions on to VodPlayer.
        assertEquals(".TrailerActivity trl-m1", next(a, "movie_youtubeid"));
        a.findViewById(R.id.btnPlay).performClick();
        assertEquals(".VodPlayer m1 The Last Harbour Thai,English 480,720,1080",
                next(a, "movie_code", "movie_name_en", "movie_subtitles", "available_res"));

        // related grid (catid=rel): a click opens that movie in place of this one
        GridView grid = a.findViewById(R.id.gridView);
        // The related list arrives in the background, so the test waits for the adapter before
        // counting its 4 items.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // Clicking position 1 finishes this screen and starts MovieDetails for that movie; the
        // started intent is then opened, which gives m2.
        grid.performItemClick(null, 1, 0);
        assertTrue(a.isFinishing());
        MovieDetails m2 = start(MovieDetails.class, nextStarted(a));
        m2.findViewById(R.id.btnPlay).performClick();
        // For m2 the same button leads to VodPlayer2, with TYPE vod and zeros for server, season
        // and episode.
        assertEquals(".VodPlayer2 vod m2 0 0 0", next(m2, "TYPE", "CODE", "SERVER", "SEASON", "EPISODE"));

        // MX Player gets the stand-in's stream and position; the position it returns is kept
        http(api("vod/listener/?movie_code=m2&movie_lastposition=5000"));
        Intent play = mx(m2, () -> m2.findViewById(R.id.btnPlay).performClick(), 4321);
        // The data URI handed to the player must equal the url from the playmx answer for m2 at
        // res=auto.
        assertEquals(values(http(api("vod/playmx/?has_mkv=0&movie_code=m2&res=auto")), "url").get(0), play.getDataString());
        assertEquals(5000, play.getIntExtra("position", 0));
        // The 4321 returned by the player has to be written back to the service; row refetches
        // until lastpos shows it.
        waitFor(() -> row("vod", "movie", "m2").get("lastpos").equals("4321"));
    }

    /** Runs the step with background tasks held, then runs them in order and shows their results. */
    static void held(Runnable step) {
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask's runnable is collected instead of run, so nothing in step finishes in
        // the background. Passing null then restores the default executor. The collected tasks run
        // in submission order on this thread, and idling the main looper delivers their results,
        // all after step has fully run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        step.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouriteBeforeItsStatusAndAnExpiredSessionNeitherCrash() {
        newUser();
        // The real session is kept so each pass can restore it after testing the expired one.
        String session = HomeActivity.userSession;
        List<HashMap<String, String>> rows = List.of(row("vod", "movie", "m1"), row("series", "serie", "s1"));
        String[] status = {"user/fav/get/vod/?movie_code=m1", "user/fav/get/serie/?serie_code=s1"};
        // A one-element array lets the lambdas passed to held assign the opened screen.
        Activity[] a = new Activity[1];
        for (int i = 0; i < 2; i++) {
            // Pass 0 checks a movie and pass 1 a series, with the same two cases each time.
            Class<? extends Activity> screen = i == 0 ? MovieDetails.class : SerieDetails.class;
            HashMap<String, String> r = rows.get(i);
            // Fav pressed before its status came adds the favourite
            HomeActivity.userSession = session;
            held(() -> {
                a[0] = open(screen, r);
                a[0].findViewById(R.id.btnFav).performClick();
            });
            // The click was made while the status request was still held, yet it ends on the
            // remove label, and the service then reports isfav "1".
            assertEquals(a[0].getString(R.string.remfav), ((Button) a[0].findViewById(R.id.btnFav)).getText().toString());
            assertEquals("1", values(http(api(status[i])), "isfav").get(0));
            // a session the service no longer knows: no status comes, so it is not shown as a favourite
            HomeActivity.userSession = "expired-session";
            // Under a session the service does not know, the status brings no favourite, so the
            // button stays on the add label.
            held(() -> a[0] = open(screen, r));
            assertEquals(a[0].getString(R.string.addfav), ((Button) a[0].findViewById(R.id.btnFav)).getText().toString());
        }
        // no stream in the answer: MX Player starts at 0; it returns no result and nothing breaks
        MovieDetails m = open(MovieDetails.class, rows.get(0));
        assertEquals(0, mx(m, () -> m.findViewById(R.id.btnPlay).performClick(), null).getIntExtra("position", -1));
        // The episode screen is reached under the real session, and only its play click runs under
        // the expired one.
        HomeActivity.userSession = session;
        SerieEpisodes e = SeriesTest.episodes("2", "2");
        HomeActivity.userSession = "expired-session";
        assertEquals(0, mx(e, () -> e.gridViewEp.performItemClick(null, 0, 0), null).getIntExtra("position", -1));
    }

    @Test
    public void privateMovieUsesTheXxxCalls() {
        newUser();
        HashMap<String, String> p1 = row("xxx", "movie", "p1");
        // The trailer id is overridden before opening, and the related grid's single item passes
        // it on unchanged.
        p1.put("movie_youtubeid", "xxx");
        MovieDetails a = open(MovieDetails.class, p1);
        // For this movie the favourite and trailer buttons stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnFav).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnTrailer).getVisibility());
        GridView grid = a.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(".MovieDetails p1 xxx", next(a, "movie_code", "movie_youtubeid"));
        Intent play = mx(a, () -> a.findViewById(R.id.btnPlay).performClick(), 777);
        // The external player's URL contains "/xxx/p1/", and the 777 it returns shows up as p1's
        // lastpos in the xxx catalogue.
        assertTrue(play.getDataString(), play.getDataString().contains("/xxx/p1/"));
        waitFor(() -> row("xxx", "movie", "p1").get("lastpos").equals("777"));
    }

    @Test
    public void trailerPlaysNaSaysNoTrailerUnknownCloses() {
        // A known id gives the VideoView the trailer's mp4 URL. The prepared callback is fired by
        // hand; it hides the spinner and starts playback.
        TrailerActivity t = start(TrailerActivity.class, intent(TrailerActivity.class, "movie_youtubeid", "trl-m1"));
        VideoView video = t.findViewById(R.id.videoView);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals("http://media.streamservice.example/media/trailer/trl-m1.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, t.findViewById(R.id.progressBar3).getVisibility());
        assertTrue(video.isPlaying());

        // "na" shows the toast and finishes at once. An id the service lacks finishes only later,
        // so that case is waited for.
        TrailerActivity na = start(TrailerActivity.class, intent(TrailerActivity.class, "movie_youtubeid", "na"));
        assertEquals("No Trailer", ShadowToast.getTextOfLatestToast());
        assertTrue(na.isFinishing());
        TrailerActivity unknown = start(TrailerActivity.class, intent(TrailerActivity.class, "movie_youtubeid", "nosuch"));
        waitFor(unknown::isFinishing);
    }
}
