/*
 * Plays video on demand in a VideoView. onCreate sets up the view and calls startStream, which
 * subclasses may override. startStream builds the play URL and calls fetchAndPlay, which reads the
 * XML off the main thread and then has streamPlay seek to the saved position and start. Subclasses
 * change the source through code, isSerie, season, episode and hasMkv, and they hook onPlaying or
 * replace reportPosition, which onPause calls only after playback has begun.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Full-screen player for a movie or an episode with an mkv stream, opened with the lower-case
 * extras of MovieDetails and SerieEpisodes. It fetches the stream and the last position, plays from
 * there, and reports the position when the screen is left.
 */
public class VodPlayer extends Activity {

    VideoView videoView;
    ProgressBar loader;
    MediaController mediaController;
    /**
     * Set true in onPrepared and never set back, so onPause reports a position only once the
     * stream has started.
     */
    boolean playing = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rerun_player);

        videoView = (VideoView) findViewById(R.id.videoView);
        loader = (ProgressBar) findViewById(R.id.loader);
        // Passing false hides the controller's fast-forward and rewind buttons.
        mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // This call comes last in onCreate because fetchAndPlay uses loader and videoView, and
        // subclass overrides of startStream run here too.
        startStream();
    }

    protected String code() {
        return getIntent().getStringExtra("movie_code");
    }

    protected boolean isSerie() {
        return getIntent().getBooleanExtra("is_serie", false);
    }

    protected String season() {
        return getIntent().getStringExtra("serie_season");
    }

    protected String episode() {
        return getIntent().getStringExtra("serie_episode");
    }

    /**
     * Sent as has_mkv in the play URL. VodPlayer2 sends 0 instead.
     */
    protected String hasMkv() {
        return "1";
    }

    /**
     * Asks the play endpoint that MovieDetails' external player path uses, at the user's VOD quality.
     */
    protected void startStream() {
        // An empty vod_default_res means res=auto.
        String res = HomeActivity.vod_default_res.length() > 0 ? HomeActivity.vod_default_res : "auto";
        String url;
        // The private flag is checked before is_serie, so a private item always uses the xxx
        // endpoint with movie_code.
        if (getIntent().getBooleanExtra("is_xxx", false)) {
            url = HomeActivity.apiEntryPoint + "xxx/playmx/?has_mkv=" + hasMkv() + "&movie_code=" + code() + "&res=" + res;
        } else if (isSerie()) {
            url = HomeActivity.apiEntryPoint + "series/playmx/?has_mkv=" + hasMkv() + "&serie_code=" + code() + "&serie_season=" + season() + "&serie_episode=" + episode() + "&res=" + res;
        } else {
            url = HomeActivity.apiEntryPoint + "vod/playmx/?has_mkv=" + hasMkv() + "&movie_code=" + code() + "&res=" + res;
        }
        // Rows are movie elements, and the stream address is their url child.
        fetchAndPlay(url + "&user_loggedsession=" + HomeActivity.userSession, "movie", "url");
    }

    /**
     * Reads the stream url (child urlTag of the last tag element) and the last position, then plays.
     */
    protected void fetchAndPlay(final String url, final String tag, final String urlTag) {
        // One-element arrays let the anonymous task write results that onPostExecute then reads on
        // the main thread.
        final String[] streamUrl = {""};
        final String[] lastpos = {"0"};
        loader.setVisibility(View.VISIBLE);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The last row wins for the url, and lastpos keeps the last row that has one,
                // otherwise 0. For example, rows {url=a, lastpos=120000} and {url=b} give url b
                // and start at 120000 ms. With no rows, the url stays "" and the start is 0.
                for (HashMap<String, String> row : HomeActivity.loadRows(url, tag)) {
                    streamUrl[0] = row.getOrDefault(urlTag, "");
                    lastpos[0] = row.getOrDefault("lastpos", lastpos[0]);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Log.e("url", streamUrl[0]);
                // The position is in milliseconds, the unit VideoView.seekTo takes.
                streamPlay(streamUrl[0], Integer.parseInt(lastpos[0]));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    private void streamPlay(String url, final int startPosition) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loader is hidden only here. After an error it stays visible under the toast.
                loader.setVisibility(View.GONE);
                videoView.seekTo(startPosition);
                videoView.start();
                playing = true;
                onPlaying();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Can't load stream", Toast.LENGTH_LONG).show();
                // Returning false leaves VideoView to carry out its own default error handling
                // after the toast.
                return false;
            }
        });
    }

    protected void onPlaying() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playing) {
            // getCurrentPosition is in milliseconds, the same unit fetchAndPlay reads lastpos in.
            reportPosition(String.valueOf(videoView.getCurrentPosition()));
        }
    }

    /**
     * Sends the position to the listener endpoints MovieDetails.callListener uses.
     */
    protected void reportPosition(final String position) {
        // Both URLs are built on the main thread at pause time, so they carry that moment's
        // position and session.
        final String serieUrl = HomeActivity.apiEntryPoint + "series/listener/?serie_code=" + code() + "&serie_season=" + season() + "&serie_episode=" + episode() + "&episode_lastposition=" + position + "&user_loggedsession=" + HomeActivity.userSession;
        final String url = HomeActivity.apiEntryPoint + (getIntent().getBooleanExtra("is_xxx", false) ? "xxx" : "vod")
                + "/listener/?movie_code=" + code() + "&movie_lastposition=" + position + "&user_loggedsession=" + HomeActivity.userSession;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                Log.e("XML", parser.getXmlFromUrl(url));
                // The movie or private listener is always called, and a series item also calls the
                // series listener with its season and episode.
                if (isSerie()) {
                    Log.e("XML", parser.getXmlFromUrl(serieUrl));
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
