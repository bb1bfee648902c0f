/*
 * Plays a movie trailer full screen, using the id from the "movie_youtubeid" extra. A background
 * task sends the id to a scraper backend through WebApi. The first <url>…</url> in the reply is
 * taken as the stream address, and the custom video view plays it, hiding the progress bar once
 * the stream is prepared. The activity closes itself when there is no trailer id, the reply has no
 * URL, playback ends, or the player reports an error.
 */
package com.selsato.tvapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrailerActivity extends Activity {

    VideoViewCustom videoView;
    ProgressBar progressBar3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_trailer);
        videoView = (VideoViewCustom) findViewById(R.id.videoView);
        progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);

        String videoid = getIntent().getStringExtra("movie_youtubeid");
        // Only the exact strings "na" and "NA" mean "no trailer"; any other value, including other
        // casings, goes on to the request.
        if (videoid.equals("na") || videoid.equals("NA")) {
            Toast.makeText(this, "No Trailer", Toast.LENGTH_LONG).show();

            finish();
        } else
            prepareVideo(videoid);
    }

    private void prepareVideo(final String videoid) {
        // The array lets the local task class keep the reply; the same value is also returned to
        // onPostExecute.
        final String result[] = new String[1];

        class prepTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {


                String url = "http://backend.trailerhost.example/backend/youtube_filescrape/result.php?type=Download&videoid="+videoid+"";
                Log.e("callurl", url);
                result[0] = WebApi.getInstance().webcall(TrailerActivity.this, url, "GET");
                Log.e("result", "result---" + result[0]);


                return result[0];
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                String url = "";

                // The non-greedy group captures only the first element: "<url>a</url><url>b</url>"
                // yields "a". Because "." does not match line breaks, the URL must sit on one
                // line. With no match, including an empty reply, the screen closes.
                Pattern pattern = Pattern.compile("<url>(.+?)</url>");
                Matcher matcher = pattern.matcher(result);
                if (!matcher.find()) {
                    finish();
                    return;
                }
                url = matcher.group(1);
                playVod(url);


            }
        }

        prepTask mTask = new prepTask();
        mTask.execute();
    }

    /**
     * Despite its name, the argument is the stream URL taken from the reply, not a video id.
     */
    private void playVod(String videoid) {
        videoView.setVideoURI(Uri.parse(videoid));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // The annotation only affects lint; it does not change how the code runs.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar3.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                finish();
                return true;
            }
        });
    }
}
