/*
 * Shows the activity_peed_test layout and nothing else; no views are looked up or wired in code.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.os.Bundle;

public class peedTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peed_test);
    }
}
