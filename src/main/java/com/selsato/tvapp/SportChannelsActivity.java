/*
 * Shows the icons of the two channels named by the "match_channel1" and "match_channel2" extras
 * and lets the user start either one. A tap first stores the channel code in
 * HomeActivity.userLastChannel. If HomeActivity.extplayer is false, the in-app native player opens
 * with that code. Otherwise a background task asks the server for the channel's stream URL and
 * hands it to an external player app chosen by package name. Codes containing "xxx-" open the PIN
 * screen instead while HomeActivity.private_enabled is "no". If no player package is installed,
 * the store page is opened.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SportChannelsActivity extends Activity {

    ImageButton imageButton, imageButton2;
    /**
     * Each button has its own loader. An icon URL is the channel code plus ".png", so a missing
     * extra is concatenated as "null.png".
     */
    public ImageLoader imageLoader;
    public ImageLoader imageLoader2;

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
                .build()
        );
        setContentView(R.layout.activity_sport_channels);


        imageButton = (ImageButton) findViewById(R.id.imageButton);
        imageButton2 = (ImageButton) findViewById(R.id.imageButton2);

        imageLoader = new ImageLoader(this);
        String url = HomeActivity.kimageEntryPoint + "tv/channels_icons/" + getIntent().getStringExtra("match_channel1") + ".png";
        imageLoader.DisplayImage(url, imageButton);

        imageLoader2 = new ImageLoader(this);
        String url2 = HomeActivity.kimageEntryPoint + "tv/channels_icons/" + getIntent().getStringExtra("match_channel2") + ".png";
        imageLoader2.DisplayImage(url2, imageButton2);

    }

    /**
     * Starts the first channel. On the native path this screen finishes, so Back skips it; on the
     * external path it stays open underneath.
     */
    public void click1(View view) {
        HomeActivity.userLastChannel = getIntent().getStringExtra("match_channel1");
        if (HomeActivity.extplayer) {
            playChannelMx(HomeActivity.userLastChannel, false);
        } else {
            Intent intent = new Intent(getApplicationContext(), TvPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", HomeActivity.userLastChannel);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same flow as click1, but for the code in the "match_channel2" extra.
     */
    public void click2(View view) {
        HomeActivity.userLastChannel = getIntent().getStringExtra("match_channel2");
        if (HomeActivity.extplayer) {
            playChannelMx(HomeActivity.userLastChannel, false);
        } else {
            Intent intent = new Intent(getApplicationContext(), TvPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", HomeActivity.userLastChannel);
            startActivity(intent);
            finish();
        }
    }

    /**
     * When rerun is true, no request is made and xml stays empty. Both callers here pass false.
     */
    private void playChannelMx(final String channel_code, final Boolean rerun) {
        // A one-element array lets the anonymous task store the URL that onPostExecute reads
        // later. It starts as "", so an empty or unparsable reply passes "" to the player.
        final String[] currChannelUrl = {""};

        // Stored again here so the saved code always matches channel_code, whoever calls this
        // method.
        HomeActivity.userLastChannel = channel_code;

        AsyncTask mTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();


                String xml = "";
                if (!rerun) {
                    // The only difference between the two queries is the added "rtmp=1".
                    if (HomeActivity.use_rtmp) {
                        xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "tv/ch/play/?q=auto&rtmp=1&c=" + channel_code + "&user_loggedsession=" + HomeActivity.userSession); // getting XML
                    } else
                        xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "tv/ch/play/?q=auto&c=" + channel_code + "&user_loggedsession=" + HomeActivity.userSession);
                }
                Log.e("XML", xml);

                org.w3c.dom.Document doc = null;
                try {
                    doc = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException domException) {
                }
                // A DOMException is swallowed and leaves doc null; the loop is then skipped and
                // the URL stays "".
                if (doc != null) {

                    NodeList nl = doc.getElementsByTagName("channel");
                    // the last <channel> node's stream URL wins
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        currChannelUrl[0] = parser.getValue(e, "clear_url");

                    }


                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Log.e("url", currChannelUrl[0]);
                // Runs on the UI thread after the background work. The channel code is used as the
                // player title, and playback starts at position 0.
                mxPlayer(currChannelUrl[0], channel_code, 0);

            }
        };


        // A code containing "xxx-" needs the private flag. When the flag is "no", the PIN screen
        // opens with from=tv, the task never runs, and nothing plays from this call.
        if (channel_code.contains("xxx-")) {
            if (HomeActivity.private_enabled.equals("no")) {
                Intent intent = new Intent(this, PinActivity.class);
                intent.putExtra("from", "tv");
                startActivity(intent);
            } else {

                // THREAD_POOL_EXECUTOR runs the task in parallel rather than queueing it behind
                // other AsyncTasks on the default serial executor.
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } else {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        }


    }

    /**
     * Launches the external player with an explicit component. If both packages are installed, the
     * ".pro" one is preferred.
     */
    public void mxPlayer(String url, String title, int lastpos) {
        if (appInstalledOrNot("com.mxtech.videoplayer.pro") || appInstalledOrNot("com.mxtech.videoplayer.ad")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), "*/mkv");


            // Reaching this branch means the ".ad" package is present, because of the check above.
            // The two packages use different activity class names, so each branch sets its own.
            if (!appInstalledOrNot("com.mxtech.videoplayer.pro")) {
                i.setPackage("com.mxtech.videoplayer.ad");
                i.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            } else {
                i.setPackage("com.mxtech.videoplayer.pro");
                i.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            }

            i.putExtra("secure_uri", true);

            i.putExtra("decode_mode", 2);
            i.putExtra("title", title);
            i.putExtra("position", lastpos);
            i.putExtra("return_result", true);
            startActivityForResult(i, 0);
        } else {
            // Neither player package is installed: a toast is shown and the store listing of the
            // ".ad" package is opened.
            Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
            startActivity(intent);


        }
    }

    /**
     * Returns true only when getPackageInfo finds the package; NameNotFoundException maps to
     * false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
