package com.selsato.tvapp;

import android.app.Activity;
import android.os.Bundle;

public class RerunActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerun);
    }
}
