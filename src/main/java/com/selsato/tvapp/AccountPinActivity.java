/*
 * Changes the account's VIP PIN. button2Click first checks that the new PIN in txtPass2 matches
 * its confirmation in txtPass3, and only then calls callApi. callApi sends the old and new PIN
 * with the session to the update endpoint from a worker AsyncTask. The changevipcode result in the
 * XML reply decides the outcome: "ok" closes the activity with a toast, and anything else is shown
 * in txtErr.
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

public class AccountPinActivity extends Activity {


    Button button2;
    EditText txtPass1, txtPass2, txtPass3;
    TextView txtErr;

    @Override
    protected void attachBaseContext(Context newBase) {super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));}


    /**
     * The error line is hidden first so a message from an earlier attempt does not stay on screen
     * while the new request runs.
     */
    public void button2Click(View v){
        txtErr.setVisibility(View.INVISIBLE);
        // Only the two new-PIN fields are compared here; the old PIN in txtPass1 is not checked
        // locally and goes straight into the request.
        if(txtPass2.getText().toString().equals(txtPass3.getText().toString())){
            callApi();
        }else{
            // The message is the literal text pass_not_match, not a string-resource lookup.
            txtErr.setText("pass_not_match");
            txtErr.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout uses this default font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_account_pin);


        txtPass1 = (EditText) findViewById(R.id.txtPass1);
        txtPass2 = (EditText) findViewById(R.id.txtPass2);
        txtPass3 = (EditText) findViewById(R.id.txtPass3);
        txtErr = (TextView) findViewById(R.id.txtErr);
        button2 = (Button) findViewById(R.id.button2);
        // Focused, the button turns red at full opacity; unfocused, it returns to the dark theme
        // background at 60% alpha.
        button2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    button2.setBackgroundColor(Color.parseColor("#d11602"));
                    button2.setAlpha(1.0f);
                }else{

                    button2.setBackgroundColor(AccountPinActivity.this.getResources().getColor(android.R.color.background_dark));
                    button2.setAlpha(0.6f);
                }
            }
        });


    }

    private void callApi(){


        // This request goes to apiEntryPointSub, not apiEntryPoint. The old and new codes are sent,
        // URL-encoded, as the oldcode and newcode query parameters.
        String xmlurl = HomeActivity.apiEntryPointSub+"new/user/vipcode/update/?user_loggedsession="+HomeActivity.userSession+"&oldcode="+Uri.encode(txtPass1.getText().toString())+"&newcode="+Uri.encode(txtPass2.getText().toString());
        AsyncTask<Object, Void, Object> vipcodeupdated = new AsyncTask<Object, Void, Object>() {
            // Holds the parsed result between the worker thread and onPostExecute. It stays null
            // if the reply cannot be parsed or has no changevipcode element.
            String[] pinresult = new String[1];
            @Override
            protected Object doInBackground(Object... voids) {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(xmlurl); // getting XML from URL
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml); // getting DOM element
                }catch (DOMException e){

                }
                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("changevipcode");
                    // With several changevipcode elements, the last one's result is kept.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        pinresult[0] = parser.getValue(e, "result");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // A null-safe comparison, where only an exact "ok" is success; otherwise the
                // server's result text becomes the error message.
                if("ok".equals(pinresult[0])){
                    txtErr.setVisibility(View.INVISIBLE);
                    Toast.makeText(AccountPinActivity.this.getApplicationContext(), "PIN Changed", Toast.LENGTH_LONG).show();
                    AccountPinActivity.this.finish();
                }else{
                    txtErr.setText(pinresult[0]);
                    txtErr.setVisibility(View.VISIBLE);
                }
            }
        };
        // Runs on the shared thread pool rather than the serial default executor.
        vipcodeupdated.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }
}
