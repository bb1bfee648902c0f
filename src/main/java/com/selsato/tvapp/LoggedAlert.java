/*
 * Shows a ten-second countdown alert; unless the user cancels, the session on this device ends
 * when it runs out. The message is the second pipe-separated field of the "msg" extra. On expiry
 * the timer clears HomeActivity.sauljustcome and fires a background clearsession request for
 * HomeActivity.userSession. It also stores noautologin=yes, disconnects HomeActivity.mSocket,
 * finishes HomeActivity.activity and opens MainActivity. Back is swallowed, so the only ways out
 * are the cancel button and the timer.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoggedAlert extends Activity {
    TextView mTextField;
    TextView textView61;
    Button btncancel;
    String ipfrom;
    /**
     * Kept as a field so btnCancelClick can stop the countdown that onCreate starts last.
     */
    CountDownTimer logoutTimer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in onCreate
        // to this screen's inflated views.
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
        setContentView(R.layout.activity_logged_alert);

        mTextField = (TextView) findViewById(R.id.mTextField);
        textView61 = (TextView) findViewById(R.id.textView61);
        btncancel = (Button) findViewById(R.id.btncancel);

        String msg;
        Intent intent = getIntent();
        msg = intent.getStringExtra("msg");
        // split takes a regular expression, so the pipe is escaped; for "x|Logged in elsewhere"
        // msgParts[1] is "Logged in elsewhere", which the label shows.
        String msgParts[] = msg.split("\\|");
        textView61.setText(msgParts[1]);




        // On a remote-driven screen focus is the only cue: focused gives the highlight colour at
        // full opacity, unfocused the dark system background at 60%.
        btncancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    btncancel.setBackgroundColor(Color.parseColor("#d11602"));
                    btncancel.setAlpha(1.00f);
                } else {
                    btncancel.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btncancel.setAlpha(0.60f);
                }
            }
        });
        // Taking focus at start gives the button its highlighted look and puts the select key on
        // cancel straight away.
        btncancel.requestFocus();



        // Ten seconds in one-second ticks; each tick shows whole seconds left, truncated, so 9400
        // ms left shows 9.
        logoutTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                mTextField.setText(String.valueOf(millisUntilFinished / 1000));
            }
            public void onFinish() {
                HomeActivity.sauljustcome = false;
                sendLogoutCall();
                SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // commit writes the flag synchronously, so it is stored before the screens below
                // are torn down.
                editor.putString("noautologin", "yes");
                editor.commit();
                // The home screen and its socket are shut through static references, then
                // MainActivity is started and this alert finished, leaving MainActivity in front.
                HomeActivity.mSocket.disconnect();
                HomeActivity.activity.finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();

            }
        };

        logoutTimer.start();
    }




    /**
     * Sends the clearsession request for HomeActivity.userSession on the thread pool; the reply is
     * fetched and ignored, and nothing waits for it.
     */
    private void sendLogoutCall() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                XMLParser xmlParser = new XMLParser();
                String url = "http://api-m.streamservice.example/api-m/user/clearsession/?user_loggedsession=" + HomeActivity.userSession;
                xmlParser.getXmlFromUrl(url);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LoggedAlert.this);
    }


    /**
     * Left empty so the back key does nothing; the alert closes only through cancel or the timer.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Clears HomeActivity.sauljustcome as onFinish does, but cancels the countdown first, so no
     * logout takes place.
     */
    public void btnCancelClick(View view) {
        HomeActivity.sauljustcome = false;
        logoutTimer.cancel();
        finish();
    }
}
