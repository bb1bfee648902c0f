/*
 * Asks for a PIN, typed with the remote's digit keys or in the text field, and checks it against
 * the server. Each digit key appends to editText, and the digit that brings it to four or more
 * triggers checkPin at once; the two click handlers check on demand. checkPin fetches user/pin in
 * the background and reads pinresult from the userpin element. On "1" it sets
 * HomeActivity.private_enabled according to the "from" extra and finishes. Any other answer shows
 * textView44 and empties the field for another try.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PinActivity extends Activity {
    TextView textView44;
    EditText editText;
    Button button2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pin);

        button2 = (Button) findViewById(R.id.button2);
        textView44 = (TextView) findViewById(R.id.textView44);
        editText = (EditText) findViewById(R.id.editText);


        // Same focus styling as the other screens: highlight at full opacity when focused, dark
        // background at 60% otherwise.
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

    /**
     * Hides the previous error before the new check; checkPin shows it again if this attempt fails
     * too.
     */
    public void button2Click(View view) {
        textView44.setVisibility(View.INVISIBLE);
        checkPin(editText.getText().toString());


    }

    private void checkPin(String pin) {

        // A one-slot array because the anonymous task can only capture effectively final locals;
        // the background thread writes it and onPostExecute reads it, and it stays null if nothing
        // was parsed.
        final String pinresult[] = new String[1];

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();
                String url = HomeActivity.apiEntryPoint + "user/pin/?pin=" + pin + "&user_loggedsession="+HomeActivity.userSession;
                String xml = parser.getXmlFromUrl(url);
                Document doc = null;
                try {
                    // A parse failure leaves doc null and pinresult[0] unset, which onPostExecute
                    // treats as a wrong PIN.
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("userpin");
                    // If the reply holds several userpin elements, the last one's pinresult wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        pinresult[0] = parser.getValue(e, "pinresult");

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String pres = pinresult[0];
                // Only the exact string "1" counts as correct; null, an empty reply or any other
                // value takes the else branch.
                if ("1".equals(pres)) {
                    textView44.setVisibility(View.INVISIBLE);
                    Intent intent = getIntent();
                    String from = intent.getStringExtra("from");

                    // A "from" of "tv" gives maybetv, anything else gives maybe.
                    if (from.equals("tv")){
                        HomeActivity.private_enabled = "maybetv";
                    } else {
                        HomeActivity.private_enabled = "maybe";
                    }

                    finish();

                } else {
                    textView44.setVisibility(View.VISIBLE);
                    editText.setText("");
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    /**
     * Digit keys 0 to 9 are consumed and appended to the PIN; every other key falls through to the
     * default handling, so navigation and back still work.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_1){
            pressPinButton("1");
            return true;
        }

        if(keyCode == KeyEvent.KEYCODE_2){
            pressPinButton("2");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_3){
            pressPinButton("3");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_4){
            pressPinButton("4");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_5){
            pressPinButton("5");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_6){
            pressPinButton("6");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_7){
            pressPinButton("7");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_8){
            pressPinButton("8");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_9){
            pressPinButton("9");
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_0){
            pressPinButton("0");
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Under three characters the digit is only appended; from three on it is appended and the PIN
     * checked. With an empty field, pressing 1, 2, 3, 4 checks "1234" on the fourth press, and
     * after a failed check the field is empty again.
     */
    private void pressPinButton(String num) {
        if (editText.getText().toString().length() < 3) {
            editText.setText(editText.getText().toString() + num);
        } else {
            textView44.setVisibility(View.INVISIBLE);
            editText.setText(editText.getText().toString() + num);
            checkPin(editText.getText().toString());
        }

    }

    /**
     * Checks whatever the field holds, of any length; unlike button2Click it leaves textView44 as
     * it is until the reply arrives.
     */
    public void checkPinClick(View view) {
        checkPin(editText.getText().toString());
    }
}
