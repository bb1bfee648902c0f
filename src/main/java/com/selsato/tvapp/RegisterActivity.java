/*
 * Collects username, password, confirmation, phone and email and registers them with the server.
 * button2Click passes the five fields to callRegisterApi. That method hides the old error and
 * builds a URL-encoded query, then fetches and parses the reply off the UI thread, reading result
 * from the register element. "ok" shows a success toast and closes the screen. Anything else is
 * shown in txtErr as the error text.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends Activity {
    EditText editText9;
    EditText editText10;
    EditText editText11;
    EditText editText12;
    EditText editText13;
    Button button2;

    TextView txtErr;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets Calligraphy apply the default font set in onCreate to this screen's views.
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

        // Both window calls come before setContentView, because requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);


        button2 = (Button) findViewById(R.id.button2);
        editText9 = (EditText) findViewById(R.id.editText9);
        editText10 = (EditText) findViewById(R.id.editText10);
        editText11 = (EditText) findViewById(R.id.editText11);
        editText12 = (EditText) findViewById(R.id.editText12);
        editText13 = (EditText) findViewById(R.id.editText13);
        txtErr = (TextView) findViewById(R.id.txtErr);

        button2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    button2.setBackgroundColor(Color.parseColor("#d11602"));
                    button2.setAlpha(1.00f);
                } else {
                    button2.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button2.setAlpha(0.60f);
                }
            }
        });

    }

    public void button2Click(View view) {
        // Fields map in order: editText9 username, editText10 password, editText11 confirmation,
        // editText12 phone, editText13 email.
        callRegisterApi(editText9.getText().toString(),editText10.getText().toString(),editText11.getText().toString(),editText12.getText().toString(),editText13.getText().toString());
    }

    /**
     * Percent-encodes a value for the query string, so "a b&c" becomes "a+b%26c" and a space, & or
     * = in a field cannot split the URL. UTF-8 is a charset every Java platform must support, so
     * the fallback that returns the raw value is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void callRegisterApi(String username,String password, String passwordconfirm,String phone, String email) {

        txtErr.setVisibility(View.GONE);


        // One-slot holder for the server's answer, written on the background thread and read in
        // onPostExecute.
        final String registerResult[] = new String[1];

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String url = HomeActivity.apiEntryPointSub + "/new/user/register/?username=" + encodeParam(username) + "&password="+encodeParam(password)+"&passwordconfirm="+encodeParam(passwordconfirm)+"&phone=" + encodeParam(phone) + "&email="+encodeParam(email);
                // Only the URL up to the username goes to the log; the other four fields are left
                // out.
                Log.e("xmlreg", HomeActivity.apiEntryPointSub + "/new/user/register/?username=" + encodeParam(username));
                XMLParser parser = new XMLParser();

                String xml = parser.getXmlFromUrl(url);
                Document doc = null;
                try {
                    // A parse failure leaves doc null and registerResult[0] unset.
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("register");
                    // If several register elements come back, the last one's result wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        registerResult[0] = parser.getValue(e, "result");

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String pres = registerResult[0];
                // Anything but exactly "ok" keeps the screen open with the server's text as the
                // error; when no answer was parsed, pres is null and setText shows an empty
                // message.
                if ("ok".equals(pres)) {
                    Toast.makeText(getApplicationContext(),"SUCCESS",Toast.LENGTH_LONG).show();
                    finish();

                } else {
                    txtErr.setText(pres);
                    txtErr.setVisibility(View.VISIBLE);

                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

}
