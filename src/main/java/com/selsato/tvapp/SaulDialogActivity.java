/*
 * Shows a small dialog whose text and buttons depend on the "type" extra: "privmsg", "reminder" or
 * "goal". A private message shows only OK. A reminder or goal splits "msg" on "||", takes the
 * channel code from the first part, and offers Go to Channel and Cancel. Go to Channel stores the
 * code in HomeActivity.userLastChannel and starts TvPlayerActivityNative with it. Every way out
 * (OK, Cancel or back) sets HomeActivity.sauljustcome to false before finishing.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SaulDialogActivity extends Activity {

    TextView saulText;
    Button btnOK;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saul_dialog);
        saulText = (TextView) findViewById(R.id.saulText);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // The "type" extra must be set, since equals is called on it; any other value leaves the
        // layout's default text and buttons.
        if (getIntent().getStringExtra("type").equals("privmsg")) {
            saulText.setText(getIntent().getStringExtra("msg"));
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.sauljustcome = false;
                    finish();
                }
            });
            // A private message needs no choice, so only OK is shown.
            btnOK.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
        }

        if (getIntent().getStringExtra("type").equals("reminder")) {
            // Each | is escaped because a bare | means alternation in a regex. Example: "c1||News
            // at 8" gives reminders[0] "c1" and reminders[1] "News at 8", so the message needs at
            // least two parts.
            String[] reminders = getIntent().getStringExtra("msg").split("\\|\\|");
            final String channel_code = reminders[0];
            String msg = reminders[1];
            saulText.setText(msg);

            btnOK.setText("Go to Channel");
            // Close SaulDialog and Show the Channel
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.sauljustcome = false;

                    HomeActivity.userLastChannel = channel_code;
                    // The channel code goes to the player under "LASTCHANNEL", the same key
                    // RerunPlayerActivity reads.
                    Intent i = new Intent(getApplicationContext(), TvPlayerActivityNative.class);
                    i.putExtra("LASTCHANNEL", HomeActivity.userLastChannel);
                    startActivity(i);

                    // finish runs after startActivity, so the dialog closes and the player stays
                    // in front.
                    finish();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.sauljustcome = false;
                    finish();
                }
            });

            btnOK.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }

        if (getIntent().getStringExtra("type").equals("goal")) {
            String[] goals = getIntent().getStringExtra("msg").split("\\|\\|");
            final String channel_code = goals[0];
            // A goal shows the third part and skips the second. Example: "c1||x||Goal!" shows
            // "Goal!", so the message needs at least three parts.
            String msg = goals[2];
            saulText.setText(msg);

            btnOK.setText("Go to Channel");
            // Close SaulDialog and Show the Channel
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.sauljustcome = false;

                    HomeActivity.userLastChannel = channel_code;
                    Intent i = new Intent(getApplicationContext(), TvPlayerActivityNative.class);
                    i.putExtra("LASTCHANNEL", HomeActivity.userLastChannel);
                    startActivity(i);

                    finish();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.sauljustcome = false;
                    finish();
                }
            });

            btnOK.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back clears the flag just as the buttons do, then finishes without calling
        // super.onBackPressed.
        HomeActivity.sauljustcome = false;
        finish();
    }
}
