/*
 * Plays one recording and closes when it ends. The "recfile" extra, a folder/file path relative to
 * streambox/recordings, is joined onto HomeActivity.baseExtDir. Playback begins once the player is
 * prepared, an error shows a toast, and completion finishes the activity.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class RecPlayerActivity extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec_player);

        videoView = (VideoView) findViewById(R.id.videoView);
        Intent intent = getIntent();
        String recf = intent.getStringExtra("recfile");
        String videoPath = HomeActivity.baseExtDir + File.separator +"streambox/recordings/"+ recf;
        Log.e("recfile",videoPath);

        videoView.setVideoPath(videoPath);
        // The second argument turns on the fast-forward and rewind buttons in the controller.
        MediaController mediaController = new MediaController(this,true);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starting from the prepared callback means playback begins only once the source
                // has loaded.
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Toast.makeText(getApplicationContext(),"Can't load stream", Toast.LENGTH_LONG).show();
                // Returning false leaves the error unhandled here, so VideoView goes on to its own
                // default error handling after the toast.
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });

    }
}
