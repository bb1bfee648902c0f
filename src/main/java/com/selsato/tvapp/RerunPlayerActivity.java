/*
 * Fetches the stream address of a channel rerun and plays it full screen in a VideoView. onCreate
 * sets up fonts, the window, the views and a MediaController, then calls playChannel with the
 * LASTCHANNEL extra and quality "auto". playChannel runs an AsyncTask that requests an XML reply
 * and stores its clear_url in currChannelUrl. onPostExecute then calls goAndPlay, which calls
 * streamPlay to load that address and start playback once prepared. Channels whose code contains
 * "xxx-" open PinActivity instead of fetching when HomeActivity.private_enabled is "no".
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RerunPlayerActivity extends Activity {

    VideoView videoView;
    // stays "" when the reply has no stream, so the player shows its load error
    String currChannelUrl = "";
    /**
     * Created in onCreate and anchored to videoView; streamPlay reaches into it for its seek bar.
     */
    MediaController mediaController;

    ProgressBar loader;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped here, before onCreate, so Calligraphy can apply the default
        // font to views inflated later.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        // requestWindowFeature has to come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rerun_player);

        videoView = (VideoView) findViewById(R.id.videoView);
        loader = (ProgressBar) findViewById(R.id.loader);
        // Passing false for useFastForward hides the fast-forward and rewind buttons, leaving the
        // seek bar as the way to move.
        mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // The extra must be present, because playChannel calls contains on the channel code.
        String playChannelCode = getIntent().getStringExtra("LASTCHANNEL");
        playChannel(playChannelCode, "auto");
    }

    private void playChannel(final String channel_code, String selres) {
        // Stops any earlier stream before the new address is fetched.
        videoView.stopPlayback();
        // The channel is stored in the shared HomeActivity field before the PIN check, so it is
        // recorded even when PinActivity is opened.
        HomeActivity.userLastChannel = channel_code;
        loader.setVisibility(View.VISIBLE);
        // doInBackground runs off the main thread and only writes currChannelUrl; onPostExecute
        // runs on the main thread and reads it, so the address is always set before playback
        // starts.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                // Example: with selres "auto" and channel code c1, the query ends with
                // "&q=auto&c=c1&user_loggedsession=" plus the session; start_time comes from the
                // intent and duration is fixed at 10800.
                String URL = HomeActivity.apiEntryPoint + "tv/ch/play/?rerun=1&start_time=" + getIntent().getStringExtra("start_time") + "&duration=10800&q=" + selres + "&c=" + channel_code + "&user_loggedsession=" + HomeActivity.userSession;
                String xml = parser.getXmlFromUrl(URL);
                Log.e("XML", xml);
                Document doc = null;
                try {
                    // A DOMException is swallowed and leaves doc null, so currChannelUrl keeps its
                    // previous value.
                    doc = parser.getDomElement(xml);
                } catch (DOMException d) {

                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("channel");
                    // Each channel element overwrites currChannelUrl, so the last one in the reply
                    // wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        currChannelUrl = parser.getValue(e, "clear_url");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Log.e("url", currChannelUrl);
                goAndPlay(currChannelUrl);
            }
        };

        // Codes without "xxx-" are always fetched; codes with it are fetched only when
        // private_enabled is anything other than "no".
        if (channel_code.contains("xxx-")) {
            if (HomeActivity.private_enabled.equals("no")) {
                // In this branch the task is never run, so the loader stays visible.
                Intent i = new Intent(this, PinActivity.class);
                i.putExtra("from", "tv");
                startActivity(i);
            } else {
                // THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it behind
                // other AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    private void goAndPlay(String url) {
        streamPlay();
    }

    private void streamPlay() {
        // Plays the address left in the field by the background task.
        Uri videoUri = Uri.parse(currChannelUrl);
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looks up the platform's own "mediacontroller_progress" id to reach the seek bar
                // inside the MediaController.
                int seekBarId = getResources().getIdentifier(
                        "mediacontroller_progress", "id", "android");
                SeekBar seekBar = (SeekBar) mediaController
                        .findViewById(seekBarId);
                // The seek bar is changed only when MainActivity.appsubversion is "app_public/tv";
                // in every other case it keeps its default behaviour.
                if (MainActivity.appsubversion.equals("app_public/tv")) {
                    // This replaces the listener the bar already had, so changes to the bar now
                    // reach only these empty methods.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    seekBar.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Each D-pad left or right press moves 30000 ms back or forward.
                            // Returning false still lets the seek bar handle the key.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // Example: at 100000 ms, left seeks to 70000 ms and right seeks to
                                // 130000 ms.
                                videoView.seekTo(videoView.getCurrentPosition() - 30000);
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                videoView.seekTo(videoView.getCurrentPosition() + 30000);
                            }
                            return false;
                        }
                    });
                }
                // Playback starts only once the player is prepared, and the loader is hidden at
                // that same point.
                loader.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Can't load stream", Toast.LENGTH_LONG).show();
                // Returning false marks the error as unhandled, so VideoView goes on with its
                // default error handling after the toast.
                return false;
            }
        });
    }

}
