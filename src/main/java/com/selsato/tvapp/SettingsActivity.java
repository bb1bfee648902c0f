/*
 * Runs the settings screen. Playback flags live as static fields on HomeActivity; this screen
 * copies them into switches and flips them when a switch is clicked. Per-user server, quality,
 * audio and subtitle settings are fetched from the API on every resume, so the button labels catch
 * up after each detail screen it launches closes. Other buttons change a shared overlay delay in
 * whole seconds, download an update package and hand it to the system installer, open the speed
 * test, feedback and PIN screens, and log out. Network work runs in AsyncTasks, and their results
 * are applied on the UI thread in onPostExecute.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends Activity {

    /**
     * Switch positions are read from the HomeActivity flags only once, in onCreate. After that,
     * each click handler flips the matching flag, so a switch and its flag stay in step only while
     * every click toggles exactly once.
     */
    Switch switchRtmp, switchLivePause, switchMx, switchPlayerClassic, switchExtPlayer;
    /**
     * Static, so an edit saved by saveCmdClick outlasts this activity and is what the next
     * instance loads into txtFfmpeg. It returns to this initial value only when the process
     * restarts.
     */
    public static String ffmpegCmd=" -c:v libx264 -preset ultrafast -c:a aac -strict -2 -vf drawtext=fontsize=45:fontfile=/system/fonts/DroidSans.ttf:fontcolor=white:text=IHD";
    EditText txtFfmpeg;
    /**
     * All are looked up in onCreate before setupGui runs, because setupGui dereferences every one
     * of them when it attaches focus listeners.
     */
    Button btnUpdate,btnTvRes,btnTvServer,btnVodRes,btnVodServer,btnSpeedtest,button3,button9,button14,button15,btnPin,btnVodAudio,btnVodSub;
    /**
     * Shows HomeActivity.overlayDelay in whole seconds. It is written by getUserSettings and by
     * the two delay buttons.
     */
    TextView textView50;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy intercept view inflation, so the default font
        // configured in onCreate is applied to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font path
        String fontPath = "fonts/6635_sukhumvitset_medium_webfont.ttf";
        // Initialize Calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(fontPath)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Window features must be requested before setContentView or Android throws, so these two
        // calls have to stay ahead of inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        // The views are looked up right after inflation, and every later method assumes these
        // references are non-null.
        switchRtmp = (Switch)findViewById(R.id.switchRtmp);
        switchLivePause = (Switch)findViewById(R.id.switchLivePause);
        switchMx = (Switch)findViewById(R.id.switchMx);
        switchPlayerClassic = (Switch)findViewById(R.id.switchPlayerClassic);
        switchExtPlayer = (Switch)findViewById(R.id.switchExtPlayer);
        textView50 = (TextView)findViewById(R.id.textView50);
        txtFfmpeg = (EditText)findViewById(R.id.txtFfmpeg);


        // Initial switch positions come from the static HomeActivity flags, which the switch click
        // handlers below keep up to date.
        if (HomeActivity.use_rtmp) {
            switchRtmp.setChecked(true);
        } else {
            switchRtmp.setChecked(false);
        }
        if (HomeActivity.livepause) {
            switchLivePause.setChecked(true);
        } else {
            switchLivePause.setChecked(false);
        }
        if (HomeActivity.mxplayer) {
            switchMx.setChecked(true);
        } else {
            switchMx.setChecked(false);
        }
        if (HomeActivity.classicplayer) {
            switchPlayerClassic.setChecked(true);
        } else {
            switchPlayerClassic.setChecked(false);
        }
        if (HomeActivity.extplayer) {
            switchExtPlayer.setChecked(true);
        } else {
            switchExtPlayer.setChecked(false);
        }

        // Shows the current static command, including any edit saved earlier in this process.
        txtFfmpeg.setText(ffmpegCmd);


        btnUpdate  = (Button)findViewById(R.id.btnUpdate);
        btnTvRes  = (Button)findViewById(R.id.btnTvRes);
        btnTvServer  = (Button)findViewById(R.id.btnTvServer);
        btnVodRes  = (Button)findViewById(R.id.btnVodRes);
        btnVodServer  = (Button)findViewById(R.id.btnVodServer);
        btnSpeedtest  = (Button)findViewById(R.id.btnSpeedtest);
        button3  = (Button)findViewById(R.id.button3);
        button9  = (Button)findViewById(R.id.button9);
        button14  = (Button)findViewById(R.id.button14);
        button15  = (Button)findViewById(R.id.button15);
        btnPin = (Button)findViewById(R.id.btnPin);
        btnVodAudio = (Button)findViewById(R.id.btnVodAudio);
        btnVodSub = (Button)findViewById(R.id.btnVodSub);


        // Focus styling is attached only after every button field above has been assigned.
        setupGui();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first display and again whenever a sub-screen launched from here
        // closes, so the server, quality, audio and subtitle labels are reloaded from the API each
        // time.
        getUserSettings();
        // The label follows private_enabled, which btnPinClick clears directly. Any value other
        // than "no" shows as VIP ON.
        if (HomeActivity.private_enabled.equals("no")) {
            btnPin.setText("VIP OFF");
        } else {
            btnPin.setText("VIP ON");
        }
    }

    public void getUserSettings() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Runs on a worker thread. The request carries the user's language and session
                // token, and the logged URL leaves the session part out.
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/?lang=" + HomeActivity.userLang + "&user_loggedsession=" + HomeActivity.userSession);
                Log.e("XMLURL",HomeActivity.apiEntryPoint + "settings/?lang=" + HomeActivity.userLang);
                Log.e("XML",xml);
                // A DOMException while parsing is swallowed and leaves doc null. The HomeActivity
                // fields then keep their previous values, and the labels below show those.
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {
                }
                if (doc!=null) {
                    NodeList nl = doc.getElementsByTagName("result");
                    // read the user settings from each <result> node
                    for (int i = 0; i < nl.getLength(); i++) {
                        // Each <result> node overwrites the same six static fields, so with
                        // several nodes the last one wins, and with none the fields stay
                        // unchanged.
                        Element e = (Element) nl.item(i);
                        HomeActivity.tv_server = parser.getValue(e, "tv_server");
                        HomeActivity.tv_default_res = parser.getValue(e, "tv_default_res");
                        HomeActivity.vod_server = parser.getValue(e, "vod_server");
                        HomeActivity.vod_default_res = parser.getValue(e, "vod_default_res");
                        HomeActivity.vod_default_audio = parser.getValue(e, "vod_default_audio");
                        HomeActivity.vod_default_subs = parser.getValue(e, "vod_default_subs");
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // onPostExecute runs on the UI thread, which is why the labels are set here rather
                // than in doInBackground. Resolutions get a "P" suffix: a tv_default_res of "720"
                // shows as the TVQuality string followed by " 720P".
                btnTvRes.setText(getResources().getString(R.string.TVQuality) + " " + HomeActivity.tv_default_res +"P");
                btnTvServer.setText(getResources().getString(R.string.TVServer) + " " +HomeActivity.tv_server);
                btnVodRes.setText(getResources().getString(R.string.VODQuality) + " " + HomeActivity.vod_default_res + "P");
                btnVodServer.setText(getResources().getString(R.string.VODServer) + " " +HomeActivity.vod_server);
                btnVodAudio.setText(getResources().getString(R.string.audio) + " " + HomeActivity.vod_default_audio);
                btnVodSub.setText(getResources().getString(R.string.subs)+" "+ HomeActivity.vod_default_subs);
                // overlayDelay is held in milliseconds and shown in whole seconds by integer
                // division, so 2500 shows as 2.
                textView50.setText(String.valueOf(HomeActivity.overlayDelay/1000));
            }
        }.execute();
    }



    private void setupGui() {
        // Every listener below follows one pattern: gaining focus paints the highlight colour at
        // full opacity, and losing it restores the dark system background at 0.6 alpha. Nothing
        // applies this style before the first focus change, so views start with their layout
        // appearance. A new button gets the same behaviour by repeating the block with its own
        // view.
        btnUpdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnUpdate.setBackgroundColor(Color.parseColor("#d11602"));
                    btnUpdate.setAlpha(1);
                }else{
                    btnUpdate.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnUpdate.setAlpha(0.6f);
                }
            }
        });

        btnTvRes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnTvRes.setBackgroundColor(Color.parseColor("#d11602"));
                    btnTvRes.setAlpha(1);
                }else{
                    btnTvRes.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnTvRes.setAlpha(0.6f);
                }
            }
        });

        btnTvServer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnTvServer.setBackgroundColor(Color.parseColor("#d11602"));
                    btnTvServer.setAlpha(1);
                }else{
                    btnTvServer.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnTvServer.setAlpha(0.6f);
                }
            }
        });

        btnVodRes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnVodRes.setBackgroundColor(Color.parseColor("#d11602"));
                    btnVodRes.setAlpha(1);
                }else{
                    btnVodRes.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnVodRes.setAlpha(0.6f);
                }
            }
        });

        btnVodServer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnVodServer.setBackgroundColor(Color.parseColor("#d11602"));
                    btnVodServer.setAlpha(1);
                }else{
                    btnVodServer.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnVodServer.setAlpha(0.6f);
                }
            }
        });

        btnSpeedtest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnSpeedtest.setBackgroundColor(Color.parseColor("#d11602"));
                    btnSpeedtest.setAlpha(1);
                }else{
                    btnSpeedtest.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnSpeedtest.setAlpha(0.6f);
                }
            }
        });

        button3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    button3.setBackgroundColor(Color.parseColor("#d11602"));
                    button3.setAlpha(1);
                }else{
                    button3.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button3.setAlpha(0.6f);
                }
            }
        });

        button9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    button9.setBackgroundColor(Color.parseColor("#d11602"));
                    button9.setAlpha(1);
                }else{
                    button9.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button9.setAlpha(0.6f);
                }
            }
        });

        button14.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    button14.setBackgroundColor(Color.parseColor("#d11602"));
                    button14.setAlpha(1);
                }else{
                    button14.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button14.setAlpha(0.6f);
                }
            }
        });

        button15.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    button15.setBackgroundColor(Color.parseColor("#d11602"));
                    button15.setAlpha(1);
                }else{
                    button15.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button15.setAlpha(0.6f);
                }
            }
        });

        btnPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnPin.setBackgroundColor(Color.parseColor("#d11602"));
                    btnPin.setAlpha(1);
                }else{
                    btnPin.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnPin.setAlpha(0.6f);
                }
            }
        });

        btnVodAudio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnVodAudio.setBackgroundColor(Color.parseColor("#d11602"));
                    btnVodAudio.setAlpha(1);
                }else{
                    btnVodAudio.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnVodAudio.setAlpha(0.6f);
                }
            }
        });

        btnVodSub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnVodSub.setBackgroundColor(Color.parseColor("#d11602"));
                    btnVodSub.setAlpha(1);
                }else{
                    btnVodSub.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnVodSub.setAlpha(0.6f);
                }
            }
        });

        // Of the switches, only the classic player, MX and external player switches get this focus
        // styling.
        switchPlayerClassic.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    switchPlayerClassic.setBackgroundColor(Color.parseColor("#d11602"));
                    switchPlayerClassic.setAlpha(1);
                }else{
                    switchPlayerClassic.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    switchPlayerClassic.setAlpha(0.6f);
                }
            }
        });

        switchMx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    switchMx.setBackgroundColor(Color.parseColor("#d11602"));
                    switchMx.setAlpha(1);
                }else{
                    switchMx.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    switchMx.setAlpha(0.6f);
                }
            }
        });

        switchExtPlayer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    switchExtPlayer.setBackgroundColor(Color.parseColor("#d11602"));
                    switchExtPlayer.setAlpha(1);
                }else{
                    switchExtPlayer.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    switchExtPlayer.setAlpha(0.6f);
                }
            }
        });


    }

    /**
     * Each switch handler flips its static flag without reading the switch, so it depends on the
     * flag matching the switch as set in onCreate. The public single-View signature is the form a
     * layout onClick attribute calls by name. The flags live on HomeActivity, so the change is
     * visible to the rest of the app at once.
     */
    public void switchRtmpClick(View v) {
        if (HomeActivity.use_rtmp)
            HomeActivity.use_rtmp = false;
        else
            HomeActivity.use_rtmp = true;
    }

    public void switchLivePauseClick(View v) {
        if (HomeActivity.livepause)
            HomeActivity.livepause = false;
        else
            HomeActivity.livepause = true;
    }

    public void switchMxClick(View v) {
        if (HomeActivity.mxplayer)
            HomeActivity.mxplayer = false;
        else
            HomeActivity.mxplayer = true;
    }

    public void switchClassicPlayerClick(View v) {
        if (HomeActivity.classicplayer)
            HomeActivity.classicplayer = false;
        else
            HomeActivity.classicplayer = true;
    }

    public void switchExtPlayerClick(View v) {
        if (HomeActivity.extplayer)
            HomeActivity.extplayer = false;
        else
            HomeActivity.extplayer = true;
    }

    /**
     * Stores the edited text into the static command exactly as typed, with no checks, then closes
     * the screen. An empty field leaves an empty command.
     */
    public void saveCmdClick(View v) {
        ffmpegCmd = txtFfmpeg.getText().toString();
        finish();
    }

    /**
     * When app_is_updated is false, the download address is built from MainActivity.appsubversion
     * followed by the package file name.
     */
    public void btnUpdateClick(View v) {
        if (HomeActivity.app_is_updated)
            Toast.makeText(getApplicationContext(),"Already Updated to the last version",Toast.LENGTH_LONG).show();
        else
            Update("http://api.appvendor.example/"+ MainActivity.appsubversion+"/app-release.apk");
    }

    /**
     * Shows a horizontal progress dialog that cannot be cancelled, then downloads apkurl on a
     * worker thread into app.apk in the download folder of external storage. On success it opens
     * that file with the system package installer and finishes this activity. Any earlier app.apk
     * at that path is replaced, because a new FileOutputStream truncates the file.
     */
    public void Update(final String apkurl){

        final ProgressDialog mProgressDialog =  new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);

        mProgressDialog.setMessage(getResources().getString(R.string.downloadupdate));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(55);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));

        mProgressDialog.show();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                try {
                    URL url = new URL(apkurl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();
                    // The installer intent in onPostExecute rebuilds this same path, so the two
                    // must change together.
                    String PATH = Environment.getExternalStorageDirectory() + "/download/";

                    File file = new File(PATH);
                    // mkdirs returns false when the folder already exists, and its result is
                    // ignored here. A real failure surfaces as an IOException from the
                    // FileOutputStream below.
                    file.mkdirs();
                    File outputFile = new File(file, "app.apk");
                    FileOutputStream fos = new FileOutputStream(outputFile);

                    InputStream is = c.getInputStream();

                    // Reads up to 1024 bytes at a time until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        // progress is shown in megabytes written so far
                        long downloadsize = outputFile.length() / 1024 / 1024;
                        // The size is measured before the current chunk is written and divided
                        // twice by 1024. For example, 3,500,000 bytes gives 3417 and then 3, so
                        // the bar moves in whole steps and stays at 0 through the first 1,048,575
                        // bytes.
                        mProgressDialog.setProgress((int) downloadsize);
                        fos.write(buffer, 0, len1);
                    }

                    fos.close();
                    is.close();

                } catch (IOException e) {
                    // The exception is returned as the task result so onPostExecute can tell
                    // failure from success. The toast has to be posted to the UI thread because
                    // doInBackground runs on a worker thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Update error!",Toast.LENGTH_LONG).show();
                        }
                    });
                    return e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The dialog is dismissed on both outcomes, before the result is checked.
                mProgressDialog.dismiss();
                // a failed download is not handed to the installer
                if (result != null) {
                    return;
                }
                // ACTION_VIEW with the package archive MIME type asks the system installer to open
                // the file, and FLAG_ACTIVITY_NEW_TASK starts it in its own task. This screen then
                // finishes.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + "app.apk")), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    /**
     * Each of these handlers opens one detail screen. When that screen closes, onResume reloads
     * the settings so the matching button label shows the current value.
     */
    public void btnTvResClick(View v) {
        openTvResPopup();
    }

    public void btnTvServerClick(View v) {
        openTvServerPopup();
    }

    public void btnVodResClick(View v) {
        openVodResPopup();
    }

    public void btnVodServerClick(View v) {
        openVodServerPopup();
    }

    public void btnVodAudioClick(View v) {
        openVodAudioPopup();
    }

    public void btnVodSubClick(View v) {
        openVodSubsPopup();
    }

    private void openTvResPopup() {
        Intent intent =  new Intent(this,SettingsTvRes.class);
        startActivity(intent);
    }

    private void openTvServerPopup() {
        Intent intent =  new Intent(this,SettingsTvServer.class);
        startActivity(intent);
    }

    private void openVodResPopup() {
        Intent intent =  new Intent(this,ettingsVodQuality.class);
        startActivity(intent);
    }

    private void openVodServerPopup() {
        Intent intent =  new Intent(this,ettingsVodActivity.class);
        startActivity(intent);
    }

    private void openVodAudioPopup() {
        Intent intent = new Intent(this, SettingsVodAudio.class);
        startActivity(intent);
    }

    private void openVodSubsPopup() {
        Intent intent = new Intent(this, SettingsVodSubs.class);
        startActivity(intent);
    }


    /**
     * Subtracts one second only while the delay is above 1000 ms. From 3000 it goes to 2000 and
     * shows 2, while 1000 stays unchanged. A value that is not a whole number of seconds, such as
     * 1500, still passes the check and drops to 500, which shows as 0.
     */
    public void btnDelayMinusClick(View v) {
        if (HomeActivity.overlayDelay>1000) {
            HomeActivity.overlayDelay = HomeActivity.overlayDelay - 1000;
            textView50.setText(String.valueOf(HomeActivity.overlayDelay/1000));
        }
    }

    /**
     * Adds one second with no upper limit. The value lives in the static field, so it applies
     * app-wide without any save step.
     */
    public void btnDelayPlusClick(View v) {
            HomeActivity.overlayDelay = HomeActivity.overlayDelay + 1000;
            textView50.setText(String.valueOf(HomeActivity.overlayDelay / 1000));
    }

    public void btnSpeedtestClick(View v) {
        // Opens peedTestActivity with no extras.
        startActivity(new Intent(this, peedTestActivity.class));
    }

    public void btnFeedbackClick(View v) {
        // The Intent is built with the application context but still targets FeedbackActivity in
        // this app.
        Intent newActivity = new Intent(getApplicationContext(), FeedbackActivity.class);
        startActivity(newActivity);
    }

    public void btnLogoutClick(View v) {
        // Title and text are joined with HTML markup, then Html.fromHtml(...).toString() keeps
        // only the plain text. The message therefore shows the title, a blank line and the body,
        // and the font tags are dropped.
        String htmlMessage = "<font color='#ffffff'><b>"+getResources().getString(R.string.logout_title)+"</b><br><br>"+getResources().getString(R.string.logout_text)+"</font>";
        String message = Html.fromHtml(htmlMessage).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        // The No button has a null listener, so it just closes the dialog and does nothing else.
        builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.generic_no)+"</font>"),  null);
        builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.generic_ok)+"</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server logout runs asynchronously and is not awaited, so the local
                        // steps below go ahead whether or not it succeeds.
                        callLogout();

                        // disable auto login
                        SharedPreferences.Editor editor = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE).edit();
                        editor.putString("noautologin", "yes");
                        // commit writes synchronously, so the flag is stored before the next
                        // screen starts.
                        editor.commit();

                        // The shared socket is disconnected and the home screen held in
                        // HomeActivity.activity is finished before MainActivity starts. Together
                        // with finish() on this screen, neither activity stays behind the new one.
                        HomeActivity.mSocket.disconnect();
                        HomeActivity.activity.finish();
                        Intent newActivity = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(newActivity);
                        finish();
                    }
                }
        );

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns null until the dialog has been created, so these lookups must stay
        // after show(). Both buttons start grey and are made focusable so focus can move between
        // them with directional keys.
        final Button b1=dialog.getButton(AlertDialog.BUTTON_NEGATIVE);  //No
        final Button b2=dialog.getButton(AlertDialog.BUTTON_POSITIVE);  //OK

        b1.setBackgroundColor(Color.parseColor("#333333"));
        b1.setFocusable(true);
        b2.setBackgroundColor(Color.parseColor("#333333"));
        b2.setFocusable(true);

        b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    b1.setBackgroundColor(Color.parseColor("#d11602"));
                }else{
                    b1.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });
        b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    b2.setBackgroundColor(Color.parseColor("#d11602"));
                }else{
                    b2.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        });

    }

    /**
     * Sends the logout request with the current session token and ignores the response.
     * executeOnExecutor with THREAD_POOL_EXECUTOR runs it in parallel rather than queued behind
     * other AsyncTasks on the default serial executor, which matters because the caller finishes
     * this activity right away.
     */
    private void callLogout(){
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "user/logout/?user_loggedsession=" + HomeActivity.userSession);
                Log.e("callLogout",HomeActivity.apiEntryPoint + "user/logout/");
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,SettingsActivity.this);
    }

    /**
     * When VIP is off, PinActivity opens with the extra from=tv, and onResume refreshes the label
     * on return. When VIP is on, it is switched off at once with no PIN, and the label is updated
     * here.
     */
    public void btnPinClick(View v) {
        if (HomeActivity.private_enabled.equals("no")) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from","tv");
            startActivity(intent);
        } else {
            HomeActivity.private_enabled = "no";
            btnPin.setText("VIP OFF");
        }
    }

}
