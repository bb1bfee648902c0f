/*
 * Shows an error panel docked at the bottom of the screen, full width and only as tall as its
 * content, without dimming what lies behind. onCreate sets fonts, the window shape and the three
 * button fields before setupGui wires focus highlighting. The public click methods then close the
 * panel, open the system Wi-Fi settings, or relaunch the app from its launch intent, each one
 * finishing this activity.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ErrorActivity extends Activity {
    ImageButton btnErrOk,btnErrCheckConnection,btnErrRestartApp;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the layout inflated just after already gets the default
        // font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_error);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        // Clearing only the dim bit keeps the other window flags as they were.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        btnErrOk = (ImageButton)findViewById(R.id.btnErrOk);
        btnErrCheckConnection = (ImageButton)findViewById(R.id.btnErrCheckConnection);
        btnErrRestartApp = (ImageButton)findViewById(R.id.btnErrRestartApp);

        setupGui();
    }

    /**
     * Each button swaps to a focus drawable while it holds focus and back when it loses it, so
     * focus navigation shows which button is selected.
     */
    private void setupGui() {
        btnErrOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnErrOk.setImageResource(R.drawable.err_back_focus);
                } else {
                    btnErrOk.setImageResource(R.drawable.err_back);
                }
            }
        });
        btnErrCheckConnection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnErrCheckConnection.setImageResource(R.drawable.err_settings_focus);
                } else {
                    btnErrCheckConnection.setImageResource(R.drawable.err_settings);
                }
            }
        });
        btnErrRestartApp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnErrRestartApp.setImageResource(R.drawable.err_reload_focus);
                } else {
                    btnErrRestartApp.setImageResource(R.drawable.err_reload);
                }
            }
        });

    }

    /**
     * Each handler takes a single View, the signature that a layout's android:onClick binding
     * calls.
     */
    public void btnErrOkClick(View v){
        finish();
    }
    public void btnErrCheckConnectionClick(View v){
        // Targets the system Settings Wi-Fi screen by explicit package and class name; the panel
        // closes right after starting it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings",
                "com.android.settings.wifi.WifiSettings");
        startActivity(intent);
        finish();
    }
    public void btnErrRestartAppClick(View v){
        Context context = getBaseContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP removes activities above an existing instance of the launch activity in the
        // task, so the app returns to that screen instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    public void btnErrRestartClick(View v)
    {

    }
}
