/*
 * Submits a payment code typed by the user to the account API and reports the outcome. onCreate
 * builds the screen and picks one of two images from the intent's mode extra. button2Click calls
 * callApi, which chooses the TrueMoney or coupon endpoint by that same extra. An AsyncTask fetches
 * and parses the XML reply off the main thread, then either closes the activity with a toast or
 * shows the returned result text in txtErr.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AccountPay extends Activity {


    ImageView img1, img2;
    Button button2;
    EditText editText5;
    TextView txtErr;

    /**
     * Wrapping the base context lets Calligraphy apply the configured font to views as they are
     * inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));}


    public void button2Click(View v){
        callApi();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is set before setContentView so the layout inflated next picks it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_account_pay);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        txtErr = (TextView) findViewById(R.id.txtErr);

        button2 = (Button) findViewById(R.id.button2);
        editText5 = (EditText) findViewById(R.id.editText5);
        // Focus changes restyle the button, red and fully opaque when focused and the dark theme
        // background at 60% alpha when not, so the focused control is visible.
        button2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    button2.setBackgroundColor(Color.parseColor("#d11602"));
                    button2.setAlpha(1.0f);
                }else{

                    button2.setBackgroundColor(AccountPay.this.getResources().getColor(android.R.color.background_dark));
                    button2.setAlpha(0.6f);
                }
            }
        });
        // The launching intent must carry a mode extra, because equals is called on it directly;
        // "tm" shows img1 and any other value shows img2.
        if(getIntent().getStringExtra("mode").equals("tm")){
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.GONE);
        }else{
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
        }

    }

    private void callApi(){


        String xmlurl;

        // Mode "tm" posts to the truemoney submit path and any other mode to the coupon path; both
        // send the session and the entered code as query parameters.
        if(getIntent().getStringExtra("mode").equals("tm")){
            xmlurl = HomeActivity.apiEntryPoint+"user/payment/truemoney/submit/?user_loggedsession="+HomeActivity.userSession+"&code="+editText5.getText().toString();
        }else{
            xmlurl = HomeActivity.apiEntryPoint+"user/payment/coupon/submit/?user_loggedsession="+HomeActivity.userSession+"&code="+editText5.getText().toString();
        }
        AsyncTask<Object, Void, Object> submitTask = new AsyncTask<Object, Void, Object>() {
            // One-element array written by doInBackground on a worker thread and read by
            // onPostExecute on the main thread.
            String[] payResult = new String[1];
            @Override
            protected Object doInBackground(Object... voids) {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(xmlurl); // getting XML from URL
                Document doc = null;
                // A DOMException leaves doc null, so no result is stored and payResult[0] stays
                // null.
                try {
                    doc = parser.getDomElement(xml); // getting DOM element
                }catch (DOMException e){

                }
                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("udata");
                    // If several udata elements appear, each overwrites payResult[0], so the last
                    // one's result is kept.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        payResult[0] = parser.getValue(e, "result");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Comparing from the literal side means a missing result cannot throw; only an
                // exact "ok" counts as success.
                if("ok".equals(payResult[0])){
                    txtErr.setVisibility(View.INVISIBLE);
                    Toast.makeText(AccountPay.this.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG).show();
                    AccountPay.this.finish();
                }else{
                    txtErr.setText(payResult[0]);
                    txtErr.setVisibility(View.VISIBLE);
                }
            }
        };
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }
}
