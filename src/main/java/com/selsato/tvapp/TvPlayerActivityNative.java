/*
 * Plays a live channel through VodPlayer's fetch and play steps with its own URL and element
 * names: startStream asks the channel play endpoint and reads clear_url from the channel element.
 * The PIN screen sits between a private channel and playback, and onActivityResult either retries
 * or closes. onPlaying schedules the watermark service, and onStop cancels and stops it.
 */
package com.selsato.tvapp;

import android.content.Intent;
import android.os.Handler;

/**
 * Live TV player for the channel in the LASTCHANNEL extra. A private ("xxx-") channel asks the PIN
 * first. The session watermark (OverlayService) shows overlayDelay ms after playback starts, until
 * the player closes.
 */
public class TvPlayerActivityNative extends VodPlayer {

    /**
     * The handler is created on the main thread with the activity, so the delayed service start
     * runs there.
     */
    Handler handler = new Handler();
    Runnable showOverlay = new Runnable() {
        @Override
        public void run() {
            startService(new Intent(TvPlayerActivityNative.this, OverlayService.class));
        }
    };

    @Override
    protected void startStream() {
        String channel_code = getIntent().getStringExtra("LASTCHANNEL");
        // This check runs on every call, so after a right PIN the second call from
        // onActivityResult goes straight through.
        if (channel_code.contains("xxx-") && HomeActivity.private_enabled.equals("no")) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "tv");
            startActivityForResult(intent, 0);
            return;
        }
        // An empty tv_default_res falls back to q=auto.
        String q = HomeActivity.tv_default_res.length() > 0 ? HomeActivity.tv_default_res : "auto";
        String rtmp = HomeActivity.use_rtmp ? "&rtmp=1" : "";
        fetchAndPlay(HomeActivity.apiEntryPoint + "tv/ch/play/?q=" + q + rtmp + "&c=" + channel_code + "&user_loggedsession=" + HomeActivity.userSession, "channel", "clear_url");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // back from the PIN screen: play only if the PIN was right
        if (HomeActivity.private_enabled.equals("no")) {
            // A wrong or cancelled PIN leaves the flag at "no", and the player closes.
            finish();
        } else {
            startStream();
        }
    }

    @Override
    protected void onPlaying() {
        handler.postDelayed(showOverlay, HomeActivity.overlayDelay);
    }

    @Override
    protected void reportPosition(String position) {
        // live TV has no position to keep
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback first keeps a pending start from launching the service after it
        // has been stopped.
        handler.removeCallbacks(showOverlay);
        stopService(new Intent(this, OverlayService.class));
    }
}
