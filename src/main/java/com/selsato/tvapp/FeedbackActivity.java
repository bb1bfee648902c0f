/*
 * Collects an email and a message, wraps the message with app and device details, and sends the
 * result to the feedback API. onCreate applies fonts, binds the four views, adds a focus highlight
 * to the send button and fills the contact text. button2Click builds the report on the UI thread
 * and runs the HTTP request on the thread pool. Once the request returns, it shows a thank-you
 * toast and closes.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.java_websocket.util.Base64;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FeedbackActivity extends Activity {
    EditText editText4,edit_texto;
    Button button13;
    TextView textView57;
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
                .build());
        setContentView(R.layout.activity_feedback);

        button13 = (Button) findViewById(R.id.button13);
        editText4 = (EditText) findViewById(R.id.editText4);
        edit_texto = (EditText) findViewById(R.id.edit_texto);
        textView57 = (TextView) findViewById(R.id.textView57);

        button13.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Focused, the button takes the fixed colour at full opacity; unfocused, it
                    // takes the dark background at 0.6 alpha, so the selected control stands out.
                    button13.setBackgroundColor(Color.parseColor("#d11602"));
                    button13.setAlpha(1.0f);
                } else {
                    button13.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button13.setAlpha(0.6f);
                }
            }
        });
        // contact_info uses '|' as its line break marker. Each '|' becomes the platform line
        // separator, so "a|b" shows on two lines.
        textView57.setText(HomeActivity.contact_info.replace("|", System.getProperty("line.separator")));
    }
    public void button2Click(View v){
        // Disabled first so repeated clicks cannot send the report twice. The activity finishes
        // after sending, so the button is never re-enabled.
        button13.setEnabled(false);
        final String email = editText4.getText().toString();
        final String message = edit_texto.getText().toString();
        String osversion = System.getProperty("os.version");
        // Build.VERSION.SDK is the API level as a string.
        String android_sdk = android.os.Build.VERSION.SDK;
        String android_device = android.os.Build.DEVICE;
        String android_model = android.os.Build.MODEL;
        String android_product = android.os.Build.PRODUCT;

        // Report layout: labelled app version and subversion lines, then unlabelled os.version,
        // SDK, device, model and product lines. After those come a blank line, a dashed rule,
        // another blank line, "MESSAGE:" and the user's text, with each line ending in the
        // platform separator.
        String msgout = "";
        msgout += "appversion: ";
        msgout += MainActivity.appversion;
        msgout += System.getProperty("line.separator");
        msgout += "appsubversion: ";
        msgout += MainActivity.appsubversion;
        msgout += System.getProperty("line.separator");
        msgout+=osversion;
        msgout += System.getProperty("line.separator");
        msgout+=android_sdk;
        msgout += System.getProperty("line.separator");
        msgout+=android_device;
        msgout += System.getProperty("line.separator");
        msgout+=android_model;
        msgout += System.getProperty("line.separator");
        msgout+=android_product;
        msgout += System.getProperty("line.separator");
        msgout += System.getProperty("line.separator");
        msgout += "------------------------------------";
        msgout += System.getProperty("line.separator");
        msgout += System.getProperty("line.separator");
        msgout += "MESSAGE:";
        msgout += System.getProperty("line.separator");
        msgout += message;
        msgout += System.getProperty("line.separator");
        // The whole body travels Base64-encoded in the msg query parameter. Both parameters are
        // URL-encoded, so the Base64 '+' and '/' arrive as sent.
        final String encodedMessage = Base64.encodeBytes(msgout.getBytes());
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object... params) {
                XMLParser parser = new XMLParser();
                // The returned text is discarded.
                parser.getXmlFromUrl(HomeActivity.apiEntryPoint+"feedback/?from="+Uri.encode(email)+"&msg="+Uri.encode(encodedMessage));
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Toast.makeText(getApplicationContext(), "Thank you for your feedback", Toast.LENGTH_LONG).show();
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this);

    }
}
