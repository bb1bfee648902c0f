/*
 * Changes the account password. Three fields hold the old password, the new one and its repeat.
 * button2Click sends a request only when the two new entries match, and callApi then submits the
 * old and new passwords in a background task. The reply's changepass result either closes the
 * screen with a toast or shows the returned text in txtErr.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class AccountPassActivity extends Activity {

    EditText txtPass1;
    EditText txtPass2;
    EditText txtPass3;
    TextView txtErr;
    Button button2;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_account_pass);

        txtPass1 = (EditText) findViewById(R.id.txtPass1);
        txtPass2 = (EditText) findViewById(R.id.txtPass2);
        txtPass3 = (EditText) findViewById(R.id.txtPass3);
        txtErr = (TextView) findViewById(R.id.txtErr);
        button2 = (Button) findViewById(R.id.button2);

        // Only button2 gets focus styling: full opacity with the highlight color when focused, and
        // the dark background at 0.6 alpha otherwise.
        button2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button2.setBackgroundColor(Color.parseColor("#d11602"));
                    button2.setAlpha(1.0f);

                } else {
                    button2.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    button2.setAlpha(0.6f);

                }
            }
        });

    }




    /**
     * Hides any earlier error first, so a stale message never stays on screen while a new request
     * runs.
     */
    public void button2Click(View v){
        txtErr.setVisibility(View.INVISIBLE);
        // The comparison is exact and case-sensitive. Two empty fields count as matching, so an
        // empty new password is still sent.
        if (txtPass2.getText().toString().equals(txtPass3.getText().toString()))
        {
            callApi();
        } else {
            txtErr.setText("pass_not_match");
            txtErr.setVisibility(View.VISIBLE);
        }
    }

    private void callApi()
    {
        // Uri.encode escapes characters such as & and = so a password cannot break the query. For
        // example, "a&b" is sent as "a%26b". The session value is appended as is.
        final String url = HomeActivity.apiEntryPointSub+"new/user/changepass/?user_loggedsession="+HomeActivity.userSession+"&oldpassword="+Uri.encode(txtPass1.getText().toString())+"&newpassword="+Uri.encode(txtPass2.getText().toString());
        final String[] changeResult = new String[1];
        AsyncTask<Object, Object, Object> Get=new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url); // getting XML from URL
                Document doc = null; // getting DOM element
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e1) {
                }

                if (doc!=null) {
                    NodeList nl = doc.getElementsByTagName("changepass");
                    // looping through all <changepass> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        changeResult[0] = parser.getValue(e, "result");

                    }
                }

                return null;
            }

            protected void onPostExecute(Object res)
            {
                super.onPostExecute(res);

                // Only the exact text "ok" counts as success. Any other reply, including a missing
                // result, is shown in txtErr and the screen stays open.
                if ("ok".equals(changeResult[0]))
                {
                    txtErr.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "Password Changed", Toast.LENGTH_LONG).show();
                    // finish() closes this screen and returns to the activity that started it; no
                    // data is passed back.
                    finish();

                } else {
                    txtErr.setText(changeResult[0]);
                    txtErr.setVisibility(View.VISIBLE);
                }

            }
        };
        Get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

}
