/*
 * Displays the activity_schedule layout and does nothing else.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.os.Bundle;

public class ScheduleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule);

    }
}
