/*
 * Draws HomeActivity.userSession as white text over everything else, split across two lines at a
 * random offset, for as long as the service runs. onCreate builds both views and adds them as
 * system overlay windows, and onDestroy removes them. onBind returns null, so the service is meant
 * to be started, not bound.
 */
package com.selsato.tvapp;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class OverlayService extends Service {
    LinearLayout overlayView;
    TextView codeView;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        overlayView = new LinearLayout(this);
        Random rand = new Random();
        // Left and top padding between 1 and 500 pixels puts the text in a different place each
        // time the service is created.
        int rnd1= rand.nextInt(500) + 1;
        int rnd2= rand.nextInt(500) + 1;

        String code = "";
        String code1 = HomeActivity.userSession;
        int codesize = code1.length();
        // Splits the session in the middle, with the extra character of an odd length on the
        // second line: a 7-character code gives 3 then 4.
        int codesizeHalf = codesize /2;
        String codeHalf1 = code1.substring(0, codesizeHalf);
        String codeHalf2 = code1.substring(codesizeHalf, code1.length());
        code = codeHalf1 + System.getProperty("line.separator") + codeHalf2;

        codeView = new TextView(this);
        codeView.setText(code);
        codeView.setTextColor(Color.WHITE);
        codeView.setPadding(rnd1, rnd2, 10, 10);
        codeView.setTextSize(20);

        // Full-screen, not focusable and translucent, so the text covers the display while key
        // input stays with the window beneath.
        WindowManager.LayoutParams params  = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        wm.addView(overlayView, params);

        wm.addView(codeView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both views are added together in onCreate, so one null check covers removing both.
        if (overlayView !=null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayView);
            wm.removeView(codeView);
        }
    }
}
