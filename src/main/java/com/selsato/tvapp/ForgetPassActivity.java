/*
 * Sends a password reset request for a user id and contact value, then reports the server's
 * answer. onCreate applies fonts, binds the two inputs, the button and the error line, and adds a
 * focus highlight. button2Click passes the input texts to callResetPassApi, which fetches and
 * parses the XML reply off the UI thread. It then either closes with a success toast or shows the
 * returned result text in txtErr.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgetPassActivity extends Activity {
    EditText editText6,editText7;
    Button button2;
    TextView txtErr;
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
        setContentView(R.layout.activity_forget_pass);

        editText6 = (EditText) findViewById(R.id.editText6);
        editText7 = (EditText) findViewById(R.id.editText7);
        button2 = (Button) findViewById(R.id.button2);
        txtErr = (TextView) findViewById(R.id.txtErr);

        button2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    button2.setBackgroundColor(Color.parseColor("#d11602"));
                    button2.setAlpha(1.0f);
                } else {
                    button2.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button2.setAlpha(0.6f);
                }
            }
        });
    }
    public void button2Click(View v){
        // Reads both fields at click time, so empty fields are sent as empty parameters.
        callResetPassApi(editText6.getText().toString(),editText7.getText().toString());
    }
    private void callResetPassApi(final String userid,final String contact) {

        // Hides any earlier error so that a retry starts without the old message while the request
        // runs.
        txtErr.setVisibility(View.GONE);
        // A one-slot array lets the anonymous task write a result in doInBackground that
        // onPostExecute reads later, since a plain local captured by the task would have to stay
        // final.
        final String[] resetResult = new String[1];
        new AsyncTask() {

            protected Object doInBackground(Object[] params) {
                // The user id and contact are URL-encoded so characters such as '&' or spaces
                // cannot break the query; appversion goes in as is.
                String strURL = HomeActivity.apiEntryPointSub + "/new/user/resetpass/?appversion=" + MainActivity.appversion + "&userid=" + Uri.encode(userid) + "&contact=" + Uri.encode(contact);
                Log.e("xmlreg",strURL);
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(strURL); // getting XML from URL
                Document doc = null;
                try {
                    // A parse failure leaves doc null, and resetResult stays unset.
                    doc = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException e) {

                }

                if (doc != null) {
                    // If several resetpass elements arrive, the loop keeps the last one's result.
                    NodeList nl = doc.getElementsByTagName("resetpass");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        resetResult[0] = parser.getValue(e, "result");
                    }
                }

                return null;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Comparing from the literal side keeps a null result (no reply parsed) from
                // throwing. Anything other than "ok" counts as failure.
                if ("ok".equals(resetResult[0])) {
                    Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    // The server's result text is shown as the error, and the line is blank if
                    // nothing was read.
                    txtErr.setText(resetResult[0]);
                    txtErr.setVisibility(View.VISIBLE);
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
